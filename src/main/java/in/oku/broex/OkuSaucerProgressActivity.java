/*
 * A base activity that switches a screen among four states (loading, error, offline and content)
 * by inflating ViewStubs on first use and toggling visibility. Subclasses must call bindViews
 * after setting their layout, because every show method relies on the stub fields, and they
 * implement retry for the retry buttons. showLoading starts the progress animation and a
 * Handler-driven rotator that replaces the displayed suggestion every five seconds. showCompleted
 * and showCompletedWithView reveal the content only once the progress view reports completion. The
 * shared handler and suggestionRotator fields let completion and onDestroy cancel that rotation.
 */
package in.oku.broex;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import in.oku.UIcomponent.OkuSaucerProgress;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.PrefDataHandler;

public abstract class OkuSaucerProgressActivity extends OkuAppCompatActivity {

    /**
     * The stubs stay as fields after inflation. A ViewStub's setVisibility is forwarded to the
     * layout it inflated, which lets the show methods keep toggling them.
     */
    private ViewStub progressStub, errorStub, offlineStub;
    public LinearLayout mainLayout,suggestionLayout;
    public TextView errorText;
    public OkuSaucerProgress progressView;
    private TextSwitcher suggestionSwitcher;
    private TextView suggestionText;
    public TextView wirelessSettingsView;
    public Button retryButton,offlineRetryButton;
    /**
     * Shown whenever no stored suggestion can be read, and keeps the last successful pick between
     * rotations.
     */
    private String currentSuggestion="Best Investment on Earth is Earth";
    private Handler handler;
    /**
     * Reposts itself on handler, so it must be removed before handler is replaced or the activity
     * is destroyed.
     */
    private Runnable suggestionRotator;

    public abstract void retry();

    public void bindViews() {
        mainLayout = findViewById(R.id.main_section);
        suggestionLayout = findViewById(R.id.suggestionLayout);
        suggestionSwitcher = findViewById(R.id.suggestionSwitcher);
        suggestionText = findViewById(R.id.suggestionText);
        progressStub = findViewById(R.id.progress_stub);
        errorStub = findViewById(R.id.error_stub);
        offlineStub = findViewById(R.id.offline_stub);
    }

    @Override
    public void onResume() {
        super.onResume();
        reset();
    }

    private void setupErrorView() {

        // An inflated ViewStub removes itself from its parent, so a null parent means inflation
        // already happened and a second inflate, which would throw, is skipped.
        if (errorStub.getParent() != null) {
            errorStub.inflate();
        }
        retryButton = findViewById(R.id.retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry is attempted only when the network is available; otherwise the offline
                // state replaces the error state.
                boolean isOnline = AppUtils.isNetworkAvailable(getApplicationContext());
                if (isOnline)
                    retry();
                else {
                    showOffline();
                    Toast.makeText(getApplicationContext(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupOfflineView() {
        if(offlineStub!=null&&offlineStub.getParent() != null) {
            offlineStub.inflate();
        }
        offlineRetryButton = findViewById(R.id.offline_retry_btn);
        wirelessSettingsView = findViewById(R.id.wirelessSettingsText);
        offlineRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOnline = AppUtils.isNetworkAvailable(getApplicationContext());
                if (isOnline) {
                    retry();
                } else {
                    showOffline();
                    Toast.makeText(getApplicationContext(), "No Internet, please retry again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        wirelessSettingsView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the system wireless settings screen.
                Intent intent=new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);
            }
        });
        errorText = findViewById(R.id.error_text);
    }

    private void setupProgressView() {

        if (progressStub.getParent() != null) {
            progressStub.inflate();
        }
        // The suggestion views are looked up again after inflation, so they resolve even if they
        // live in the inflated progress layout rather than in the one bindViews searched.
        progressView = findViewById(R.id.sauceProgress);
        suggestionLayout = findViewById(R.id.suggestionLayout);
        suggestionSwitcher = findViewById(R.id.suggestionSwitcher);
        suggestionText = findViewById(R.id.suggestionText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rotator so it does not keep posting to the handler after the activity is gone.
        if(handler!=null&&suggestionRotator!=null)
            handler.removeCallbacks(suggestionRotator);
    }

    public void showOffline() {
        setupOfflineView();
        if (progressStub != null) {
            progressStub.setVisibility(View.GONE);
        }
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
        if (offlineStub != null) {
            offlineStub.setVisibility(View.VISIBLE);
        }

        if (errorStub != null) {
            errorStub.setVisibility(View.GONE);
        }

    }

    public void showError() {
        setupErrorView();
        if (progressStub != null) {
            progressStub.setVisibility(View.GONE);
        }
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
        if (offlineStub != null) {
            offlineStub.setVisibility(View.GONE);
        }

        if (errorStub != null) {
            errorStub.setVisibility(View.VISIBLE);
        }
        // Requires that the progress view has already been found, through an earlier showLoading
        // or showCompleted.
        progressView.stopAnimating();
    }

    public void showLoading() {
        setupProgressView();
        startSuggestionRotation();
        if (progressStub != null) {
            progressStub.setVisibility(View.VISIBLE);
        }
        if (mainLayout != null) {
            mainLayout.setVisibility(View.GONE);
        }
        if (offlineStub != null) {
            offlineStub.setVisibility(View.GONE);
        }
        if (errorStub != null) {
            errorStub.setVisibility(View.GONE);
        }
        if (suggestionLayout != null) {
            // The suggestion area stays hidden until the progress view calls onLoadingSuggested.
            suggestionLayout.setVisibility(View.GONE);
        }
        // Resets progress to zero, so a repeated load starts the animation from the beginning.
        progressView.setProgress(0);
        progressView.setLoadingSuggestionListener(new OkuSaucerProgress.LoadingSuggestionListener() {
            @Override
            public void onLoadingSuggested() {
                if (suggestionLayout != null) {
                    suggestionLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        progressView.startAnimating();

    }

    public void showCompleted() {
        setupProgressView();
        progressView.stopAnimating();
        progressView.setProgress(81);
        // The content is revealed only from this callback, so it stays hidden until the progress
        // view signals completion; the rotator is stopped there too.
        progressView.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
            @Override
            public void onComplete() {
                if (progressStub != null) {
                    progressStub.setVisibility(View.GONE);
                }
                if (mainLayout != null) {
                    mainLayout.setVisibility(View.VISIBLE);
                }
                if (mainLayout != null) {
                    offlineStub.setVisibility(View.GONE);
                }
                if (errorStub != null) {
                    errorStub.setVisibility(View.GONE);
                }
                progressView.stopAnimating();
                if(handler!=null&&suggestionRotator!=null)
                    handler.removeCallbacks(suggestionRotator);
            }
        });
        progressView.startAnimating();
    }
    /**
     * Same as showCompleted, plus on completion it applies viewVisibility to the given view when
     * that view is non-null.
     */
    public void showCompletedWithView(View view,int viewVisibility) {
        setupProgressView();
        progressView.stopAnimating();
        progressView.setProgress(81);
        progressView.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
            @Override
            public void onComplete() {
                if (progressStub != null) {
                    progressStub.setVisibility(View.GONE);
                }
                if (mainLayout != null) {
                    mainLayout.setVisibility(View.VISIBLE);
                }
                if (mainLayout != null) {
                    offlineStub.setVisibility(View.GONE);
                }
                if (errorStub != null) {
                    errorStub.setVisibility(View.GONE);
                }
                if (view != null)
                    view.setVisibility(viewVisibility);
                progressView.stopAnimating();
                if(handler!=null&&suggestionRotator!=null)
                    handler.removeCallbacks(suggestionRotator);
            }
        });
        progressView.startAnimating();
    }
    /**
     * Expects the preference to hold JSON of the form {"resp":[...]} and picks a random element
     * with an index from 0 to length minus 1. A missing or empty preference, malformed JSON, or an
     * empty array (nextInt(0) throws) leaves currentSuggestion unchanged.
     */
    private void loadSuggestion(){
        String suggestionIns=PrefDataHandler.getInstance().getPrefs().getString("LOADING_SUGGESTION","");
        if(suggestionIns!=null&&!suggestionIns.equals("")){
            try {
                JSONObject response=new JSONObject(suggestionIns);
                JSONArray suggestArray=response.getJSONArray("resp");
                Random r=new Random();
                currentSuggestion=""+suggestArray.getString(r.nextInt(suggestArray.length()));
                if(suggestionSwitcher!=null){
                    suggestionSwitcher.setText(currentSuggestion);
                }
                if(suggestionText!=null){
                    suggestionText.setText(currentSuggestion);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    private void startSuggestionRotation(){
        // setFactory adds two child views, and a ViewSwitcher accepts no more than two, so the
        // factory is set only on the first call.
        if(suggestionSwitcher.getCurrentView()==null){
            suggestionSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(getApplicationContext());
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextSize(18);
                    return textView;
                }
            });
        }
        loadSuggestion();
        suggestionSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.slide_in_left));
        suggestionSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                android.R.anim.slide_out_right));
        suggestionSwitcher.setText(currentSuggestion);
        suggestionText.setText(currentSuggestion);
        // Cancels any rotator from an earlier showLoading before its handler is replaced;
        // otherwise that rotator could no longer be removed.
        if(handler!=null&&suggestionRotator!=null)
            handler.removeCallbacks(suggestionRotator);
        handler=new Handler();
        suggestionRotator=new Runnable() {
            @Override
            public void run() {
                    loadSuggestion();
                // Reposts itself five seconds (5000 ms of uptime) later, so rotation continues
                // until removeCallbacks is called.
                handler.postAtTime(suggestionRotator,SystemClock.uptimeMillis()+5000);
            }
        };
        handler.postAtTime(suggestionRotator,SystemClock.uptimeMillis()+5000);
    }

    private void reset(){
    }
}

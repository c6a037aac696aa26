/*
 * A base fragment that switches one screen among four states (content, loading, error and no
 * internet) by changing the visibility of a content layout and three ViewStubs, each inflated on
 * first use. A subclass sets rootView, calls bindViews, then drives the screen with
 * showLoadingState, showCompletedState, showErrorState and showNoInternetState. The retry buttons
 * call the abstract onRetry only when the network is up. While loading, a TextSwitcher shows a tip
 * picked at random from a JSON array kept in shared preferences. A Handler re-posts one shared
 * runnable every five seconds to swap the tip, and that runnable is removed when the view is
 * destroyed, when the no-internet state is shown and when completion fires.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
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
import in.oku.broex.BroexApp;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RecentSuggestionFragment extends ImageCountBaseFragment {

    private LinearLayout loadingSuggestionLayout;
    public View rootView;

    private ViewStub loadingStub;
    private ViewStub errorStub;
    private Button retryButton;
    private Button noInternetButton;

    private ViewStub noInternetStub;
    private LinearLayout contentLayout;

    public Handler handler;
    public Runnable suggestionRunnable;

    private String currentSuggestion = "Best Investment on Earth is Earth";
    private TextSwitcher suggestionSwitcher;

    public OkuSaucerProgress progressView;

    private TextView settingsLinkView;


    /**
     * Must run after rootView is set and before any show method. Views that live inside a stub's
     * layout are not in the tree yet, so these lookups can return null until the stub is inflated.
     */
    public void bindViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.content_layout);

        this.loadingSuggestionLayout = rootView.findViewById(R.id.loading_suggestion_layout);

        suggestionSwitcher = (TextSwitcher) rootView.findViewById(R.id.suggestion_switcher);

        loadingStub = rootView.findViewById(R.id.loading_stub);
        noInternetStub = rootView.findViewById(R.id.no_internet_stub);

        this.errorStub = rootView.findViewById(R.id.error_stub);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshOnResume();
    }

    private void setupNoInternetView() {
        // After a ViewStub inflates it removes itself from its parent, so a null parent means it
        // was already inflated. Inflating it a second time would throw.
        if (noInternetStub.getParent() != null) {
            noInternetStub.inflate();
        }

        noInternetButton = (Button) rootView.findViewById(R.id.btn_retry_no_internet);

        noInternetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    onRetry();
                } else {
                    showErrorState();
                    Toast.makeText(getActivity(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void setupErrorView() {

        // Inflating here is required because retryButton and settingsLinkView are looked up right
        // after this and are dereferenced without a null check.
        if (errorStub != null && errorStub.getParent() != null) {
            errorStub.inflate();
        }

        retryButton = (Button) rootView.findViewById(R.id.btn_retry);

        settingsLinkView = (TextView) rootView.findViewById(R.id.close_settings_link);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    onRetry();
                } else {
                    showErrorState();
                    Toast.makeText(getActivity(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
                }

            }
        });


        settingsLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the system wireless settings so the user can turn on a connection before
                // pressing retry.
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(intent);

            }
        });
    }

    public abstract void onRetry();

    private void refreshOnResume() {

    }

    private void setupLoadingView() {

        if (loadingStub.getParent() != null) {
            loadingStub.inflate();
        }
        // Looked up only after inflate, because findViewById finds only views already attached to
        // the tree.
        progressView = (OkuSaucerProgress) rootView.findViewById(R.id.okuSaucerProgress);

        // Repeats the lookups from bindViews so views added by the stub's layout are picked up
        // after inflation.
        this.loadingSuggestionLayout = rootView.findViewById(R.id.loading_suggestion_layout);

        suggestionSwitcher = (TextSwitcher) rootView.findViewById(R.id.suggestion_switcher);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The runnable re-posts itself, so it has to be removed here or it would keep firing after
        // the views are gone.
        if (handler != null && suggestionRunnable != null) {
            handler.removeCallbacks(suggestionRunnable);
        }
    }


    public void showErrorState() {
        setupErrorView();
        if (this.loadingStub != null) {
            this.loadingStub.setVisibility(View.GONE);
        }
        if (this.contentLayout != null) {
            this.contentLayout.setVisibility(View.GONE);
        }
        if (errorStub != null) {
            // Once inflated, ViewStub.setVisibility applies to the inflated view rather than the
            // stub. On a stub that is still uninflated, VISIBLE inflates it.
            errorStub.setVisibility(View.VISIBLE);
        }
        if (noInternetStub != null) {
            noInternetStub.setVisibility(View.GONE);
        }
    }

    public void showNoInternetState() {
        setupNoInternetView();
        if (this.loadingStub != null) {
            this.loadingStub.setVisibility(View.GONE);
        }
        if (this.contentLayout != null) {
            this.contentLayout.setVisibility(View.GONE);
        }
        if (errorStub != null) {
            errorStub.setVisibility(View.GONE);
        }
        if (noInternetStub != null) {
            noInternetStub.setVisibility(View.VISIBLE);
        }

        if (progressView != null) {
            progressView.stopAnimating();
        }

        // Stops the five-second tip rotation, which otherwise keeps running while the loading
        // layout is hidden.
        if (handler != null && suggestionRunnable != null) {
            handler.removeCallbacks(suggestionRunnable);
        }
    }

    public void showLoadingState() {
        // Must come before startSuggestionRotation, which dereferences suggestionSwitcher found by
        // this lookup.
        setupLoadingView();
        startSuggestionRotation();

        if (loadingStub != null) {
            loadingStub.setVisibility(View.VISIBLE);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(View.GONE);
        }
        if (errorStub != null) {
            errorStub.setVisibility(View.GONE);
        }
        if (noInternetStub != null) {
            noInternetStub.setVisibility(View.GONE);
        }
        if (loadingSuggestionLayout != null) {
            // The tip area starts hidden and is shown only when the progress view calls back
            // through the listener set below.
            loadingSuggestionLayout.setVisibility(View.GONE);
        }

        progressView.setProgress(0);

        progressView.setLoadingSuggestionListener(new OkuSaucerProgress.LoadingSuggestionListener() {
            @Override
            public void onLoadingSuggested() {
                if (loadingSuggestionLayout != null) {
                    loadingSuggestionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        progressView.startAnimating();
    }

    public void showCompletedState() {
        setupLoadingView();

        progressView.stopAnimating();
        progressView.setProgress(81);

        // The content is revealed, the stubs hidden and the tip rotation stopped only inside this
        // callback, not when showCompletedState returns.
        progressView.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
            @Override
            public void onComplete() {
                if (loadingStub != null) {
                    loadingStub.setVisibility(View.GONE);
                }
                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }

                if (errorStub != null) {
                    errorStub.setVisibility(View.GONE);
                }

                if (noInternetStub != null) {
                    noInternetStub.setVisibility(View.GONE);
                }

                progressView.stopAnimating();

                if (handler != null && suggestionRunnable != null) {
                    handler.removeCallbacks(suggestionRunnable);
                }

            }
        });

        progressView.startAnimating();
    }


    private void loadSuggestion() {

        SharedPreferences sharedPreferences = PrefDataHandler.getInstance().getPrefs();

        String data = sharedPreferences.getString("LOADING_SUGGESTION", "");
        // A missing preference falls back to "" and returns early, so the current tip stays
        // (initially the default string).
        if (data == null || data.equals("")) {
            return;
        }
        try {
            JSONObject suggestionJson = new JSONObject(data);
            JSONArray resp = suggestionJson.getJSONArray("resp");

            // Picks a uniform index from 0 to length−1; for a 4-entry array that is 0–3. An empty
            // array makes nextInt(0) throw IllegalArgumentException, which the generic catch
            // reports, and the previous tip stays.
            currentSuggestion = "" + resp.getString(new Random().nextInt(resp.length()));

            if (suggestionSwitcher != null && !TextUtils.isEmpty(currentSuggestion)) {
                // The text is changed only while the fragment is added and not detached, since the
                // runnable can fire near teardown.
                if (isAdded() && !isDetached()) {
                    suggestionSwitcher.setText(currentSuggestion);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Rotates loading tag lines every five seconds
     */
    private void startSuggestionRotation() {
        loadSuggestion();


        // ViewSwitcher accepts at most two children and setFactory adds two, so setting it again
        // on a repeat call to showLoadingState would throw. The null check makes sure the factory
        // is installed only once.
        if (suggestionSwitcher.getCurrentView() == null) {
            suggestionSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    final TextView textView = new TextView(getContext());
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextSize(18);
                    return textView;
                }
            });
        }

        suggestionSwitcher.setInAnimation(AnimationUtils.loadAnimation(BroexApp.getAppContext(),
                android.R.anim.slide_in_left));
        suggestionSwitcher.setOutAnimation(AnimationUtils.loadAnimation(BroexApp.getAppContext(),
                android.R.anim.slide_out_right));


        // TextSwitcher.setText needs the factory-made TextViews, so this must follow the factory
        // setup.
        suggestionSwitcher.setText(currentSuggestion);

        // Removes any earlier runnable from the previous handler before both fields are replaced,
        // so two rotations never run at once.
        if (handler != null && suggestionRunnable != null) {
            handler.removeCallbacks(suggestionRunnable);
        }
        handler = new Handler();
        suggestionRunnable = new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || !isAdded() || isDetached()) {
                    return;
                }

                loadSuggestion();
                // Reschedules through the field, so whatever runnable is current keeps the chain
                // going. postAtTime at uptime + 5000 works the same as a 5 s postDelayed.
                handler.postAtTime(suggestionRunnable, SystemClock.uptimeMillis() + 5000);
            }
        };

        // When the fragment is not attached, the first post is skipped and rotation never starts.
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        handler.postAtTime(suggestionRunnable, SystemClock.uptimeMillis() + 5000);
    }
}

/*
 * Switches a fragment's root view among loading, content, generic-error and network-error panels,
 * inflating each ViewStub the first time its state is shown. A subclass must set rootView and then
 * call bindBaseViews before any show method, because every setup helper reads rootView and the
 * stubs. showLoading animates the progress view and rotates a loading tip every five seconds,
 * taking tips from a JSON list stored in preferences. showContent swaps to the content only when
 * the progress view reports completion, and it stops the rotation at that point. Both retry
 * buttons call retryLoad when the network is available and otherwise show the error panel with a
 * toast.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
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

/**
 * A base fragment that provides UI state management for loading, error, network error, and content views.
 * Usage:
 * - In your fragment, set rootView and call bindBaseViews() to bind the base views.
 * - Use showLoading(), showError(), showNetworkError(), and showContent() to switch between states.
 * - Implement retryLoad() to reload data when the user retries.
 */
public abstract class StatefulFragment extends BaseFragment {
    /**
     * Bound to R.id.empty_layout; it is the panel made visible by showContent.
     */
    public LinearLayout contentLayout; // Main content layout
    public OkuSaucerProgress progressView; // Loading spinner
    public Button errorRetryButton; // Error retry button
    public View rootView; // Root view
    public LinearLayout hintLayout;
    public Button networkRetryButton; // Network error retry button
    public TextView errorHint; // Error hint text
    private TextView errorMessage; // Error message text
    private TextSwitcher suggestionSwitcher;
    private ViewStub loadingStub, networkErrorStub, errorStub;
    /**
     * Shown until loadSuggestion finds a list in preferences, and kept whenever parsing fails.
     */
    private String loadingSuggestion = "Best Investment on Earth is Earth";
    /**
     * The handler and its self-reposting runnable drive tip rotation; they are cancelled on view
     * destruction, on content completion and before each new rotation starts.
     */
    private Handler h;
    private Runnable r;

    /**
     * The suggestion views looked up here may be null if they live inside a stub that is not
     * inflated yet; setupLoadingViews looks them up again after inflating.
     */
    public void bindBaseViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.empty_layout);
        hintLayout = (LinearLayout) rootView.findViewById(R.id.suggestionLayout);
        suggestionSwitcher = (TextSwitcher) rootView.findViewById(R.id.suggestionView);
        loadingStub = (ViewStub) rootView.findViewById(R.id.loading_stub);
        networkErrorStub = (ViewStub) rootView.findViewById(R.id.network_retry_stub);
        errorStub = (ViewStub) rootView.findViewById(R.id.error_stub);
    }


    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
    }

    private void setupNetworkRetry() {
        // After inflate, a ViewStub removes itself from its parent, so this check makes inflation
        // happen only once; inflating a second time throws IllegalStateException.
        if (networkErrorStub.getParent() != null) {
            networkErrorStub.inflate();
        }
        // The button is part of the inflated layout, so it can only be found after inflation.
        networkRetryButton = (Button) rootView.findViewById(R.id.retry_button);
        networkRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    retryLoad();
                } else {
                    showError();
                    Toast.makeText(getActivity(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupErrorButtons() {
        if (errorStub != null && errorStub.getParent() != null) {
            errorStub.inflate();
        }
        errorRetryButton = (Button) rootView.findViewById(R.id.td_error_retry_btn);
        errorHint = (TextView) rootView.findViewById(R.id.error_hint);
        errorRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getActivity())) {
                    retryLoad();
                } else {
                    showError();
                    Toast.makeText(getActivity(), "No Internet,please retry again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the hint opens the system wireless settings screen.
        errorHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                startActivity(i);
            }
        });
        errorMessage = (TextView) rootView.findViewById(R.id.error_msg);
    }

    private void setupLoadingViews() {
        if (loadingStub.getParent() != null) {
            loadingStub.inflate();
        }
        progressView = (OkuSaucerProgress) rootView.findViewById(R.id.progress_view);
        // Looked up again after inflation, because the lookups in bindBaseViews may have run
        // before these views existed.
        hintLayout = (LinearLayout) rootView.findViewById(R.id.suggestionLayout);
        suggestionSwitcher = (TextSwitcher) rootView.findViewById(R.id.suggestionView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the tip runnable so it does not keep reposting after the view is gone.
        if (h != null && r != null)
            h.removeCallbacks(r);
    }

    public void showError() {
        setupErrorButtons();
        // Once a stub is inflated, ViewStub.setVisibility applies to the inflated layout, so these
        // calls show or hide whole panels.
        if (loadingStub != null)
            loadingStub.setVisibility(View.GONE);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
        if (errorStub != null)
            errorStub.setVisibility(View.VISIBLE);
        if (networkErrorStub != null)
            networkErrorStub.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        setupNetworkRetry();
        if (loadingStub != null)
            loadingStub.setVisibility(View.GONE);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
        if (errorStub != null)
            errorStub.setVisibility(View.GONE);
        if (networkErrorStub != null)
            networkErrorStub.setVisibility(View.VISIBLE);
        if (progressView != null)
            progressView.stopAnimating();
    }

    public void showLoading() {
        setupLoadingViews();
        // Rotation starts before the visibility changes; it uses suggestionSwitcher without a null
        // check, so the switcher must already exist.
        startSuggestionRotation();

        if (loadingStub != null)
            loadingStub.setVisibility(View.VISIBLE);
        if (contentLayout != null)
            contentLayout.setVisibility(View.GONE);
        if (errorStub != null)
            errorStub.setVisibility(View.GONE);
        if (networkErrorStub != null)
            networkErrorStub.setVisibility(View.GONE);
        // The tip stays hidden until the progress view calls onLoadingSuggested.
        if (hintLayout != null)
            hintLayout.setVisibility(View.GONE);
        // Each showLoading restarts the progress from 0.
        progressView.setProgress(0);
        progressView.setLoadingSuggestionListener(new OkuSaucerProgress.LoadingSuggestionListener() {
            @Override
            public void onLoadingSuggested() {
                if (hintLayout != null)
                    hintLayout.setVisibility(View.VISIBLE);
            }
        });
        progressView.startAnimating();
    }

    public void showContent() {
        setupLoadingViews();
        progressView.stopAnimating();
        // The progress is set to 81 and animation restarts; the panels change only inside
        // onComplete, not at once.
        progressView.setProgress(81);
        progressView.setOnCompletionListener(new OkuSaucerProgress.CompletionListener() {
            @Override
            public void onComplete() {
                if (loadingStub != null)
                    loadingStub.setVisibility(View.GONE);
                if (contentLayout != null)
                    contentLayout.setVisibility(View.VISIBLE);
                if (contentLayout != null)
                    errorStub.setVisibility(View.GONE);
                if (networkErrorStub != null)
                    networkErrorStub.setVisibility(View.GONE);
                progressView.stopAnimating();
                // The tip rotation ends once the content is shown.
                if (h != null && r != null)
                    h.removeCallbacks(r);
            }
        });
        progressView.startAnimating();
    }

    private void loadSuggestion() {
        // The stored JSON must hold a "resp" array of tips; an empty or missing value leaves the
        // current tip unchanged.
        String sugFromPref = PrefDataHandler.getInstance().getPrefs().getString("LOADING_SUGGESTION", "");
        if (sugFromPref != null && !sugFromPref.equals("")) {
            try {
                JSONObject res = new JSONObject(sugFromPref);
                JSONArray suggestArr = res.getJSONArray("resp");
                // Picks a random index from 0 to length minus 1, for example 0 to 3 for four tips.
                // An empty array makes nextInt(0) throw IllegalArgumentException, which the
                // generic catch swallows, keeping the previous tip.
                loadingSuggestion = "" + suggestArr.getString(new Random().nextInt(suggestArr.length()));
                if (suggestionSwitcher != null)
                    suggestionSwitcher.setText(loadingSuggestion);
            } catch (JSONException je) {
                je.printStackTrace();
            } catch (Exception e) {
                // Ignore loading errors
            }
        }
    }

    private void startSuggestionRotation() {
        loadSuggestion();
        // The factory is installed only while the switcher has no child view, so later calls reuse
        // the existing TextViews.
        if (suggestionSwitcher.getCurrentView() == null)
            suggestionSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                public View makeView() {
                    TextView t = new TextView(getActivity());
                    t.setGravity(Gravity.CENTER_HORIZONTAL);
                    t.setTextSize(18f);
                    return t;
                }
            });
        suggestionSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_in_left));
        suggestionSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
                android.R.anim.slide_out_right));
        suggestionSwitcher.setText(loadingSuggestion);
        // Cancels any earlier loop so repeated showLoading calls do not stack several rotations.
        if (h != null && r != null)
            h.removeCallbacks(r);
        h = new Handler();
        long delay = 5000; // delay for 5 sec.
        r = new Runnable() {
            public void run() {
                loadSuggestion();
                // Reposts itself 5000 ms after each run, for example at start+5000, then
                // start+10000, and each run picks a fresh random tip.
                h.postAtTime(r, SystemClock.uptimeMillis() + delay);
            }
        };
        h.postAtTime(r, SystemClock.uptimeMillis() + delay);
    }

    // Hook for actions on resume.
    private void onResumeHook() {
    }

    /**
     * Called when the error state needs to be refreshed/retried.
     */
    public abstract void retryLoad(); // Triggers a reload of your data
}

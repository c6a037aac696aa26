/*
 * Base for feed screens that load a feed into a list, adapter and view model the subclass passes
 * in. It fetches pages through FeedViewModel.fetchFeeds, syncs the sort switch and its labels with
 * the stored sort, styles the filter label, and shows the retry snackbar, the info dialog and a
 * one-time tooltip. The caller owns the list and adapter, and methods here clear, append to and
 * notify them. The sort is always read in the same order: the user's stored sort, else the default
 * one, else recent. Nearly every method reads getView() or getActivity() and throws
 * NullPointerException when either is null, so they must run while the fragment's view exists.
 */
package unnamed;

import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.BroexApp;
import in.oku.entity.FeedEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BaseFeedFragment extends StatefulFragment {
    /**
     * Dialog last built by showInfoDialog; each call replaces it, and it stays null until the
     * first call.
     */
    private AddAreaDialog infoDialog;
    /**
     * Set by every requestFeeds call to its displayLoadingUI flag, so it is true when the latest
     * request blanked the screen for the loading views.
     */
    private boolean isEmptyState;
    /**
     * Raw map from view id to View, created lazily by findCachedView and emptied by
     * setupErrorButtons when the view is destroyed.
     */
    private HashMap viewCache;

    /**
     * The snackbar stays up until dismissed. Retry does nothing without network. With network and
     * a non-empty list it reloads through requestFeeds(false, false, true, false): no loading
     * screen and no bottom progress row, but the scroll resets. With an empty list it only shows
     * the snackbar again.
     */
    public final void showErrorSnackbar(final String message, final ArrayList<FeedEntity> mFeedList, final FeedViewModel mViewModel, final FeedAdapter mAdapter) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(mFeedList, "mFeedList");
        Intrinsics.checkParameterIsNotNull(mViewModel, "mViewModel");
        Intrinsics.checkParameterIsNotNull(mAdapter, "mAdapter");
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        final Snackbar snackbar = Snackbar.make((FrameLayout) view.findViewById(R.id.mMainFL), message, Snackbar.LENGTH_INDEFINITE);
        Intrinsics.checkExpressionValueIsNotNull(snackbar, "Snackbar.make(view!!.mMa\u2026ackbar.LENGTH_INDEFINITE)");
        snackbar.setAction("Retry", (new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                if (AppUtils.isNetworkAvailable(BaseFeedFragment.this.getActivity())) {
                    if (mFeedList.size() > 0) {
                        BaseFeedFragment.this.requestFeeds(false, false, true, false, mFeedList, mViewModel, mAdapter);
                    } else {
                        // Tapping a snackbar action dismisses it, so showing it again keeps Retry
                        // offered when there is nothing to reload in place.
                        snackbar.show();
                    }

                }
            }
        }));
        snackbar.show();
        (new Handler()).postDelayed(new SnackbarDismisser(snackbar), 1000L);
    }

    /**
     * Does nothing in this class.
     */
    @Override
    public void retryLoad() {

    }

    /**
     * Points the inherited rootView at the current fragment view, then binds the base views from
     * it. Call this only after the view is created, because a null view throws
     * NullPointerException here.
     */
    public void setupLoadingViews() {
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        this.rootView = view;
        this.bindBaseViews();
    }

    /**
     * Clears the view cache, if one exists. It runs from onDestroyView, so findCachedView never
     * returns a view from a destroyed layout.
     */
    public void setupErrorButtons() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.setupErrorButtons();
    }

    public final AddAreaDialog getInfoDialog() {
        return this.infoDialog;
    }

    /**
     * Full reload. The list is emptied and the adapter notified first. Then requestFeeds(true,
     * false, true, true) shows the loading views, resets the scroll and passes isFromErrorRetry as
     * true.
     */
    public final void refreshFeeds(ArrayList<FeedEntity> mFeedList, FeedAdapter mAdapter, FeedViewModel mViewModel) {
        Intrinsics.checkParameterIsNotNull(mFeedList, "mFeedList");
        Intrinsics.checkParameterIsNotNull(mAdapter, "mAdapter");
        Intrinsics.checkParameterIsNotNull(mViewModel, "mViewModel");
        this.clearFeeds(mFeedList, mAdapter);
        this.requestFeeds(true, false, true, true, mFeedList, mViewModel, mAdapter);
    }

    public final void clearFeeds(ArrayList<FeedEntity> mFeedList, FeedAdapter mAdaptor) {
        Intrinsics.checkParameterIsNotNull(mFeedList, "mFeedList");
        Intrinsics.checkParameterIsNotNull(mAdaptor, "mAdaptor");
        // The list is cleared before notifying, so the adapter redraws from an empty list.
        mFeedList.clear();
        mAdaptor.notifyDataSetChanged();
    }

    /**
     * Does nothing when the network is down. An empty list gets the loading views and a scroll
     * reset; a non-empty list keeps its rows and scroll position. isFromRetry becomes
     * requestFeeds' addProgressBar and isFromUpdatedBtn becomes its isFromErrorRetry. Example: two
     * items and isFromRetry true give requestFeeds(false, true, false, ...), which appends a
     * third, progress row.
     */
    public final void updateFeeds(ArrayList<FeedEntity> mFeedList, FeedAdapter mAdapter, FeedViewModel mViewModel, boolean isFromRetry, boolean isFromUpdatedBtn) {
        Intrinsics.checkParameterIsNotNull(mFeedList, "mFeedList");
        Intrinsics.checkParameterIsNotNull(mAdapter, "mAdapter");
        Intrinsics.checkParameterIsNotNull(mViewModel, "mViewModel");
        if (AppUtils.isNetworkAvailable(this.getActivity())) {
            if (mFeedList.isEmpty()) {
                this.requestFeeds(true, isFromRetry, true, isFromUpdatedBtn, mFeedList, mViewModel, mAdapter);
            } else {
                this.requestFeeds(false, isFromRetry, false, isFromUpdatedBtn, mFeedList, mViewModel, mAdapter);
            }
        }

    }

    /**
     * Builds the request params and starts the fetch; results come back through the view model,
     * not this method. Only displayLoadingUI is used here alone; the other three flags go to
     * fetchFeeds. Checked exceptions from the JSON calls are rethrown unchecked.
     */
    private final void requestFeeds(boolean displayLoadingUI, boolean addProgressBar, boolean resetScrollPosition, boolean isFromErrorRetry, ArrayList<FeedEntity> mFeedList, FeedViewModel mViewModel, FeedAdapter mAdapter) {
        try {
            this.isEmptyState = displayLoadingUI;
            if (displayLoadingUI) {
                View view = this.getView();
                if (view == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
                TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
                if (emptyView == null) {
                    Intrinsics.throwNpe();
                }

                // The empty message is blanked and hidden before the loading
                // views are shown.
                emptyView.setText("");
                // The view is fetched again because each lookup goes through getView(), which is
                // checked for null each time.
                view = this.getView();
                if (view == null) {
                    Intrinsics.throwNpe();
                }

                Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
                emptyView = (TextView) view.findViewById(R.id.emptyView);
                if (emptyView == null) {
                    Intrinsics.throwNpe();
                }

                emptyView.setVisibility(View.GONE);
                // showLoading is inherited from StatefulFragment.
                this.showLoading();
            }

            // The auth params are the base of the request, and sort and filter keys are added to
            // them.
            JSONObject mParams = BroexApp.getAuthParams();
            String userSelectedSort = AppUtils.getPrefString("userFeedSortType");
            String defaultSortType = AppUtils.getPrefString("feedSortType");
            // The user's sort wins over the stored default, and filter is added only when the
            // chosen sort equals "recent", ignoring case. Example: user "" and default "RECENT"
            // send feedSortType "RECENT" plus filter. User "relevant" sends only feedSortType
            // "relevant".
            if (!TextUtils.isEmpty(userSelectedSort)) {
                mParams.put("feedSortType", userSelectedSort);
                if (StringsKt.equals(userSelectedSort, "recent", true)) {
                    mParams.put("filter", AppPrefs.PrefStore.getFilter());
                }
            } else if (!TextUtils.isEmpty(defaultSortType)) {
                mParams.put("feedSortType", defaultSortType);
                if (StringsKt.equals(defaultSortType, "recent", true)) {
                    mParams.put("filter", AppPrefs.PrefStore.getFilter());
                }
            } else {
                // With neither pref set, the request falls back to "recent" and always carries the
                // filter.
                mParams.put("feedSortType", "recent");
                mParams.put("filter", AppPrefs.PrefStore.getFilter());
            }

            if (addProgressBar) {
                // The placeholder row is appended and shown before the fetch starts, so the list
                // ends in a progress row while it loads.
                FeedEntity progressEntity = new FeedEntity();
                progressEntity.setFeedType("BOTTOM_PROGRESS_BAR");
                mFeedList.add(progressEntity);
                mAdapter.notifyDataSetChanged();
            }

            Bundle eventBundle = new Bundle();
            // Read back from mParams, so the event logs the sort actually sent, whichever branch
            // set it.
            eventBundle.putString("feedSortType", mParams.getString("feedSortType"));
            FragmentActivity analyticsActivity = this.getActivity();
            if (analyticsActivity == null) {
                Intrinsics.throwNpe();
            }

            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(analyticsActivity);
            analytics.logEvent("feed_fetch", eventBundle);
            FragmentActivity requestActivity = this.getActivity();
            if (requestActivity == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(requestActivity, "activity!!");
            Context requestContext = requestActivity;
            Intrinsics.checkExpressionValueIsNotNull(mParams, "mParams");
            // fetchFeeds gets the activity as context and the path "/v3/getFeeds/".
            // addProgressBar, resetScrollPosition and isFromErrorRetry pass through unchanged.
            mViewModel.fetchFeeds(requestContext, mParams, "/v3/getFeeds/", addProgressBar, resetScrollPosition, isFromErrorRetry);
        } catch (Throwable thrown) {
            // rethrowUnchecked always throws itself. This throw only gives the compiler a
            // statement that ends the block.
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Syncs the switch with the stored sort, in the same user-then-default order as requestFeeds
     * and ignoring case. "relevant" turns the switch off through onResumeHook, and "recent" turns
     * it on through selectRelevantSort. A set pref with any other value leaves the switch as it
     * is. With neither pref set the switch is turned on. Nothing is fetched.
     */
    public final void applySortType(FeedViewModel mViewModel, ArrayList<FeedEntity> mFeedList, FeedAdapter mAdapter) {
        Intrinsics.checkParameterIsNotNull(mViewModel, "mViewModel");
        Intrinsics.checkParameterIsNotNull(mFeedList, "mFeedList");
        Intrinsics.checkParameterIsNotNull(mAdapter, "mAdapter");
        String userSortType = AppUtils.getPrefString("userFeedSortType");
        String defaultSortType = AppUtils.getPrefString("feedSortType");
        if (!TextUtils.isEmpty(userSortType)) {
            if (StringsKt.equals(userSortType, "relevant", true)) {
                this.onResumeHook();
            } else if (StringsKt.equals(userSortType, "recent", true)) {
                this.selectRelevantSort(mViewModel, mFeedList, mAdapter);
            }
        } else if (!TextUtils.isEmpty(defaultSortType)) {
            if (StringsKt.equals(defaultSortType, "relevant", true)) {
                this.onResumeHook();
            } else if (StringsKt.equals(defaultSortType, "recent", true)) {
                this.selectRelevantSort(mViewModel, mFeedList, mAdapter);
            }
        } else {
            this.selectRelevantSort(mViewModel, mFeedList, mAdapter);
        }

    }

    /**
     * Unchecks the switch and slides the filter label from x 0 to 300.
     */
    private final void onResumeHook() {
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        Switch sortSwitch = (Switch) view.findViewById(R.id.mSwitchBTN);
        Intrinsics.checkExpressionValueIsNotNull(sortSwitch, "view!!.mSwitchBTN");
        sortSwitch.setChecked(false);
        this.animateSwitch(false, 0.0F, 300.0F);
    }

    /**
     * Checks the switch, slides the filter label from x 300 back to 0, then styles the filter
     * label by whether the stored filter is non-empty.
     */
    private final void selectRelevantSort(FeedViewModel mViewModel, ArrayList<FeedEntity> mFeedList, FeedAdapter mAdapter) {
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        Switch sortSwitch = (Switch) view.findViewById(R.id.mSwitchBTN);
        Intrinsics.checkExpressionValueIsNotNull(sortSwitch, "view!!.mSwitchBTN");
        sortSwitch.setChecked(true);
        this.animateSwitch(true, 300.0F, 0.0F);
        if (!TextUtils.isEmpty(AppPrefs.PrefStore.getFilter())) {
            this.updateFilterStyle(true);
        } else {
            this.updateFilterStyle(false);
        }

    }

    /**
     * Sets the switch to isChecked and swaps the text colours of mBestForMeTV and mRecentTV
     * between the two states. It slides filterTextView horizontally from startX to endX, for 500
     * ms when checked and 300 ms when not. After 200 ms the label is shown if checked and hidden
     * if not.
     */
    public final void animateSwitch(final boolean isChecked, float startX, float endX) {
        TranslateAnimation animate = new TranslateAnimation(startX, endX, 0.0F, 0.0F);
        View view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        Switch sortSwitch = (Switch) view.findViewById(R.id.mSwitchBTN);
        Intrinsics.checkExpressionValueIsNotNull(sortSwitch, "view!!.mSwitchBTN");
        sortSwitch.setChecked(isChecked);
        if (isChecked) {
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            TextView mBestForMeTV = (TextView) view.findViewById(R.id.mBestForMeTV);
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            mBestForMeTV.setTextColor(ContextCompat.getColor(activity, 2131099653));
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            TextView mRecentTv = (TextView) view.findViewById(R.id.mRecentTV);
            activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            mRecentTv.setTextColor(ContextCompat.getColor(activity, 2131099750));
            animate.setDuration(500L);
        } else {
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            TextView labelView = (TextView) view.findViewById(R.id.mRecentTV);
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            labelView.setTextColor(ContextCompat.getColor(activity, 2131099653));
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            labelView = (TextView) view.findViewById(R.id.mBestForMeTV);
            activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            labelView.setTextColor(ContextCompat.getColor(activity, 2131099750));
            animate.setDuration(300L);
        }

        view = this.getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
        TextView filterTextView = (TextView) view.findViewById(R.id.filterTextView);
        Intrinsics.checkExpressionValueIsNotNull(filterTextView, "view!!.filterTextView");
        Animation filterAnimation = (Animation) animate;
        filterTextView.setAnimation(filterAnimation);
        // The filter label's look depends only on whether a filter is stored, not on the switch
        // state.
        if (!TextUtils.isEmpty(AppPrefs.PrefStore.getFilter())) {
            this.updateFilterStyle(true);
        } else {
            this.updateFilterStyle(false);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public final void run() {
                // The delayed task may run after the fragment's view is gone. So it re-reads
                // getView() and returns early instead of throwing.
                if (isChecked) {
                    View rootView = BaseFeedFragment.this.getView();
                    if (rootView == null) {
                        return;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
                    TextView filterView = (TextView) rootView.findViewById(R.id.filterTextView);
                    Intrinsics.checkExpressionValueIsNotNull(filterView, "view!!.filterTextView");
                    filterView.setVisibility(View.VISIBLE);
                } else {
                    View rootView = BaseFeedFragment.this.getView();
                    if (rootView == null) {
                        return;
                    }

                    Intrinsics.checkExpressionValueIsNotNull(rootView, "view!!");
                    TextView filterView = (TextView) rootView.findViewById(R.id.filterTextView);
                    Intrinsics.checkExpressionValueIsNotNull(filterView, "view!!.filterTextView");
                    filterView.setVisibility(View.GONE);
                }

            }
        }, 200L);
    }

    /**
     * Gives the filter label one of two fixed looks: a text colour and left drawable for an
     * applied filter, or another pair when there is none. The top, right and bottom drawables are
     * set to none.
     */
    public final void updateFilterStyle(boolean isFilterApplied) {
        View view;
        TextView filterView;
        FragmentActivity activity;
        if (isFilterApplied) {
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            filterView = (TextView) view.findViewById(R.id.filterTextView);
            activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            filterView.setTextColor(ContextCompat.getColor(activity, 2131099750));
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            ((TextView) view.findViewById(R.id.filterTextView)).setCompoundDrawablesWithIntrinsicBounds(2131231133, 0, 0, 0);
        } else {
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            filterView = (TextView) view.findViewById(R.id.filterTextView);
            activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            filterView.setTextColor(ContextCompat.getColor(activity, 2131099789));
            view = this.getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(view, "view!!");
            ((TextView) view.findViewById(R.id.filterTextView)).setCompoundDrawablesWithIntrinsicBounds(2131231134, 0, 0, 0);
        }

    }

    /**
     * Creates a new dialog on each call and keeps it for getInfoDialog. Request code 11
     * and target this fragment. It is added to the back stack, so Back pops it. show(ft, "Info")
     * commits the transaction.
     */
    public final void showInfoDialog() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        FragmentManager fm = activity.getSupportFragmentManager();
        Intrinsics.checkExpressionValueIsNotNull(fm, "activity!!.supportFragmentManager");
        this.infoDialog = new AddAreaDialog();
        AddAreaDialog dialog = this.infoDialog;
        if (dialog == null) {
            Intrinsics.throwNpe();
        }

        dialog.setTargetFragment(this, 11);
        FragmentTransaction ft = fm.beginTransaction();
        Intrinsics.checkExpressionValueIsNotNull(ft, "fm.beginTransaction()");
        ft.addToBackStack(null);
        // Only an enter animation is set; 0 means no exit animation.
        ft.setCustomAnimations(2130772011, 0);
        dialog = this.infoDialog;
        if (dialog == null) {
            Intrinsics.throwNpe();
        }

        dialog.show(ft, "Info");
    }

    /**
     * Shows the tooltip only while the "feedRelevantTooltip" pref is true; a missing key counts as
     * false. The tooltip sits above mBestForMeTV for 30000 ms.
     */
    public final void loadSuggestion() {
        PrefDataHandler prefs = PrefDataHandler.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(prefs, "PrefDataHandler\n        \u2026    .getPrefDataHandler()");
        if (prefs.getPrefs().getBoolean("feedRelevantTooltip", false)) {
            // findCachedView returns null when the fragment has no view, and that null is passed
            // on as the anchor.
            TooltipBuilder.TutorialOverlayBuilder tutorialOverlay = (new TooltipBuilder.TutorialOverlayBuilder()).anchor((TextView) this.findCachedView(R.id.mBestForMeTV), TooltipPosition.TOP).duration(30000L);
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            TooltipBuilder.TutorialOverlayBuilder builtOverlay = tutorialOverlay.text(activity.getString(2131820614)).build();
            TooltipCallback toolTip = TooltipBuilder.show(this.getActivity(), builtOverlay);
            toolTip.onShow();
            PrefDataHandler prefs2 = PrefDataHandler.getInstance();
            Intrinsics.checkExpressionValueIsNotNull(prefs2, "PrefDataHandler.getInstance()");
            // Removing the key, committed synchronously, makes later calls read false. So the
            // tooltip shows once each time the flag is set.
            prefs2.getEditor().remove("feedRelevantTooltip").commit();
        }
    }

    /**
     * Returns the view with this id from the current layout and caches it. If the fragment has no
     * view, it returns null and caches nothing. A null from findViewById is stored, but the next
     * get still sees null, so that id is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(id);
        if (cached == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            cached = rootView.findViewById(id);
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased and unchecked, so the same throwable, checked or not, is thrown
        // unchanged. The declared return type is never reached.
        throw (T) thrown;
    }
}

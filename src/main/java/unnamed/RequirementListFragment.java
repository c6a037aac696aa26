/*
 * Drives a list screen of requirement entries whose data lives outside the fragment. Callers pass
 * the row list, its RequirementAdapter and a RequirementViewModel into each public method, and
 * this class edits the list, notifies the adapter and sends requests through sendRequest. Paging
 * goes through loadRequirements, while selection, delete, refresh and share all read the
 * DemoPropertyEntity select flags, with the mCheckBox header box standing for every row at once.
 * Delete is two-phase: confirmDelete and showDeleteDialog stash a swiped entity, its index or a
 * list copy in the view model, and the cancel listener uses that stash to undo and then resets it.
 * The UI methods look up their widgets through getView() on each call, so they need the fragment's
 * view to exist.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.BroexApp;
import in.oku.entity.DemoPropertyEntity;
import in.oku.events.FeedEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequirementListFragment extends StatefulFragment {
    /**
     * Private, so only loadRequirements writes it: it holds the refresh flag of the most recent
     * load call and is not reset anywhere else in this class.
     */
    private boolean refreshing;
    /**
     * Only read and emptied in onResumeHook; a null map means there is nothing to clear.
     */
    private HashMap viewCache;

    public final boolean isRefreshing() {
        return this.refreshing;
    }

    /**
     * Requires a created view: before the view exists or after onDestroyView, getView() is null
     * and throwNpe ends the method with a NullPointerException before rootView or bindBaseViews is
     * reached.
     */
    public void initViews() {
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        this.rootView = view;
        bindBaseViews();
    }

    /**
     * Starts one page request for the "requirement" list. refresh wipes the list and the empty
     * message and shows the loading state; loadMore appends a placeholder row with feed type
     * BOTTOM_PROGRESS_BAR and redraws. Both can be set together: the list is cleared first, the
     * placeholder becomes its only row, and skip works out to 0. A JSONException from put is
     * rethrown unchecked through sneakyThrow.
     */
    public final void loadRequirements(boolean refresh, boolean loadMore, boolean isListAdd, RequirementAdapter requirementAdapter, ArrayList<DemoPropertyEntity> reqList, RequirementViewModel requirementViewModel) {
        try {
            Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
            this.refreshing = refresh;
            // emptyView is looked up twice, once to blank its text and once to hide it; a missing
            // view or emptyView ends in a NullPointerException before the list is cleared.
            if (refresh) {
                View view = getView();
                TextView textView = view != null ? (TextView) view.findViewById(R.id.emptyView) : null;
                if (textView == null) {
                    Intrinsics.throwNpe();
                }
                textView.setText("");
                view = getView();
                textView = view != null ? (TextView) view.findViewById(R.id.emptyView) : null;
                if (textView == null) {
                    Intrinsics.throwNpe();
                }
                textView.setVisibility(View.GONE);
                showLoading();
                reqList.clear();
            }
            // The placeholder goes into the caller's list itself and so counts toward
            // reqList.size(), which the skip value below corrects for; the adapter is notified
            // before the request is sent.
            if (loadMore) {
                DemoPropertyEntity placeholder = new DemoPropertyEntity();
                placeholder.setFeedType("BOTTOM_PROGRESS_BAR");
                reqList.add(placeholder);
                if (requirementAdapter == null) {
                    Intrinsics.throwNpe();
                }
                requirementAdapter.notifyDataSetChanged();
            }
            // getAuthParams() is fetched on each call and then filled with this request's keys;
            // every request method below follows the same pattern.
            JSONObject authParams = BroexApp.getAuthParams();
            authParams.put("mtype", "requirement");
            // skip is the number of loaded rows, so a refresh (cleared above) sends 0, and a
            // BOTTOM_PROGRESS_BAR placeholder appended just above is left out: 20 loaded rows
            // plus the placeholder send 20.
            authParams.put("skip", loadMore ? reqList.size() - 1 : reqList.size());
            // These null checks come after the list has been cleared or extended, so a failure
            // here leaves those list changes in place with no request sent.
            if (requirementViewModel == null) {
                Intrinsics.throwNpe();
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Intrinsics.checkExpressionValueIsNotNull(authParams, "mParam");
            View view = getView();
            AppCompatCheckBox checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
            // Of the positional flags, this call forwards loadMore and isListAdd and passes the
            // header box state last, so a checked mCheckBox travels with every page request.
            requirementViewModel.sendRequest(activity, authParams, "/v1/property/getMyListing", loadMore, isListAdd, false, false, false, false, checkBox.isChecked());
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Overrides the superclass hook with an empty body, so a retry call does nothing on this
     * screen.
     */
    @Override
    public void retryLoad() {
    }

    /**
     * Slides the mErrorLL banner into or out of place over 500 ms and flips its visibility 200 ms
     * after the animation is set. It only acts on a real change: showing needs the banner GONE and
     * hiding needs it VISIBLE, so an INVISIBLE banner is left alone in both directions.
     */
    public final void setErrorVisible(boolean visible) {
        boolean visibilityChanges = true;
        LinearLayout errorLL;
        if (visible) {
            View view = getView();
            errorLL = view != null ? (LinearLayout) view.findViewById(R.id.mErrorLL) : null;
            Intrinsics.checkExpressionValueIsNotNull(errorLL, "view!!.mErrorLL");
            if (errorLL.getVisibility() != View.GONE) {
                visibilityChanges = false;
            }
            if (visibilityChanges) {
                // The y-offset runs from -50 to 0 pixels, so the banner starts 50 px above its
                // resting place and settles into it.
                TranslateAnimation slideDown = new TranslateAnimation(0.0f, 0.0f, -50.0f, 0.0f);
                slideDown.setDuration(500);
                view = getView();
                errorLL = view != null ? (LinearLayout) view.findViewById(R.id.mErrorLL) : null;
                Intrinsics.checkExpressionValueIsNotNull(errorLL, "view!!.mErrorLL");
                errorLL.setAnimation(slideDown);
                // new Handler() binds to the calling thread's Looper, so this method must run on a
                // thread that has one, in practice the main thread. The runnable looks the view up
                // again and returns when it is gone, so a view destroyed during the 200 ms delay
                // is skipped instead of throwing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        View fragmentView = getView();
                        if (fragmentView == null) {
                            return;
                        }
                        LinearLayout shownLL = (LinearLayout) fragmentView.findViewById(R.id.mErrorLL);
                        Intrinsics.checkExpressionValueIsNotNull(shownLL, "view!!.mErrorLL");
                        shownLL.setVisibility(View.VISIBLE);
                    }
                }, 200);
                return;
            }
            return;
        }
        // Hiding mirrors showing: the banner moves from 0 to -50 px and turns GONE after the same
        // 200 ms delay.
        View view = getView();
        errorLL = view != null ? (LinearLayout) view.findViewById(R.id.mErrorLL) : null;
        Intrinsics.checkExpressionValueIsNotNull(errorLL, "view!!.mErrorLL");
        if (errorLL.getVisibility() != View.VISIBLE) {
            visibilityChanges = false;
        }
        if (visibilityChanges) {
            TranslateAnimation slideUp = new TranslateAnimation(0.0f, 0.0f, 0.0f, -50.0f);
            slideUp.setDuration(500);
            view = getView();
            errorLL = view != null ? (LinearLayout) view.findViewById(R.id.mErrorLL) : null;
            Intrinsics.checkExpressionValueIsNotNull(errorLL, "view!!.mErrorLL");
            errorLL.setAnimation(slideUp);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    View fragmentView = getView();
                    if (fragmentView == null) {
                        return;
                    }
                    LinearLayout hiddenLL = (LinearLayout) fragmentView.findViewById(R.id.mErrorLL);
                    Intrinsics.checkExpressionValueIsNotNull(hiddenLL, "view!!.mErrorLL");
                    hiddenLL.setVisibility(View.GONE);
                }
            }, 200);
        }
    }

    /**
     * Showing sets VISIBLE and reloads the message text from a string resource each time; hiding
     * only sets GONE and leaves the text, which loadRequirements blanks on a refresh.
     */
    public final void setEmptyVisible(boolean visible) {
        if (visible) {
            View view = getView();
            TextView textView = view != null ? (TextView) view.findViewById(R.id.emptyView) : null;
            Intrinsics.checkExpressionValueIsNotNull(textView, "view!!.emptyView");
            textView.setVisibility(View.VISIBLE);
            view = getView();
            textView = view != null ? (TextView) view.findViewById(R.id.emptyView) : null;
            Intrinsics.checkExpressionValueIsNotNull(textView, "view!!.emptyView");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            // getActivity() is read after the view was already made visible, so a detached
            // fragment throws here with the empty view shown but its text not yet set.
            textView.setText(activity.getString(2131820914));
            return;
        }
        View view = getView();
        TextView textView = view != null ? (TextView) view.findViewById(R.id.emptyView) : null;
        Intrinsics.checkExpressionValueIsNotNull(textView, "view!!.emptyView");
        textView.setVisibility(View.GONE);
    }

    public final void showSnackbar(String message) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        // mMainFL must be a FrameLayout or the cast fails.
        Snackbar.make((FrameLayout) view.findViewById(R.id.mMainFL), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Reports the state asked for by the latest animateWhatsApp call; it is true before any call.
     */
    public final boolean getShowWhatsApp() {
        return this.showWhatsApp;
    }

    private boolean showWhatsApp = true;

    /**
     * The flag is stored before the animation starts, so getShowWhatsApp reflects the request even
     * if the view lookup below throws. Each branch loads a different animation resource and plays
     * it on mWhatsAppIV; visibility itself is not changed here.
     */
    private final void animateWhatsApp(boolean show) {
        this.showWhatsApp = show;
        Animation animation;
        if (show) {
            animation = AnimationUtils.loadAnimation(getActivity(), 2130771997);
            View view = getView();
            if (view == null) {
                Intrinsics.throwNpe();
            }
            ((ImageView) view.findViewById(R.id.mWhatsAppIV)).startAnimation(animation);
            return;
        }
        animation = AnimationUtils.loadAnimation(getActivity(), 2130771998);
        View view = getView();
        if (view == null) {
            Intrinsics.throwNpe();
        }
        ((ImageView) view.findViewById(R.id.mWhatsAppIV)).startAnimation(animation);
    }

    /**
     * More than 25 selected rows plays the hide animation and 25 or fewer, zero included, plays
     * the show one, matching the cap in shareWhatsApp: 26 selected ids pass false and 25 pass
     * true. The animation replays on every call, even when the state has not changed.
     */
    public final void updateWhatsAppButton(ArrayList<DemoPropertyEntity> reqList) {
        Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
        if (getSelectedIds(reqList).size() > 25) {
            animateWhatsApp(false);
        } else {
            animateWhatsApp(true);
        }
    }

    /**
     * Clears the flag on every row, placeholder rows included, then redraws the whole list;
     * selectAll below is the same loop with true. A null adapter throws only after the flags have
     * already been changed.
     */
    public final void deselectAll(ArrayList<DemoPropertyEntity> reqList, RequirementAdapter requirementAdapter) {
        Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
        int size = reqList.size();
        for (int i = 0; i < size; i++) {
            Object item = reqList.get(i);
            Intrinsics.checkExpressionValueIsNotNull(item, "mMyReqList[i]");
            ((DemoPropertyEntity) item).setSelectFlag(false);
        }
        if (requirementAdapter == null) {
            Intrinsics.throwNpe();
        }
        requirementAdapter.notifyDataSetChanged();
    }

    /**
     * Flags every row in the local list; the delete and refresh paths also read the header box to
     * decide whether to act on all rows.
     */
    public final void selectAll(ArrayList<DemoPropertyEntity> reqList, RequirementAdapter requirementAdapter) {
        Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
        int size = reqList.size();
        for (int i = 0; i < size; i++) {
            Object item = reqList.get(i);
            Intrinsics.checkExpressionValueIsNotNull(item, "mMyReqList[i]");
            ((DemoPropertyEntity) item).setSelectFlag(true);
        }
        if (requirementAdapter == null) {
            Intrinsics.throwNpe();
        }
        requirementAdapter.notifyDataSetChanged();
    }

    /**
     * Splits on the header box. Checked means delete everything: the message uses the view model's
     * getTotalCount() rather than reqList.size(), and the dialog gets allSelected true, no id list
     * and an empty swipedId. Unchecked goes through confirmDelete, which handles both a swipe and
     * a selection.
     */
    public final void onDeleteClicked(ArrayList<DemoPropertyEntity> reqList, RequirementViewModel requirementViewModel, RequirementAdapter requirementAdapter, boolean fromSwipe, int position) {
        Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
        View view = getView();
        AppCompatCheckBox checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
        Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
        if (checkBox.isChecked()) {
            if (requirementViewModel == null) {
                Intrinsics.throwNpe();
            }
            // For example, a total of 140 builds "Total 140 Selected \n " followed by the
            // confirmation text from the resource.
            int totalCount = requirementViewModel.getTotalCount();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Total ");
            stringBuilder.append(totalCount);
            stringBuilder.append(" Selected \n ");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            stringBuilder.append(activity.getResources().getString(2131820601));
            showDeleteDialog(stringBuilder.toString(), true, null, requirementViewModel, reqList, requirementAdapter, "");
        } else {
            confirmDelete(reqList, requirementViewModel, requirementAdapter, fromSwipe, position);
        }
    }

    /**
     * Builds the dialog text and, for a swipe, removes the row at once so the list shows it gone
     * before either dialog listener runs. One selected row or any swipe uses the single-listing
     * question; otherwise the count is prefixed, so 3 selected rows give "3 " + a resource string
     * + " \n" + the confirmation text. position is read only on a swipe and must then be a valid
     * index.
     */
    private final void confirmDelete(ArrayList<DemoPropertyEntity> reqList, RequirementViewModel requirementViewModel, RequirementAdapter requirementAdapter, boolean fromSwipe, int position) {
        String message;
        ArrayList selectedIds = getSelectedIds(reqList);
        // A swipe takes this branch even when other rows are also flagged, so the text then speaks
        // of a single listing.
        if (selectedIds.size() == 1 || fromSwipe) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            message = activity.getResources().getString(R.string.are_you_sure_listing);
            Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.resources.get\u2026ing.are_you_sure_listing)");
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            stringBuilder.append(selectedIds.size());
            stringBuilder.append(" ");
            Context context = getContext();
            if (context == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(context, "context!!");
            stringBuilder.append(context.getResources().getString(2131820869));
            stringBuilder.append(" \n");
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            stringBuilder.append(activity.getResources().getString(2131820601));
            message = stringBuilder.toString();
        }
        if (fromSwipe) {
            DemoPropertyEntity demoPropertyEntity = reqList.get(position);
            Intrinsics.checkExpressionValueIsNotNull(demoPropertyEntity, "mMyReqList[mPosition]");
            // resourceId is read before the row is removed below, while position still points at
            // the swiped entity.
            String resourceId = demoPropertyEntity.getResourceId();
            Intrinsics.checkExpressionValueIsNotNull(resourceId, "mMyReqList[mPosition].resourceId");
            // The dialog is set up before the row is removed, but its listeners run only later, so
            // by then they see the list without this row.
            showDeleteDialog(message, false, selectedIds, requirementViewModel, reqList, requirementAdapter, resourceId);
            if (requirementViewModel == null) {
                Intrinsics.throwNpe();
            }
            // Entity and index are saved in the view model before removal, because after
            // remove(position) that position holds the next row. The cancel listener reinserts the
            // saved entity at this index.
            Object swipedEntity = reqList.get(position);
            Intrinsics.checkExpressionValueIsNotNull(swipedEntity, "mMyReqList[mPosition]");
            requirementViewModel.setTempEntity((DemoPropertyEntity) swipedEntity);
            requirementViewModel.setSelectedIndex(position);
            reqList.remove(position);
            if (requirementAdapter == null) {
                Intrinsics.throwNpe();
            }
            requirementAdapter.notifyItemRemoved(position);
            // Removing the last row switches to the empty view straight away; the cancel
            // listener's refreshEmptyState hides it again after reinserting.
            if (reqList.isEmpty()) {
                refreshEmptyState(reqList);
                return;
            }
            return;
        }
        // A selection delete leaves the list untouched here; the rows are removed only in the
        // confirm listener.
        showDeleteDialog(message, false, selectedIds, requirementViewModel, reqList, requirementAdapter, "");
    }

    /**
     * Collects the resource ids of flagged rows in list order; an empty or unflagged list gives an
     * empty list, never null. The result feeds counts in several places and the id lists sent with
     * requests.
     */
    public final ArrayList<String> getSelectedIds(ArrayList<DemoPropertyEntity> reqList) {
        Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
        ArrayList selectedIds = new ArrayList();
        int size = reqList.size();
        for (int i = 0; i < size; i++) {
            Object item = reqList.get(i);
            Intrinsics.checkExpressionValueIsNotNull(item, "mMyReqList[i]");
            if (((DemoPropertyEntity) item).isSelectFlag()) {
                item = reqList.get(i);
                Intrinsics.checkExpressionValueIsNotNull(item, "mMyReqList[i]");
                selectedIds.add(((DemoPropertyEntity) item).getResourceId());
            }
        }
        return selectedIds;
    }

    /**
     * Same scan as getSelectedIds but returns the entity objects themselves, which the confirm
     * listener stores as the view model's temp list and removeItems takes out of reqList.
     */
    private final ArrayList<DemoPropertyEntity> getSelectedItems(ArrayList<DemoPropertyEntity> reqList) {
        ArrayList selectedItems = new ArrayList();
        int size = reqList.size();
        for (int i = 0; i < size; i++) {
            Object item = reqList.get(i);
            Intrinsics.checkExpressionValueIsNotNull(item, "mMyReqList[i]");
            if (((DemoPropertyEntity) item).isSelectFlag()) {
                selectedItems.add(reqList.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Asks for confirmation, then deletes in one of three modes: allSelected set means all
     * selected; a non-empty swipedId means one swiped row already taken out of the list; otherwise
     * the rows flagged in reqList, whose ids are in selectedIds. Cancel undoes the local changes
     * made before the dialog opened.
     */
    private final void showDeleteDialog(String message, final boolean allSelected, final ArrayList<String> selectedIds, final RequirementViewModel requirementViewModel, final ArrayList<DemoPropertyEntity> reqList, final RequirementAdapter requirementAdapter, final String swipedId) {
        // Two button labels come from string resources and go to setup along with the two
        // listeners: the first performs the delete and the second undoes the local changes. Both
        // labels are read through getActivity(), so a detached fragment throws before setup.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        String yesText = activity.getResources().getString(2131821188);
        activity = getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }
        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        confirmDialog.setup(message, yesText, activity.getResources().getString(2131821150), new ConfirmDialog.ClickListener() {
            @Override
            public final void onClick() {
                try {
                    // Every confirm first logs delete_bulk with select_all true, whatever the
                    // mode; the swipe and selection modes then log a second event of their own.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("select_all", true);
                    bundle.putString("mtype", "requirement");
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    FirebaseAnalytics.getInstance(activity).logEvent("delete_bulk", bundle);
                    JSONObject authParams = BroexApp.getAuthParams();
                    authParams.put("mtype", "requirement");
                    if (allSelected) {
                        if (requirementViewModel == null) {
                            Intrinsics.throwNpe();
                        }
                        // A copy is stored because reqList is cleared on the next line; storing
                        // reqList itself would leave the view model holding the emptied list.
                        requirementViewModel.setTempList(new ArrayList<>(reqList));
                        reqList.clear();
                        if (requirementAdapter == null) {
                            Intrinsics.throwNpe();
                        }
                        requirementAdapter.notifyDataSetChanged();
                        // In this mode prop_id_list is an empty JSON object and allSelected true
                        // carries the meaning, whereas the other two modes send a JSON array
                        // serialised to a string.
                        authParams.put("prop_id_list", new JSONObject());
                        authParams.put("allSelected", true);
                        activity = getActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }
                        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                        Intrinsics.checkExpressionValueIsNotNull(authParams, "mParam");
                        requirementViewModel.sendRequest(activity, authParams, "/property/removebulk", false, false, false, true, false, false, false);
                    } else {
                        authParams.put("allSelected", false);
                        Bundle selectionBundle = new Bundle();
                        selectionBundle.putString("mtype", "requirement");
                        selectionBundle.putBoolean("select_all", false);
                        // A swipe sends a one-element array holding the swiped id; its row was
                        // already removed in confirmDelete, so neither the list nor the temp list
                        // is touched here.
                        if (!TextUtils.isEmpty(swipedId)) {
                            ArrayList<String> swipedIds = new ArrayList<>();
                            swipedIds.add(swipedId);
                            authParams.put("prop_id_list", new JSONArray(swipedIds).toString());
                            activity = getActivity();
                            if (activity == null) {
                                Intrinsics.throwNpe();
                            }
                            FirebaseAnalytics.getInstance(activity).logEvent("delete_swipe", selectionBundle);
                        } else {
                            // The ids were collected when confirmDelete ran; the rows are found
                            // again by their flags here, stored as the temp list and removed from
                            // reqList before the request is sent.
                            authParams.put("prop_id_list", new JSONArray(selectedIds).toString());
                            ArrayList<DemoPropertyEntity> selectedItems = getSelectedItems(reqList);
                            if (requirementViewModel == null) {
                                Intrinsics.throwNpe();
                            }
                            requirementViewModel.setTempList(selectedItems);
                            removeItems(selectedItems, reqList, requirementAdapter);
                            selectionBundle.putInt("count", selectedItems.size());
                            activity = getActivity();
                            if (activity == null) {
                                Intrinsics.throwNpe();
                            }
                            FirebaseAnalytics.getInstance(activity).logEvent("delete_bulk", selectionBundle);
                        }
                        if (requirementViewModel == null) {
                            Intrinsics.throwNpe();
                        }
                        activity = getActivity();
                        if (activity == null) {
                            Intrinsics.throwNpe();
                        }
                        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
                        Intrinsics.checkExpressionValueIsNotNull(authParams, "mParam");
                        requirementViewModel.sendRequest(activity, authParams, "/property/removebulk", false, false, false, true, false, false, false);
                    }
                    // Runs for all three modes after the request is sent, then posts a "refresh"
                    // FeedEvent on the event bus for any subscribers.
                    refreshEmptyState(reqList);
                    BroexApp.eventBus.post(new FeedEvent("refresh"));
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }
        }, new ConfirmDialog.ClickListener() {
            @Override
            public final void onClick() {
                // Cancel undoes by mode. A checked header box means the all-rows mode, where
                // nothing was removed yet, so unchecking it is enough; a swipe puts the stashed
                // entity back at its saved index; a selection delete had not removed anything
                // either.
                View view = getView();
                if (view == null) {
                    Intrinsics.throwNpe();
                }
                AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.mCheckBox);
                Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
                if (checkBox.isChecked()) {
                    view = getView();
                    if (view == null) {
                        Intrinsics.throwNpe();
                    }
                    checkBox = (AppCompatCheckBox) view.findViewById(R.id.mCheckBox);
                    Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
                    checkBox.setChecked(false);
                } else if (!TextUtils.isEmpty(swipedId)) {
                    // Put the swiped item back where it was
                    if (requirementViewModel == null) {
                        Intrinsics.throwNpe();
                    }
                    // For example, a row swiped from index 4 of 10 leaves 9 rows, and this add
                    // puts it back at index 4 so the order is as before.
                    reqList.add(requirementViewModel.getSelectedIndex(), requirementViewModel.getTempEntity());
                }
                // deselectAll runs after the reinsert so its full notifyDataSetChanged also draws
                // the restored row, and refreshEmptyState then hides the empty view if the swipe
                // had emptied the list.
                deselectAll(reqList, requirementAdapter);
                refreshEmptyState(reqList);
                if (requirementViewModel == null) {
                    Intrinsics.throwNpe();
                }
                // The stash is cleared on every cancel, so a later delete starts with no stale
                // entity, index or list in the view model.
                requirementViewModel.resetTempEntity();
                requirementViewModel.resetSelectedIndex();
                requirementViewModel.clearTempList();
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * An empty list shows the empty text and hides the error banner; a non-empty list only hides
     * the empty text and leaves the banner as it was.
     */
    private final void refreshEmptyState(ArrayList<DemoPropertyEntity> reqList) {
        if (reqList.isEmpty()) {
            setEmptyVisible(true);
            setErrorVisible(false);
            return;
        }
        setEmptyVisible(false);
    }

    /**
     * List.remove(Object) drops the first element equal to each item, one scan per item, so
     * removing m items from n rows costs up to m × n comparisons. A single notifyDataSetChanged
     * follows instead of per-row notifications.
     */
    private final void removeItems(ArrayList<DemoPropertyEntity> items, ArrayList<DemoPropertyEntity> reqList, RequirementAdapter requirementAdapter) {
        int size = items.size();
        for (int i = 0; i < size; i++) {
            reqList.remove(items.get(i));
        }
        if (requirementAdapter == null) {
            Intrinsics.throwNpe();
        }
        requirementAdapter.notifyDataSetChanged();
    }

    /**
     * Sends a refresh for the selected rows, or all rows when the header box is checked, then
     * clears the selection and shows a result message. A non-zero position is logged as a swipe
     * refresh, zero as bulk.
     */
    public final void refreshProperty(String propId, RequirementViewModel requirementViewModel, ArrayList<DemoPropertyEntity> reqList, RequirementAdapter requirementAdapter, int position) {
        try {
            Intrinsics.checkParameterIsNotNull(propId, "mPropId");
            Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
            JSONObject authParams = BroexApp.getAuthParams();
            authParams.put("mtype", "requirement");
            // Ids are read before the selection is cleared further down, so the request and the
            // message choice use the rows that were flagged when the call began.
            ArrayList selectedIds = getSelectedIds(reqList);
            Bundle bundle = new Bundle();
            bundle.putString("mtype", "requirement");
            View view = getView();
            AppCompatCheckBox checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
            boolean singleMessage = true;
            // Analytics only: a checked box logs refresh_bulk with select_all true; otherwise the
            // count is logged under refresh_swipe or refresh_bulk depending on position.
            if (checkBox.isChecked()) {
                bundle.putBoolean("select_all", true);
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                FirebaseAnalytics.getInstance(activity).logEvent("refresh_bulk", bundle);
            } else {
                bundle.putInt("count", selectedIds.size());
                bundle.putBoolean("select_all", false);
                if (position != 0) {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    FirebaseAnalytics.getInstance(activity).logEvent("refresh_swipe", bundle);
                } else {
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        Intrinsics.throwNpe();
                    }
                    FirebaseAnalytics.getInstance(activity).logEvent("refresh_bulk", bundle);
                }
            }
            // propIdList carries the flagged ids even when allSelected is true, so in that case
            // the request carries both.
            authParams.put("propIdList", new JSONArray(selectedIds).toString());
            view = getView();
            checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
            authParams.put("allSelected", checkBox.isChecked());
            if (requirementViewModel == null) {
                Intrinsics.throwNpe();
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Intrinsics.checkExpressionValueIsNotNull(authParams, "mParam");
            requirementViewModel.sendRequest(activity, authParams, "/v2/property/refresh", false, false, false, false, false, true, false);
            // The header box and every row flag are cleared right after sendRequest returns.
            view = getView();
            checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
            checkBox.setChecked(false);
            deselectAll(reqList, requirementAdapter);
            view = getView();
            checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
            // The box was set unchecked above, so isChecked() reads false here and the choice
            // rests on the earlier id count: zero or one flagged row gives single_refresh_success,
            // and two or more give multi_refresh_success.
            if (checkBox.isChecked() || selectedIds.size() > 1) {
                singleMessage = false;
            }
            if (singleMessage) {
                activity = getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                String message = activity.getString(R.string.single_refresh_success);
                Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.s\u2026g.single_refresh_success)");
                showSnackbar(message);
            } else {
                activity = getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                String message = activity.getString(R.string.multi_refresh_success);
                Intrinsics.checkExpressionValueIsNotNull(message, "activity!!.getString(R.s\u2026ng.multi_refresh_success)");
                showSnackbar(message);
            }
            BroexApp.eventBus.post(new FeedEvent("refresh"));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Sends the flagged ids to /property/wmesg and then clears the selection. Above 25 ids nothing
     * is sent: a wp_share_error event with an empty bundle is logged, and the selection and header
     * box stay as they were. So 25 flagged rows are sent and 26 are refused.
     */
    public final void shareWhatsApp(RequirementViewModel requirementViewModel, ArrayList<DemoPropertyEntity> reqList, RequirementAdapter requirementAdapter) {
        try {
            Intrinsics.checkParameterIsNotNull(reqList, "mMyReqList");
            JSONObject authParams = BroexApp.getAuthParams();
            authParams.put("mtype", "requirement");
            ArrayList selectedIds = getSelectedIds(reqList);
            authParams.put("prop_ids", new JSONArray(selectedIds).toString());
            authParams.put("prop_id", "");
            authParams.put("i", false);
            Bundle bundle = new Bundle();
            bundle.putString("mtype", "requirement");
            bundle.putInt("count", selectedIds.size());
            if (selectedIds.size() > 25) {
                Bundle errorBundle = new Bundle();
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    Intrinsics.throwNpe();
                }
                FirebaseAnalytics.getInstance(activity).logEvent("wp_share_error", errorBundle);
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            FirebaseAnalytics.getInstance(activity).logEvent("wp_share", bundle);
            if (requirementViewModel == null) {
                Intrinsics.throwNpe();
            }
            activity = getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Intrinsics.checkExpressionValueIsNotNull(authParams, "mParam");
            requirementViewModel.sendRequest(activity, authParams, "/property/wmesg", false, false, false, false, true, false, false);
            View view = getView();
            AppCompatCheckBox checkBox = view != null ? (AppCompatCheckBox) view.findViewById(R.id.mCheckBox) : null;
            Intrinsics.checkExpressionValueIsNotNull(checkBox, "view!!.mCheckBox");
            checkBox.setChecked(false);
            deselectAll(reqList, requirementAdapter);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Empties viewCache if one exists; the only caller in this class is onDestroyView.
     */
    public void onResumeHook() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView(), so the map is emptied once the view is already being
        // torn down.
        onResumeHook();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, and erasure removes the cast at run
        // time, so the original throwable, checked or not, propagates unchanged. The method never
        // returns; callers write throw sneakyThrow(...) only so the compiler sees the catch block
        // end.
        throw (T) thrown;
    }
}

/*
 * Drives a screen listing the user's own property inventory. It loads pages of listings through a
 * view model, switches between loading, empty and error states, and runs delete, refresh and
 * WhatsApp-share actions on listings whose select flag is set. The caller owns the listing list
 * and its adapter and passes them into each method; methods change the list in place and then
 * notify the adapter. The mCheckBox checkbox acts as a select-all switch that changes which
 * message and request parameters are used. Swipe and bulk deletes remove rows locally before the
 * server call, and the view model keeps the removed entity, its index and a temp list so the
 * cancel path can put a swiped row back or discard that state.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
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
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyListingsFragment extends StatefulFragment {

    /**
     * Holds the pullToRefresh flag of the most recent fetchMyListings call, so a paging call sets
     * it back to false.
     */
    private boolean     loading;
    /**
     * Cleared by onResumeHook; while it is null the clear is skipped.
     */
    private HashMap     viewCache;
    /**
     * Starts true, so the share icon counts as shown until updateWhatsAppVisibility sees more than
     * 25 selected listings.
     */
    private boolean     whatsAppVisible = true;

    public final boolean isLoading() {
        return this.loading;
    }

    /**
     * Needs the fragment's view to exist already, otherwise it throws NullPointerException;
     * rootView is assigned before bindBaseViews runs, so that call works on the current view.
     */
    public void initViews() {
        View view = this.getView();
        if (view == null) {
            throw new NullPointerException();
        }

        this.rootView = view;
        this.bindBaseViews();
    }

    /**
     * Starts a load of the user's listings. A pull-to-refresh clears and hides the empty-state
     * text, shows the loader and empties the list so the request starts from zero; paging instead
     * appends a placeholder progress row first. Checked exceptions from building the JSON params
     * are rethrown unchecked.
     */
    public final void fetchMyListings(boolean pullToRefresh, boolean isPaging, boolean isWrapContentEnable,
                                      ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter,
                                      InventoryViewModel mViewModel) {
        try {
            this.loading = pullToRefresh;

            if (pullToRefresh) {

                TextView emptyView = (TextView) this.getView().findViewById(R.id.emptyView);
                if (emptyView == null) {
                    throw new NullPointerException();
                }

                emptyView.setText("");
                emptyView = (TextView) this.getView().findViewById(R.id.emptyView);
                if (emptyView == null) {
                    throw new NullPointerException();
                }

                emptyView.setVisibility(View.GONE);
                this.showLoading();
                mMyInvList.clear();
            }

            // The placeholder row is added and the adapter notified before the request, so the
            // bottom spinner appears while the next page loads.
            if (isPaging) {

                DemoPropertyEntity progressItem = new DemoPropertyEntity();
                progressItem.setFeedType("BOTTOM_PROGRESS_BAR");
                mMyInvList.add(progressItem);
                if (mMyListingAdapter == null) {
                    throw new NullPointerException();
                }

                mMyListingAdapter.notifyDataSetChanged();

            }

            // Every request in this fragment starts from the shared auth params and adds mtype
            // "inventory".
            JSONObject param = BroexApp.getAuthParams();
            param.put("mtype", "inventory");
            // skip leaves out the BOTTOM_PROGRESS_BAR placeholder added just above, so with 20 loaded
            // listings a paging call sends 20. After a pull-to-refresh the list is cleared first,
            // so skip is 0.
            param.put("skip", isPaging ? mMyInvList.size() - 1 : mMyInvList.size());
            if (mViewModel == null) {
                throw new NullPointerException();
            }

            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            Context context = activity;
            AppCompatCheckBox checkBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
            // The final argument passes the select-all checkbox state through to the view model
            // with the request.
            mViewModel.requestInventory(context, param, "/v1/property/getMyListing", isPaging, isWrapContentEnable, false, false, false, false, checkBox.isChecked());
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Slides mErrorLL in from 50 pixels above (show) or up by 50 pixels (hide) over 500 ms, and
     * flips its visibility 200 ms later on the handler.
     */
    public final void animateErrorLayout(boolean isToShow) {

        if (isToShow) {

            LinearLayout errorLayout = (LinearLayout) this.getView().findViewById(R.id.mErrorLL);
            // The layout is animated only when it is in the opposite state, so repeated calls are no-ops.
            if (errorLayout.getVisibility() == View.GONE) {
                TranslateAnimation showAnimation = new TranslateAnimation(0.0F, 0.0F, -50.0F, 0.0F);
                showAnimation.setDuration(500L);
                errorLayout = (LinearLayout) this.getView().findViewById(R.id.mErrorLL);
                errorLayout.setAnimation((Animation) showAnimation);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        View rootView = MyListingsFragment.this.getView();
                        if (rootView == null) {
                            return;
                        }
                        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.mErrorLL);
                        layout.setVisibility(View.VISIBLE);
                    }
                }, 200L);
            }
        } else {
            LinearLayout errorLayout = (LinearLayout) this.getView().findViewById(R.id.mErrorLL);
            if (errorLayout.getVisibility() == View.VISIBLE) {
                TranslateAnimation hideAnimation = new TranslateAnimation(0.0F, 0.0F, 0.0F, -50.0F);
                hideAnimation.setDuration(500L);
                errorLayout = (LinearLayout) this.getView().findViewById(R.id.mErrorLL);
                errorLayout.setAnimation((Animation) hideAnimation);
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        View rootView = MyListingsFragment.this.getView();
                        if (rootView == null) {
                            return;
                        }
                        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.mErrorLL);
                        layout.setVisibility(View.GONE);
                    }
                }, 200L);
            }
        }

    }

    /**
     * Showing sets the empty view visible and fills it with a string resource, so the activity
     * must be attached; hiding only sets it GONE and leaves its text as it was.
     */
    public final void showEmptyView(boolean isToshow) {
        if (isToshow) {
            TextView emptyView = (TextView) this.getView().findViewById(R.id.emptyView);
            emptyView.setVisibility(View.VISIBLE);
            emptyView = (TextView) this.getView().findViewById(R.id.emptyView);
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            emptyView.setText(activity.getString(2131820911));
        } else {
            TextView emptyView = (TextView) this.getView().findViewById(R.id.emptyView);
            emptyView.setVisibility(View.GONE);
        }

    }

    public final void showSnackbar(String message) {
        // The snackbar is anchored to the main frame layout.
        Snackbar.make((FrameLayout) this.getView().findViewById(R.id.mMainFL), message, Snackbar.LENGTH_SHORT).show();
    }

    public final boolean isWhatsAppVisible() {
        return this.whatsAppVisible;
    }

    // WhatsApp sharing is offered only for up to 25 selected listings.
    public final void updateWhatsAppVisibility(ArrayList<DemoPropertyEntity> mMyInvList) {
        // Counts flagged listings on each call: 26 selected hides the share icon, 25 or fewer
        // shows it.
        if (this.getSelectedIds(mMyInvList).size() > 25) {
            this.setWhatsAppVisible(false);
        } else {
            this.setWhatsAppVisible(true);
        }
    }

    /**
     * Stores the flag and plays a show or hide animation on mWhatsAppIV. It runs again even when
     * the state is unchanged, and only an animation is started here; the view's visibility
     * property is not set.
     */
    private final void setWhatsAppVisible(boolean value) {
        this.whatsAppVisible = value;
        if (value) {

            Animation showAnimation = AnimationUtils.loadAnimation(this.getActivity(), 2130771997);
            ((ImageView) this.getView().findViewById(R.id.mWhatsAppIV)).startAnimation(showAnimation);

        } else {

            Animation hideAnimation = AnimationUtils.loadAnimation(this.getActivity(), 2130771998);
            ((ImageView) this.getView().findViewById(R.id.mWhatsAppIV)).startAnimation(hideAnimation);

        }
    }

    /**
     * With select-all checked, the prompt uses the view model's total count rather than the loaded
     * list size, and a null id list is passed because the dialog's select-all branch sends no ids.
     * For example a total of 40 gives "Total 40 Selected \n " followed by the confirmation string.
     * Otherwise the choice is handed to confirmDeleteItem.
     */
    public final void confirmDelete(ArrayList<DemoPropertyEntity> mMyInvList, InventoryViewModel mViewModel, PropertyListAdapter mMyListingAdapter, boolean isSingleDeleteSelected, int mPosition) {

        AppCompatCheckBox checkBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
        if (checkBox.isChecked()) {
            if (mViewModel == null) {
                throw new NullPointerException();
            }

            int totalCount = mViewModel.getTotalCount();
            String messagePrefix = "Total " + totalCount + " Selected \n" + " ";
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            this.showDeleteDialog(messagePrefix + activity.getResources().getString(2131820601), true, (ArrayList) null, mViewModel, mMyInvList, mMyListingAdapter, "");
        } else {
            this.confirmDeleteItem(mMyInvList, mViewModel, mMyListingAdapter, isSingleDeleteSelected, mPosition);
        }

    }

    /**
     * Builds the prompt and opens the dialog for a swipe delete or for the current selection.
     */
    private final void confirmDeleteItem(ArrayList<DemoPropertyEntity> mMyInvList, InventoryViewModel mViewModel, PropertyListAdapter mMyListingAdapter, boolean isSingleDeleteSelected, int mPosition) {

        ArrayList<String> selectedIds = this.getSelectedIds(mMyInvList);
        String message;
        // The counted prompt is used only when the count differs from one and the delete is not a
        // swipe: 3 selected gives "3 ", a resource string, " \n" and the confirmation string. One
        // selection or any swipe uses are_you_sure_listing, and zero selected without a swipe
        // gives a "0 ..." prompt.
        if (selectedIds.size() != 1 && !isSingleDeleteSelected) {
            StringBuilder builder = new StringBuilder();
            StringBuilder messageBuilder = builder.append("");
            Integer selectedCount = selectedIds.size();
            messageBuilder = messageBuilder.append(selectedCount+"").append(" ");
            Context context = this.getContext();
            if (context == null) {
                throw new NullPointerException();
            }

            messageBuilder = messageBuilder.append(context.getResources().getString(2131820869)).append(" \n");
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            message = messageBuilder.append(activity.getResources().getString(2131820601)).toString();
        } else {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            message = activity.getResources().getString(R.string.are_you_sure_listing);
        }

        // For a swipe, the dialog opens first and the row is then removed at once, so it
        // disappears while the dialog is up. The entity and its index go into the view model so
        // the cancel path can reinsert it at the same place; mPosition must be a valid index into
        // the list.
        if (isSingleDeleteSelected) {

            Object item = mMyInvList.get(mPosition);
            String resourceId = ((DemoPropertyEntity) item).getResourceId();
            this.showDeleteDialog(message, false, selectedIds, mViewModel, mMyInvList, mMyListingAdapter, resourceId);
            if (mViewModel == null) {
                throw new NullPointerException();
            }

            Object removedItem = mMyInvList.get(mPosition);
            mViewModel.setTempEntity((DemoPropertyEntity) removedItem);
            mViewModel.setSelectedIndex(mPosition);
            mMyInvList.remove(mPosition);
            if (mMyListingAdapter == null) {
                throw new NullPointerException();
            }

            mMyListingAdapter.notifyItemRemoved(mPosition);
            // If the swipe removed the last row, the empty state is shown now rather than waiting
            // for the dialog.
            if (mMyInvList.isEmpty()) {
                this.updateEmptyState(mMyInvList);
            }

        } else {

            this.showDeleteDialog(message, false, selectedIds, mViewModel, mMyInvList, mMyListingAdapter, "");

        }
    }

    /**
     * Returns the resource ids of flagged entries in list order, or an empty list when nothing is
     * flagged.
     */
    public final ArrayList<String> getSelectedIds(ArrayList<DemoPropertyEntity> mMyInvList) {
        ArrayList<String> selectedPropList = new ArrayList<>();
        int n = mMyInvList.size();

        for (int index = 0; index < n; ++index) {

            Object item = mMyInvList.get(index);
            if (((DemoPropertyEntity) item).isSelectFlag()) {
                Object selectedItem = mMyInvList.get(index);
                selectedPropList.add(((DemoPropertyEntity) selectedItem).getResourceId());
            }

        }

        return selectedPropList;
    }

    /**
     * Same filter as getSelectedIds but keeps the entity objects, so removeEntities can take them
     * out of the list afterwards.
     */
    private final ArrayList<DemoPropertyEntity> getSelectedEntities(ArrayList<DemoPropertyEntity> mMyInvList) {
        ArrayList selectedEntities = new ArrayList();
        int n = mMyInvList.size();

        for (int index = 0; index < n; ++index) {

            Object item = mMyInvList.get(index);
            if (((DemoPropertyEntity) item).isSelectFlag()) {
                selectedEntities.add(mMyInvList.get(index));
            }

        }

        return selectedEntities;
    }

    /**
     * The first callback sends the removal and the second undoes the local changes and dismisses
     * the dialog. selectAll, propId and selectedPropList decide the branch: select-all sends
     * allSelected true with an empty JSON object for prop_id_list; a non-empty propId sends just
     * that id; otherwise the flagged ids are sent. All three post to "/property/removebulk".
     */
    private final void showDeleteDialog(String mMessage, boolean selectAll, ArrayList<String> selectedPropList, InventoryViewModel mViewModel, ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter, String propId) {
        ConfirmDialog confirmDlg = new ConfirmDialog(this.getActivity());
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        Resources res = activity.getResources();
        String yesText = res.getString(2131821188);
        activity = this.getActivity();
        if (activity == null) {
            throw new NullPointerException();
        }

        res = activity.getResources();
        String noText = res.getString(2131821150);
        confirmDlg.show(mMessage, yesText, noText, (ConfirmDialog.ConfirmCallback) (new ConfirmDialog.ConfirmCallback() {
            @Override
            public final void onConfirm() {
                try {
                    JSONObject param = BroexApp.getAuthParams();
                    param.put("mtype", "inventory");
                    // For select-all, the whole list is emptied before the request, so the screen
                    // clears at once even though only the loaded page was visible.
                    if (selectAll) {
                        if (mViewModel == null) {
                            throw new NullPointerException();
                        }

                        // A copy of the list is handed to the view model and the list is then
                        // cleared locally before the remove request is sent.
                        mViewModel.setTempList(new ArrayList<>(mMyInvList));
                        mMyInvList.clear();
                        if (mMyListingAdapter == null) {
                            throw new NullPointerException();
                        }

                        mMyListingAdapter.notifyDataSetChanged();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("select_all", true);
                        bundle.putString("mtype", "inventory");
                        FragmentActivity activity = MyListingsFragment.this.getActivity();
                        if (activity == null) {
                            throw new NullPointerException();
                        }

                        FirebaseAnalytics.getInstance(activity).logEvent("delete_bulk", bundle);
                        param.put("prop_id_list", new JSONObject());
                        param.put("allSelected", true);
                        if (mViewModel == null) {
                            throw new NullPointerException();
                        }

                        FragmentActivity hostActivity = MyListingsFragment.this.getActivity();
                        if (hostActivity == null) {
                            throw new NullPointerException();
                        }

                        Context context = hostActivity;
                        mViewModel.requestInventory(context, param, "/property/removebulk", false, false, false, true, false, false, false);
                    } else {
                        param.put("allSelected", false);
                        Bundle bundle = new Bundle();
                        bundle.putString("mtype", "inventory");
                        bundle.putBoolean("select_all", false);
                        // A swiped row was already taken out of the list in confirmDeleteItem, so
                        // this branch only sends its id and logs delete_swipe.
                        if (!TextUtils.isEmpty(propId)) {
                            ArrayList idList = new ArrayList();
                            idList.add(propId);
                            // Ids are sent as a JSON array string, so one id "p1" becomes the text
                            // ["p1"].
                            param.put("prop_id_list", (new JSONArray(idList)).toString());
                            FragmentActivity activity = MyListingsFragment.this.getActivity();
                            if (activity == null) {
                                throw new NullPointerException();
                            }

                            FirebaseAnalytics.getInstance(activity).logEvent("delete_swipe", bundle);
                        } else {
                            // The flagged entities are saved as the temp list and removed locally
                            // before the request; the analytics count is their number, for example
                            // 4 flagged rows log count 4.
                            param.put("prop_id_list", (new JSONArray(selectedPropList)).toString());
                            ArrayList list = MyListingsFragment.this.getSelectedEntities(mMyInvList);
                            if (mViewModel == null) {
                                throw new NullPointerException();
                            }

                            mViewModel.setTempList(list);
                            MyListingsFragment.this.removeEntities(list, mMyInvList, mMyListingAdapter);
                            bundle.putInt("count", list.size());
                            FragmentActivity activity = MyListingsFragment.this.getActivity();
                            if (activity == null) {
                                throw new NullPointerException();
                            }

                            FirebaseAnalytics.getInstance(activity).logEvent("delete_bulk", bundle);
                        }

                        if (mViewModel == null) {
                            throw new NullPointerException();
                        }

                        FragmentActivity hostActivity = MyListingsFragment.this.getActivity();
                        if (hostActivity == null) {
                            throw new NullPointerException();
                        }

                        Context context = hostActivity;
                        mViewModel.requestInventory(context, param, "/property/removebulk", false, false, false, true, false, false, false);
                    }

                    // After either branch, the empty state is recomputed and a "refresh" FeedEvent
                    // is posted on the app event bus.
                    MyListingsFragment.this.updateEmptyState(mMyInvList);
                    BroexApp.eventBus.post(new FeedEvent("refresh"));
                } catch (Throwable thrown) {
                    throw rethrowUnchecked(thrown);
                }
            }
        }), (ConfirmDialog.ConfirmCallback) (new ConfirmDialog.ConfirmCallback() {
            @Override
            public final void onConfirm() {
                // Cancel: with select-all checked it only unticks the box. For a swipe, the saved
                // entity is reinserted at its saved index, and the later deselectAll call sends
                // the adapter a full change notification that shows it again.
                AppCompatCheckBox checkBox = (AppCompatCheckBox) MyListingsFragment.this.getView().findViewById(R.id.mCheckBox);
                if (checkBox.isChecked()) {

                    AppCompatCheckBox selectAllBox = (AppCompatCheckBox) MyListingsFragment.this.getView().findViewById(R.id.mCheckBox);
                    selectAllBox.setChecked(false);

                } else if (!TextUtils.isEmpty(propId)) {

                    // Put the swiped listing back where it was removed from.
                    ArrayList list = mMyInvList;
                    if (mViewModel == null) {
                        throw new NullPointerException();
                    }
                    int selectedIndex = mViewModel.getSelectedIndex();
                    if (mViewModel == null) {
                        throw new NullPointerException();
                    }
                    list.add(selectedIndex, mViewModel.getTempEntity());

                }

                // Cancel always ends by clearing every select flag, recomputing the empty state
                // and emptying the view model's saved index, temp list and temp entity, so a later
                // delete starts with no leftover state.
                MyListingsFragment.this.deselectAll(mMyInvList, mMyListingAdapter);
                MyListingsFragment.this.updateEmptyState(mMyInvList);
                if (mViewModel == null) {
                    throw new NullPointerException();
                }

                mViewModel.resetSelectedIndex();
                if (mViewModel == null) {
                    throw new NullPointerException();
                }

                mViewModel.clearTempList();
                if (mViewModel == null) {
                    throw new NullPointerException();
                }

                mViewModel.clearTempEntity();
                confirmDlg.dismiss();
            }
        }));
    }

    /**
     * When the list is empty, the error layout is hidden along with showing the empty view, so the
     * two are not on screen together.
     */
    private final void updateEmptyState(ArrayList<DemoPropertyEntity> mMyInvList) {
        if (mMyInvList.isEmpty()) {
            this.showEmptyView(true);
            this.animateErrorLayout(false);
        } else {
            this.showEmptyView(false);
        }

    }

    /**
     * Each entry is removed by equals, taking the first match, and a single notifyDataSetChanged
     * covers the whole batch.
     */
    private final void removeEntities(ArrayList<DemoPropertyEntity> deleteList, ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter) {
        int n = deleteList.size();

        for (int index = 0; index < n; ++index) {
            mMyInvList.remove(deleteList.get(index));
        }

        if (mMyListingAdapter == null) {
            throw new NullPointerException();
        }

        mMyListingAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the flag on every entry, including a progress placeholder row if one is present, then
     * refreshes the whole adapter.
     */
    public final void deselectAll(ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter) {
        int n = mMyInvList.size();

        for (int index = 0; index < n; ++index) {
            Object item = mMyInvList.get(index);
            ((DemoPropertyEntity) item).setSelectFlag(false);
        }

        if (mMyListingAdapter == null) {
            throw new NullPointerException();
        }

        mMyListingAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the flag on every loaded entry; entries loaded afterwards are not touched, so later
     * pages start unselected.
     */
    public final void selectAll(ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter) {
        int n = mMyInvList.size();

        for (int index = 0; index < n; ++index) {
            Object item = mMyInvList.get(index);
            ((DemoPropertyEntity) item).setSelectFlag(true);
        }

        if (mMyListingAdapter == null) {
            throw new NullPointerException();
        }

        mMyListingAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the flagged ids and the select-all state to "/v2/property/refresh", then clears the
     * selection and shows a result snackbar. With select-all it logs refresh_bulk; otherwise the
     * event depends only on mPosition, so 0 logs refresh_bulk and any other value logs
     * refresh_swipe.
     */
    public final void refreshProperty(String mPropId, InventoryViewModel mViewModel, ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter, int mPosition) {
        try {
            JSONObject param = BroexApp.getAuthParams();
            param.put("mtype", "inventory");
            // Captured before deselectAll runs, so it still holds the ids that were selected when
            // the message is chosen below.
            ArrayList<String> selectedPropList = this.getSelectedIds(mMyInvList);
            Bundle bundle = new Bundle();
            bundle.putString("mtype", "inventory");

            AppCompatCheckBox checkBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
            if (checkBox.isChecked()) {
                bundle.putBoolean("select_all", true);
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }

                FirebaseAnalytics.getInstance(activity).logEvent("refresh_bulk", bundle);
            } else {
                bundle.putInt("count", selectedPropList.size());
                bundle.putBoolean("select_all", false);
                if (mPosition != 0) {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        throw new NullPointerException();
                    }

                    FirebaseAnalytics.getInstance(activity).logEvent("refresh_swipe", bundle);
                } else {
                    FragmentActivity activity = this.getActivity();
                    if (activity == null) {
                        throw new NullPointerException();
                    }

                    FirebaseAnalytics.getInstance(activity).logEvent("refresh_bulk", bundle);
                }
            }

            param.put("propIdList", (new JSONArray(selectedPropList)).toString());
            AppCompatCheckBox allSelectedBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
            param.put("allSelected", allSelectedBox.isChecked());
            if (mViewModel == null) {
                throw new NullPointerException();
            }

            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }

            Context context = activity;
            mViewModel.requestInventory(context, param, "/v2/property/refresh", false, false, false, false, false, true, false);
            // The checkbox is unticked before the message check, so the choice at the next branch
            // rests only on the selection count: 0 or 1 id gives the single message and 2 or more
            // give the multi message.
            checkBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
            checkBox.setChecked(false);
            this.deselectAll(mMyInvList, mMyListingAdapter);
            checkBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
            String successMessage;
            if (!checkBox.isChecked() && selectedPropList.size() <= 1) {
                activity = this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }

                successMessage = activity.getString(R.string.single_refresh_success);
                this.showSnackbar(successMessage);
            } else {
                activity = this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }

                successMessage = activity.getString(R.string.multi_refresh_success);
                this.showSnackbar(successMessage);
            }

            BroexApp.eventBus.post(new FeedEvent("refresh"));
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Shares at most 25 listings: 26 selected logs wp_share_error with an empty bundle, sends
     * nothing and keeps the selection; 25 or fewer logs wp_share with the count, posts the ids to
     * "/property/wmesg", then unticks select-all and clears every flag.
     */
    public final void shareOnWhatsApp(InventoryViewModel mViewModel, ArrayList<DemoPropertyEntity> mMyInvList, PropertyListAdapter mMyListingAdapter) {
        try {
            ArrayList<String> selectedIds = this.getSelectedIds(mMyInvList);
            Bundle bundle = new Bundle();
            bundle.putString("mtype", "inventory");
            bundle.putInt("count", selectedIds.size());
            if (selectedIds.size() > 25) {
                Bundle errorBundle = new Bundle();
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }

                FirebaseAnalytics.getInstance(activity).logEvent("wp_share_error", errorBundle);
            } else {
                FragmentActivity activity = this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }

                FirebaseAnalytics.getInstance(activity).logEvent("wp_share", bundle);
                JSONObject param = BroexApp.getAuthParams();
                param.put("mtype", "inventory");
                param.put("prop_ids", (new JSONArray(selectedIds)).toString());
                param.put("prop_id", "");
                param.put("i", false);
                if (mViewModel == null) {
                    throw new NullPointerException();
                }

                activity = this.getActivity();
                if (activity == null) {
                    throw new NullPointerException();
                }

                Context context = activity;
                mViewModel.requestInventory(context, param, "/property/wmesg", false, false, false, false, true, false, false);
                AppCompatCheckBox checkBox = (AppCompatCheckBox) this.getView().findViewById(R.id.mCheckBox);
                checkBox.setChecked(false);
                this.deselectAll(mMyInvList, mMyListingAdapter);
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    @Override
    public void retryLoad() {
    }

    /**
     * Empties viewCache if one exists.
     */
    public void onResumeHook() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so nothing held in viewCache outlives the destroyed view
        // hierarchy.
        this.onResumeHook();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. Returning
        // RuntimeException lets callers write "throw rethrowUnchecked(...)", so the compiler
        // treats that path as ending there.
        throw (T) thrown;
    }
}

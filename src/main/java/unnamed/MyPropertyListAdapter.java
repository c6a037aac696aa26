/*
 * Lists the user's properties in a RecyclerView with three row kinds, chosen by the entity's type
 * string: property cards, section headers for fresh or stale listings, and a footer hint.
 * Long-pressing a card enters a multi-select mode that hides the host activity's tabs, stops
 * paging and swaps the default bar for the selection bar supplied through setControls. Share and
 * delete then act on the selected entities. Sharing asks the server for a message and hands it to
 * the com.whatsapp app. Deleting removes local-only rows at once and the rest through a bulk
 * server call. Single taps open the image grid, the property page, or one of the PropertyActions
 * calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.R;
import com.android.volley.Request;

import in.oku.UIcomponent.OkuPagerTabString;
import in.oku.UIcomponent.OkuViewPager;
import in.oku.broex.BroexApp;
import in.oku.broex.HomeActivity;
import in.oku.broex.MyPropActivity;
import in.oku.broex.NewPropImageGridActivity;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.PropertyEntity;
import in.oku.events.DashboardEvent;
import in.oku.events.PropertyEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPropertyListAdapter extends RecyclerView.Adapter implements ApiCallback {

    private Context context;
    private TableRow defaultBar;
    private TableRow selectionBar;
    private TextView selectedText;
    /**
     * Set by a long press and left when the selected count falls to zero, or after a share or a
     * successful delete. While it is set, taps on a card toggle selection instead of opening the
     * property page.
     */
    private boolean selectionMode = false;
    private ImageView shareButton;
    private ImageView deleteButton;
    /**
     * Default sort JSON read once at construction and passed to every copyToClipboard call.
     */
    private JSONObject baseParams;
    /**
     * Kept in step by hand with the entities' selected flags; every branch that flips a flag also
     * moves this counter, and resetSelectionMode zeroes it.
     */
    private int selectedCount = 0;
    private ArrayList<PropertyEntity> properties;
    private LoadingDialog loadingDialog;

    /**
     * Set only when the context is a MyPropActivity, together with defaultBar, pager and tabs.
     * Every change to those three is guarded by this being non-null, so other hosts get selection
     * without the bar and tab swap.
     */
    MyPropActivity activity;
    private OkuViewPager pager;
    private OkuPagerTabString tabs;
    private final PropertyActions propertyActions;
    /**
     * Applied to each card's layout only in compact mode and only when non-null.
     */
    private LinearLayoutCompat.LayoutParams itemLayoutParams;

    /**
     * Compact mode turns off long-press selection, hides image counts and landmarks, makes texts
     * single-line with an ellipsis, and always shows a type label.
     */
    private boolean compactMode;

    //************** Constructor***********//

    public MyPropertyListAdapter(Context context, ArrayList<PropertyEntity> properties, String clazz, LoadingDialog loadingDialog) {
        this.context = context;
        this.properties = properties;
        if(context instanceof  MyPropActivity){
            activity = (MyPropActivity) context;
            defaultBar = activity.getTableRow();
            pager = activity.getViewPager();
            tabs = activity.getPagerTab();
        }
        // Read once here, so later changes to the default sort are not seen by this adapter.
        baseParams = new SortListManager(context).readDefaultRawJson();
        // One helper serves all cards; each call gets the stored entity and the adapter's own
        // loading dialog.
        propertyActions = new PropertyActions(context, true, "" );
        this.loadingDialog = new LoadingDialog(context);
    }

    /**
     * Shares the selected properties; it needs a network connection and at least one selection.
     * Only entities found in the local database whose sync flag is not 3 and whose propId is
     * non-empty are sent. Selection is cleared while the ids are collected, before any request
     * goes out, so a share that sends nothing still leaves no row selected.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(AppUtils.isNetworkAvailable(context)) {
                ArrayList<PropertyEntity> selectedProperties = getSelectedProperties();
                if(!selectedProperties.isEmpty()) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    // All ids are sent under one mtype, taken from the first selected entity.
                    String mtype = selectedProperties.get(0).getMType();
                    for (int i = 0; i < selectedProperties.size(); i++) {
                        // Sync flag and propId are read from the database copy, not from the list
                        // entity.
                        PropertyEntity entity = PropertyDao.getProperty(context, selectedProperties.get(i).getId());
                        if (entity != null && entity.getIsSync() != 3) {
                            if (!(entity.getPropId() == null || entity.getPropId().isEmpty())) {
                                arrayList.add(entity.getPropId());
                            }
                        }
                        // Cleared inside the loop, so the count, mode and bars reset for each
                        // entity and notifyDataSetChanged runs once per selected row; by the end
                        // no selected row remains.
                        selectedProperties.get(i).setSelected(false);
                        selectedCount = 0;
                        selectionMode = false;
                        if (activity != null) {
                            tabs.setVisibility(View.VISIBLE);
                            pager.setPagingEnabled(true);
                            defaultBar.setVisibility(View.VISIBLE);
                            selectionBar.setVisibility(View.GONE);
                        }
                        notifyDataSetChanged();
                    }
                    // With two selected rows of which one has no propId, only one id is sent. If
                    // no row qualifies, a toast is shown and no request goes out.
                    if (!arrayList.isEmpty()){
                        JSONArray jsonArray = new JSONArray(arrayList);
                        JSONObject params = BroexApp.getAuthParams();
                        try {
                            params.put("mtype", mtype);
                            params.put("prop_ids", jsonArray.toString());
                            params.put("i", "false");
                            // This adapter is passed as the callback, so the reply arrives in
                            // onResponse or onFailure below, matched by the same
                            // path.
                            new ApiRequestSender(context).sendRequest("/property/wmesg", params, null, "/property/wmesg", Request.Priority.IMMEDIATE, "default", MyPropertyListAdapter.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ErrorReporter.report(e);
                            if (context != null) {
                                Toast.makeText(context, context.getString(2131821192), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (context != null) {
                            Toast.makeText(context, context.getString(2131821194), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (context != null){
                        Toast.makeText(context, context.getString(2131821207), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (context != null) {
                    Toast.makeText(context, context.getString(2131821193), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * This adapter is the callback only for the share request; the bulk delete below passes its
     * own anonymous callback, so these methods see only /property/wmesg.
     */
    @Override
    public <T> void onStart(ApiResponse<T> response) {
        loadingDialog.show();
    }

    @Override
    public <T> void onResponse(ApiResponse<T> response) {
        try {
            // Replies are told apart by endpoint; a body for any other endpoint is parsed and then
            // ignored.
            final JSONObject reader = new JSONObject(response.getResponseBody());
            if ("/property/wmesg".equals(response.getEndpoint())) {
                final PackageManager pm = context.getPackageManager();
                String status = reader.getString("status");
                if (status.equals("success")) {
                    loadingDialog.dismiss();
                    String mesg = reader.getString("resp");
                    try {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // getPackageInfo throws NameNotFoundException when the package is absent,
                        // which skips the send and shows the not-installed toast instead.
                        pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                        // Setting the package sends the text straight to that app without a
                        // chooser.
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, mesg);
                        context.startActivity(sendIntent);
                    } catch (PackageManager.NameNotFoundException e) {
                        if (context != null) {
                            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    loadingDialog.dismiss();
                    if (context != null){
                        Toast.makeText(context, "Failed to share, Wrong Property", Toast.LENGTH_SHORT).show();
                    }
                }
                // Runs after both success and a rejected share, so the selection UI ends in its
                // default state either way.
                resetSelectionMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
            if (context != null) {
                Toast.makeText(context, context.getString(2131821191), Toast.LENGTH_SHORT).show();
            }
            resetSelectionMode();
            loadingDialog.dismiss();
        }
    }

    @Override
    public <T> void onFailure(ApiResponse<T> response) {
        // Dismissed for any endpoint; the toast and the reset only happen for the share request.
        loadingDialog.dismiss();
        if ("/property/wmesg".equals(response.getEndpoint())) {
            if (context != null) {
                Toast.makeText(context, "Failed to share, Wrong Property", Toast.LENGTH_SHORT).show();
            }
            resetSelectionMode();
        }
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    /**
     * Card holder. The content area handles both tap and long press, while the image-count, share,
     * home and edit areas only handle taps. Listeners are set once per holder and look up the
     * entity by adapter position at click time, so recycled holders act on the row they currently
     * show.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener,
            View.OnClickListener{

        LinearLayout itemBackground;
        LinearLayout contentLayout;
        LinearLayout shareLayout;
        LinearLayout homeLayout;
        LinearLayout editLayout;
        TextView titleText;
        TextView landmarkText;
        TextView descriptionText;
        TextView priceText;
        TextView statusText;
        TextView privateLabel;
        Button imageCountButton;

        CardView cardView;

        public PropertyViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(androidx.constraintlayout.widget.R.id.parent);
            titleText = (TextView) itemView.findViewById(2131363315);
            landmarkText = (TextView) itemView.findViewById(2131362982);
            descriptionText = (TextView) itemView.findViewById(2131362506);
            priceText = (TextView) itemView.findViewById(2131362181);
            statusText = (TextView) itemView.findViewById(2131362947);
            itemBackground = (LinearLayout) itemView.findViewById(2131361951);
            contentLayout = (LinearLayout) itemView.findViewById(2131361950);
            shareLayout = (LinearLayout) itemView.findViewById(2131362172);
            editLayout = (LinearLayout) itemView.findViewById(2131362130);
            homeLayout = (LinearLayout) itemView.findViewById(2131363045);
            imageCountButton = (Button) itemView.findViewById(2131362432);
            privateLabel = (TextView) itemView.findViewById(2131362949);

            imageCountButton.setOnClickListener(this);
            shareLayout.setOnClickListener(this);
            homeLayout.setOnClickListener(this);
            editLayout.setOnClickListener(this);
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A negative position (NO_POSITION) means the holder is detached or being removed, so
            // the click is ignored.
            if(getAdapterPosition() >= 0) {
                PropertyEntity entity = properties.get(getAdapterPosition());
                // The listing actions below get this stored copy, not the list entity.
                PropertyEntity database = PropertyDao.getProperty(context, entity.getId());
                switch (view.getId()) {
                    // Same id as imageCountButton: opens the image grid with both the local id and
                    // the server propId.
                    case 2131362432:
                        Intent intent = new Intent(context, NewPropImageGridActivity.class);
                        intent.putExtra("propertyId", entity.getId());
                        intent.putExtra("propId", entity.getPropId());
                        context.startActivity(intent);
                        if(context instanceof  MyPropActivity){
                            ((MyPropActivity)context).overridePendingTransition(2130771999, 2130772001);
                        }
                        break;
                    // Same id as shareLayout; the stored entity goes to editOrDeleteListing.
                    case 2131362172:
                        propertyActions.editOrDeleteListing(database, loadingDialog);
                        break;
                    // Same id as homeLayout. Outside HomeActivity the refresh is skipped while the
                    // selection bar is visible, which reads the bar given to setControls.
                    case 2131363045:
                        if(context instanceof HomeActivity){
                            propertyActions.refreshListing(database, loadingDialog);
                        } else {
                            if(selectionBar.getVisibility() == View.GONE) {
                                propertyActions.refreshListing(database, loadingDialog);
                            }
                        }
                        break;
                    // Same id as editLayout; copies the listing using the default sort params read
                    // at construction.
                    case 2131362130:
                        propertyActions.copyToClipboard(database, baseParams, loadingDialog);
                        break;
                    // The only other registered area is the content layout, so this branch handles
                    // a plain tap on the card body.
                    default:
                        // In selection mode a tap toggles the entity. Deselecting the last one
                        // leaves selection mode and restores the bars. For example, with 2
                        // selected, tapping both takes the count 2 → 1 → 0 and exits the mode.
                        if (selectionMode) {
                            try {
                                if (entity.isSelected()) {
                                    selectedCount--;
                                    if (selectedCount <= 0) {
                                        selectionMode = false;
                                        if (activity != null) {
                                            tabs.setVisibility(View.VISIBLE);
                                            pager.setPagingEnabled(true);
                                            defaultBar.setVisibility(View.VISIBLE);
                                            selectionBar.setVisibility(View.GONE);
                                        }
                                    }
                                    selectedText.setText(selectedCount + " Selected");
                                    entity.setSelected(false);
                                    notifyDataSetChanged();
                                } else {
                                    selectedCount++;
                                    entity.setSelected(true);
                                    notifyDataSetChanged();
                                    selectedText.setText(selectedCount + " Selected");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Outside selection mode this opens the property page with request
                            // code 101, so the host activity gets the result. The cast assumes the
                            // context is an Activity.
                            Bundle bundle = new Bundle();
                            bundle.putLong("propertyId", entity.getId());
                            bundle.putString("prop_id", entity.getPropId());
                            bundle.putString("mtype", entity.getMType());
                            bundle.putString("source", "myInvReq");
                            Intent intent1 = new Intent(context, PropertyPageActivity.class);
                            intent1.putExtras(bundle);
                            ((Activity)context).startActivityForResult(intent1, 101);
                            ((Activity)context).overridePendingTransition(2130771999, 2130772001);
                        }
                        break;
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Compact mode turns selection off entirely. Otherwise a long press enters selection
            // mode and toggles the pressed entity; pressing one that is already selected deselects
            // it and, at zero, leaves the mode again.
            if(!compactMode && getAdapterPosition() >= 0) {
                PropertyEntity entity = properties.get(getAdapterPosition());
                // Set first, so only the entity's selected flag decides the branch below.
                selectionMode = true;
                if (selectionMode && entity.isSelected()) {
                    entity.setSelected(false);
                    notifyDataSetChanged();
                    selectedCount--;
                    if (selectedCount <= 0) {
                        selectionMode = false;
                        if (activity != null) {
                            tabs.setVisibility(View.VISIBLE);
                            pager.setPagingEnabled(true);
                            defaultBar.setVisibility(View.VISIBLE);
                            selectionBar.setVisibility(View.GONE);
                        }
                    }
                    selectedText.setText(selectedCount + " Selected");

                } else {
                    entity.setSelected(true);
                    notifyDataSetChanged();
                    selectedCount++;
                    selectedText.setText(selectedCount + " Selected");
                    // Selecting hides the tabs and default bar and locks the pager, so swiping
                    // cannot switch pages while rows are selected.
                    if (activity != null) {
                        tabs.setVisibility(View.GONE);
                        pager.setPagingEnabled(false);
                        defaultBar.setVisibility(View.GONE);
                        selectionBar.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Returning true consumes the long press, so no click follows it, even when compact
            // mode ignored it.
            return true;
        }
    }

///Multi Select method/////

    private ArrayList<PropertyEntity> getSelectedProperties() {
        // Walks the whole list on each call; the result keeps list order.
        ArrayList<PropertyEntity> arrayList = new ArrayList<>();
        for (PropertyEntity entity : properties) {
            if (entity.isSelected()) {
                arrayList.add(entity);
            }
        }
        return arrayList;
    }

    /**
     * Only clears the flags; callers handle the count, the redraw and the bars.
     */
    private void clearSelection() {
        for (PropertyEntity entity : properties) {
            if (entity.isSelected()) {
                entity.setSelected(false);
            }
        }
    }

    /**
     * Clears all flags and the count, redraws, and brings back the default bar, tabs and paging
     * when hosted by MyPropActivity.
     */
    private void resetSelectionMode() {
        clearSelection();
        selectedCount = 0;
        notifyDataSetChanged();
        if (activity != null) {
            defaultBar.setVisibility(View.VISIBLE);
            selectionBar.setVisibility(View.GONE);
            tabs.setVisibility(View.VISIBLE);
            pager.setPagingEnabled(true);
        }
    }

    /**
     * Gives the host access to the adapter's own loading dialog.
     */
    public void dismissLoadingDialog() {
        loadingDialog.dismiss();
    }

    ////////////Delete//////////

    public void setControls(TableRow selectionBar, TextView selectedText, ImageView deleteButton, ImageView shareButton) {
        // Selection handling and the home-area click read these controls, so this has to be called
        // before the user can long-press or tap a card.
        this.selectionBar = selectionBar;
        this.selectedText = selectedText;
        this.deleteButton = deleteButton;
        this.shareButton = shareButton;
        // Share and delete act on whatever is selected when the button is clicked.
        shareButton.setOnClickListener(shareClickListener);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    private View.OnClickListener confirmDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            String message = "Do you want to delete " + getSelectedProperties().size() + " properties";
            confirmDialog.show(message, true, "Delete", new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {

                }
            });
        }
    };

    /**
     * Confirms, then deletes the entities that were selected when the button was pressed. Rows
     * stored locally with a sync flag other than 3 but no propId are removed from the database at
     * once, each with a delete event. Rows with a propId are collected for /property/removebulk.
     * Rows not found locally or with sync flag 3 are skipped.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            // Captured before the dialog opens, so the rows deleted are the ones counted in the
            // message.
            final ArrayList<PropertyEntity> selectedList = getSelectedProperties();
            String message = "Do you want to delete " + selectedList.size() + " properties";
            confirmDialog.show(message, true, "Delete", new ConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm() {
                if (selectedList.size() != 0) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    // The mtype of the first selected entity is sent for the whole batch.
                    String mtype = selectedList.get(0).getMType();
                    for (int i = 0; i < selectedList.size(); i++) {
                        PropertyEntity localDatabase = PropertyDao.getProperty(context, selectedList.get(i).getId());
                        if (localDatabase != null && localDatabase.getIsSync() != 3) {
                            if (!TextUtils.isEmpty(localDatabase.getPropId()) && !TextUtils.isEmpty(localDatabase.getPropId())) {
                                arrayList.add(localDatabase.getPropId());
                            } else {
                                PropertyDao.deleteById(context, localDatabase.getId());
                                BroexApp.eventBus.post(new PropertyEvent(localDatabase, "delete"));
                            }
                        }
                    }
                    // Posted before the server call, whatever its outcome.
                    BroexApp.eventBus.post(new DashboardEvent("delete"));

                    // The request goes out even when every row was local-only, carrying an empty
                    // id list; for example, 3 selected rows without propId give "[]".
                    JSONArray jsonArray = new JSONArray(arrayList);
                    JSONObject params = BroexApp.getAuthParams();
                    try {
                        params.put("prop_id_list", jsonArray.toString());
                        params.put("mtype", mtype);
                        new ApiRequestSender(context).sendRequest("/property/removebulk", params, null, "/property/removebulk", Request.Priority.IMMEDIATE, "default", new ApiCallback() {
                            @Override
                            public <T> void onStart(ApiResponse<T> response) {
                                loadingDialog.show();
                            }

                            @Override
                            public <T> void onResponse(ApiResponse<T> response) {
                                try {
                                    final JSONObject reader = new JSONObject(response.getResponseBody());
                                    String status = reader.getString("status");
                                    if (status.equals("success")) {
                                        loadingDialog.dismiss();
                                        // Selection mode is left here; resetSelectionMode below
                                        // clears the flags and redraws.
                                        selectedCount = 0;
                                        selectionMode = false;
                                        if (activity != null) {
                                            tabs.setVisibility(View.VISIBLE);
                                            pager.setPagingEnabled(true);
                                            defaultBar.setVisibility(View.VISIBLE);
                                            selectionBar.setVisibility(View.GONE);
                                        }
                                        // Only ids the server echoes back in resp.prop_ids are
                                        // removed locally, each mapped from propId to the local
                                        // row id.
                                        JSONObject resp = reader.getJSONObject("resp");
                                        JSONArray array = resp.getJSONArray("prop_ids");
                                        for (int i = 0; i < array.length(); i++) {
                                            long propertyId = PropertyDao.getIdByPropId(context, array.getString(i));
                                            PropertyDao.deleteById(context, propertyId);
                                        }
                                        // A delete event is posted for every selected entity. That
                                        // includes rows already announced above.
                                        for (PropertyEntity entity : selectedList) {
                                            BroexApp.eventBus.post(new PropertyEvent(entity, "delete"));
                                        }
                                    } else {
                                        loadingDialog.dismiss();
                                    }
                                    // Runs after both a success and a non-success status, so the
                                    // selection is cleared either way.
                                    resetSelectionMode();
                                    // commit writes the value synchronously before the callback
                                    // returns.
                                    PrefDataHandler.getInstance().getEditor().putLong("refressFeedTimestamp", 1).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ErrorReporter.report(e);
                                    // Parse errors, such as a missing resp or prop_ids, end here
                                    // after local rows may already be partly deleted.
                                    Toast.makeText(context, context.getString(2131821191), Toast.LENGTH_SHORT).show();
                                    loadingDialog.dismiss();
                                    resetSelectionMode();
                                }
                            }

                            @Override
                            public <T> void onFailure(ApiResponse<T> response) {
                                // Unlike the reply path, a failure leaves the selection in place.
                                loadingDialog.dismiss();
                                if (context != null){
                                    Toast.makeText(context, context.getString(2131821191), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                        Toast.makeText(context, context.getString(2131821192), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached when nothing was selected at the moment the delete button was
                    // pressed.
                    if (context != null) {
                        Toast.makeText(context, context.getString(2131821196), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            });
        }
    };

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        // viewType comes from getItemViewType, which only produces 0 for a card, 1 for a section
        // header and 2 for the footer.
        switch(viewType){
            case 0:
                View view = inflater.inflate(2131558661, parent, false);
                holder = new PropertyViewHolder(view);
                break;
            case 1:
                View sectionView = inflater.inflate(2131558593, parent, false);
                holder = new SectionViewHolder(sectionView);
                break;
            case 2:
                View footerView = inflater.inflate(2131558560, parent, false);
                holder = new FooterViewHolder(footerView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row, headers and footer included, is a PropertyEntity whose type string marks its
        // kind.
        PropertyEntity entity = properties.get(position);
        if(holder instanceof PropertyViewHolder){
            String title = null;
            // Layout params are only replaced in compact mode; outside it the card keeps those
            // from inflation.
            if(compactMode && itemLayoutParams != null){
                ((PropertyViewHolder)holder).cardView.setLayoutParams(itemLayoutParams);
            }
            // Card content is bound only when the entity's type is empty.
            if (entity !=  null && TextUtils.isEmpty(entity.getType())) {
                ((PropertyViewHolder)holder).imageCountButton.setTag(position);
                ((PropertyViewHolder)holder).contentLayout.setTag(position);
                ((PropertyViewHolder)holder).shareLayout.setTag(position);
                ((PropertyViewHolder)holder).homeLayout.setTag(position);
                ((PropertyViewHolder)holder).editLayout.setTag(position);
                // Both branches set the background because holders are reused; a selected row
                // never keeps an unselected color or the other way round.
                if (entity.isSelected()) {
                    ((PropertyViewHolder)holder).itemBackground.setBackgroundColor(context.getResources().getColor(2131099948));
                } else {
                    ((PropertyViewHolder)holder).itemBackground.setBackgroundColor(context.getResources().getColor(2131099959));
                }
                ((PropertyViewHolder)holder).titleText.setText(TimeUtils.timeAgo(entity.getTimestamp()));
                // Image counts show only for inventory outside compact mode with at least one
                // image: a count of 1 gives "1 Image", and 4 gives "4 Images".
                if ("inventory".equals(entity.getMType())) {
                    int count =  entity.getNoOfImage();
                    if (count > 0 && !compactMode) {
                        ((PropertyViewHolder)holder).imageCountButton.setVisibility(View.VISIBLE);
                        ((PropertyViewHolder)holder).imageCountButton.setText(count == 1 ? "1 Image" : count + " Images");
                    } else {
                        ((PropertyViewHolder)holder).imageCountButton.setVisibility(View.GONE);
                    }
                } else {
                    ((PropertyViewHolder)holder).imageCountButton.setVisibility(View.GONE);
                }
                title = entity.getTitle();
                // An empty title, or "no title" in any letter case, falls back to the project
                // name.
                if (TextUtils.isEmpty(title) || title.equalsIgnoreCase("no title")) {
                    title = entity.getProject();
                }
                if(compactMode){
                    ((PropertyViewHolder)holder).landmarkText.setSingleLine();
                    ((PropertyViewHolder)holder).landmarkText.setEllipsize(TextUtils.TruncateAt.END);
                    ((PropertyViewHolder)holder).descriptionText.setSingleLine();
                    ((PropertyViewHolder)holder).descriptionText.setEllipsize(TextUtils.TruncateAt.END);
                    ((PropertyViewHolder)holder).priceText.setSingleLine();
                    ((PropertyViewHolder)holder).priceText.setEllipsize(TextUtils.TruncateAt.END);
                    ((PropertyViewHolder)holder).statusText.setSingleLine();
                    ((PropertyViewHolder)holder).statusText.setEllipsize(TextUtils.TruncateAt.END);
                }
                ((PropertyViewHolder)holder).landmarkText.setText(title);
                String landmark = entity.getLandmark();
                // The landmark line is hidden in compact mode or when the landmark is null or
                // empty; otherwise it shows the landmark.
                if (compactMode || landmark == null || landmark.isEmpty()) {
                    ((PropertyViewHolder)holder).descriptionText.setVisibility(View.GONE);
                } else {
                    ((PropertyViewHolder)holder).descriptionText.setVisibility(View.VISIBLE);
                    ((PropertyViewHolder)holder).descriptionText.setText(landmark);
                }
                if(compactMode){
                    ((PropertyViewHolder)holder).priceText.setSingleLine();
                }
                ((PropertyViewHolder)holder).priceText.setText("" + AppUtils.urlDecode(entity.getShortDesc()));
                ((PropertyViewHolder)holder).statusText.setText("" + AppUtils.urlDecode(entity.getPriceAndRateLabel()));
                try {
                    // The private label needs an is_private tag whose string value is exactly
                    // "true", and it takes priority over the compact type label. Tag errors are
                    // reported and leave the label as the reused holder had it.
                    if (entity.getTags().has("is_private") && entity.getTags().getString("is_private").equals("true")) {
                        ((PropertyViewHolder)holder).privateLabel.setText("Private Inventory");
                        ((PropertyViewHolder)holder).privateLabel.setVisibility(View.VISIBLE);
                        ((PropertyViewHolder)holder).privateLabel.setTextColor(context.getResources().getColor(2131099722));
                    } else if(compactMode) {
                        ((PropertyViewHolder)holder).privateLabel.setVisibility(View.VISIBLE);
                        // In compact mode every non-private card gets a label: "Requirement" for
                        // that mtype and "Inventory" for any other.
                        if (entity.getMType().equals("requirement")){
                            ((PropertyViewHolder)holder).privateLabel.setText("Requirement");
                            ((PropertyViewHolder)holder).privateLabel.setTextColor(context.getResources().getColor(2131099906));
                        } else {
                            ((PropertyViewHolder)holder).privateLabel.setText("Inventory");
                            ((PropertyViewHolder)holder).privateLabel.setTextColor(context.getResources().getColor(2131099722));
                        }
                    } else {
                        ((PropertyViewHolder)holder).privateLabel.setVisibility(View.GONE);
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                    ErrorReporter.report(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    ErrorReporter.report(e);
                }
            }
        } else if (holder instanceof SectionViewHolder){
            // Section headers show the type string itself, such as "Fresh Listing" or "Stale
            // Listing".
            if(entity != null) {
                ((SectionViewHolder)holder).sectionText.setText(entity.getType());
            }
        } else if (holder instanceof  FooterViewHolder){
            // The footer always shows the long-press hint with its progress bar hidden.
            if(entity != null) {
                ((FooterViewHolder)holder).messageText.setVisibility(View.VISIBLE);
                ((FooterViewHolder)holder).messageText.setText("Tap and hold for more option");
                ((FooterViewHolder)holder).loadingBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type string picks the row kind: "Footer" gives 2, "Fresh Listing" or "Stale Listing"
        // gives 1, and anything else, including an empty type, gives 0.
        PropertyEntity entity = properties.get(position);
        if("Footer".equals(entity.getType())){
            return 2;
        } else if("Fresh Listing".equals(entity.getType()) || "Stale Listing".equals(entity.getType())) {
            return 1;
        }
        return 0;
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView messageText;
        ProgressBar loadingBar;

        public FooterViewHolder(View view) {
            super(view);
            messageText = (TextView) view.findViewById(2131362358);
            // After super runs, itemView is the same view as the constructor argument.
            loadingBar = (ProgressBar)itemView.findViewById(2131362961);
        }

    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        TextView sectionText;

        public SectionViewHolder(View view) {
            super(view);
            sectionText = (TextView) view.findViewById(R.id.text);
        }

    }
}

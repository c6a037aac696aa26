/*
 * Shows inventory listings in a RecyclerView whose list mixes InventoryEntity rows with the string
 * "progress", which renders a load-more footer. Each row binds cover image, price, BHK, furnishing
 * and address, and marks stale entries only on the total-inventory list. A tap on a row opens the
 * detail screen, marks the inventory rented out after a reason is picked in a dialog, or refreshes
 * it. Both updates go through updateInventory, which reports success by posting refresh events on
 * the app event bus and reports a rejected update as a snackbar event.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.fastfox.activities.CustomInventoryActivity;
import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.activities.MyInventoriesActivity;
import in.oku.fastfox.entity.InventoryEntity;
import in.oku.fastfox.events.RefreshInventoryEvent;
import in.oku.fastfox.events.ShowSnackBarEvent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInventoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference from the caller, so rows added or removed there show up here once the
     * owner notifies the adapter. Entries are InventoryEntity objects or the string "progress".
     */
    private ArrayList<Object> items;
    private LoadingDialog loadingDialog;
    /**
     * Compared with TotalInventoryListFragment's class name to decide whether stale labels may
     * show.
     */
    private String listType;
    /**
     * Set only by the four-argument constructor. When non-empty, the detail transition treats the
     * context as CustomInventoryActivity; otherwise it treats it as MyInventoriesActivity.
     */
    private String mode;

    public MyInventoryListAdapter(ArrayList<Object> items, Context context, String listType) {
        this.items = items;
        this.context = context;
        // One dialog per adapter, shown when an update request starts and hidden when its reply or
        // failure arrives.
        loadingDialog=new LoadingDialog(this.context);
        this.listType=listType;
    }
    public MyInventoryListAdapter(ArrayList<Object> items, Context context, String listType,String mode) {
        this.items = items;
        this.context = context;
        loadingDialog=new LoadingDialog(this.context);
        this.listType=listType;
        this.mode=mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(context);
        // View type 0 inflates an inventory row and type 1 the load-more footer. Any other value
        // would return null, but getItemViewType only ever yields 0 or 1.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.my_inventory_list, parent, false);
                viewHolder = new InventoryViewHolder(view);
                break;
            case 1:
                view = inflater.inflate(R.layout.load_more, parent, false);
                viewHolder = new ProgressViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders get no binding; their label and progress bar keep the layout's state.
        if (holder instanceof InventoryViewHolder) {
            InventoryViewHolder viewHolder = (InventoryViewHolder) holder;
            InventoryEntity inventoryEntity = (InventoryEntity) items.get(position);
            //loading inventory cover pic
            Glide.with(context).load(inventoryEntity.getCoverPicUrl()).fitCenter().error(R.drawable.no_sync_image_gray).placeholder(R.drawable.no_sync_image_gray).into(viewHolder.coverImage);
            // The entity's strings are shown as they are, with no formatting added.
            viewHolder.price.setText(inventoryEntity.getPrice());
            viewHolder.bhk.setText(inventoryEntity.getBhk());
            viewHolder.furnishing.setText(inventoryEntity.getFurnishing());
            viewHolder.address.setText(inventoryEntity.getAddress());
            // The stale label shows only when listType is the name of TotalInventoryListFragment and
            // the entity is stale. Every other path sets GONE explicitly because holders are
            // reused.
            if (TotalInventoryListFragment.class.getName().equals(listType)) {
                if (inventoryEntity.getIsStale()) {
                    viewHolder.staleLabel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.staleLabel.setVisibility(View.GONE);
                }
            } else {
                viewHolder.staleLabel.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items are plain Objects, so the runtime type picks the view: an InventoryEntity gives 0,
        // and only the exact string "progress" gives 1.
        Object obj = items.get(position);
        if (obj instanceof InventoryEntity) {
            return 0;
        } else if ("progress".equals(obj)) {
            return 1;
        } else {
            // unknown items fall back to the inventory view type
            return 0;
        }
    }

    /**
     * Listens for clicks on its own detail, status and refresh areas, and resolves the entity from
     * the adapter position when the click happens rather than when the row was bound.
     */
    public class InventoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView coverImage;
        private LinearLayout detailLayout;
        private LinearLayout statusLayout;
        private LinearLayout refreshLayout;
        private TextView price;
        private TextView address;
        private TextView bhk;
        private TextView furnishing;
        private TextView staleLabel;


        public InventoryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            detailLayout = itemView.findViewById(R.id.detail_layout);
            price = itemView.findViewById(R.id.price);
            staleLabel=itemView.findViewById(R.id.stale_label);
            address = itemView.findViewById(R.id.address);
            bhk = itemView.findViewById(R.id.bhk);
            furnishing = itemView.findViewById(R.id.furnishing);
            statusLayout = itemView.findViewById(R.id.status_layout);
            refreshLayout = itemView.findViewById(R.id.refresh_layout);
            detailLayout.setOnClickListener(this);
            statusLayout.setOnClickListener(this);
            refreshLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder is being removed or has not been laid out yet, so the
            // click is dropped instead of reading a wrong index.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Every click source here belongs to an inventory row, so the cast matches what
            // getItemViewType mapped to this holder.
            final InventoryEntity inventoryEntity = (InventoryEntity) items.get(position);
            switch (v.getId()) {
                case R.id.detail_layout: {
                    Intent intent = new Intent(context, InventoryDetailActivity.class);
                    intent.putExtra("inventory_id", inventoryEntity.getInventoryId());
                    context.startActivity(intent);
                    // The slide animation has to be set on the hosting activity right after
                    // startActivity, so the cast follows whichever screen built the adapter, as
                    // told by mode.
                    if(!TextUtils.isEmpty(mode)){
                        ((CustomInventoryActivity) context).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }else{
                        ((MyInventoriesActivity) context).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                    break;
                }
                case R.id.status_layout: {
                    // Asks for a reason before the rented_out update. Picking a radio button
                    // clears the error text, and submitting with nothing picked shows it and keeps
                    // the dialog open.
                    final Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                    dialog.setContentView(R.layout.inventory_status_reason);
                    final TextView submitButton = dialog.findViewById(R.id.submit_btn);
                    final TextView cancelButton = dialog.findViewById(R.id.cancel_btn);
                    final RadioGroup radioGroup = dialog.findViewById(R.id.status_radio_grp);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            dialog.findViewById(R.id.error_msg).setVisibility(View.GONE);
                        }
                    });
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // -1 is RadioGroup's value for no checked button.
                            if(radioGroup.getCheckedRadioButtonId() != -1) {
                                dialog.findViewById(R.id.error_msg).setVisibility(View.GONE);
                                dialog.dismiss();
                                AppCompatRadioButton button = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                                // The checked button's tag holds the reason id as text;
                                // updateInventory turns it into a number for the request.
                                updateInventory(inventoryEntity.getInventoryId(), "rented_out", button.getTag().toString());
                            }else{
                                dialog.findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    break;
                }
                case R.id.refresh_layout: {
                    // An empty reason id keeps the reason field out of the refresh request.
                    updateInventory(inventoryEntity.getInventoryId(), "refresh","");
                    break;
                }
            }

        }
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView label;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.load_more_text);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }


    /**
     * Adds inv_id, action and an optional reason to the shared auth params and sends them with
     * high priority. A success status posts a RefreshInventoryEvent carrying the same action and
     * id, plus the plain string "refresh_dashboard" for the dashboard. Any other status posts the
     * server's resp text as a snackbar event.
     */
    private void updateInventory(final long invId, final String action, String rejectionId) {
        JSONObject authParams= BroexApp.getAuthParams();
        try {
            // The inventory id goes out as a string, while the reason goes out as a number.
            authParams.put("inv_id",String.valueOf(invId));
            authParams.put("action",action);
            if(!TextUtils.isEmpty(rejectionId)){
                // The reason is sent as a JSON number: a tag of "4" becomes 4, not "4".
                authParams.put("reason",Integer.valueOf(rejectionId));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        new ApiRequestSender(context).sendRequest(
                "/secondary/broex/fastfox/inventory/update/v1",
                authParams,
                null,
                "/secondary/broex/fastfox/inventory/update/v1",
                Request.Priority.HIGH,
                "default",
                new ApiCallback() {
                    @Override
                    public <T> void onStart(ApiResponse<T> response) {
                        // Shown here and hidden by both the reply and the failure callbacks, so
                        // each request closes the dialog again whatever its outcome.
                        loadingDialog.show();
                    }

                    @Override
                    public <T> void onResponse(ApiResponse<T> response) {
                        try {
                            // A body that is not JSON or lacks status or resp is logged and
                            // reported, and the dialog is still hidden after the catch.
                            JSONObject jsonObject=new JSONObject(response.getResponseBody());
                            String status=jsonObject.getString("status");
                            if("success".equals(status)){
                                BroexApp.eventBus.post(new RefreshInventoryEvent(action,invId));
                                // Posted after the typed event so inventory lists and the
                                // dashboard both reload after a successful change.
                                BroexApp.eventBus.post("refresh_dashboard");
                            }else {
                                // Uses the server's resp text as the message; a missing resp key
                                // ends in the catch below.
                                BroexApp.eventBus.post(new ShowSnackBarEvent("showSnackbar",jsonObject.getString("resp")));
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                            ErrorReporter.logException(e);
                        }
                        loadingDialog.hide();
                    }

                    @Override
                    public <T> void onFailure(ApiResponse<T> response) {
                        // A failed request only hides the dialog; no event is posted, so the list
                        // keeps its current state.
                        loadingDialog.hide();
                    }
                });
    }
    
}

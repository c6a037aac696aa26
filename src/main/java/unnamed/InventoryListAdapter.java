/*
 * Shows a RecyclerView list that mixes inventory rows, text header rows and "progress" loading
 * rows. The classes are told apart by the object in the shared items list: an InventoryEntity
 * gives type 1, the string "progress" gives type 2 and anything else gives header type 0.
 * onCreateViewHolder inflates a holder for each type, and onBindViewHolder fills inventory and
 * header holders. Inventory rows handle three click targets: open details, open the to-do list,
 * and dial the customer. Each click re-reads the entity at the holder's current adapter position.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import in.oku.fastfox.activities.DoneDealsActivity;
import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.activities.ToDoActivity;
import in.oku.fastfox.entity.InventoryEntity;

import java.util.ArrayList;

public class InventoryListAdapter extends RecyclerView.Adapter {
    /**
     * Shared list of InventoryEntity objects, header strings and "progress" markers; binding,
     * typing and clicks all index into it.
     */
    private ArrayList<Object> items;
    private Context context;

    public InventoryListAdapter(ArrayList<Object> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        // getItemViewType only returns 0, 1 or 2, so every call reaches one of these cases.
        switch (viewType) {
            case 0:
                view = inflater.inflate(2131558612, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;

            case 1:
                view = inflater.inflate(2131558614, parent, false);
                viewHolder = new InventoryViewHolder(view);
                break;

            case 2:
                view = inflater.inflate(2131558560, parent, false);
                viewHolder = new ProgressItemViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress rows are left unbound; only inventory and header holders get data.
        if (holder instanceof InventoryViewHolder) {
            InventoryViewHolder inventoryViewHolder = (InventoryViewHolder) holder;

            InventoryEntity entity = (InventoryEntity) items.get(position);
            // Glide loads the cover picture scaled with fitCenter, using the same drawable as
            // placeholder and error image.
            Glide.with(context)
                    .load(entity.getCoverPicUrl())
                    .fitCenter()
                    .error(2131231346)
                    .placeholder(2131231346)
                    .into(inventoryViewHolder.photoView);

            inventoryViewHolder.priceView.setText(entity.getPrice());
            // The shifted-on value is inserted into a format string resource rather than shown
            // raw.
            inventoryViewHolder.dateView.setText(String.format(context.getString(2131821073), entity.getShiftedOn()));
            inventoryViewHolder.customerView.setText(entity.getCustomerName());
            inventoryViewHolder.addressView.setText(entity.getAddress());
        } else if (holder instanceof HeaderViewHolder) {
            // Header entries are cast to String, so every entry that is neither an InventoryEntity
            // nor "progress" must be a String.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            String header = (String) items.get(position);
            headerViewHolder.titleView.setText(header);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 1;
        Object obj = items.get(position);
        if (obj instanceof InventoryEntity) {
            viewType = 1;
        } else if ("progress".equals(obj)) {
            viewType = 2;
        } else {
            // Catch-all: any other object, including a header string, becomes a header row.
            viewType = 0;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class ProgressItemViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        ProgressBar progressBar;

        public ProgressItemViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.tv_item_name);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Three parts of the row take clicks, and onClick tells them apart by view id.
     */
    public class InventoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photoView;
        LinearLayout detailsLayout, todoLayout, callLayout;
        TextView priceView, dateView, customerView, addressView;

        public InventoryViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_property_image);
            detailsLayout = itemView.findViewById(R.id.ll_inventory_detail_container);
            priceView = itemView.findViewById(R.id.tv_inventory_list_item_price);
            dateView = itemView.findViewById(R.id.tv_inventory_list_item_date);
            customerView = itemView.findViewById(R.id.tv_inventory_customer_name);
            addressView = itemView.findViewById(R.id.tv_property_address);
            todoLayout = itemView.findViewById(R.id.ll_property_todo);
            callLayout = itemView.findViewById(R.id.ll_customer_call);

            detailsLayout.setOnClickListener(this);
            todoLayout.setOnClickListener(this);
            callLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Skips clicks that arrive while the item has no position, such as right after
            // removal.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            InventoryEntity entity = (InventoryEntity) items.get(getAdapterPosition());
            Intent intent;
            switch (v.getId()) {
                case R.id.ll_inventory_detail_container:
                    intent = new Intent(context, InventoryDetailActivity.class);
                    intent.putExtra("inventory_id", entity.getInventoryId());
                    // For both navigation targets the context must be a DoneDealsActivity, since
                    // it is cast to set the slide transition.
                    if (context != null) {
                        context.startActivity(intent);
                        ((DoneDealsActivity) context).overridePendingTransition(2130771999, 2130772001);
                    }
                    break;

                case R.id.ll_property_todo:
                    intent = new Intent(context, ToDoActivity.class);
                    // Passes the entity's to-do content to the to-do screen under the "content"
                    // key.
                    intent.putExtra("content", entity.getToDoList());
                    if (context != null) {
                        context.startActivity(intent);
                        ((DoneDealsActivity) context).overridePendingTransition(2130771999, 2130772001);
                    }
                    break;

                case R.id.ll_customer_call:
                    // The customer's phone number comes from the same entity as the rest of the
                    // row.
                    AppUtils.dialNumber(context, entity.getPhone());
                    break;
            }
        }
    }

    /**
     * Header text is shown in the view with the price text id from the header layout.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_inventory_list_item_price);
        }
    }

}

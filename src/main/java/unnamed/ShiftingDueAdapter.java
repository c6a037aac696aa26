/*
 * Lists inventory entries due for shifting in a RecyclerView, one card per entry. onBindViewHolder
 * fills a card with the cover image, price, formatted shifting date, customer name and address.
 * The view holder wires three tappable areas on the card to one click handler. That handler finds
 * the tapped entry from the holder's current adapter position and then opens the detail screen,
 * opens the to-do screen, or passes the phone number to a dialing helper. Both binding and clicks
 * index the same items list by position.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;

import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.activities.ShiftingDueActivity;
import in.oku.fastfox.activities.ToDoActivity;
import in.oku.fastfox.entity.InventoryEntity;

import java.util.ArrayList;

public class ShiftingDueAdapter extends RecyclerView.Adapter<ShiftingDueAdapter.ShiftingViewHolder> {
    private Context context;
    private ArrayList<InventoryEntity> items;

    public ShiftingDueAdapter(ArrayList<InventoryEntity> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ShiftingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shifting_due_list, parent, false);
        ShiftingViewHolder viewHolder = new ShiftingViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ShiftingViewHolder holder, int position) {
        ShiftingViewHolder viewHolder = holder;
        InventoryEntity inventoryEntity = items.get(position);
        //loading inventory cover pic
        Glide.with(context).load(inventoryEntity.getCoverPicUrl()).fitCenter().error(R.drawable.no_sync_image_gray).placeholder(R.drawable.no_sync_image_gray).into(viewHolder.coverImage);
        viewHolder.price.setText(inventoryEntity.getPrice());
        // The shifting_date string resource is used as a format pattern, with the shifting date as
        // its single argument.
        viewHolder.shiftingDate.setText(String.format(context.getString(R.string.shifting_date),  inventoryEntity.getShiftingOn()));
        viewHolder.customerName.setText(inventoryEntity.getCustomerName());
        viewHolder.address.setText(inventoryEntity.getAddress());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The holder registers itself as the listener for all three action areas, so a single onClick
     * dispatches on the clicked view's id.
     */
    public class ShiftingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView coverImage;
        private LinearLayout detailLayout;
        private LinearLayout toDoLayout;
        private LinearLayout callLayout;
        private TextView price;
        private TextView address;
        private TextView shiftingDate;
        private TextView customerName;

        public ShiftingViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            detailLayout = itemView.findViewById(R.id.detail_layout);
            price = itemView.findViewById(R.id.price);
            shiftingDate = itemView.findViewById(R.id.shifting_date);
            customerName = itemView.findViewById(R.id.customer_name);
            address = itemView.findViewById(R.id.address);
            toDoLayout = itemView.findViewById(R.id.to_do_layout);
            callLayout = itemView.findViewById(R.id.call_layout);
            detailLayout.setOnClickListener(this);
            toDoLayout.setOnClickListener(this);
            callLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION when the holder's item has been removed or a
            // layout update is pending; in that case the click is ignored rather than reading a
            // wrong index.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final InventoryEntity inventoryEntity = items.get(position);
            switch (v.getId()) {
                case R.id.detail_layout: {
                    // The detail screen receives only the inventory id, under the inventory_id
                    // key.
                    Intent intent=new Intent(context,InventoryDetailActivity.class);
                    intent.putExtra("inventory_id",inventoryEntity.getInventoryId());
                    // The context is cast to ShiftingDueActivity to set the slide transition, so
                    // this adapter expects to be created with that activity as its context.
                    if(context!=null){
                        context.startActivity(intent);
                        ((ShiftingDueActivity)context).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                    break;
                }
                case R.id.to_do_layout: {
                    Intent intent=new Intent(context,ToDoActivity.class);
                    // The to-do screen receives the entry's to-do list under the content key.
                    intent.putExtra("content",inventoryEntity.getToDoList());
                    if(context!=null) {
                        context.startActivity(intent);
                        ((ShiftingDueActivity) context).overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
                    }
                    break;
                }
                case R.id.call_layout: {
                    // The call action delegates to AppUtils.dialNumber with the entry's phone
                    // number.
                    AppUtils.dialNumber(context,inventoryEntity.getPhone());
                    break;
                }
            }

        }
    }
}

/*
 * Renders upcoming-visit rows and a "progress" footer from an Object list. Taps on a row dial a
 * phone number, post a visit event, or open an inventory detail screen. getItemViewType maps
 * "progress" to type 2 and every other item to type 1, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder fills only row holders. The list is held by reference, so the owner
 * must notify the adapter after changing it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.BroexApp;
import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.activities.UpcomingVisitsActivity;
import in.oku.fastfox.entity.InventoryEntity;
import in.oku.fastfox.entity.SiteVisitEntity;
import in.oku.fastfox.entity.UpcomingListEntity;
import in.oku.fastfox.events.SiteVisitEvent;

import java.util.ArrayList;

public class UpcomingVisitsAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<Object> items;

    public UpcomingVisitsAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = null;
        RecyclerView.ViewHolder viewHolder = null;

        // getItemViewType only returns 1 or 2, so one of these cases always matches.
        switch (viewType) {
            case 1:
                mainView = inflater.inflate(R.layout.inventory_list_item_new, parent, false);
                viewHolder = new UpcomingViewHolder(mainView);
                break;
            case 2:
                mainView = inflater.inflate(R.layout.progress_bar_item,parent,false);
                viewHolder = new ProgressViewHolder(mainView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress holders need no binding; every other item is cast to UpcomingListEntity.
        if (holder instanceof UpcomingViewHolder) {
            final UpcomingViewHolder viewHolder = (UpcomingViewHolder) holder;
            UpcomingListEntity entity = (UpcomingListEntity) this.items.get(position);

            // Loads the cover picture into the row, with an image_placeholder2 drawable shown when
            // the load fails.
            GlideImageLoader.GlideWrapperBuilder builder = new GlideImageLoader.GlideWrapperBuilder(entity.getCoverPicUrl(),viewHolder.coverImage,context);
            builder.setPlaceholder(ContextCompat.getDrawable(context,2131099893));
            builder.setErrorPlaceholder(ContextCompat.getDrawable(context,R.drawable.image_placeholder2));
            builder.setPlaceholder(ContextCompat.getDrawable(context,R.drawable.image_placeholder2));
            builder.load();


            viewHolder.addressText.setText(entity.getAddress());
            viewHolder.priceText.setText(entity.getPrice());

            // A null visits list counts as zero visits.
            int size = 0;
            if(entity.getVisitsArray()!=null)
                size = entity.getVisitsArray().size();
            // The first visit supplies the time. Example: size 1 shows "1  VISIT" and size 3 shows
            // "3  VISITS".
            if(size>0){
                SiteVisitEntity visitEntity = entity.getVisitsArray().get(0);
                viewHolder.timeText.setText(visitEntity.getTime());

                viewHolder.visitsLayout.setVisibility(View.VISIBLE);
                viewHolder.visitsCountText.setText(size == 1?(size+"  VISIT"):(size+"  VISITS"));
            }else {
                // With no visits, the tappable visits area is hidden.
                viewHolder.visitsLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if(item instanceof InventoryEntity){
            return 1;
        }else if("progress".equals(item)){
            return 2;
        }

        // Items that are neither InventoryEntity nor "progress" also use the row layout, type 1.
        return 1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.progressbar_title);
            progressBar = itemView.findViewById(R.id.progress);
        }
    }

    /**
     * Sends clicks on the call button, the visits area and the details block to one handler, which
     * tells them apart by view id.
     */
    public class UpcomingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverImage,callButton;
        private TextView priceText,addressText,timeText,visitsCountText;
        private LinearLayout visitsLayout,detailsLayout;

        public UpcomingViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.inventory_cover_image);
            priceText = itemView.findViewById(R.id.price_text);
            callButton = itemView.findViewById(R.id.phone_call_button);
            callButton.setOnClickListener(this);
            addressText = itemView.findViewById(R.id.address_text);
            timeText = itemView.findViewById(R.id.time_text);
            visitsLayout = itemView.findViewById(R.id.visits_layout);
            visitsLayout.setOnClickListener(this);
            visitsCountText = itemView.findViewById(R.id.visit_count_text);
            detailsLayout = itemView.findViewById(R.id.top_inventory_details_layout);
            detailsLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION happens when the row has been removed or the layout is pending, so the
            // tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            UpcomingListEntity entity = (UpcomingListEntity) items.get(getAdapterPosition());
            switch (view.getId()){
                case R.id.phone_call_button:
                    // Dials the phone number of the first visit only, formatted by AppUtils and
                    // opened in the dialer without placing the call.
                    SiteVisitEntity visitEntity = entity.getVisitsArray().get(0);
                    Intent callIntent = new Intent("android.intent.action.DIAL");
                    callIntent.setData(Uri.parse("tel:" + AppUtils.formatPhoneForDial(visitEntity.getPhone())));
                    context.startActivity(callIntent);
                    break;
                case R.id.visits_layout:
                    // Posts the whole visit list and the address on the shared event bus with the
                    // action "open_fragment".
                    BroexApp.eventBus.post(new SiteVisitEvent(entity.getVisitsArray(),entity.getAddress(),"open_fragment"));
                    break;
                case R.id.top_inventory_details_layout:
                    // The context must be an UpcomingVisitsActivity, since it is cast to apply the
                    // slide transition.
                    Intent intent = new Intent(context, InventoryDetailActivity.class);
                    intent.putExtra("inventory_id",entity.getInventoryId());
                    context.startActivity(intent);
                    ((UpcomingVisitsActivity)context).overridePendingTransition(
                            R.anim.slide_up, R.anim.animation_activity_even_down);
                    break;
            }
        }
    }
}

/*
 * Renders uptime rows, a "header" row and a progress footer from an Object list, and turns taps on
 * a row into either an issues fragment or an inventory detail screen. getItemViewType gives 0 for
 * an UpTimeListEntity, 2 for the String "header", and 1 for anything else. Only row holders are
 * bound, with price, address, planned-visit count and issue count. The row reuses the
 * upcoming-visit item layout: the call button and one details block are hidden and a plan block is
 * shown.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.activities.UptimeVisitsActivity;
import in.oku.fastfox.entity.UpTimeListEntity;

import java.util.ArrayList;

public class UptimeVisitsAdapter extends RecyclerView.Adapter{
    private Context context;
    private ArrayList<Object> items;
    
    public UptimeVisitsAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View mainView = null;
        RecyclerView.ViewHolder viewHolder = null;

        // Each type from getItemViewType (0, 1 or 2) has its own case here.
        switch (viewType) {
            case 0:
                mainView = inflater.inflate(R.layout.inventory_list_item_new, parent, false);
                viewHolder = new UptimeViewHolder(mainView);
                break;
            case 1:
                mainView = inflater.inflate(R.layout.progress_bar_item,parent,false);
                viewHolder = new ProgressViewHolder(mainView);
                break;
            case 2:
                mainView = inflater.inflate(R.layout.uptime_header_list,parent,false);
                viewHolder = new HeaderViewHolder(mainView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Header and progress holders show static layouts and are not bound.
        if(viewHolder instanceof UptimeViewHolder){

            UpTimeListEntity entity = (UpTimeListEntity) items.get(position);
            UptimeViewHolder holder = (UptimeViewHolder) viewHolder;

            GlideImageLoader.GlideWrapperBuilder builder = new GlideImageLoader.GlideWrapperBuilder(entity.getCoverPic(), holder.coverImage, context);
            builder.setPlaceholder(ContextCompat.getDrawable(context, 2131099893));
            builder.setErrorPlaceholder(ContextCompat.getDrawable(context, R.drawable.image_placeholder2));
            builder.setPlaceholder(ContextCompat.getDrawable(context, R.drawable.image_placeholder2));
            builder.load();

            holder.priceText.setText(entity.getPrice());
            holder.addressText.setText(entity.getAddress());

            // Example: a total of 4 planned visits shows "Visits Planned - 4".
            holder.plannedText.setText("Visits Planned - "+entity.getTotalPlanned());
            // For example, two issues show " (2 issues)".
            holder.issuesCountText.setText(entity.getIssues().size() == 1?" ("+entity.getIssues().size()+" issue)":" ("+entity.getIssues().size()+" issues)");
            holder.viewIssuesText.setText("VIEW ISSUES");
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if(item instanceof UpTimeListEntity){
            return 0;
        }else if(item instanceof String){
            if("header".equals((String)item)){
                return 2;
            }
        }

        // "progress" and any other non-entity item fall through to the progress footer type.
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

    class HeaderViewHolder extends RecyclerView.ViewHolder{

        public HeaderViewHolder(View itemView){
            super(itemView);
        }
    }

    /**
     * Layout ids are reused: visits_layout is the issues tap area, visit_count_text holds "VIEW
     * ISSUES", and div2 shows the issue count.
     */
    public class UptimeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView coverImage,callButton;
        private TextView priceText,addressText,plannedText,issuesCountText,viewIssuesText;
        private LinearLayout issuesLayout,planLayout,hiddenLayout,callLayout;

        public UptimeViewHolder(View itemView) {
            super(itemView);

            coverImage = itemView.findViewById(R.id.inventory_cover_image);
            priceText = itemView.findViewById(R.id.price_text);
            callButton = itemView.findViewById(R.id.phone_call_button);
            // Calls do not apply to uptime rows, so the call button is hidden for good.
            callButton.setVisibility(View.GONE);
            addressText = itemView.findViewById(R.id.address_text);
            issuesLayout = itemView.findViewById(R.id.visits_layout);
            issuesLayout.setOnClickListener(this);
            viewIssuesText = itemView.findViewById(R.id.visit_count_text);
            planLayout = itemView.findViewById(R.id.plan_layout);
            planLayout.setVisibility(View.VISIBLE);
            hiddenLayout = itemView.findViewById(R.id.desc_data_layout_time);
            hiddenLayout.setVisibility(View.GONE);
            plannedText = itemView.findViewById(R.id.planned_text);
            issuesCountText = itemView.findViewById(R.id.div2);
            callLayout = itemView.findViewById(R.id.top_inventory_details_layout);
            callLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            UpTimeListEntity entity = (UpTimeListEntity) items.get(getAdapterPosition());
            switch (view.getId()){
                case R.id.visits_layout:
                    // The whole entity is passed as a Parcelable under "customerListData" for
                    // UpTimeListFragment to read.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("customerListData",entity);
                    UpTimeListFragment fragment = new UpTimeListFragment();
                    fragment.setArguments(bundle);
                    if(context!=null){
                        int size = entity.getIssues().size();
                        // Builds the fragment title from the issue count. Example: 1 gives "1
                        // Issue" and 3 gives "3 Issues".
                        String userName = size == 1?size+" Issue":size+" Issues";
                        ((UptimeVisitsActivity)context).showFragment(fragment,true,userName);
                    }
                    break;
                case R.id.top_inventory_details_layout:
                    Intent intent = new Intent(context, InventoryDetailActivity.class);
                    intent.putExtra("inventory_id",entity.getInventoryId());
                    // The context must be an UptimeVisitsActivity, since it is cast to apply the
                    // slide transition.
                    if(context!=null){
                        context.startActivity(intent);
                        ((UptimeVisitsActivity)context).overridePendingTransition(R.anim.slide_up, R.anim.animation_activity_even_down);
                    }
                    break;
            }
        }
    }
}

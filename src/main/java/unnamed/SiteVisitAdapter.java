/*
 * Lists one customer's site visits with the customer-card layout, hiding the header and see-more
 * parts so only the visit fields show. Each row binds address, rating and time from the
 * SiteVisitEntity at its position. Tapping a row opens the detail screen for that visit's
 * inventory id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.fastfox.activities.AllCustomerActivity;
import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.entity.SiteVisitEntity;

import java.util.ArrayList;

public class SiteVisitAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Visits shown in list order; binding and clicks both index into this list.
     */
    private ArrayList<SiteVisitEntity> siteVisits;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one holder type is ever created, so the cast always succeeds.
        bindItem((SiteVisitViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public SiteVisitAdapter(Context context, ArrayList<SiteVisitEntity> siteVisits) {
        this.context = context;
        this.siteVisits = siteVisits;
    }

    public SiteVisitViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflates the same layout resource as the customer row in CustomerListAdapter; the holder
        // hides the customer-only sections.
        View view = LayoutInflater.from(context).inflate(2131558555, parent, false);
        return new SiteVisitViewHolder(view);
    }

    public void bindItem(SiteVisitViewHolder holder, int position) {
        SiteVisitEntity visit = siteVisits.get(position);

        int rating;
        // An empty rating shows as 0; any other value must parse as an integer or binding throws.
        if (!TextUtils.isEmpty(visit.getRating()))
            rating = Integer.parseInt(visit.getRating());
        else
            rating = 0;

        holder.addressView.setText(visit.getAddress());
        holder.ratingBar.setRating(rating);
        holder.timeView.setText(visit.getTime());
    }

    @Override
    public int getItemCount() {
        return siteVisits.size();
    }

    public class SiteVisitViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout container;
        private TextView addressView, timeView;
        private RatingBar ratingBar;

        public SiteVisitViewHolder(View itemView) {
            super(itemView);
            // These views are hidden once at creation, so recycled holders never show them again.
            itemView.findViewById(R.id.ll_cust_header).setVisibility(View.GONE);
            itemView.findViewById(R.id.ll_see_more).setVisibility(View.GONE);
            itemView.findViewById(R.id.v_cl_above_seeMore).setVisibility(View.GONE);

            container = itemView.findViewById(R.id.ll_cl_container);
            addressView = itemView.findViewById(R.id.tv_cl_property_address);
            ratingBar = itemView.findViewById(R.id.rb_cl_rating);
            timeView = itemView.findViewById(R.id.tv_cl_property_timestamp);

            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Ignores clicks that arrive when the holder has no adapter position.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            SiteVisitEntity visit = siteVisits.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.ll_cl_container:
                    Intent iDetail = new Intent(context, InventoryDetailActivity.class);
                    iDetail.putExtra("inventory_id", visit.getInventoryId());
                    // Unlike the other adapters there is no null check here, and the context must
                    // be an AllCustomerActivity for the transition cast.
                    context.startActivity(iDetail);
                    ((AllCustomerActivity) context).overridePendingTransition(2130771999, 2130772001);
                    break;
            }
        }
    }
}

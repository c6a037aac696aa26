/*
 * Shows a mixed list of customer rows and "progress" marker rows in a RecyclerView.
 * getItemViewType maps each entry of the shared items list to type 2 when it equals the string
 * "progress" and to type 1 otherwise. onCreateViewHolder inflates a matching holder, and
 * onBindViewHolder fills only customer holders, from the customer's first site visit. Each click
 * reads the entity at the holder's current adapter position in the same list. A card click opens a
 * detail screen. A click on the see-more row posts the customer's visits on the app event bus.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.oku.broex.BroexApp;
import in.oku.fastfox.activities.AllCustomerActivity;
import in.oku.fastfox.activities.InventoryDetailActivity;
import in.oku.fastfox.entity.AllCustomerListEntity;
import in.oku.fastfox.entity.InventoryEntity;
import in.oku.fastfox.entity.SiteVisitEntity;
import in.oku.fastfox.events.SiteVisitEvent;

import java.util.ArrayList;

public class CustomerListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Shared backing list that holds AllCustomerListEntity objects and "progress" string markers;
     * type lookup, binding and clicks all index into it, so it must not change without the
     * matching notify call.
     */
    private ArrayList<Object> items;

    public CustomerListAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);

        // Only types 1 and 2 come from getItemViewType, so one of these two cases always runs and
        // the holder is never left null.
        switch (viewType) {
            case 1:
                view = inflater.inflate(2131558555, parent, false);
                viewHolder = new CustomerViewHolder(view);
                break;

            case 2:
                view = inflater.inflate(2131558560, parent, false);
                viewHolder = new ProgressViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Progress holders show static content, so nothing is bound for them.
        if (holder instanceof CustomerViewHolder) {
            CustomerViewHolder customerViewHolder = (CustomerViewHolder) holder;

            // Every non-"progress" entry is cast to AllCustomerListEntity here, so the list may
            // hold only these two kinds of object.
            AllCustomerListEntity entity = (AllCustomerListEntity) items.get(position);

            // A letter avatar built from the trimmed customer name stands in for the photo while
            // it loads and when the picture URL fails.
            LetterAvatarDrawable avatarDrawable = LetterAvatarDrawable.ofName(entity.getCustomerName().trim());

            GlideImageLoader.GlideWrapperBuilder requestBuilder =
                    new GlideImageLoader.GlideWrapperBuilder(entity.getPicUrl(), customerViewHolder.photoView, context);
            requestBuilder.setPlaceholder(ContextCompat.getDrawable(context, 2131099893));
            requestBuilder.setErrorPlaceholder(avatarDrawable);
            requestBuilder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP);
            requestBuilder.setPlaceholder(avatarDrawable);
            requestBuilder.load();

            customerViewHolder.nameView.setText(entity.getCustomerName());
            // The lead id is shown with a "#" prefix, e.g. lead 512 becomes "#512".
            customerViewHolder.leadIdView.setText("#"+entity.getLeadId());

            // Only the first visit feeds the address, rating and date; the rest are reached
            // through the see-more row.
            if (entity.getVisits() != null && !entity.getVisits().isEmpty()) {
                SiteVisitEntity visit = entity.getVisits().get(0);

                int rating;
                // An empty or null rating becomes 0; any other value must be an integer string, or
                // parseInt throws NumberFormatException.
                if (!TextUtils.isEmpty(visit.getRating()))
                    rating = Integer.parseInt(visit.getRating());
                else
                    rating = 0;

                customerViewHolder.addressView.setText(visit.getAddress());
                customerViewHolder.ratingBar.setRating(rating);
                customerViewHolder.dateView.setText(visit.getTime());
                // The more count is formatted from the total number of visits, including the one
                // shown, e.g. three visits pass "3" to the format string.
                if (entity.getVisits().size() > 1) {
                    customerViewHolder.moreCountView.setText(
                            String.format(context.getString(2131821082), "" + entity.getVisits().size()));
                    customerViewHolder.moreLayout.setVisibility(View.VISIBLE);
                } else {
                    customerViewHolder.moreLayout.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so a customer without visits must clear every visit field;
                // otherwise the previous row's address, rating, date and see-more row would stay
                // visible.
                customerViewHolder.addressView.setText("");
                customerViewHolder.ratingBar.setRating(0);
                customerViewHolder.dateView.setText("");
                customerViewHolder.moreLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry other than the "progress" string falls through to type 1, so customer rows get
        // the customer layout whatever their class.
        int viewType = 1;
        Object obj = items.get(position);
        if (obj instanceof InventoryEntity) {
            viewType = 1;
        } else if ("progress".equals(obj)) {
            viewType = 2;
        }
        return viewType;
    }

    class CustomerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout headerLayout, moreLayout, cardLayout;
        private ImageView photoView;
        private TextView nameView, addressView, dateView, moreCountView, leadIdView;
        private RatingBar ratingBar;

        public CustomerViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.ll_cust_header);
            photoView = itemView.findViewById(R.id.iv_customer_photo);
            nameView = itemView.findViewById(R.id.tv_customer_name);
            leadIdView = itemView.findViewById(R.id.tv_customer_lead_id);
            addressView = itemView.findViewById(R.id.tv_cl_property_address);
            ratingBar = itemView.findViewById(R.id.rb_cl_rating);
            dateView = itemView.findViewById(R.id.tv_cl_property_timestamp);
            moreLayout = itemView.findViewById(R.id.ll_see_more);
            moreCountView = itemView.findViewById(R.id.tv_more_count);

            cardLayout = itemView.findViewById(R.id.ll_cl_container);
            cardLayout.setOnClickListener(this);

            moreLayout.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // A holder can be clicked after its item is removed or before layout finishes; in that
            // case there is no valid position to look up.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            AllCustomerListEntity entity = (AllCustomerListEntity) items.get(getAdapterPosition());
            switch (v.getId()) {
                case R.id.ll_cl_container:
                    // Without visits there is no inventory id to open, so the card click is
                    // ignored.
                    if (entity.getVisits() == null || entity.getVisits().isEmpty())
                        break;
                    Intent intent = new Intent(context, InventoryDetailActivity.class);
                    // The first visit's inventory id is passed, matching the visit shown on the
                    // card.
                    intent.putExtra("inventory_id", entity.getVisits().get(0).getInventoryId());
                    // The context must be an AllCustomerActivity, because it is cast to one to set
                    // the screen transition after the activity starts.
                    if (context != null) {
                        context.startActivity(intent);
                        ((AllCustomerActivity) context).overridePendingTransition(2130771999, 2130772001);
                    }
                    break;

                case R.id.ll_see_more:
                    // Passes every visit of this customer, not only the first, together with the
                    // "open_fragment" action string.
                    SiteVisitEvent event = new SiteVisitEvent(entity.getVisits(), "open_fragment");
                    BroexApp.eventBus.post(event);
                    break;
            }
        }
    }

    /**
     * Holds the spinner row's views; the adapter binds nothing into it.
     */
    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ProgressBar progressBar;

        public ProgressViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_name);
            progressBar = itemView.findViewById(R.id.progressbar);
        }
    }
}

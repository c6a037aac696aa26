/*
 * Binds a list of associations to a RecyclerView. Each non-null entry becomes a row with an
 * avatar, a name, an optional star rating and a recognition count, and each null entry becomes an
 * indeterminate progress row. If the RecyclerView uses a LinearLayoutManager, a scroll listener
 * calls LoadMoreListener.onLoadMore when the last visible row is within three rows of the end. It
 * then sets loadingMore, so no further call happens until resetLoading is called. Tapping a row
 * reads the position stored in its tag, copies the association's fields into a Bundle and starts
 * OkuBrokerPage with a slide transition. The adapter keeps the list it was given and reads it on
 * every count, bind and click.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.android.volley.toolbox.ImageLoader;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.OkuBrokerPage;
import in.oku.entity.AssociationEntity;

import java.util.ArrayList;

public class AssociationAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private ArrayList<AssociationEntity> associations;
    private Context context;
    private ImageLoader imageLoader;

    /**
     * getItemViewType returns this value for a non-null entry and viewTypeProgress for a null one,
     * and onCreateViewHolder chooses the layout from it.
     */
    private final int viewTypeItem = 1;

    private final int viewTypeProgress = 0;
    /**
     * Set once onLoadMore has been triggered and cleared only by resetLoading, so one pending load
     * blocks further callbacks.
     */
    private boolean loadingMore;
    private LoadMoreListener loadMoreListener;
    /**
     * totalItemCount and lastVisiblePosition are overwritten on every scroll event.
     * visibleThreshold is how many rows before the end the next load is requested.
     */
    private int visibleThreshold = 3, lastVisiblePosition, totalItemCount;

    public AssociationAdapter(Context context, ImageLoader imageLoader, ArrayList<AssociationEntity> associations, RecyclerView recyclerView) {
        this.context = context;
        this.associations = associations;
        this.imageLoader = imageLoader;


        // With any other layout manager no scroll listener is installed, and onLoadMore is never
        // triggered.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = layoutManager.getItemCount();
                    lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 items, a last visible position of 17 gives 17 + 3 = 20 and
                    // 20 <= 20, so a load fires. A last visible position of 16 gives 19, which is
                    // below 20, so nothing happens.
                    if (!loadingMore && (totalItemCount <= (lastVisiblePosition + visibleThreshold))) {
                        if (loadMoreListener != null) {
                            loadMoreListener.onLoadMore();
                        }
                        // This flag is set even when no listener is registered, so a listener
                        // added later gets no call until resetLoading runs.
                        loadingMore = true;
                    }
                }
            });
        }
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Any type other than viewTypeItem gets the progress layout.
        if (viewType == viewTypeItem) {
            view = LayoutInflater.from(context).inflate(R.layout.row_association, parent, false);
            viewHolder = new AssociationViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AssociationViewHolder) {
            AssociationEntity association = associations.get(position);

            // getItemViewType already routes null entries to the progress holder, so this branch
            // sees only real associations.
            if (association != null) {
                ((AssociationViewHolder) holder).container.setOnClickListener(this);
                ((AssociationViewHolder) holder).container.setTag(position);

                // The same letter avatar is the placeholder while the network image loads and the
                // fallback if the load fails.
                LetterAvatarDrawable defaultImage = LetterAvatarDrawable.ofName(association.getName());
                ((AssociationViewHolder) holder).avatar.setDefaultImageResId(defaultImage);
                // The URL is the base URL string resource followed by a path that AppUtils builds
                // from the association id.
                String imageUrl = context.getResources().getString(R.string.dp_base_url) + AppUtils.buildDpImagePath(String.valueOf(association.getId()));
                ((AssociationViewHolder) holder).avatar.setImageUrl(imageUrl, imageLoader);
                ((AssociationViewHolder) holder).avatar.setErrorImageResId(defaultImage);

                ((AssociationViewHolder) holder).nameText.setText(association.getName());
                ((AssociationViewHolder) holder).ratingIcon.setVisibility(View.GONE);
                ((AssociationViewHolder) holder).ratingBar.setVisibility(View.GONE);
                try {
                    // A rate value of "-1" means no rating and hides the bar and icon. A value
                    // that fails to parse is logged and leaves both hidden.
                    if(!"-1".equals(association.getRateValue())) {
                        ((AssociationViewHolder) holder).ratingBar.setRating(Float.parseFloat(association.getRateValue()));
                        ((AssociationViewHolder) holder).ratingIcon.setVisibility(View.VISIBLE);
                        ((AssociationViewHolder) holder).ratingBar.setVisibility(View.VISIBLE);
                    }
                    else{
                        ((AssociationViewHolder) holder).ratingIcon.setVisibility(View.GONE);
                        ((AssociationViewHolder) holder).ratingBar.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException nfeRatingValue) {
                    nfeRatingValue.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((AssociationViewHolder) holder).recognitionsText.setText(association.getRecog_by() + " Recognitions");
            }


        } else {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading footer row.
        return associations.get(position) != null ? viewTypeItem : viewTypeProgress;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call this after a load-more request finishes. Until then, scrolling never triggers another
     * onLoadMore.
     */
    public void resetLoading() {
        this.loadingMore = false;
    }

    @Override
    public int getItemCount() {
        return associations.size();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // The tag is the adapter position stored when the row was bound, and it indexes straight
        // into the associations list.
        int createCardIndex = Integer.parseInt(v.getTag().toString());

        AssociationEntity association = associations.get(createCardIndex);

        String id = String.valueOf(association.getId());

        Intent startBrokerPage = new Intent(context, OkuBrokerPage.class);
        // OkuBrokerPage receives the user id, a fixed source marker, and the name, address and
        // rating as strings.
        bundle.putString("user_id", id);
        bundle.putString("source", "myAssociation");
        bundle.putString("USER_NAME",association.getName());
        bundle.putString("USER_CITY",association.getAddress());
        bundle.putString("USER_RATING", association.getRateValue());
        try    {
            int recognizedBy = Integer.parseInt(association.getRecog_by());
            bundle.putInt("RECOGNIZED_BY", recognizedBy);
        }catch (NumberFormatException e)    {
            // RECOGNIZED_BY is left out when the value is not a number
        }

        startBrokerPage.putExtras(bundle);
        // The next line casts the context to Activity for the transition, so the constructor's
        // context must be an Activity. Otherwise this click throws ClassCastException after the
        // new screen has been started.
        context.startActivity(startBrokerPage);
        ((Activity)context).overridePendingTransition(R.anim.right_in_open,R.anim.move_out_to_left);
    }

    /**
     * Looks up the row's child views once per holder, so binding only sets their contents.
     */
    public static class AssociationViewHolder extends RecyclerView.ViewHolder {

        OkuRoundNetworkImage avatar;
        TextView nameText;
        TextView recognitionsText;
        LinearLayout container;
        RatingBar ratingBar;
        ImageView ratingIcon;
        public AssociationViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.imgAssociation);
            nameText = itemView.findViewById(R.id.txtName);
            recognitionsText = itemView.findViewById(R.id.txtRecognitions);
            container = itemView.findViewById(R.id.container);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            ratingIcon = itemView.findViewById(R.id.imgRate);
        }
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

}

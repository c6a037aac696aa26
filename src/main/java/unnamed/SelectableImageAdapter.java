/*
 * Shows image files in a RecyclerView from path strings and tracks which positions are selected.
 * Binding loads each non-empty path through GlideImageLoader with a placeholder. It also wires the
 * caller's click and long-click listeners to the image with the bound position, and gives selected
 * positions an overlay and the activated state. toggleSelection and clearSelection change the
 * selection and refresh the affected rows, and getSelectedCount and getSelectedPositions read it
 * back.
 */
package unnamed;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectableImageAdapter extends RecyclerView.Adapter {
    List<String> paths;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;
    Context context;
    /**
     * Keys are adapter positions and only selected positions are stored, each with value true, so
     * size() equals the selected count.
     */
    private SparseBooleanArray selectedItems;

    public SelectableImageAdapter(Context context, List<String> paths, OnItemClickListener clickListener, OnItemLongClickListener longClickListener) {
        this.paths = paths;
        this.context = context;
        selectedItems = new SparseBooleanArray();
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
    }

    public ImageViewHolder createImageViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.selectable_row, parent, false);
        return new ImageViewHolder(itemView);
    }

    public void bindViewHolder(ImageViewHolder holder, int position) {
        String path = paths.get(position);
        // The listeners capture the position at bind time, so a row whose items shift without a
        // rebind still reports its old position.
        setClickListener(holder.image, clickListener, position);
        setLongClickListener(holder.image, longClickListener, position);
        // Null or empty paths skip loading, so the ImageView keeps whatever drawable it last had.
        if (path != null && !path.equals("")) {
            File file = new File(path);
            GlideImageLoader.GlideWrapperBuilder requestBuilder = new GlideImageLoader.GlideWrapperBuilder(file, holder.image, context);
            requestBuilder.setPlaceholder(ContextCompat.getDrawable(context, R.color.placeholder));
            requestBuilder.load();
        }

        // Scans the selected keys for this position. A matching key sets the selected look and
        // stops the loop, and each non-matching key before it resets that look, so the row ends
        // selected only if some key equals position. For example, with keys {2, 5} and position 5,
        // key 2 resets, then key 5 sets and breaks.
        if (selectedItems.size() > 0) {
            for (int i = 0; i < selectedItems.size(); i++) {
                Integer keyAt = Integer.valueOf(selectedItems.keyAt(i));

                if (keyAt == (position)) {
                    holder.image.setActivated(true);
                    holder.overlay.setVisibility(View.VISIBLE);
                    break;
                } else {
                    holder.image.setActivated(false);
                    holder.overlay.setVisibility(View.GONE);

                }

            }

        } else {
            holder.image.setActivated(false);
            holder.overlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createImageViewHolder(parent, viewType);
    }

    /**
     * Replaces any listener set by an earlier bind of the same view, so only the latest bound
     * position is reported.
     */
    public void setClickListener(ImageView imageView, OnItemClickListener listener, int position) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(imageView, position);
            }
        });
    }

    public void setLongClickListener(ImageView imageView, OnItemLongClickListener listener, int position) {
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long-click result is passed back to Android, where true marks the long click
                // as consumed.
                return listener.onItemLongClick(imageView, position);
            }
        });
    }

    /**
     * Flips one position's selection, rebinds only that row and returns the new state. For
     * example, toggling an unselected 3 stores 3 and returns true.
     */
    public boolean toggleSelection(int mPos) {
        if (selectedItems.get(mPos, false)) {
            selectedItems.delete(mPos);
            notifyItemChanged(mPos);
            return false;
        } else {
            selectedItems.put(mPos, true);
            notifyItemChanged(mPos);
            return true;
        }
    }

    /**
     * Rebinds every row, because any of them may still be showing the overlay.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Positions come out in ascending order because SparseBooleanArray keeps its keys sorted.
     */
    public List<Integer> getSelectedPositions() {
        List<Integer> items = new ArrayList<Integer>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public RelativeLayout overlay;

        public ImageViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);
            overlay = v.findViewById(R.id.relative_view_overlay);
        }
    }

    public interface OnItemLongClickListener {
        /**
         * Called when an image is long-pressed.
         *
         * @param v        the long-pressed image
         * @param position the item's position in the adapter
         * @return true if the long click was consumed
         */
        boolean onItemLongClick(ImageView v, int position);
    }

    /**
     * Receives the tapped image view and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(ImageView imageView, int position);
    }
}

/*
 * Shows a list of strings as a RecyclerView, one row per string. Each new holder inflates the item
 * layout and caches its text view, and binding puts the string at that position into it. The count
 * and row text are read from the caller's list each time, so the caller must call a notify method
 * after changing that list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The project's tags (e.g. "Ready to move"), one chip per tag, in the horizontal list at the top of
 * the project detail.
 */
public final class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.TagViewHolder> {
    /**
     * Stored by reference, not copied, so later edits to the caller's list reach this adapter.
     */
    private final ArrayList<String> tags;
    private final Context context;

    public TagsAdapter(ArrayList<String> tags, Context context) {
        this.tags = tags;
        this.context = context;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the item layout's params while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_project_tag, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        holder.tagView.setText(this.tags.get(position));
    }

    @Override
    public int getItemCount() {
        return this.tags.size();
    }

    static final class TagViewHolder extends RecyclerView.ViewHolder {
        final TextView tagView;

        TagViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder, so each bind only sets text.
            this.tagView = (TextView) itemView.findViewById(R.id.mTagTV);
        }
    }
}

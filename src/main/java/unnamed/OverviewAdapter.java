/*
 * Binds a list of Overview entries to a RecyclerView, one inflated cell per entry, setting its
 * label and value text from the entry at that position. The adapter keeps the caller's list itself
 * rather than a copy, so the count and bindings follow that list, and changes to it show only
 * after a notify call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.oku.xell.model.Overview;

import java.util.ArrayList;

/**
 * The project's overview facts, one label/value cell each (e.g. "Units" / "240"), in the two-column
 * grid of the project detail.
 */
public final class OverviewAdapter extends RecyclerView.Adapter<OverviewAdapter.OverviewViewHolder> {
    private final Context context;
    private final ArrayList<Overview> items;

    public OverviewAdapter(Context context, ArrayList<Overview> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public OverviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the cell itself while the
        // parent still supplies its layout params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_project_overview, parent, false);
        return new OverviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OverviewViewHolder holder, int position) {
        Overview overview = this.items.get(position);
        holder.labelView.setText(overview.getLabel());
        holder.valueView.setText(overview.getValue());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    static final class OverviewViewHolder extends RecyclerView.ViewHolder {
        final TextView labelView;
        final TextView valueView;

        OverviewViewHolder(View itemView) {
            super(itemView);
            // Both ids must exist in item_project_overview, or findViewById yields null and
            // setText fails at bind time.
            this.labelView = (TextView) itemView.findViewById(R.id.mOverviewLabelTV);
            this.valueView = (TextView) itemView.findViewById(R.id.mOverviewValueTV);
        }
    }
}

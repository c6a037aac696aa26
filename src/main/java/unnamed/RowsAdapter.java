package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list adapter over rows shared with the fragment, which notifies after changing them; once rows exist the
 * empty text is hidden. Each row view is inflated from one layout and keeps its holder H as its tag.
 */
abstract class RowsAdapter<T, H> extends BaseAdapter {
    final Context context;
    final ArrayList<T> rows;
    private final int layout;
    TextView emptyView;

    RowsAdapter(Context context, ArrayList<T> rows, int layout) {
        this.context = context;
        this.rows = rows;
        this.layout = layout;
    }

    /** The holder of a newly inflated row's views. */
    abstract H hold(View row);

    abstract void bind(H holder, T item, int position);

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (emptyView != null && !rows.isEmpty()) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public T getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
            convertView.setTag(hold(convertView));
        }
        bind((H) convertView.getTag(), rows.get(position), position);
        return convertView;
    }
}

/*
 * Spinner adapter over a list of strings that draws the closed spinner and its dropdown rows
 * differently. The closed view recycles rows through a tag-held holder and swaps a first item
 * containing "Select an option" for the shorter "Select...". Dropdown rows are built fresh on each
 * call, padded by 12dp, and the row at the spinner's current selection gets a highlight color,
 * which is why the spinner itself is kept.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

public class DropdownAdapter extends ArrayAdapter<String> {

    private Context context;
    private Spinner spinner;
    private List<String> items;
    private int resourceId;

    public DropdownAdapter(Context context, int resource, List<String> objects,Spinner spinner) {
        super(context, resource, objects);
        this.context = context;
        this.spinner = spinner;
        this.resourceId = resource;
        this.items = objects;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is ignored, so a highlighted
        // background can never carry over to a row for another position.
        final View row = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        int padding = PropertyUtils.dpToPx(getContext(), 12);
        row.setPadding(padding, padding, padding, padding);
        TextView label = row.findViewById(android.R.id.text1);
        label.setText(getItem(position));
        label.setGravity(Gravity.LEFT);

        // Only the row matching the spinner's current selection is colored; the other rows keep
        // the layout's default background.
        if(spinner.getSelectedItemPosition() == position){
            row.setBackgroundColor(getContext().getResources().getColor(R.color.listviewColor));
        }

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ItemHolder holder = new ItemHolder();
        View v;

        // On first creation the TextView is stored in the view's tag, so recycled views skip
        // findViewById.
        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(resourceId, parent, false);

            TextView nameView = v.findViewById(android.R.id.text1);

            holder.textView = nameView;

            v.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
            v = convertView;
        }

        // A null or empty list leaves the text as it is. At position 0 an item such as "-- Select
        // an option --" shows "Select..." in the closed spinner, while the dropdown still shows
        // the full text from getItem.
        if (items != null && items.size() > 0) {
            if (position == 0){

                if(items.get(position).contains("Select an option")){
                    holder.textView.setText("Select...");
                }else{
                    holder.textView.setText(items.get(position));
                }
            }else{
                holder.textView.setText(items.get(position));
            }
        }

        return v;
    }

    class ItemHolder {
        TextView textView;
    }
}

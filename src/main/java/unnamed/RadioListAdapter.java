/*
 * Adapter that shows one radio button per option string and keeps a single choice by hand, since
 * the buttons sit in separate rows rather than in one group. A click unchecks the previously
 * chosen button, records the new position and view, and passes the button to the fragment through
 * setSelectedRadio. Each bind sets the checked state from the stored position, so recycled rows
 * don't show stale checks.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

public class RadioListAdapter extends BaseAdapter {
    private Context context;
    private String[] options;
    private PropertyLocationFragment listener;
    /**
     * Starts at -1, meaning nothing is chosen; only the click handler changes it.
     */
    private int selectedIndex = -1;
    /**
     * The view last known to be checked; the next click on another row unchecks it.
     */
    private RadioButton selectedButton;


    public RadioListAdapter(Context context, String[] options, PropertyLocationFragment listener) {
        this.context = context;
        this.options = options;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return options.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        RadioHolder holder;

        if (view == null) {
            holder = new RadioHolder();
            view = LayoutInflater.from(this.context)
                    .inflate(R.layout.radio_item_row, parent, false);
            holder.radioButton = (RadioButton) view.findViewById(R.id.radio);
            holder.radioButton.setChecked(false);

            view.setTag(holder);
        } else {
            holder = (RadioHolder) view.getTag();
        }
        holder.radioButton.setText(options[position].toString());

        // The listener is replaced on every bind, so a recycled button reports the position it is
        // showing now.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Clicking a different row unchecks the old button, while clicking the same row
                // again only reports it once more.
                if (position != selectedIndex && selectedButton != null) {
                    selectedButton.setChecked(false);
                }
                selectedIndex = position;
                selectedButton = (RadioButton) v;
                listener.setSelectedRadio(selectedButton);
            }
        });


        // The state is taken from selectedIndex and not from the recycled view, which may still be
        // checked from its old position.
        if (selectedIndex != position) {
            holder.radioButton.setChecked(false);
        } else {
            holder.radioButton.setChecked(true);
            // When the chosen position is bound to another view, selectedButton follows it so that
            // a later click unchecks the button that is actually visible.
            if (selectedButton != null && holder.radioButton != selectedButton) {
                selectedButton = holder.radioButton;
            }
        }

        return view;
    }

    class RadioHolder {
        RadioButton radioButton;

        private RadioHolder() {}
    }
}

package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.widget.CheckBox;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of selectable property categories. Options fill the grid column by column, numOfRow to a column;
 * each one is a check box showing the category's name, and the result is the category ids of the checked
 * ones in option order.
 */
public class OptionGridView extends GridLayout {

    private final ArrayList<CheckBox> options = new ArrayList<>();

    public OptionGridView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Must be called before setTextValue.
     */
    public void setNumOfROW(int numOfRow) {
        setRowCount(Math.max(1, numOfRow));
    }

    public void setTextValue(List<String> values) {
        removeAllViews();
        options.clear();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        for (String value : values) {
            CheckBox option = new CheckBox(getContext());
            option.setText(CommonUtils.Helper.getPropertyTypeName(value));
            option.setTag(value);
            option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            option.setPadding(padding, padding, padding, padding);
            options.add(option);
            addView(option);
        }
    }

    /**
     * Checks every option whose category id is in the list; the others are left as they are.
     */
    public void markSelected(List<String> selected) {
        for (CheckBox option : options) {
            if (selected.contains(option.getTag().toString())) {
                option.setChecked(true);
            }
        }
    }

    public ArrayList<String> getResultList() {
        ArrayList<String> result = new ArrayList<>();
        for (CheckBox option : options) {
            if (option.isChecked()) {
                result.add(option.getTag().toString());
            }
        }
        return result;
    }
}

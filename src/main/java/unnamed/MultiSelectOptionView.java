/*
 * Shows a titled two-column grid of checkbox options and keeps the chosen options as a
 * comma-separated string in a shared value map. The constructor reads any existing selection,
 * parses the options from a JSON array string, builds rows of two cells and highlights the options
 * already chosen. Each cell's tag ends in its option index. The click listener uses these tags to
 * find the cell's label and check image, toggles that option and writes the joined result back
 * under the spec's key.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.oku.broex.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class MultiSelectOptionView extends LinearLayout {

    /**
     * Each prefix is joined with an option index, so "text3" and "image3" belong to the cell
     * tagged "linear3".
     */
    private final String rowTag = "linear";
    private final String imageTag = "image";
    private final String textTag = "text";
    /**
     * Selected option texts in the order they were chosen, with preloaded values first; getResult
     * joins them in this order.
     */
    private ArrayList<String> selectedValues = new ArrayList<>();
    /**
     * Indices of preloaded selections, read only by highlightSelected during construction; clicks
     * do not update it.
     */
    private ArrayList<Integer> selectedIndices = new ArrayList<>();

    /**
     * Running option index across both grid loops; it also becomes each cell's tag suffix.
     */
    private int nextIndex;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The clicked tag is compared with every option index, so only the cell with the
            // matching suffix toggles; the empty placeholder cell matches none.
            String tag = view.getTag().toString();
            for (int i = 0; i < optionCount; i++) {
                if ((rowTag + i).equalsIgnoreCase(tag)) {
                    TextView pTextView = (TextView) findViewWithTag(textTag + i);
                    ImageView checkView = (ImageView) findViewWithTag(imageTag + i);
                    String option = pTextView.getText().toString();
                    // Selecting appends the label to selectedValues, and deselecting removes its
                    // first occurrence.
                    if (selectedValues.contains(option)) {
                        selectedValues.remove(option);
                        pTextView.setTextColor(getResources().getColor(R.color.paletteBlack));
                        checkView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_round_empty_check_box));
                    } else {
                        selectedValues.add(option);
                        pTextView.setTextColor(getResources().getColor(R.color.paletteBlue));
                        checkView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_round_selected_check_box));
                    }
                }

                // Runs on each loop pass, so any click, even on the placeholder, stores the
                // current joined result; an empty selection is stored as an empty string.
                values.put(key, getResult());

            }
        }
    };
    private HashMap<String, String> values;
    private String key;
    private int optionCount;

    public MultiSelectOptionView(Context context, HashMap<String, String> fieldSpec, HashMap<String, String> values) {
        super(context);


        this.values = values;
        key = fieldSpec.get("key");

        if (values.containsKey(key)) {
            selectedValues.clear();
            // Empty pieces are skipped, so "a,,b" gives [a, b] and an empty stored string selects
            // nothing.
            String[] selectedValueArray = values.get(key).split(",");
            for (String selectedValue : selectedValueArray) {
                if (!selectedValue.isEmpty()) {
                    selectedValues.add(selectedValue);
                }
            }
        }

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(getResources().getColor(android.R.color.transparent));

        addView(createTitleView(fieldSpec.get("label")));

        LinearLayout parentLayout = getParentLayout();
        addView(parentLayout);
        int rows;
        ArrayList<String> options = new ArrayList<>();
        try {
            // A malformed options string is logged, and options keeps whatever was read before the
            // error, possibly nothing.
            JSONArray optionsArray = new JSONArray(fieldSpec.get("options"));
            for (int i = 0; i < optionsArray.length(); i++) {
                options.add(optionsArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        optionCount = options.size();
        int cols = 2;
        // Integer division: 4 options give 2 full rows; 5 give 2, and the odd branch then adds a
        // third.
        rows = optionCount / cols;



        if (optionCount % cols == 0) {
            for (int i = 0; i < rows; i++) {
                LinearLayout childLayout = getChildContainer();
                for (int j = 0; j < cols; j++) {
                    childLayout.addView(createOptionCell(nextIndex, options.get(nextIndex)));

                    if (values.containsKey(key)) {
                        for (String selectedValue : selectedValues) {
                            if (selectedValue.equals(options.get(nextIndex))) {
                                selectedIndices.add(nextIndex);
                            }
                        }
                    }

                    nextIndex++;
                }
                parentLayout.addView(childLayout);
            }
        } else {
            // odd count: the last row gets an empty placeholder cell
            rows = rows + 1;
            // Rows count from 1 so the final row can be recognised as i == rows; with 5 options,
            // the third row holds option 4 and the placeholder.
            for (int i = 1; i <= rows; i++) {
                LinearLayout childLayout = getChildContainer();
                for (int j = 0; j < cols; j++) {
                    if (i == rows && j == 1) {
                        // The placeholder leaves nextIndex unchanged and has no label or check
                        // image, so it only fills the second column.
                        childLayout.addView(createOptionCell(nextIndex, "temp"));
                    } else {
                        childLayout.addView(createOptionCell(nextIndex, options.get(nextIndex)));

                        if (values.containsKey(key)) {
                            for (String selectedValue : selectedValues) {
                                if (selectedValue.equals(options.get(nextIndex))) {
                                    selectedIndices.add(nextIndex);
                                }
                            }
                        }

                        nextIndex++;
                    }
                }
                parentLayout.addView(childLayout);
            }
        }

        // Must come after the grid is built, because it finds label and image views by their tags.
        highlightSelected();
    }

    private LinearLayout getParentLayout() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.setBackground(getResources().getDrawable(R.drawable.custom_multioption_selector));

        return linearLayout;
    }

    private LinearLayout getChildContainer() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));


        return linearLayout;

    }

    private LinearLayout createOptionCell(int index, String s) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        // Zero width with weight 1 makes the two cells in a row equal in width.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        linearLayout.setOnClickListener(clickListener);
        linearLayout.setTag(rowTag + index);
        layoutParams.setMargins(5, 5, 5, 5);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setPadding(10, 10, 10, 10);


        // The "temp" label marks the placeholder cell, which is left empty.
        if (!s.equals("temp")) {
            linearLayout.addView(createOptionLabel(index, s));
            linearLayout.addView(createCheckImage(index));
        }

        return linearLayout;
    }

    private TextView createTitleView(String s) {
        TextView textView = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, PropertyUtils.dpToPx(getContext(), 20), 0,
                PropertyUtils.dpToPx(getContext(), 10));
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(16f);
        textView.setTextColor(getResources().getColor(R.color.paletteBlack));
        textView.setText(s);

        return textView;
    }

    private ImageView createCheckImage(int index) {
        ImageView imageView = new ImageView(getContext());
        LinearLayout.LayoutParams layoutParam = new LayoutParams(PropertyUtils.dpToPx(getContext(), 20), PropertyUtils.dpToPx(getContext(), 20));
        imageView.setLayoutParams(layoutParam);
        imageView.setTag(imageTag + index);

        imageView.setBackground(getResources().getDrawable(R.drawable.ic_round_empty_check_box));

        return imageView;

    }

    private TextView createOptionLabel(int index, String s) {
        TextView textView = new TextView(getContext());
        // Weight 1 lets the label take the space left beside the fixed-size check image.
        LinearLayout.LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);

        textView.setLayoutParams(layoutParams);
        textView.setTag(textTag + index);
        textView.setTextSize(12f);
        textView.setTextColor(getResources().getColor(R.color.paletteBlack));
        textView.setText(s);
        return textView;

    }

    private void highlightSelected() {
        for (int selectedIndex : selectedIndices) {
            TextView textView = (TextView) findViewWithTag(textTag + selectedIndex);
            textView.setTextColor(getResources().getColor(R.color.paletteBlue));
            ImageView checkImage = (ImageView) findViewWithTag(imageTag + selectedIndex);
            checkImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_round_selected_check_box));
        }
    }

    /**
     * Joins with commas and no trailing comma: [b, a] gives "b,a", and no selection gives an empty
     * string.
     */
    public String getResult() {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < selectedValues.size(); i++) {
            result.append(selectedValues.get(i));
            if (i < selectedValues.size() - 1) {
                result.append(",");
            }
        }
        return result.toString();
    }
}

/*
 * Builds a form field with a header label above one row that holds a multi-choice spinner. Two
 * string maps drive it: config supplies the label, the options JSON and the name of the entry in
 * values that holds this field's answer. The constructor first adds the header and the spinner
 * row, and only then sets the label and feeds the spinner, because those steps look up the header
 * view and use the multiSpinner field that createSpinnerRow fills. Options are parsed from a JSON
 * array of objects; each name/value pair becomes one display item, and a display-to-key map lets
 * the spinner translate a choice back into its key.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiSelectField extends LinearLayout {
    private MultiChoiceSpinner multiSpinner;
    private final String headerTag = "headerText";
    private final String spinnerTag = "miltiSpinner";
    private final String imageTag = "image";
    private HashMap<String, String> values;
    private HashMap<String, String> config;
    private HashMap<String, String> optionMap;

    public MultiSelectField(Context context, HashMap<String, String> config, HashMap<String, String> values) {
        super(context);
        this.values = values;
        this.config = config;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(40, 0, 40, 0);
        this.setGravity(Gravity.CENTER);

        setOrientation(LinearLayout.VERTICAL);

        // This order matters: createSpinnerRow is what assigns multiSpinner, and setHeaderText
        // finds the header by its tag, so both views must exist before the calls below.
        addView(getHeaderTextView());
        addView(createSpinnerRow());

        setHeaderText(config.get("label"));
        try {
            JSONArray options = new JSONArray(config.get("options"));
            optionMap = new HashMap<>();
            List<String> options_list = new ArrayList<>();
            List<String> selected_keys_list;
            List<String> selected_value_list;

            // The current answer is looked up indirectly: config's "key" entry names the entry in
            // values, and a non-empty answer there is passed to the spinner as its starting
            // selection.
            String text = values.get(config.get("key"));
            selected_keys_list = new ArrayList<>();
            selected_value_list = new ArrayList<>();

            if (text != null && text.length() > 0) {
                multiSpinner.setValueToProxyAdapter(text.toString());
            }
            JSONObject js;
            // An option object may hold several pairs. For example, [{"a":"Park"},{"b":"Lift"}]
            // gives the item list ["Park","Lift"] and the map Park→a, Lift→b. If two keys share a
            // display string, the list gets two entries and the map keeps the later key.
            for (int i = 0; i < options.length(); i++) {
                js = options.getJSONObject(i);
                Iterator<String> keys = js.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        // each option maps its display value back to its key
                        String keyValue = (String) js.get(key);
                        optionMap.put(keyValue, key);
                        options_list.add(keyValue);
                        if (selected_keys_list.contains(key)) {
                            selected_value_list.add(keyValue);
                        }

                    } catch (JSONException e) {
                    }

                }
            }
            multiSpinner.setItems(options_list);
            multiSpinner.setOptionMap(optionMap);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }


    }

    private LinearLayout createSpinnerRow() {
        LinearLayout container = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(getContext(), 50));
        params.setMargins(15, 0, 15, 0);

        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);

        MultiChoiceSpinner spinner = createMultiSpinner(config, values);
        container.addView(spinner);

        return container;
    }

    private TextView getHeaderTextView() {
        TextView headerTxt = new TextView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(15, PropertyUtils.dpToPx(getContext(), 14), 15, PropertyUtils.dpToPx(getContext(), 5));
        headerTxt.setLayoutParams(params);

        headerTxt.setTextColor(getResources().getColor(R.color.textColor));
        headerTxt.setTextSize(12);
        headerTxt.setTag(headerTag);
        headerTxt.setGravity(Gravity.CENTER);
        return headerTxt;
    }

    /**
     * An existing multiSpinner is reused, so a repeated call restyles the same instance. Zero
     * width with weight 1 makes the spinner take the whole row.
     */
    private MultiChoiceSpinner createMultiSpinner(HashMap<String, String> config, HashMap<String, String> settings) {
        if (multiSpinner == null)
            multiSpinner = new MultiChoiceSpinner(getContext(), config, settings);
        LayoutParams params = new LayoutParams(0, PropertyUtils.dpToPx(getContext(), 48), 1.0f);
        multiSpinner.setLayoutParams(params);
        multiSpinner.setTag(spinnerTag);

        multiSpinner.setBackgroundResource(R.drawable.edittext_yellow_bg);

        multiSpinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the spinner hides the soft keyboard. Returning false leaves the touch
                // to the spinner, so it still opens normally.
                KeyboardUtils.hideKeyboard(getContext(), v);
                return false;
            }
        });
        return multiSpinner;
    }

    private ImageView getImageView() {
        ImageView imageView = new ImageView(getContext());
        LayoutParams params = new LayoutParams(PropertyUtils.dpToPx(getContext(), 20), PropertyUtils.dpToPx(getContext(), 20));
        imageView.setLayoutParams(params);
        imageView.setTag(imageTag);
        return imageView;
    }

    /**
     * The header is created centred, and this also moves it to the left.
     */
    public void setHeaderText(String text) {
        ((TextView) findViewWithTag(headerTag)).setText(text);
        ((TextView) findViewWithTag(headerTag)).setGravity(Gravity.LEFT);
    }

}

/*
 * Builds a labelled spinner form field whose options come from JSON in fieldConfig "options". Each
 * JSON key is a value to store and each JSON value is the label shown. bind sets the header from
 * "label" and lists the labels after a leading placeholder. It preselects the label whose key
 * matches the value held in formValues under fieldConfig "key". The item-selected listener maps
 * the chosen label back to its key through optionValues and writes it into formValues; choosing
 * the placeholder removes the entry. bind adds the header and spinner to this layout each time it
 * runs.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import in.oku.broex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DropdownField extends LinearLayout {
    private final String headerTextTag = "headerText";
    private final String spinnerTag = "spinner";
    private Spinner spinner;
    private HashMap<String, String> fieldConfig;
    private HashMap<String, String> formValues;
    /**
     * Maps each shown label to its JSON key, the value stored in the form; a label repeated across
     * options keeps the last key read.
     */
    private HashMap<String, String> optionValues;

    public DropdownField(Context context, HashMap<String, String> fieldConfig, HashMap<String, String> formValues) {
        super(context);

        bind(fieldConfig, formValues);
    }

    public void bind(HashMap<String, String> fieldConfig, HashMap<String, String> formValues){
        this.formValues = formValues;
        this.fieldConfig = fieldConfig;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.VERTICAL);

        this.addView(getHeaderTextView());
        this.addView(getSpinner());

        setHeaderText(fieldConfig.get("label"));

        try {
            // Expects JSON text such as [{"2bhk":"2 BHK"}]. A malformed string throws
            // JSONException, caught at the end, and the spinner then gets no adapter.
            JSONArray options = new JSONArray(fieldConfig.get("options"));
            optionValues = new HashMap<>();
            ArrayList<String> labels = new ArrayList<>();
            String selectedOption = formValues.get(fieldConfig.get("key"));

            // The placeholder takes position 0 and has no entry in optionValues, so choosing it
            // removes the form value.
            labels.add("Select an option");

            String selectedLabel = "";

            for (int i = 0; i < options.length(); i++) {
                JSONObject o = options.getJSONObject(i);

                // One object may hold several pairs; each one becomes a separate option, in the
                // object's key order.
                Iterator<String> keys = o.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    try {
                        String label = (String) o.get(key);

                        optionValues.put(label, key);

                        labels.add(label);


                        if (selectedOption != null) {
                            // For the BHK field a stored "2 BHK" becomes "2bhk" before comparison,
                            // so those keys must be lowercase with no spaces. Repeating it for
                            // each key changes nothing after the first pass.
                            if (fieldConfig.get("label").equals("BHK")) {
                                selectedOption = selectedOption.replaceAll(" ", "").toLowerCase();
                            }

                            // When several keys match, the last one read decides the preselected
                            // label.
                            if (key.equals(selectedOption)) {
                                selectedLabel = label;
                            }
                        }
                    } catch (JSONException e) {

                    }


                }

            }

            setAdapter(new DropdownAdapter(getContext(), R.layout.view_spinner_item, labels, spinner));

            // setSelection makes the listener write the same key back. With no match the spinner
            // stays on the placeholder, and when Android reports that initial selection the
            // listener removes the stored value.
            if (!selectedLabel.isEmpty()) {
                int selectedPosition = labels.indexOf(selectedLabel);

                if (selectedPosition != -1) {
                    spinner.setSelection(selectedPosition);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private TextView getHeaderTextView() {
        TextView newTextView = new TextView(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, PropertyUtils.dpToPx(this.getContext(), 14), 15, PropertyUtils.dpToPx(this.getContext(), 5));
        newTextView.setLayoutParams(layoutParams);
        newTextView.setTextColor(this.getResources().getColor(R.color.text_primary));
        newTextView.setTextSize(12);
        newTextView.setTag(this.headerTextTag);
        newTextView.setGravity(Gravity.CENTER);
        return newTextView;
    }

    private Spinner getSpinner() {
        if (spinner == null) {
            spinner = new Spinner(this.getContext());
        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(this.getContext(), 50));
        layoutParams.setMargins(15, 0, 15, 0);
        spinner.setLayoutParams(layoutParams);
        // Hides the soft keyboard on every touch before the spinner handles it.
        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboard(getContext(), v);
                return false; // Not consumed, so the spinner still handles the touch
            }
        });
        spinner.setTag(this.spinnerTag);
        spinner.setFocusable(true);
        spinner.setBackgroundResource(R.drawable.border);
        spinner.setDropDownWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Looks up the shown text. Only real options have a key, so a hit stores that key
                // under fieldConfig "key" and a miss (the placeholder) clears it.
                String option = adapterView.getItemAtPosition(i).toString();
                String value = optionValues.get(option);

                if (value != null) {
                    formValues.put(fieldConfig.get("key"), value);
                } else {
                    formValues.remove(fieldConfig.get("key"));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return spinner;
    }

    public void setHeaderText(String text) {
        ((TextView) findViewWithTag(this.headerTextTag)).setText(text);
        ((TextView) findViewWithTag(this.headerTextTag)).setGravity(Gravity.LEFT);
    }

    /**
     * Needs spinner to exist, which getSpinner ensures during bind.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        spinner.setAdapter(adapter);
    }

}

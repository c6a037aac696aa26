/*
 * Builds a size entry field: a header label over a row that holds a decimal number box (weight
 * 0.7) and a unit spinner (weight 0.3). It keeps the shared values map up to date with "<number>
 * <unit>", stored under the entry named by config's "key". For fields labelled Plot Size or Floor
 * Size, the chosen unit is saved in preferences per category, and the next construction moves it
 * to the front of the list. When values already holds a "rate", typing a plot or floor size
 * recomputes a per-unit rate from the price, stores it and posts it on the app's event bus as
 * "rate;<value>". The constructor builds the views before it sets the adapter or restores the
 * saved value, because both steps use the spinner field that getSpinner creates.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import in.oku.broex.BroexApp;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class SizeInputField extends LinearLayout {

    private final String textTag = "text";
    private final String headerTag = "headerText";
    private final String spinnerTag = "spinner";
    private Spinner spinner;

    private HashMap<String, String> config;
    private HashMap<String, String> values;

    public SizeInputField(Context context, HashMap<String, String> config, HashMap<String, String> values) {
        super(context);

        this.config = config;
        this.values = values;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        setGravity(Gravity.LEFT);
        setOrientation(LinearLayout.VERTICAL);

        JSONArray dataArray;
        ArrayList<String> options = null;
        try {
            dataArray = new JSONArray(config.get("options"));
            options = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                options.add(dataArray.getString(i));
            }

            // the unit last chosen for this category is offered first
            if (config.get("label").equalsIgnoreCase("Plot Size") || config.get("label").equalsIgnoreCase("Floor Size")) {
                String savedSize = getSavedValue(values.get("category"));
                if (savedSize != null && !savedSize.isEmpty()) {
                    options.remove(savedSize);
                    options.add(0, savedSize);
                }
            }
            // Adding the input row is what creates the spinner, so the enabled state and adapter
            // below can only be set after this line.
            addView(getHeaderTextView());
            addView(createInputRow(options));
            setHeaderText(config.get("label"));

            // With one unit or none there is nothing to choose, so the spinner is disabled but
            // still shows its single entry.
            if (options.size() > 1) {
                spinner.setEnabled(true);
            } else {
                spinner.setEnabled(false);
            }

            setAdapter(new DropdownAdapter(this.getContext(), R.layout.view_dropdown_item, options, spinner));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String text = values.get(config.get("key"));

        // stored value has the form "<size> <unit>"
        if (text != null) {
            String[] valueStr = text.split(" ");
            // The stored value is restored only when it splits into exactly two parts. For
            // example, "1200 acre" sets the box to 1200 and selects "acre", while "1200 sq ft"
            // splits into three parts and is left unrestored. The cursor is then placed after the
            // text.
            if (valueStr.length == 2) {
                ((EditText) findViewWithTag(textTag)).setText(valueStr[0]);
                ((EditText) findViewWithTag(textTag)).setSelection(((EditText) findViewWithTag(textTag)).getText().toString().length());
                spinner.setSelection(options.indexOf(valueStr[1]));
            }

        }

    }

    private LinearLayout createInputRow(ArrayList<String> options) {
        LinearLayout container = new LinearLayout(getContext());
        // The row fills its parent, and the input_bg drawable frames the number box and the unit
        // spinner as one control.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.setMargins(15, 0, 15, 0);

        container.setBackground(getResources().getDrawable(R.drawable.input_bg));
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.CENTER);

        EditText editText = getEditTextView();
        container.addView(editText);
        container.addView(createSpinnerRow());
        return container;
    }

    private LinearLayout createSpinnerRow() {
        LinearLayout body_Layout = new LinearLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(), 48), 0.3f);
        body_Layout.setLayoutParams(layoutParams);
        body_Layout.setOrientation(LinearLayout.HORIZONTAL);
        body_Layout.setGravity(Gravity.CENTER_VERTICAL);

        body_Layout.addView(getSpinner());
        return body_Layout;
    }

    private EditText getEditTextView() {
        EditText editText = new EditText(getContext());
        LayoutParams textParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(), 48), 0.7f);
        editText.setLayoutParams(textParams);
        editText.setTag(textTag);
        editText.setTextSize(15);
        editText.setPadding(15, 0, 0, 0);

        editText.setHint("Enter Size");
        editText.setHintTextColor(getResources().getColor(R.color.hintColor));
        editText.setTextColor(getResources().getColor(R.color.textColor));
        editText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        // The keyboard accepts only digits and one decimal point, so parseDouble in the watcher
        // receives numeric text.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // A lone "." counts as empty, because Double.parseDouble(".") would throw.
                if (s.toString().length() != 0 && !s.toString().trim().equals(".")) {
                    if (values.containsKey("rate")) {
                        // Plot Size always recomputes the rate. The price comes from "priceTemp"
                        // if present, otherwise from "price" after parsing it to a number. The raw
                        // rate goes into "rateTemp" and the formatted rate into "rate".
                        if(config.get("label").equals("Plot Size")) {
                            String price;
                            if (values.containsKey("priceTemp")) {
                                price = values.get("priceTemp");
                            } else {
                                price = PropertyUtils.parsePriceToNumber(values.get("price"));
                            }
                            if (price != null) {
                                String rate = PropertyUtils.perUnitPrice(price, Double.parseDouble(s.toString()));

                                values.put("rateTemp", rate);
                                values.put("rate", PropertyUtils.formatPrice(rate));
                                if (rate != null) {
                                    try {
                                        BroexApp.eventBus.post("rate;" + rate);
                                    } catch (Exception ex) {
                                    }
                                }
                            }
                            // Every branch stores the same string. For example, typing 1200 with
                            // "sq yd" selected stores "1200 sq yd".
                            values.put(config.get("key"),
                                    s.toString() + " " + spinner.getSelectedItem());

                        } else if (config.get("label").equals("Floor Size") && !values.containsKey("plotsize")) {
                            String price;
                            if (values.containsKey("priceTemp")) {
                                price = values.get("priceTemp");
                            } else {
                                price = PropertyUtils.parsePriceToNumber(values.get("price"));
                            }
                            if (price != null) {
                                String rate = PropertyUtils.perUnitPrice(price, Double.parseDouble(s.toString()));

                                values.put("rateTemp", rate);
                                values.put("rate", PropertyUtils.formatPrice(rate));
                                postRate(rate);
                            }
                            values.put(config.get("key"),
                                    s.toString() + " " + spinner.getSelectedItem());
                        } else {
                            values.put(config.get("key"),
                                    s.toString() + " " + spinner.getSelectedItem());
                        }
                    } else {
                        values.put(config.get("key"),
                                s.toString() + " " + spinner.getSelectedItem());
                    }

                } else { // empty input clears the stored value and resets the rate
                    // Clearing the box, or leaving only ".", removes the answer and posts "rate;0"
                    // so listeners can reset their display.
                    values.remove(config.get("key"));
                    postRate("0");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        return editText;
    }

    /**
     * A null rate is not posted, and any exception from the bus is caught here so that typing is
     * never interrupted.
     */
    private void postRate(String rate){
        if (rate != null) {
            try {
                BroexApp.eventBus.post("rate;" + rate);
            } catch (Exception ex) {
            }
        }
    }

    private Spinner getSpinner() {
        // An existing spinner is reused, so later calls restyle and re-attach listeners on the
        // same instance.
        if (spinner == null)
            spinner = new Spinner(this.getContext(), Spinner.MODE_DROPDOWN);
        LayoutParams editParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        spinner.setLayoutParams(editParams);
        spinner.setLayoutParams(editParams);
        spinner.setTag(spinnerTag);
        // Touching the spinner hides the soft keyboard. Returning false lets the dropdown still
        // open.
        spinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtils.hideKeyboard(getContext(), v);
                return false;
            }
        });

        spinner.setBackgroundResource(R.drawable.spinner_bg);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String size = parent.getItemAtPosition(position).toString();
                // For plot and floor sizes, the picked unit is saved under the category name.
                // getSavedValue reads it back at the next construction.
                if (config.get("label").equalsIgnoreCase("Plot Size") || config.get("label").equalsIgnoreCase("Floor Size")){
                    PrefDataHandler.getInstance().getEditor().putString(values.get("category"), size);
                    PrefDataHandler.getInstance().getEditor().commit();
                }
                // Picking a unit rewrites the answer only when the box has text. With an empty
                // box, values stays without this field's entry.
                if (((EditText) findViewWithTag(textTag)).getText().toString().length() != 0)
                    values.put(config.get("key"),
                            ((EditText) findViewWithTag(textTag)).getText().toString() + " " + size);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return spinner;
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
     * Works only after createInputRow has run, because the spinner field is null until then.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        spinner.setAdapter(adapter);
    }

    public void setHeaderText(String text) {
        ((TextView) findViewWithTag(headerTag)).setText(text);
        ((TextView) findViewWithTag(headerTag)).setGravity(Gravity.LEFT);
    }


    /**
     * Returns "" when nothing is saved for the id, and the constructor treats that the same as
     * null.
     */
    private String getSavedValue(String id) {
        return PrefDataHandler.getInstance().getPrefs().getString(id, "");
    }
}

/*
 * Shows a labelled on/off toggle for one form entry and records its state as "on" or "off" in a
 * shared form value map. The constructor builds the header and toggle, then sets the toggle from
 * the map, turning a missing or unrecognised value into "off". Each change writes the new state
 * and adds or removes dependent entries for certain listing combinations. It also broadcasts an
 * "IS_BUILT_UP_CHANGED" action when the map holds an "isbuilt" entry.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import in.oku.broex.AddPropertyActivity;
import in.oku.broex.R;

import java.util.HashMap;

public class ToggleOptionView extends LinearLayout {

    /**
     * Created by getSwitch and read by the constructor, so getSwitch must run before the code that
     * sets the initial state.
     */
    private ToggleButton toggleButton;
    private final String headerTag = "headerText";
    private final String toggleTag = "toggle";
    private HashMap<String, String> fieldSpec;
    private HashMap<String, String> formValues;
    Context context;

    public ToggleOptionView(Context context, HashMap<String, String> fieldSpec, HashMap<String, String> formValues) {
        super(context);

        this.context = context;
        this.fieldSpec = fieldSpec;
        this.formValues = formValues;

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);


        addView(getHeaderTextView());
        addView(getSwitch());

        setHeaderText(fieldSpec.get("label"));

        // The listener is attached by now, and setChecked fires it only when the state changes.
        // The toggle starts unchecked, so a stored "on" runs the full change handler, including
        // dependent updates and the broadcast, while "off" does not.
        String toggleValue = formValues.get(fieldSpec.get("key"));
        if (toggleValue != null) {
            if (toggleValue.equals("on")) {
                toggleButton.setChecked(true);
                formValues.put(fieldSpec.get("key"), "on");

            } else {
                toggleButton.setChecked(false);
                formValues.put(fieldSpec.get("key"), "off");

            }
        } else {
            toggleButton.setChecked(false);
            formValues.put(fieldSpec.get("key"), "off");

        }

    }

    private TextView getHeaderTextView() {
        TextView textView = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, PropertyUtils.dpToPx(getContext(), 14), 15,
                PropertyUtils.dpToPx(getContext(), 5));
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(12);
        textView.setTextColor(getResources().getColor(R.color.paletteNavy));
        textView.setTag(headerTag);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    private ToggleButton getSwitch() {
        if (toggleButton == null) {
            toggleButton = new ToggleButton(getContext());

        }
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(getContext(), 50));
        toggleButton.setMinHeight(50);
        layoutParams.setMargins(15, 0, 15, 0);
        toggleButton.setLayoutParams(layoutParams);
        toggleButton.setTag(toggleTag);
        toggleButton.setBackground(getResources().getDrawable(R.drawable.custom_switch_selector));
        toggleButton.setTextOff("");
        toggleButton.setTextOn("");
        toggleButton.setText("");
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                KeyboardUtils.hideKeyboard(context, compoundButton);
                if (isChecked) {
                    formValues.put(fieldSpec.get("key"), "on");
                    // Each call acts only when mtype, dtype and ptype match its arguments; the
                    // three combinations differ, so at most one of them changes the map per
                    // toggle.
                    updateDependentField(true, "inventory","sale","residential","bhk");
                    updateDependentField(true, "requirement","sale","residential","bhk");
                    updateDependentField(true, "requirement","sale","commercial","floorsize");
                }
                else {
                    formValues.put(fieldSpec.get("key"), "off");
                    updateDependentField(false, "inventory","sale","residential","bhk");
                    updateDependentField(false, "requirement","sale","residential","bhk");
                    updateDependentField(false, "requirement","sale","commercial","floorsize");
                }

                // The broadcast depends only on the "isbuilt" key being present, not on which way
                // the toggle moved.
                if (formValues.containsKey("isbuilt")) {
                    Intent intent = new Intent();
                    intent.setAction("IS_BUILT_UP_CHANGED");
                    context.sendBroadcast(intent);
                }
            }
        });

        return toggleButton;
    }

    /**
     * Adds an empty entry for key when showField is true, or removes it otherwise. This happens
     * only when the map's types match the arguments, "isbuilt" is present and the activity is not
     * in edit mode. Once those type checks pass, context must be an AddPropertyActivity, or the
     * cast throws ClassCastException.
     */
    private void updateDependentField(boolean showField, String mType, String dType, String pType, String key) {
        if (formValues != null && formValues.containsKey("mtype") && formValues.containsKey("dtype") && formValues.containsKey("ptype")) {
            if (formValues.get("mtype").equals(mType) && formValues.get("dtype").equals(dType) && formValues.get("ptype").equals(pType)) {
                if(formValues.containsKey("isbuilt")) {
                    if(!((AddPropertyActivity) context).editMode) {
                        if(showField) {
                            formValues.put(key, "");
                        } else {
                            formValues.remove(key);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the centred gravity set in getHeaderTextView, so the header is left-aligned once
     * the constructor has called this.
     */
    public void setHeaderText(String text) {
        ((TextView) findViewWithTag(headerTag)).setText(text);
        ((TextView) findViewWithTag(headerTag)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }
}

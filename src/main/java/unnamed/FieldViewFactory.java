package unnamed;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * Builds the form row for one field of the add-listing form (res/raw/broex.json, "values" entry
 * resolved by the step fragment's readField into "key", "label", "type", "options", ...). The row
 * writes what the user enters into formValues under the field's key.
 */
public class FieldViewFactory {

    private final Activity activity;
    private final HashMap<String, String> fieldData;
    private final HashMap<String, String> formValues;

    public FieldViewFactory(Activity activity, HashMap<String, String> fieldData, HashMap<String, String> formValues) {
        this.activity = activity;
        this.fieldData = fieldData;
        this.formValues = formValues;
    }

    /**
     * The price and deposit rows are picked by key, since those views always write their own keys
     * ("rate", "deposit", ...); every other field by its "type". Unknown or missing types give a
     * plain text input.
     */
    public LinearLayout create() {
        String key = fieldData.get("key");
        String type = fieldData.get("type");

        if ("price".equals(key) || "price".equals(type)) {
            return new PriceRateField(activity, fieldData, formValues);
        }
        if ("deposit".equals(key) || "deposit".equals(type)) {
            return new DepositField(activity, fieldData, formValues);
        }
        if (type == null) {
            return new TextInputView(activity, fieldData, formValues);
        }
        switch (type) {
            case "dropdown":
                return new DropdownField(activity, fieldData, formValues);
            case "multiselect":
                return new MultiSelectField(activity, fieldData, formValues);
            case "size":
                return new SizeInputField(activity, fieldData, formValues);
            case "toggle":
                return new ToggleOptionView(activity, fieldData, formValues);
            default:
                return new TextInputView(activity, fieldData, formValues);
        }
    }
}

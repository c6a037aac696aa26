/*
 * Maps a field spec's "type", compared without regard to case, to the view that edits that field,
 * and passes the shared form value map to it. A single instance is created on the first
 * getInstance call and then reused.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.HashMap;

public class OptionViewFactory {
    private static OptionViewFactory self;

    public static OptionViewFactory getInstance() {
        if (self == null)
            self = new OptionViewFactory();
        return self;
    }

    /**
     * fieldSpec must contain a "type" entry, since each comparison calls a method on it.
     */
    public LinearLayout create(Context context, HashMap<String, String> fieldSpec, HashMap<String, String> filter, HashMap<String, String> formValues) {
        if (fieldSpec.get("type").equalsIgnoreCase("slider")) {
            return new RangeFilterView(context, fieldSpec,formValues);
        } else if (fieldSpec.get("type").equalsIgnoreCase("multiselect")) {
            return new MultiSelectOptionView(context, fieldSpec, formValues);
        } else if (fieldSpec.get("type").equalsIgnoreCase("switch") || fieldSpec.get("type").equalsIgnoreCase("isbuilt_bhk") || fieldSpec.get("type").equalsIgnoreCase("isbuilt_furnishing")) {
            return new YesNoToggleView(context, fieldSpec, formValues);
        }
        // Unmatched types yield null, so callers must check the result before adding it to a
        // layout.
        return null;
    }
}

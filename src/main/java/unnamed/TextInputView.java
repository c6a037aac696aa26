/*
 * Builds a labelled text field for one form entry and keeps a shared form value map in step with
 * what the user types. The constructor adds a header and an inflated EditText, then fills the
 * field from the map entry named by the spec's "key". A text watcher writes the trimmed text back
 * after every edit and removes the entry when the text is blank. Both child views are found later
 * by their string tags.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.oku.broex.R;

import java.util.HashMap;

public class TextInputView extends LinearLayout {
    private final String headerTag = "headerText";
    private final String editTag = "editText";
    private HashMap<String, String> fieldSpec;
    private HashMap<String, String> formValues;

    /**
     * fieldSpec and formValues must be assigned before getEditText runs, because its hint choice
     * and its watcher read them.
     */
    public TextInputView(Context context, HashMap<String, String> fieldSpec, HashMap<String, String> formValues) {
        super(context);
        this.fieldSpec = fieldSpec;
        this.formValues = formValues;

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


        setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins(40, 0, 40, 0);

        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);

        addView(getHeaderTextView());
        addView(getEditText());
        setHeaderText(fieldSpec.get("label"));

        // The watcher is already attached, so setting the stored value fires afterTextChanged,
        // which writes it back trimmed: "  a " becomes "a" in the map.
        String editTextValue = formValues.get(fieldSpec.get("key"));
        if (editTextValue != null) {
            ((EditText) findViewWithTag(editTag)).setText("" + editTextValue);
        }


    }

    /**
     * Finds the header by tag, so it works only after the header view has been added; it also sets
     * the header to left alignment.
     */
    public void setHeaderText(String text) {
        ((TextView) findViewWithTag(headerTag)).setText(text);
        ((TextView) findViewWithTag(headerTag)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    private EditText getEditText() {

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating with a null parent drops the layout file's root layout params, which are
        // replaced by the ones set below.
        EditText editText = (EditText) inflater.inflate(R.layout.form_input_field, null);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(getContext(), 50));
        layoutParams.setMargins(15, 0, 15, 0);

        editText.setLayoutParams(layoutParams);
        editText.setMinHeight(50);
        editText.setHintTextColor(getResources().getColor(R.color.paletteNearWhite));
        editText.setTextColor(getResources().getColor(R.color.paletteNavy));
        editText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        editText.setTag(editTag);

        editText.setHint("Enter Value");
        if(fieldSpec.get("key").equalsIgnoreCase("landmark")) {
            editText.setHint("Optional");
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String textValue = editable.toString();
                // Whitespace-only input counts as empty, so the key is removed instead of stored
                // as an empty string and later code sees no value.
                if (textValue.trim().length() != 0) {
                    formValues.put(fieldSpec.get("key"), textValue.trim());
                } else {
                    formValues.remove(fieldSpec.get("key"));
                }

            }
        });
        return editText;

    }

    private TextView getHeaderTextView() {
        TextView textView = new TextView(getContext());

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, PropertyUtils.dpToPx(getContext(), 14), 15,
                PropertyUtils.dpToPx(getContext(), 5));
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(getResources().getColor(R.color.paletteNavy));
        textView.setTextSize(12f);
        textView.setTag(headerTag);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        return textView;
    }
}

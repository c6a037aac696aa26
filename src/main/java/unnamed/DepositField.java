/*
 * Builds a form row for a security deposit: a header, then a bordered row with a digits-only
 * amount input on the left and a disabled field on the right that shows the formatted amount. The
 * caller passes two maps. fieldConfig supplies "label" and "key". formValues is shared, read once
 * on construction and written on every edit. When formValues holds a value under the configured
 * key, the constructor shows it and refills the input, either from "securityDepositTemp" or from
 * the number parsed out of that value. Each edit stores the formatted text under "deposit" and the
 * raw digits under "securityDepositTemp".
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.oku.broex.R;

import java.util.HashMap;

public class DepositField extends LinearLayout {
    /**
     * Disabled right-hand field that mirrors the formatted amount through the watcher in
     * getEditTextView; the user never types into it.
     */
    private EditText depositLabel;
    private EditText depositEditText;
    /**
     * Shared with the caller, so the map, not this view, holds the result; this view reads its
     * starting value from it and writes every edit into it.
     */
    private HashMap<String, String> formValues;
    private HashMap<String, String> fieldConfig;

    private final String textTag = "text";
    private final String headerTextTag = "header_text";
    private final String rateHeaderTextTag = "rate_header_text";
    private final String rateTextTag = "rate_text";

    public DepositField(Context context, HashMap<String, String> fieldConfig, HashMap<String, String> formValues) {
        super(context);
        this.fieldConfig = fieldConfig;
        this.formValues = formValues;

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        LayoutParams innerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        innerLayoutParams.setMargins(40, 0, 40, 0);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.VERTICAL);

        // The header must exist before setLabelText finds it by tag. createDepositRow is what
        // creates depositLabel and depositEditText, which the restore block below dereferences.
        this.addView(createHeaderView(headerTextTag));
        this.addView(this.createDepositRow());

        // setLabelText prefixes the label, so a label of "Deposit" shows "Total Deposit" and a
        // missing label shows "Total null".
        setLabelText(fieldConfig.get("label"), headerTextTag);

        String deposit = formValues.get(fieldConfig.get("key"));
        // Raw digits saved earlier in the same map; using them avoids reparsing the formatted
        // deposit when this view is built again.
        String p =  formValues.get("securityDepositTemp");
        if(deposit != null){
            depositLabel.setText(deposit);
            if(p != null) {
                // setText fires the watcher registered in getEditTextView, which rewrites
                // "deposit", "securityDepositTemp" and the display field from these digits,
                // replacing the text set just above.
                depositEditText.setText(p);
            }else {
                formValues.put("securityDepositTemp",String.valueOf(PropertyUtils.parsePriceToNumber(deposit)));
                depositEditText.setText(String.valueOf(PropertyUtils.parsePriceToNumber(deposit)));
            }
            depositEditText.setSelection(depositEditText.getText().toString().length());
        }
    }

    /**
     * Builds the 50dp bordered row. The input is added first, so with width 0 and weights 0.7 and
     * 0.3 it takes the left 70% and the display the right 30%.
     */
    private LinearLayout createDepositRow(){
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(this.getContext(), 50));
        layoutParams.setMargins(15, 0, 15, 0);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.editext_border));

        linearLayout.addView(this.getEditTextView());
        linearLayout.addView(this.getSecurityDepositLabel());
        return linearLayout;
    }


    /**
     * Reuses an existing display field and resets its text to "0" on every call, so it has to run
     * before the constructor restores a stored value.
     */
    private EditText getSecurityDepositLabel(){
        if(this.depositLabel == null){
            this.depositLabel = new EditText(this.getContext());
        }
        LayoutParams layoutParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(),48), 0.3f);
        this.depositLabel.setLayoutParams(layoutParams);
        this.depositLabel.setTextSize(12);
        this.depositLabel.setTextColor(getResources().getColor(R.color.text_again));
        this.depositLabel.setGravity(Gravity.CENTER);
        this.depositLabel.setText("0");
        this.depositLabel.setEnabled(false);
        return this.depositLabel;
    }


    /**
     * The key listener admits only the characters 0-9, so no sign or decimal point can be typed
     * whatever the input type says, and the length filter keeps at most 11 of them.
     */
    private EditText getEditTextView(){
        if(depositEditText == null){
            depositEditText = new EditText(this.getContext());
        }
        LayoutParams layoutParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(), 48), 0.7f);
        depositEditText.setLayoutParams(layoutParams);
        depositEditText.setTag(textTag);
        depositEditText.setTextSize(15);
        depositEditText.setPadding(15,0,0,0);
        depositEditText.setHint("Enter Amount");
        depositEditText.setHintTextColor(getResources().getColor(R.color.text));
        depositEditText.setTextColor(getResources().getColor(R.color.text_primary));
        depositEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        depositEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        depositEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        depositEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        depositEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The formatted text goes under the fixed key "deposit" and into the display
                // field, while the raw digits go under "securityDepositTemp" for the constructor
                // to restore.
                formValues.put("deposit", PropertyUtils.formatPrice(editable.toString()));
                depositLabel.setText(PropertyUtils.formatPrice(editable.toString()));
                formValues.put("securityDepositTemp",editable.toString());

            }
        });
        return depositEditText;
    }





    private TextView createHeaderView(String tag){
        TextView newTextView = new TextView(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(15, PropertyUtils.dpToPx(this.getContext(), 14), 15, PropertyUtils.dpToPx(this.getContext(), 5));
        newTextView.setLayoutParams(layoutParams);
        newTextView.setTextColor(this.getResources().getColor(R.color.text_primary));
        newTextView.setTextSize(12);
        newTextView.setTag(tag);
        newTextView.setGravity(Gravity.CENTER);
        return newTextView;
    }

    /**
     * Finds the header by tag among this layout's descendants; if no view carries the tag,
     * findViewWithTag returns null and the call throws.
     */
    public void setLabelText(String title, String tag){
        ((TextView)findViewWithTag(tag)).setText("Total " + title);
        ((TextView)findViewWithTag(tag)).setGravity(Gravity.LEFT);
    }
}

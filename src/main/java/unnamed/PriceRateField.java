/*
 * Builds a property form row for a price and, where a plot or floor size is known, a per-unit rate
 * linked to it through perUnitQuantity. Each amount has a digits-only input and a disabled display
 * of its formatted value. Focus listeners set two flags that decide which side drives. With the
 * price focused, a price edit computes the rate with perUnitPrice and writes it into the rate
 * input, whose watcher then ignores it. With the rate focused, a rate edit computes the price with
 * totalPriceFor and writes it into the price input, whose watcher refreshes both displays. Results
 * go into the shared formValues under fieldConfig "key", "rate", "priceTemp" and "rateTemp". The
 * view also listens on the application's event bus for rate strings.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.squareup.otto.Subscribe;

import in.oku.broex.AddPropertyActivity;
import in.oku.broex.BroexApp;
import in.oku.broex.R;

import java.util.HashMap;

public class PriceRateField extends LinearLayout {
    /**
     * Kept so the watchers can cast it to AddPropertyActivity and read getFormData, which means
     * this view must be built with that activity as its context.
     */
    Context context;
    private EditText priceLabel;
    private EditText rateLabel;
    /**
     * Digits-only input for the total price, tagged "text"; created by getEditTextView.
     */
    private EditText priceEditText;
    /**
     * Digits-only input for the rate, tagged "rate_text"; it exists only when the rate row was
     * built, so code outside the constructor checks it for null.
     */
    private EditText rateEditText;
    /**
     * Shared with the caller; the watchers write prices, rates and raw-digit copies into it, and
     * the constructor reads them back to restore a rebuilt view.
     */
    private HashMap<String, String> formValues;
    private HashMap<String, String> fieldConfig;
    private boolean showRate;
    private final String textTag = "text";
    private final String headerTextTag = "header_text";
    private final String rateHeaderTextTag = "rate_header_text";
    private final String rateTextTag = "rate_text";
    /**
     * The number before the first space in the size value, e.g. "1200.75 sqft" gives 1200.75. A
     * parsed 0 becomes 1. In the price watcher, a size without a space sets it to 0.
     */
    private double perUnitQuantity;

    /**
     * Both flags start false, so no watcher updates anything until one input gains focus. After
     * that, focus listeners keep at most one of them true.
     */
    private boolean rateFocused;
    private boolean priceFocused;

    public PriceRateField(Context context, HashMap<String, String> fieldConfig, HashMap<String, String> formValues) {
        super(context);
        this.context  = context;

        this.fieldConfig = fieldConfig;
        this.formValues = formValues;
        // Registration happens before any child view exists, so rateChanged checks its fields for
        // null.
        BroexApp.eventBus.register(this);

        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(layoutParams);
        LayoutParams innerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        innerLayoutParams.setMargins(40, 0, 40, 0);
        this.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.setOrientation(LinearLayout.VERTICAL);

        // The header must be added before setLabelText finds it by tag. createPriceRow creates
        // priceLabel and priceEditText, which the restore block dereferences.
        this.addView(createHeaderView(headerTextTag));
        this.addView(this.createPriceRow());

        // getTypeLabel needs "mtype" in formValues. A requirement shows the budget string
        // resource; anything else shows fieldConfig "label".
        setLabelText(getTypeLabel(formValues.get("mtype")), headerTextTag);

        String price = formValues.get(fieldConfig.get("key"));
        // Raw digits saved by an earlier instance; preferred over reparsing the formatted price
        // when the view is rebuilt.
        String p =  formValues.get("priceTemp");
        if(price != null){
            priceLabel.setText(price);
            if(p != null) {
                // With both focus flags false, the price watcher only re-reads the size and leaves
                // priceLabel showing the stored formatted price.
                priceEditText.setText(p);
            }else {
                formValues.put("priceTemp",String.valueOf(PropertyUtils.parsePriceToNumber(price)));
                priceEditText.setText(String.valueOf(PropertyUtils.parsePriceToNumber(price)));
            }
            priceEditText.setSelection(priceEditText.getText().toString().length());
        }

        // isResidentialLeaseRequirement needs "ptype", "dtype" and "mtype" to be present.
        // "plotsize" is checked before "floorsize", so when both exist the plot size sets the rate
        // basis.
        if((formValues.containsKey("plotsize") || formValues.containsKey("floorsize")) && !this.isResidentialLeaseRequirement()) {
            this.showRate = true;
            this.addView(this.createHeaderView(rateHeaderTextTag));
            this.addView(this.createRateRow());
            // This local shadows the field of the same name, which is why the field is reached as
            // this.rateLabel below.
            String rateLabel = "Rate Per Unit";
            String[] splitText;
            if(formValues.containsKey("plotsize")){
                String size = formValues.get("plotsize");
                // "1200.75 sqft" splits into "1200.75" and "sqft", giving 1200.75. "abc sqft"
                // fails to parse and ends as 1. A value with no space leaves perUnitQuantity at
                // its default 0.
                splitText = size.split(" ");
                if(splitText.length > 1){
                    try {
                        perUnitQuantity = Double.parseDouble(splitText[0]);
                    }catch (NumberFormatException e){
                        perUnitQuantity = 0;
                    }
                    if(perUnitQuantity == 0){perUnitQuantity = 1;}
                    String unitLabel = "Rate (Per "+splitText[1]+")";
                }
            } else if(formValues.containsKey("floorsize")){
                String size = formValues.get("floorsize");
                splitText = size.split(" ");
                if(splitText.length > 1){
                    try {
                        perUnitQuantity = Double.parseDouble(splitText[0]);
                    }catch (NumberFormatException e){
                        perUnitQuantity = 0;
                    }
                    if(perUnitQuantity == 0){perUnitQuantity = 1;}
                    String unitLabel = "Rate (Per "+splitText[1]+")";
                }
            }else {
                rateLabel = "";
            }
            this.setLabelText(rateLabel, this.rateHeaderTextTag);
            String rate = formValues.get("rate");
            p = formValues.get("rateTemp");
            // rateEditText.setText fires the rate watcher, which does nothing while rateFocused is
            // false, so the display keeps the stored formatted rate.
            if(rate != null){
                this.rateLabel.setText(rate);
                if(p != null) {
                    rateEditText.setText(p);
                }else {
                    formValues.put("rateTemp",String.valueOf(PropertyUtils.parsePriceToNumber(rate)));
                    rateEditText.setText(String.valueOf(PropertyUtils.parsePriceToNumber(rate)));
                }
            }
        }
    }

    // Event payload looks like "rate;<value>"
    @Subscribe
    public void rateChanged(String data){
        if(!TextUtils.isEmpty(data) && data.contains("rate") && data.contains(";")){
            String rate = data.split(";")[1];
            if(rateEditText !=null) {
                rateEditText.setText(rate == null ? "": rate);
            }
            if(rateLabel != null) {
                rateLabel.setText(PropertyUtils.formatPrice(rate == null ? "": rate));
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        BroexApp.eventBus.unregister(this);

    }

    /**
     * Builds the 50dp bordered price row. The input is added first, so weights 0.7 and 0.3 put it
     * on the left and the display on the right.
     */
    private LinearLayout createPriceRow(){
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(this.getContext(), 50));
        layoutParams.setMargins(15, 0, 15, 0);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.editext_border));

        linearLayout.addView(this.getEditTextView());
        linearLayout.addView(this.getPriceLabel());
        return linearLayout;
    }

    /**
     * Same layout as the price row, holding the rate input and the rate display.
     */
    private LinearLayout createRateRow(){
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, PropertyUtils.dpToPx(this.getContext(), 50));
        layoutParams.setMargins(15, 0, 15, 0);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackground(getResources().getDrawable(R.drawable.editext_border));
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);

        linearLayout.addView(this.getRateEditTextView());
        linearLayout.addView(this.getRateLabel());
        return linearLayout;
    }


    /**
     * Reuses an existing display and resets it to "0" and disabled on every call, so it has to run
     * before the constructor restores a value.
     */
    private EditText getPriceLabel(){
        if(this.priceLabel == null){
            this.priceLabel = new EditText(this.getContext());
        }

        LayoutParams layoutParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(),48), 0.3f);
        this.priceLabel.setLayoutParams(layoutParams);
        this.priceLabel.setTextSize(12);
        this.priceLabel.setTextColor(getResources().getColor(R.color.text_again));
        this.priceLabel.setGravity(Gravity.CENTER);
        this.priceLabel.setText("0");
        this.priceLabel.setEnabled(false);
        return this.priceLabel;
    }

    private EditText getRateLabel(){
        if(this.rateLabel == null){
            this.rateLabel = new EditText(this.getContext());
        }

        LayoutParams layoutParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(),48), 0.3f);
        this.rateLabel.setLayoutParams(layoutParams);
        this.rateLabel.setTextSize(12);
        this.rateLabel.setTextColor(getResources().getColor(R.color.text_again));
        this.rateLabel.setGravity(Gravity.CENTER);
        this.rateLabel.setEnabled(false);
        this.rateLabel.setText("0");
        return this.rateLabel;
    }

    /**
     * The key listener admits only the characters 0-9 and the filter keeps at most 11 of them, so
     * the price is always a whole number.
     */
    private EditText getEditTextView(){
        if(priceEditText == null){
            priceEditText = new EditText(this.getContext());
        }

        LayoutParams layoutParams = new LayoutParams(0, PropertyUtils.dpToPx(getContext(), 48), 0.7f);
        priceEditText.setLayoutParams(layoutParams);
        priceEditText.setTag(textTag);
        priceEditText.setTextSize(15);
        priceEditText.setPadding(15,0,0,0);
        priceEditText.setHint("Enter Price");
        priceEditText.setHintTextColor(getResources().getColor(R.color.text));
        priceEditText.setTextColor(getResources().getColor(R.color.text_primary));
        priceEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        priceEditText.setSelection(priceEditText.getText().toString().length());
        priceEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        priceEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        priceEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

        priceEditText.setOnFocusChangeListener(priceFocusListener);

        priceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The size is read again from the activity's form data on every edit, so a size
                // changed after construction is used. formValues only decides which key to read.
                String size;
                String[] splitText;
                if(formValues.containsKey("plotsize")) {
                     size = ((AddPropertyActivity)context).getFormData().get("plotsize");
                    if(size != null) {
                         splitText = size.split(" ");
                        if (splitText.length > 1) {
                            // Unlike the constructor, this parse has no NumberFormatException
                            // handling, and a size with no space sets the quantity to 0 instead of
                            // leaving it unchanged.
                            perUnitQuantity = Double.parseDouble(splitText[0]);

                            if (perUnitQuantity == 0) {
                                perUnitQuantity = 1;
                            }
                        } else {
                            perUnitQuantity = 0;
                        }
                    }
                } else if(formValues.containsKey("floorsize")) {
                    size = ((AddPropertyActivity)context).getFormData().get("floorsize");
                    if(size != null) {
                        splitText = size.split(" ");
                        if (splitText.length > 1) {
                            perUnitQuantity = Double.parseDouble(splitText[0]);

                            if (perUnitQuantity == 0) {
                                perUnitQuantity = 1;
                            }
                        } else {
                            perUnitQuantity = 0;
                        }
                    }
                }

                // This branch runs when the rate watcher writes a computed price into this input
                // while the rate has focus. It refreshes both displays from that price and stores
                // the four values.
                if(rateFocused) {
                    if (editable.toString().length() != 0) {
                        String textWAfterDecimal = editable.toString();
                        priceLabel.setText(PropertyUtils.formatPrice(String.valueOf(textWAfterDecimal)));
                        String price = PropertyUtils.perUnitPrice(editable.toString(), perUnitQuantity);
                        rateLabel.setText(PropertyUtils.formatPrice(price));
                        formValues.put("priceTemp", editable.toString());
                        formValues.put("rateTemp", ""+rateEditText.getText().toString());
                        // The form key gets the formatted display text; the raw digits are kept
                        // separately in "priceTemp".
                        formValues.put(fieldConfig.get("key"),priceLabel.getText().toString());
                        formValues.put("rate", rateLabel.getText().toString());
                    } else {
                        formValues.remove("rate");
                        formValues.remove(fieldConfig.get("key"));
                        priceLabel.setText(PropertyUtils.formatPrice("0"));
                        rateLabel.setText(PropertyUtils.formatPrice("0"));
                    }
                }else {
                    // The user is typing the price: the rate is derived from it and
                    // perUnitQuantity, then written into the rate input, whose watcher ignores it
                    // because rateFocused is false.
                    if(priceFocused) {
                        if (editable.toString().length() != 0) {
                            priceLabel.setText(PropertyUtils.formatPrice(editable.toString()));
                            formValues.put(fieldConfig.get("key"), "" + priceLabel.getText().toString());
                            formValues.put("priceTemp", editable.toString());
                            // rateEditText is null when no rate row was built, and then only the
                            // price is stored.
                            if (rateEditText != null) {
                                String price = PropertyUtils.perUnitPrice(editable.toString(), perUnitQuantity);
                                rateEditText.setText("" + price);
                                rateLabel.setText("" + price);


                                formValues.put("rateTemp", ""+rateEditText.getText().toString());
                                formValues.put("rate", rateLabel.getText().toString());
                            }
                        } else {
                            formValues.remove(fieldConfig.get("key"));
                            priceLabel.setText(PropertyUtils.formatPrice("0"));
                        }
                    }
                }
            }
        });

        return priceEditText;
    }

    /**
     * Only gaining focus changes the flags, so after focus leaves both inputs the side focused
     * last still drives updates.
     */
    private OnFocusChangeListener priceFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus == true){
                priceFocused = true;
                rateFocused = false;
            }
        }
    };

    private OnFocusChangeListener rateFocusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus == true){
                rateFocused = true;
                priceFocused = false;
            }
        }
    };

    /**
     * Rate input: digits only, at most 9 characters, with the rate focus listener attached.
     */
    private EditText getRateEditTextView(){
        if(rateEditText == null){
            rateEditText = new EditText(this.getContext());
        }
        LayoutParams layoutParams = new LayoutParams(0,  PropertyUtils.dpToPx(getContext(), 48), 0.7f);
        rateEditText.setLayoutParams(layoutParams);
        rateEditText.setTag(rateTextTag);
        rateEditText.setTextSize(15);
        priceEditText.setPadding(15,0,0,0);
        priceEditText.setHint("Enter Price");
        priceEditText.setHintTextColor(getResources().getColor(R.color.text));
        priceEditText.setTextColor(getResources().getColor(R.color.text_primary));
        priceEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        rateEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        rateEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        rateEditText.setOnFocusChangeListener(rateFocusListener);

        rateEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});

        rateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String size;
                String[] splitText;
                // Acts only while the rate has focus, so text written by the price watcher, the
                // constructor or the event bus is ignored otherwise.
                if(rateFocused) {
                    if (formValues.containsKey("plotsize")) {
                        size = ((AddPropertyActivity) context).getFormData().get("plotsize");
                        if (size != null) {
                            splitText = size.split(" ");
                            if (splitText.length > 1) {
                                // A size with no space keeps whatever perUnitQuantity held before,
                                // unlike in the price watcher.
                                perUnitQuantity = Double.parseDouble(splitText[0]);

                                if (perUnitQuantity == 0) {
                                    perUnitQuantity = 1;
                                }
                            }
                        }
                    } else if (formValues.containsKey("floorsize")) {
                        size = ((AddPropertyActivity) context).getFormData().get("floorsize");
                        if (size != null) {
                            splitText = size.split(" ");
                            if (splitText.length > 1) {
                                perUnitQuantity = Double.parseDouble(splitText[0]);

                                if (perUnitQuantity == 0) {
                                    perUnitQuantity = 1;
                                }
                            }
                        }
                    }else {
                        // With no size key the quantity is 0, and the check below then skips the
                        // whole update.
                        perUnitQuantity = 0;
                    }

                    if(perUnitQuantity != 0) {
                        String price = PropertyUtils.totalPriceFor(editable.toString(), perUnitQuantity);
                        // This setText runs the price watcher at once, in its rate-focused branch.
                        // The lines below then overwrite both displays, so the rate display ends
                        // up showing the typed rate and not one computed back from the price.
                        priceEditText.setText("" + price);
                        if (editable.toString().length() != 0) {
                            rateLabel.setText(PropertyUtils.formatPrice(editable.toString()));
                            priceLabel.setText(PropertyUtils.formatPrice(price));
                            formValues.put("rateTemp", editable.toString());
                            formValues.put("priceTemp", "" + priceEditText.getText().toString());
                            formValues.put(fieldConfig.get("key"), priceLabel.getText().toString());
                            formValues.put("rate", rateLabel.getText().toString());
                        } else {
                            formValues.remove(fieldConfig.get("key"));
                            formValues.remove("rate");
                            rateLabel.setText(PropertyUtils.formatPrice("0"));
                            priceLabel.setText(PropertyUtils.formatPrice("0"));
                        }
                    }
                }
            }
        });
        return rateEditText;
    }

    /**
     * Header text view with 14dp top and 5dp bottom margins, tagged so setLabelText can find it.
     */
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
     * Concatenating with "" turns a null title into the text "null". A tag that no descendant
     * carries makes findViewWithTag return null, and the call throws.
     */
    public void setLabelText(String title, String tag){
        ((TextView)findViewWithTag(tag)).setText("" + title);
        ((TextView)findViewWithTag(tag)).setGravity(Gravity.LEFT);
    }

    private String getTypeLabel(String mType){
        String label ="";
        if(mType.equals("requirement")) {
            label = context.getResources().getText(R.string.enter_budget).toString();
        } else {
            label = this.fieldConfig.get("label");
        }
        return label;
    }
    /**
     * True only when all three keys hold "residential", "lease" and "requirement"; in that case
     * the constructor builds no rate row.
     */
    private boolean isResidentialLeaseRequirement(){
        boolean isResidentialLease = false;

        if(formValues.get("ptype").equals("residential") &&
                formValues.get("dtype").equals("lease") &&
                formValues.get("mtype").equals("requirement")){
            isResidentialLease = true;
        }

        return isResidentialLease;
    }
}

/*
 * Shows a filter dialog that edits a string map of search filters passed in the arguments
 * ("resultMap"), together with a transaction type ("key") and a property type ("pType"). Filter
 * configuration arrives from SearchFilterViewModel as two JSON objects: flowJson lists which
 * category keys and component keys apply, and valuesJson holds each key's label, options and
 * bounds. Category chips are built for "transaction_property". Selecting a chip rebuilds the
 * detail area from "transaction_property_category": a size unit spinner with a size slider, a
 * price slider, or generic option views. Apply writes the slider and radio choices back into
 * filterMap and hands it to FilterResultListener.onApply; reset empties the map and calls onClear.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import in.oku.UIcomponent.FlowLayout;
import in.oku.UIcomponent.RangeSeekBar;
import in.oku.entity.SearchFilterEntity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    private FilterResultListener resultListener;
    private SearchFilterViewModel searchViewModel;
    private FilterSelectionListener selectionListener;
    private LinearLayout priceSection, sizeSection;
    private LinearLayout detailLayout;
    private LinearLayout componentContainer;
    private TextView resetView, minPriceLabel, maxPriceLabel, minSizeLabel, maxSizeLabel,
                    priceTitle, sizeTypeLabel, sizeHeaderLabel, sizeHintLabel, categoryLabel;
    private Button applyButton;
    private TextView selectedCategoryView;
    private JSONArray spinnerOptions;
    private RangeSeekBar<Double> sizeRangeBar, priceRangeBar;
    private RadioGroup ptypeGroup, mtypeGroup;
    private String transactionType;
    private String propertyType;
    private int categoryCount;
    private JSONObject valuesJson = null;
    private JSONObject flowJson = null;
    private HashMap<String, String> filterMap;
    private RadioButton saleRadio, rentRadio, inventoryRadio, secondaryMtypeRadio;
    private Spinner sizeSpinner;
    private double defaultMinPrice = 0;
    private double defaultMaxPrice = 0;
    private double defaultMinSize = 0;
    private double defaultMaxSize = 0;
    private FlowLayout categoryFlow;
    /**
     * Chips carry their list index as view id and their category key as tag, so the loop walks ids
     * 0..categoryCount-1: the tapped chip is made active and the others are restyled inactive.
     * Every key except "mtype" is dropped from filterMap, so size, price and option choices from
     * the previous category do not carry over.
     */
    private View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            detailLayout.setVisibility(View.VISIBLE);
            applyButton.setVisibility(View.VISIBLE);

            int id = view.getId();
            TextView categoryV = (TextView) view;
            String mType = filterMap.get("mtype");
            filterMap.clear();
            filterMap.put("mtype", mType);

            for (int i = 0; i < categoryCount; i++) {
                if (i == id) {
                    categoryLabel.setText(categoryV.getText());
                    categoryV.setTextColor(getResources().getColor(R.color.white));
                    categoryV.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dtransaction_active));

                    // Old component views and the size and price sections are cleared before
                    // loadComponents, because loadComponents only adds views and shows the
                    // sections its components need.
                    componentContainer.removeAllViews();
                    priceSection.setVisibility(View.GONE);
                    sizeSection.setVisibility(View.GONE);
                    sizeHeaderLabel.setVisibility(View.GONE);
                    priceTitle.setVisibility(View.GONE);

                    filterMap.put("category", categoryV.getTag().toString());
                    loadComponents(view.getTag().toString());
                } else {
                    // Ids are looked up from the fragment root, and chips that are not found are
                    // skipped instead of restyled.
                    TextView flowLabel = getView().findViewById(i);
                    if (flowLabel == null) continue;
                    flowLabel.setTextColor(getResources().getColor(R.color.text_secondary));
                    flowLabel.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dtransaction_inactive));

                }
            }
        }
    };

    /**
     * The view model is scoped to this fragment, and loading starts before the view exists;
     * results are consumed through the LiveData observer registered in onActivityCreated.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchViewModel = ViewModelProviders.of(this).get(SearchFilterViewModel.class);
        searchViewModel.loadFilters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filters, container, false);
    }

    /**
     * The arguments must hold "resultMap"; filterMap is that map and is mutated in place by every
     * later step. Radio selections are restored before ptypeGroup gets its change listener, so
     * restoring them does not clear the map or reload categories.
     */
    @SuppressLint("UseRequireInsteadOfGet")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        transactionType = getArguments().getString("key", "");
        propertyType = getArguments().getString("pType", "");
        filterMap = (HashMap<String, String>) getArguments().getSerializable("resultMap");
        setupDismissButton();
        resetView = getView().findViewById(R.id.resetFilterBt);
        sizeTypeLabel = getView().findViewById(R.id.sizeTypeLabel);
        applyButton = getView().findViewById(R.id.applyFilterBt);
        sizeHintLabel = getView().findViewById(R.id.hintSizeLabel);
        priceSection = getView().findViewById(R.id.priceFilterLayout);
        minSizeLabel = getView().findViewById(R.id.minSizeLabel);
        maxSizeLabel = getView().findViewById(R.id.maxSizeLabel);
        minPriceLabel = getView().findViewById(R.id.minPriceLabel);
        maxPriceLabel = getView().findViewById(R.id.maxPriceSizeLabel);
        sizeRangeBar = getView().findViewById(R.id.sizeSeekBar);
        ptypeGroup = getView().findViewById(R.id.purposeRadioGroup);
        sizeHeaderLabel = getView().findViewById(R.id.sizeHeaderLabel);
        mtypeGroup = getView().findViewById(R.id.overViewRadioGroup);
        priceRangeBar = getView().findViewById(R.id.priceSeekBar);
        rentRadio = getView().findViewById(R.id.rentRadioView);
        sizeSection = getView().findViewById(R.id.sizeFilterLayout);
        saleRadio = getView().findViewById(R.id.saleRadioView);
        inventoryRadio = getView().findViewById(R.id.inventoryRadioView);
        priceTitle = getView().findViewById(R.id.priceHeaderLabel);
        categoryFlow = getView().findViewById(R.id.categoryFlow);
        sizeSpinner = getView().findViewById(R.id.categorySizeSpinner);
        secondaryMtypeRadio = getView().findViewById(R.id.secondaryMTypeRadioView);
        detailLayout = getView().findViewById(R.id.filterDetailsLayout);
        categoryLabel = getView().findViewById(R.id.categoryTypeLabel);
        componentContainer = getView().findViewById(R.id.componentContainer);

        restorePropertyTypeSelection();
        restoreMtypeSelection();

        resetView.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        sizeSpinner.setOnItemSelectedListener(this);

        // Categories are loaded only once flowJson and valuesJson have been delivered here,
        // because loadCategories, loadComponents and onItemSelected all read these two objects.
        searchViewModel.getFilterLiveData().observe(this, new Observer<SearchFilterEntity>() {
            @Override
            public void onChanged(SearchFilterEntity entity) {
                applyEntity(entity);
            }

            // A null entity is ignored, so the JSON fields keep their previous values.
            public void applyEntity(SearchFilterEntity entity) {
                if (entity != null) {
                    flowJson = entity.getFlowJSONObject();
                    valuesJson = entity.getValuesJSONObject();
                    loadCategories(transactionType + "_" + propertyType);
                }
            }
        });

        // With no saved filters the apply button stays hidden until a category chip is tapped,
        // which shows it again.
        if (filterMap.isEmpty()) {
            applyButton.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
        }

        // A checkedId of -1 is ignored. On a real change, the new property type comes from the
        // radio button's tag, and clearSelections empties filterMap and the category and component
        // views before categories are rebuilt for the new key.
        ptypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    RadioButton checkedRadioButton = group.findViewById(checkedId);
                    propertyType = checkedRadioButton.getTag().toString();
                    clearSelections();
                    loadCategories(transactionType + "_" + propertyType);
                }
            }
        });
    }

    private void setupDismissButton() {
        getView().findViewById(R.id.closeDialogFilterView).setOnClickListener(this::onDismissClicked);
    }

    private void onDismissClicked(View v) {
        dismiss();
    }

    /**
     * A property type that matches the sale string, ignoring case, checks the sale radio; any
     * other non-empty value checks the rent radio. In both cases "ptype" is set to that radio's
     * tag.
     */
    private void restorePropertyTypeSelection() {
        if (!TextUtils.isEmpty(propertyType)) {
            if (propertyType.equalsIgnoreCase(getActivity().getResources().getString(R.string.sale))) {
                saleRadio.setChecked(true);
                filterMap.remove("ptype");
                filterMap.put("ptype", saleRadio.getTag().toString());
            } else {
                rentRadio.setChecked(true);
                filterMap.remove("ptype");
                filterMap.put("ptype", rentRadio.getTag().toString());
            }
        }
    }

    /**
     * A stored "inventory" value checks the inventory radio; any other non-null value checks the
     * secondary radio. When there is no "mtype", both radios stay unchecked.
     */
    private void restoreMtypeSelection() {
        if (filterMap.containsKey("mtype") && this.filterMap.get("mtype") != null) {
            if ("inventory".equals(this.filterMap.get("mtype"))) {
                inventoryRadio.setChecked(true);
            } else {
                secondaryMtypeRadio.setChecked(true);
            }
        }
    }

    //loading categories flow layouts
    private void loadCategories(String key) {
        try {
            JSONArray array = flowJson.getJSONObject("category").getJSONArray(key);
            categoryCount = array.length();

            for (int i = 0; i < array.length(); i++) {
                String keyStr = array.getString(i);
                JSONObject categoryObj = valuesJson.getJSONObject(keyStr);

                // When a saved category matches a key, that chip is selected and its components
                // are loaded. If the saved key is not in the list, no chip is selected.
                if (filterMap.containsKey("category")) {
                    if (keyStr.equals(filterMap.get("category"))) {
                        selectedCategoryView = createCategoryView(i, keyStr, categoryObj.getString("label"));
                        categoryFlow.addView(selectedCategoryView);
                        selectCategory(selectedCategoryView);
                    } else {
                        TextView label = createCategoryView(i, keyStr, categoryObj.getString("label"));
                        categoryFlow.addView(label);
                    }
                } else {
                    // With no saved category, the first chip is stored in selectedCategoryView but
                    // stays styled inactive, and the details stay hidden until the user taps a
                    // chip.
                    if (i == 0) {
                        selectedCategoryView = createCategoryView(i, keyStr, categoryObj.getString("label"));
                        categoryFlow.addView(selectedCategoryView);
                        detailLayout.setVisibility(View.GONE);
                    } else {
                        TextView label = createCategoryView(i, keyStr, categoryObj.getString("label"));
                        categoryFlow.addView(label);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }


    /**
     * Styles the chip as active, copies its label into the header, then loads the components for
     * the category key held in the chip's tag.
     */
    private void selectCategory(TextView view) {
        detailLayout.setVisibility(View.VISIBLE);
        categoryLabel.setText(view.getText());
        view.setTextColor(getResources().getColor(R.color.white));
        view.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dtransaction_active));

        // updating child elements based on categories
        loadComponents(view.getTag().toString());
    }

    /**
     * The id is the chip's position in the category array, which the click listener relies on to
     * compare against the loop index. The tag is the category key.
     */
    private TextView createCategoryView(int id, String tag, String labelStr) {
        TextView label = new TextView(getActivity());

        FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(10, 10, 10, 10);

        label.setLayoutParams(lp);
        label.setId(id);
        label.setTag(tag);
        label.setText(labelStr);
        label.setTextSize(14);
        label.setPadding(10, 10, 10, 10);
        label.setTextColor(getResources().getColor(R.color.text_secondary));
        label.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.button_dtransaction_inactive));
        label.setOnClickListener(categoryClickListener);

        return label;
    }

    /**
     * The component array is found under "transaction_property_category"; for example, transaction
     * "Rent", property "A" and category "B" give "Rent_A_B". Each entry is handled in one of three
     * ways: as a size component, as a price component, or as a generic option block.
     */
    private void loadComponents(String key) {
        try {
            JSONArray array = flowJson.getJSONObject("component").getJSONArray(transactionType + "_" + propertyType + "_" + key);

            for (int i = 0; i < array.length(); i++) {
                String keyStr = array.getString(i);

                // Spinner units come from options[category], or from options["default"] when the
                // category has none. sizeTypeLabel's tag keeps "floorsize" or "plotsize", which
                // onApplyClicked uses to build keys such as "min_plotsize".
                if (keyStr.equals("floorsize") || keyStr.equals("plotsize")) {

                    spinnerOptions = new JSONArray();
                    JSONObject sizeObj = valuesJson.getJSONObject(keyStr);
                    sizeHeaderLabel.setTag(sizeObj.optString("key"));
                    sizeHeaderLabel.setText(sizeObj.optString("label"));
                    JSONObject optionsObject = sizeObj.getJSONObject("options");

                    if (optionsObject.has(key)) {
                        JSONArray optArray = optionsObject.getJSONArray(key);
                        for (int j = 0; j < optArray.length(); j++) {
                            spinnerOptions.put(optArray.get(j));
                        }
                    } else {
                        JSONArray optArray = optionsObject.getJSONArray("default");
                        for (int j = 0; j < optArray.length(); j++) {
                            spinnerOptions.put(optArray.get(j));
                        }
                    }

                    sizeSpinner.setAdapter(new FloorSpinnerAdapter(getActivity(), spinnerOptions));
                    sizeTypeLabel.setVisibility(View.VISIBLE);
                    sizeSection.setVisibility(View.VISIBLE);
                    sizeHeaderLabel.setVisibility(View.VISIBLE);
                    sizeTypeLabel.setText(keyStr.toUpperCase());
                    sizeTypeLabel.setTag(keyStr);

                    sizeRangeBar.setStepValues(PriceFormatter.getInstance().getSliderValues());
                    String[] floorSize = null;

                    // Saved size values have the form "number unit", for example "1200 X" splits
                    // into ["1200", "X"]. The first saved key found is checked in this order: min
                    // floor, max floor, min plot, max plot. Its unit selects the matching spinner
                    // entry, and onItemSelected then sets up the size slider for that unit.
                    if (hasPlotSizeFilter() || hasFloorSizeFilter()) {
                        if (filterMap.containsKey("min_floorsize")) {
                            floorSize = splitRange("min_floorsize");
                        } else if (filterMap.containsKey("max_floorsize")) {
                            floorSize = splitRange("max_floorsize");
                        } else if (filterMap.containsKey("min_plotsize")) {
                            floorSize = splitRange("min_plotsize");
                        } else if (filterMap.containsKey("max_plotsize")) {
                            floorSize = splitRange("max_plotsize");
                        }

                        if (floorSize != null) {
                            for (int s = 0; s < spinnerOptions.length(); s++) {
                                if (floorSize[1].equalsIgnoreCase(spinnerOptions.get(s).toString())) {
                                    sizeSpinner.setSelection(s);
                                }
                            }
                        }
                    }

                } else if (keyStr.equals("Buy/Sell_price") || keyStr.equals("Rent_price")) {
                    // The slider bounds come from the component's min_value and max_value and are
                    // kept in the default price fields for the comparison in onApplyClicked. Saved
                    // min_price and max_price, when non-empty, place the thumbs inside those
                    // bounds.
                    priceRangeBar.setStepValues(PriceFormatter.getInstance().getSliderValues());
                    sizeHintLabel.setVisibility(View.GONE);
                    priceSection.setVisibility(View.VISIBLE);
                    priceTitle.setVisibility(View.VISIBLE);
                    priceTitle.setText(getActivity().getString(R.string.price));
                    JSONObject priceObj = valuesJson.getJSONObject(keyStr);
                    final String priceType = getActivity().getString(R.string.budget_str);

                    this.defaultMinPrice = priceObj.optDouble("min_value");
                    this.defaultMaxPrice = priceObj.optDouble("max_value");
                    double minPrice = this.defaultMinPrice;
                    double maxPrice = this.defaultMaxPrice;

                    if (filterMap.containsKey("min_price") && !TextUtils.isEmpty(filterMap.get("min_price"))) {
                        minPrice = Double.valueOf(filterMap.get("min_price"));
                    }
                    if (filterMap.containsKey("max_price") && !TextUtils.isEmpty(filterMap.get("max_price"))) {
                        maxPrice = Double.valueOf(filterMap.get("max_price"));
                    }

                    // Both branches set the same bounds; only the starting thumb positions differ,
                    // and they fall back to the defaults when nothing is saved.
                    if (minPrice == this.defaultMinPrice && maxPrice == this.defaultMaxPrice) {
                        setupPriceSlider(priceType, this.defaultMinPrice, this.defaultMaxPrice, this.defaultMinPrice, this.defaultMaxPrice);
                    } else {
                        setupPriceSlider(priceType, this.defaultMinPrice, this.defaultMaxPrice, minPrice, maxPrice);
                    }

                } else {
                    // Options are looked up first under the category key, then under the property
                    // type, then under "default". Each level that fails is logged, and if all
                    // three fail, params has no "options" entry.
                    if (valuesJson.has(keyStr)) {
                        JSONObject componentObject = valuesJson.getJSONObject(keyStr);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("key", componentObject.optString("key"));
                        params.put("type", componentObject.optString("type"));
                        params.put("label", componentObject.optString("label"));

                        try {
                            params.put("options", componentObject.getJSONObject("options").getJSONArray(key).toString());
                        } catch (JSONException e) {
                            try {
                                params.put("options", componentObject.getJSONObject("options").getJSONArray(this.propertyType).toString());
                            } catch (JSONException e2) {
                                try {
                                    params.put("options", componentObject.getJSONObject("options").getJSONArray("default").toString());
                                } catch (JSONException e3) {
                                    e3.printStackTrace();
                                    ErrorReporter.logException(e3);
                                }
                                ErrorReporter.logException(e2);
                            }
                            ErrorReporter.logException(e);
                        }

                        // The factory gets the live filterMap. A null result adds no view.
                        LinearLayout childLayout = OptionViewFactory.getInstance().create(getActivity(), params, null, filterMap); //creating option and adding to container
                        if (childLayout != null) {
                            componentContainer.addView(childLayout);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    /**
     * The first two values set the slider's bounds and the last two set its starting thumbs. The
     * starting labels truncate and the drag labels round: 1200.6 first shows "1200", and after a
     * drag it shows "1201".
     */
    private void setupSizeSlider(double minValue, double maxValue, double absminValue, double absmaxValue) {
        minSizeLabel.setText(String.valueOf((int) absminValue));
        maxSizeLabel.setText(String.valueOf((int) absmaxValue));

        sizeRangeBar.setRange(minValue, maxValue);
        sizeRangeBar.setNotifyWhileDragging(true);
        sizeRangeBar.setSelectedMinValue(absminValue);
        sizeRangeBar.setSelectedMaxValue(absmaxValue);
        sizeRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                int leftValue = (int) Math.round(sizeRangeBar.getSelectedMinValue());
                int rightValue = (int) Math.round(sizeRangeBar.getSelectedMaxValue());
                minSizeLabel.setText(String.valueOf(leftValue));
                maxSizeLabel.setText(String.valueOf(rightValue));
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        try {
            String spinnerValueKey = sizeSpinner.getSelectedItem().toString();
            if (valuesJson.has(spinnerValueKey)) {
                JSONObject valueObj = valuesJson.getJSONObject(sizeSpinner.getSelectedItem().toString());
                this.defaultMinSize = Double.valueOf(valueObj.getInt("min_value"));
                this.defaultMaxSize = Double.valueOf(valueObj.getInt("max_value"));

                if (!hasPlotSizeFilter() && !hasFloorSizeFilter()) {
                    setupSizeSlider(valueObj.getInt("min_value"), valueObj.getInt("max_value"),
                            valueObj.getInt("min_value"), valueObj.getInt("max_value"));
                } else {
                    double minSize = defaultMinSize;
                    double maxSize = defaultMaxSize;
                    String[] min = null, max = null;

                    // Saved floor-size keys take precedence over plot-size keys, and a missing
                    // side keeps its default bound.
                    if (hasFloorSizeFilter()) {
                        if (filterMap.containsKey("min_floorsize")) {
                            min = splitRange("min_floorsize");
                            minSize = Double.valueOf(min[0]);
                        }
                        if (filterMap.containsKey("max_floorsize")) {
                            max = splitRange("max_floorsize");
                            maxSize = Double.valueOf(max[0]);
                        }
                    } else {
                        if (filterMap.containsKey("min_plotsize")) {
                            min = splitRange("min_plotsize");
                            minSize = Double.valueOf(min[0]);
                        }
                        if (filterMap.containsKey("max_plotsize")) {
                            max = splitRange("max_plotsize");
                            maxSize = Double.valueOf(max[0]);
                        }
                    }

                    // Saved numbers are used only when the unit saved with them equals the chosen
                    // unit; switching units resets the thumbs to the full range. Example:
                    // max_floorsize "5000 X" with unit X bounded 0..10000 starts at thumbs 0 and
                    // 5000, but choosing another unit shows that unit's full range.
                    if ((min != null && min[1].trim().equalsIgnoreCase(spinnerValueKey)) || (max != null && max[1].trim().equalsIgnoreCase(spinnerValueKey))) {
                        setupSizeSlider(valueObj.getInt("min_value"), valueObj.getInt("max_value"), minSize, maxSize);
                    } else {
                        setupSizeSlider(valueObj.getInt("min_value"), valueObj.getInt("max_value"), valueObj.getInt("min_value"), valueObj.getInt("max_value"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Either bound being present counts as an active plot-size filter.
     */
    private boolean hasPlotSizeFilter() {
        return filterMap.containsKey("min_plotsize") || filterMap.containsKey("max_plotsize");
    }

    private boolean hasFloorSizeFilter() {
        return filterMap.containsKey("min_floorsize") || filterMap.containsKey("max_floorsize");
    }

    /**
     * Splits a stored "number unit" value on a single space; the caller must know the key exists.
     */
    private String[] splitRange(String key) {
        return filterMap.get(key).split(" ");
    }


    /**
     * The label formatter is chosen once and reused while dragging: "Rent" with the rental
     * property type, and every non-"Rent" transaction, use setBudgetText; "Rent" with any other
     * property type uses setMinMaxPriceText.
     */
    private void setupPriceSlider(final String label, double minValue, double maxValue, double affectedminValue, double affectedmaxValue) {
        final boolean isRent = transactionType.equals("Rent");

        if (isRent) {
            if (isRentalPropertyType()) {
                PriceFormatter.getInstance().setBudgetText(affectedminValue, affectedmaxValue, minPriceLabel, maxPriceLabel, label);
            } else {
                PriceFormatter.getInstance().setMinMaxPriceText(affectedminValue, affectedmaxValue, minPriceLabel, maxPriceLabel, label);
            }
        } else {
            PriceFormatter.getInstance().setBudgetText(affectedminValue, affectedmaxValue, minPriceLabel, maxPriceLabel, label);
        }

        priceRangeBar.setRange(minValue, maxValue);
        priceRangeBar.setNotifyWhileDragging(true);
        priceRangeBar.setSelectedMinValue(affectedminValue);
        priceRangeBar.setSelectedMaxValue(affectedmaxValue);
        priceRangeBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Double>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Double minValue, Double maxValue) {
                if (isRent) {
                    if (isRentalPropertyType()) {
                        PriceFormatter.getInstance().setBudgetText((double) priceRangeBar.getSelectedMinValue(), (double) priceRangeBar.getSelectedMaxValue(), minPriceLabel, maxPriceLabel, label);
                    } else {
                        PriceFormatter.getInstance().setMinMaxPriceText((double) priceRangeBar.getSelectedMinValue(), (double) priceRangeBar.getSelectedMaxValue(), minPriceLabel, maxPriceLabel, label);
                    }
                } else {
                    PriceFormatter.getInstance().setBudgetText((double) priceRangeBar.getSelectedMinValue(), (double) priceRangeBar.getSelectedMaxValue(), minPriceLabel, maxPriceLabel, label);
                }
            }
        });

    }

    /**
     * Requires an exact, case-sensitive match with the rental string resource.
     */
    private boolean isRentalPropertyType() {
        return propertyType.equals(getActivity().getString(R.string.rental));
    }

    public void setSelectionListener(FilterSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the apply and reset buttons are routed here; the close button has its own handler.
        switch (view.getId()) {
            case R.id.applyFilterBt:
                onApplyClicked();
                break;

            case R.id.resetFilterBt:
                onResetClicked();
        }
    }

    /**
     * The listener receives the emptied map, and the dialog closes even when no listener is set.
     */
    private void onResetClicked() {
        clearSelections();
        if (resultListener != null) {
            resultListener.onClear(filterMap);
        }
        dismiss();
    }

    /**
     * Also runs on a property type change, so the category, mtype, ptype and every other key are
     * dropped together. Property radio buttons stay checked, and onApplyClicked rewrites "ptype"
     * from them.
     */
    private void clearSelections() {
        priceSection.setVisibility(View.GONE);
        sizeSection.setVisibility(View.GONE);
        sizeHeaderLabel.setVisibility(View.GONE);
        priceTitle.setVisibility(View.GONE);
        filterMap.clear();
        mtypeGroup.clearCheck();
        categoryFlow.removeAllViews();
        componentContainer.removeAllViews();
    }

    /**
     * Only visible sections are written. A bound left at its configured default is removed instead
     * of stored, so the map carries only narrowed bounds.
     */
    private void onApplyClicked() {
        if (sizeSection.getVisibility() == View.VISIBLE) {
            int minSize = sizeRangeBar.getSelectedMinValue().intValue();
            int maxSize = sizeRangeBar.getSelectedMaxValue().intValue();

            // The stored size keeps the unit for later restoring. For example, plot-size thumbs at
            // 300.8 with unit X store "min_plotsize" as "300 X", because intValue truncates.
            if (defaultMinSize != (double) sizeRangeBar.getSelectedMinValue()) {
                filterMap.put("min_" + sizeTypeLabel.getTag().toString(), minSize + " " + sizeSpinner.getSelectedItem().toString());
            } else {
                filterMap.remove("min_" + sizeTypeLabel.getTag().toString());
            }

            if (defaultMaxSize != (double) sizeRangeBar.getSelectedMaxValue()) {
                filterMap.put("max_" + sizeTypeLabel.getTag().toString(), maxSize + " " + sizeSpinner.getSelectedItem().toString());
            } else {
                filterMap.remove("max_" + sizeTypeLabel.getTag().toString());
            }
        }
        if (priceSection.getVisibility() == View.VISIBLE) {
            // Prices are stored as truncated whole numbers: a thumb at 3500000.7 against a default
            // max of 5000000 stores "max_price" as "3500000".
            if (defaultMinPrice != (double) priceRangeBar.getSelectedMinValue()) {
                filterMap.put("min_price", "" + priceRangeBar.getSelectedMinValue().intValue());
            } else {
                filterMap.remove("min_price");
            }

            if (defaultMaxPrice != (double) priceRangeBar.getSelectedMaxValue()) {
                filterMap.put("max_price", "" + priceRangeBar.getSelectedMaxValue().intValue());
            } else {
                filterMap.remove("max_price");
            }
        }
        // Radio choices overwrite mtype and ptype only when a button is checked, so an unchecked
        // group leaves any existing value in place.
        if (mtypeGroup.getCheckedRadioButtonId() != -1) {
            int id = mtypeGroup.getCheckedRadioButtonId();
            RadioButton checkedRadioButton = mtypeGroup.findViewById(id);
            filterMap.remove("mtype");
            filterMap.put("mtype", checkedRadioButton.getTag().toString());
        }

        if (ptypeGroup.getCheckedRadioButtonId() != -1) {
            int id = ptypeGroup.getCheckedRadioButtonId();
            RadioButton checkedRadioButton = ptypeGroup.findViewById(id);
            filterMap.remove("ptype");
            filterMap.put("ptype", checkedRadioButton.getTag().toString());
        }

        if (resultListener != null) {
            resultListener.onApply(filterMap);
        }
        dismiss();
    }

    public void setResultListener(FilterResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Shows the dialog with the bottom sheet style.
     */
    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * onApply receives the map updated by onApplyClicked, and onClear receives the map emptied by
     * reset.
     */
    interface FilterResultListener {
        void onApply(HashMap<String, String> filterMap);

        void onClear(HashMap<String, String> filterMap);
    }
}

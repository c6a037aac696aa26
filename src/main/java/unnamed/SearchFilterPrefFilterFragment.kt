/*
 * Builds a property search filter form and turns what the user picks into a JSONObject handed to a
 * host listener. onActivityCreated asks the view model for the rent or sale filter data, keeps
 * both the raw JSON and the parsed entity, then checks the first property-type button, which fires
 * onCheckedChanged and fills the category grid. Tapping a category reads that category's "keys"
 * array from the JSON and shows only the BHK, price and size sections it lists; the size section
 * also fills the unit spinner, whose selection sets the size bar's range. The search button walks
 * the visible sections in collectFilters and passes the result to the listener. prefData and
 * filterJson must be loaded before any of these handlers run, and categoryOptions and bhkOptions
 * are the lists the two adapters display.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import `in`.oku.UIcomponent.RangeSeekBar
import `in`.oku.broex.OkuSearchActivityNew
import `in`.oku.entity.SearchFilterPrefBhk
import `in`.oku.entity.SearchFilterPrefBhkAndCategoryOptions
import `in`.oku.entity.SearchFilterPrefDataEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.AppUtils.dpToPxSystem

/**
 * Instances come from newInstance, or are recreated by the system with the arguments it set, so the
 * "search_type" argument read in onActivityCreated is always present and is a SearchType.
 */
class SearchFilterPrefFilterFragment : BaseFragment(), View.OnClickListener,
        AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, ItemClickListener {

    /**
     * Parsed filter config from the view model. It is null until the observer first delivers data,
     * and every handler that dereferences it with !! depends on that having happened.
     */
    private var prefData: SearchFilterPrefDataEntity? = null
    /**
     * Raw JSON of the same config. onItemClick looks it up by category tag, loadUnitOptions reads
     * its "floorsize" entry, and onItemSelected reads it by the selected unit string.
     */
    private var filterJson: JSONObject? = null
    /**
     * Created on the first populateCategories call and reused after that; onDestroyView clears it
     * so a new view gets a new adapter bound to its own RecyclerView.
     */
    private var categoryAdapter: ListenedOptionsAdapter? = null
    private var bhkAdapter: OptionsAdapter? = null
    private var viewModel: SearchFilterPrefViewModel? = null
    private var priceSeekBar: RangeSeekBar<Double>? = null
    private var sizeSeekBar: RangeSeekBar<Double>? = null
    /**
     * Set in onAttach to the host activity or the parent fragment, whichever implements the
     * interface.
     */
    private var listener: SearchPrefListener? = null
    /**
     * True when the "search_type" argument is RENT. It picks which data the view model loads and
     * which price bounds setupPriceSeekBar applies.
     */
    private var isRentFlag: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes of this fragment.
        viewModel = ViewModelProviders.of(this).get(SearchFilterPrefViewModel::class.java)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_filter_pref_filter, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        KeyboardUtils.hideKeyboard(activity)
        // Only when the host is OkuSearchActivityNew is it cast to ActionCallback and onAction
        // called once; the cast relies on that activity implementing ActionCallback.
        if (activity is OkuSearchActivityNew)
            activityCallback = (activity as ActionCallback).apply {
                onAction()
            }
        // onClick has no branch for this id, so the listener only makes the layout clickable.
        requireView().findViewById<LinearLayout>(R.id.mMainLL).let {
            it.setOnClickListener(this)
        }
        requireView().findViewById<Button>(R.id.mSearchBtn).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mViewMoreTV).setOnClickListener(this)
        requireView().findViewById<Spinner>(R.id.mSizeUnitSpinner).onItemSelectedListener = this
        requireView().findViewById<RadioGroup>(R.id.mListingTypeRG).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG).setOnCheckedChangeListener(this)
        requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG).setOnCheckedChangeListener(this)
        priceSeekBar = requireView().findViewById(R.id.mBudgetSeekBar)
        sizeSeekBar = requireView().findViewById(R.id.mSizeSeekBar)
        // Step values are given to both bars here, before any setRange call made later by the
        // price and size setup.
        sizeSeekBar!!.setStepValues(PriceFormatter.getInstance().sliderValues)
        priceSeekBar!!.setStepValues(PriceFormatter.getInstance().sliderValues)

        // The cast to SearchType holds because newInstance always stores one under this key.
        arguments!!.getSerializable("search_type").let {
            isRentFlag = (it as SearchType) == SearchType.RENT
            // The view's lifecycle owner, not the fragment, is used so the observer is dropped
            // when the view is destroyed.
            val owner = viewLifecycleOwner
            CoroutineScope(Dispatchers.Main).launch {
                viewModel!!.getFilterEntityData(isRentFlag).observe(owner, Observer {
                    // Emissions whose data is null are skipped, leaving the form empty until real
                    // data arrives.
                    it.data?.let {
                        filterJson = it.mJSONObject
                        prefData = it.mPrefDataEntity
                        // Checking the first property-type button fires onCheckedChanged, which
                        // resets and shows the categories. If that button is already checked, no
                        // change event fires and nothing is refreshed.
                        val radioGroup = requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG)
                        (radioGroup.getChildAt(0) as RadioButton).isChecked = true
                    }
                })
            }
        }

    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity is tried first, then the parent fragment; if neither implements the
        // interface, attaching fails at once rather than later when filters are applied.
        if (context is SearchPrefListener) {
            listener = context
        } else {
            if (parentFragment is SearchPrefListener) {
                listener = parentFragment as SearchPrefListener
            } else {
                throw RuntimeException("Must implement SearchPrefListener")
            }
        }
    }

    override fun onCheckedChanged(radioGroup: RadioGroup?, checkId: Int) {

        // Only the property-type group is handled. Listing-type changes do nothing here and are
        // read only when collectFilters runs.
        when (radioGroup!!.id) {
            //RadioGroup Type PROPERTY
            R.id.mPropertyTypeRG -> {
                // -1 means the group was cleared, so there is no list to reset.
                if (checkId != -1) {
                    val radioButton = radioGroup.findViewById<RadioButton>(checkId)
                    val getResidentialStr = activity!!.getString(R.string.residential)
                    //Reset category options to false
                    if (getResidentialStr == radioButton.tag) {
                        // categoryOptions is filled with the same option objects through addAll,
                        // so clearing them here also clears the checks the grid shows.
                        uncheckAll(prefData!!.residential.category)
                    } else {
                        uncheckAll(prefData!!.commercial.category)
                    }
                    // A type change always shows the collapsed grid, even if the previous type was
                    // expanded.
                    refreshCategories(false, radioGroup)
                    // No category is selected after the reset, so the sections that depend on a
                    // category are hidden.
                    hideBhkAndPriceViews()
                }
            }
        }
    }

    private fun uncheckAll(data: ArrayList<SearchFilterPrefBhkAndCategoryOptions>) {
        data.indices.forEach {
            data[it].isItemChecked = false
        }
    }

    /**
     * Requires a checked button in the group. The checked button's tag picks the residential or
     * commercial category list in the same way as onCheckedChanged.
     */
    private fun refreshCategories(viewMore: Boolean, radioGroup: RadioGroup) {
        val radioButton = radioGroup.findViewById<View>(radioGroup.checkedRadioButtonId) as RadioButton
        val getResidentialStr = activity!!.getString(R.string.residential)
        if (getResidentialStr == radioButton.tag) {
            populateCategories(viewMore, prefData!!.residential.category)
        } else {
            populateCategories(viewMore, prefData!!.commercial.category)
        }
    }

    /**
     * The first call builds the adapter over categoryOptions with spacing and a two-column grid.
     * Later calls refill categoryOptions in place so the existing adapter keeps the same list.
     * After that, the grid is trimmed to four items unless viewMore is true.
     */
    private fun populateCategories(viewMore: Boolean, data: ArrayList<SearchFilterPrefBhkAndCategoryOptions>) {
        if (categoryAdapter == null) {
            categoryOptions.clear()
            categoryOptions.addAll(data)
            categoryAdapter = ListenedOptionsAdapter(
                    activity!!, categoryOptions, this
            )
            // 5dp between items and 10dp at the edges, converted to pixels.
            val spacing = dpToPxSystem(5).toInt()
            val edgeSpacing = dpToPxSystem(10).toInt()
            requireView().findViewById<RecyclerView>(R.id.mCategoryRV).addItemDecoration(
                    AlternatingItemSpacingDecoration(spacing, spacing, edgeSpacing, 0)
            )
            requireView().findViewById<RecyclerView>(R.id.mCategoryRV).adapter = categoryAdapter
            requireView().findViewById<RecyclerView>(R.id.mCategoryRV).layoutManager =
                    GridLayoutManager(activity!!, 2)
            categoryAdapter!!.notifyDataSetChanged()
        } else {
            categoryOptions.clear()
            categoryAdapter!!.notifyDataSetChanged()
            categoryOptions.addAll(data)
            requireView().findViewById<RecyclerView>(R.id.mCategoryRV)
                    .removeItemDecoration(AlternatingItemSpacingDecoration(0, 0, 0, 0))
        }
        if (!viewMore) {
            // With more than four categories, only the first four show. For example, 7 categories
            // show 4, and the toggle text is formatted with 7 − 4 = 3.
            if (data.size > 4) {
                val categoryData = ArrayList<SearchFilterPrefBhkAndCategoryOptions>()
                var counter = 0
                while (counter < 4) {
                    categoryData.add(data[counter])
                    counter++
                }

                categoryOptions.clear()
                categoryAdapter!!.notifyDataSetChanged()
                categoryOptions.addAll(categoryData)

                requireView().findViewById<TextView>(R.id.mViewMoreTV).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.mViewMoreTV).text = String.format(
                        activity!!.getString(R.string.view_all_category), data.size - categoryData.size
                )
            } else {
                // Four or fewer categories fit, so the toggle is hidden.
                requireView().findViewById<TextView>(R.id.mViewMoreTV).visibility = View.GONE
            }
        } else {
            // The expanded grid shows every item. Setting the toggle to the view-less string is
            // what onClick checks to choose the next direction.
            categoryOptions.clear()
            categoryAdapter!!.notifyDataSetChanged()
            categoryOptions.addAll(data)
            requireView().findViewById<TextView>(R.id.mViewMoreTV)
                    .text = activity!!.getString(R.string.sf_view_less)
        }
    }

    /**
     * Backs the category adapter and holds the same objects as prefData's category lists, so a
     * check made in the grid is visible to collectFilters.
     */
    private var categoryOptions = ArrayList<SearchFilterPrefBhkAndCategoryOptions>()
    /**
     * On the first showBhkOptions call this is replaced by the parsed list; after that it is
     * refilled in place.
     */
    private var bhkOptions = ArrayList<SearchFilterPrefBhkAndCategoryOptions>()

    /**
     * Selection is single-choice: the tapped item is checked and all others are unchecked, and
     * tapping an already checked item keeps it checked. viewTag must be a key of filterJson, or
     * getJSONObject throws a JSONException that is not caught here. A position of -1 is ignored.
     */
    override fun onItemClick(pos: Int, viewTag: String) {
        if (pos != -1) {
            // Every section is hidden first so that only the ones named by this category's keys
            // end up visible.
            hideBhkAndPriceViews()
            if (!categoryOptions.get(pos).isItemChecked) {
                categoryOptions.get(pos).isItemChecked = true
                uncheckOthers(pos)
            }
            categoryAdapter!!.notifyDataSetChanged()
            val optionsJson = filterJson!!.getJSONObject(viewTag).getJSONArray("keys")
            // For example, keys ["bhk","price"] show the BHK grid and the price bar, while the
            // size section stays hidden.
            for (i in 0 until optionsJson.length()) {
                if (optionsJson.get(i).toString() == "bhk") {
                    requireView().findViewById<TextView>(R.id.mBhkTV).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.mBhkRV).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mBhkTV).tag = optionsJson.get(i).toString()
                    showBhkOptions(filterJson!!.getJSONObject(optionsJson.get(i).toString()))
                }
                // "price" and "rent_price" lead to the same setup. isRentFlag, not the key,
                // decides which bounds apply.
                if (optionsJson.get(i).toString() == "price") {
                    requireView().findViewById<LinearLayout>(R.id.mPriceLL).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mPriceTV).tag = optionsJson.get(i).toString()
                    setupPriceSeekBar()
                }
                if (optionsJson.get(i).toString() == "rent_price") {
                    requireView().findViewById<LinearLayout>(R.id.mPriceLL).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mPriceTV).tag = optionsJson.get(i).toString()
                    setupPriceSeekBar()
                }
                // "floorsize" and "plotsize" share one size section. The key becomes the
                // upper-case label and the tag that collectFilters uses as a name suffix, e.g.
                // "min_plotsize".
                if (optionsJson.get(i).toString() == "floorsize") {
                    requireView().findViewById<LinearLayout>(R.id.mSizeSeekBarLL).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mSizeTV).tag = optionsJson.get(i).toString()
                    requireView().findViewById<TextView>(R.id.mSizeTV).text =
                            optionsJson.get(i).toString().toUpperCase()
                    // Unit lists are always read from the "floorsize" entry of the JSON, keyed by
                    // the category tag.
                    loadUnitOptions(viewTag)
                }
                if (optionsJson.get(i).toString() == "plotsize") {
                    requireView().findViewById<LinearLayout>(R.id.mSizeSeekBarLL).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mSizeTV).tag = optionsJson.get(i).toString()
                    requireView().findViewById<TextView>(R.id.mSizeTV).text =
                            optionsJson.get(i).toString().toUpperCase()
                    loadUnitOptions(viewTag)
                }


            }
        }
    }

    private fun hideBhkAndPriceViews() {
        requireView().findViewById<TextView>(R.id.mBhkTV).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.mBhkRV).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mSizeSeekBarLL).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.mPriceLL).visibility = View.GONE
    }

    /**
     * Leaves only the item at pos checked, so at most one category is ever selected.
     */
    private fun uncheckOthers(pos: Int) {
        categoryOptions.indices.forEach {
            if (pos != it)
                categoryOptions.get(it).isItemChecked = false
        }
    }

    /**
     * Gson parses the JSON object into SearchFilterPrefBhk. Its label becomes the header text and
     * its key the header tag, which replaces the tag set by onItemClick.
     */
    private fun showBhkOptions(it: JSONObject) {
        val filterPrefBhk = Gson().fromJson<SearchFilterPrefBhk>(it.toString(), SearchFilterPrefBhk::class.java)
        requireView().findViewById<TextView>(R.id.mBhkTV).text = filterPrefBhk.label
        requireView().findViewById<TextView>(R.id.mBhkTV).tag = filterPrefBhk.key
        if (bhkAdapter == null) {
            // The first time, the adapter takes the parsed list itself; later calls copy new
            // options into that same list.
            bhkOptions = filterPrefBhk.options
            bhkAdapter = OptionsAdapter(
                    activity!!, bhkOptions
            )
            val spacing = dpToPxSystem(5).toInt()
            val edgeSpacing = dpToPxSystem(10).toInt()
            requireView().findViewById<RecyclerView>(R.id.mBhkRV).addItemDecoration(
                    AlternatingItemSpacingDecoration(spacing, spacing, edgeSpacing, 0)
            )
            requireView().findViewById<RecyclerView>(R.id.mBhkRV).adapter = bhkAdapter
            requireView().findViewById<RecyclerView>(R.id.mBhkRV).layoutManager = GridLayoutManager(activity!!, 2)
        } else {
            bhkOptions.clear()
            bhkOptions.addAll(filterPrefBhk.options)
            requireView().findViewById<RecyclerView>(R.id.mBhkRV)
                    .removeItemDecoration(AlternatingItemSpacingDecoration(0, 0, 0, 0))
        }
        bhkAdapter!!.notifyDataSetChanged()
    }

    /**
     * Bounds from the latest setup. collectFilters compares the current thumb positions with these
     * to decide whether to send a min or max.
     */
    private var minPrice: Double = 0.0
    private var maxPrice: Double = 0.0
    private var minSize: Double = 0.0
    private var maxSize: Double = 0.0

    /**
     * For rent, setupPriceRange picks commercial-rent or price bounds; for sale, prefData.price is
     * used. Both thumbs are reset to the full range, and the drag listener is replaced on each
     * call.
     */
    private fun setupPriceSeekBar() {
        val sign = activity!!.getString(R.string.rs_sign)
        if (isRentFlag) {
            setupPriceRange(sign)
        } else {
            PriceFormatter.getInstance().setBudgetText(
                    prefData!!.price.min_value, prefData!!.price.max_value,
                    requireView().findViewById(R.id.mMinPriceTV), requireView().findViewById(R.id.mMaxPriceTV),
                    sign
            )
            priceSeekBar!!.setRange(prefData!!.price.min_value, prefData!!.price.max_value)
            minPrice = prefData!!.price.min_value
            maxPrice = prefData!!.price.max_value
            priceSeekBar!!.setSelectedMinValue(minPrice)
            priceSeekBar!!.setSelectedMaxValue(maxPrice)
        }

        priceSeekBar!!.setNotifyWhileDragging(true)
        priceSeekBar!!.setOnRangeSeekBarChangeListener { bar, minValue, maxValue ->
            if (isRentFlag) {
                if (isCommercialTypeSelected()) {
                    PriceFormatter.getInstance().setBudgetText(
                            priceSeekBar!!.selectedMinValue.toDouble(),
                            priceSeekBar!!.selectedMaxValue.toDouble(),
                            requireView().findViewById(R.id.mMinPriceTV),
                            requireView().findViewById(R.id.mMaxPriceTV),
                            sign
                    )
                } else {
                    PriceFormatter.getInstance().setMinMaxPriceText(
                            priceSeekBar!!.selectedMinValue.toDouble(),
                            priceSeekBar!!.selectedMaxValue.toDouble(),
                            requireView().findViewById(R.id.mMinPriceTV),
                            requireView().findViewById(R.id.mMaxPriceTV),
                            sign
                    )
                }
            } else {
                PriceFormatter.getInstance().setBudgetText(
                        priceSeekBar!!.selectedMinValue.toDouble(), priceSeekBar!!.selectedMaxValue.toDouble(),
                        requireView().findViewById(R.id.mMinPriceTV),
                        requireView().findViewById(R.id.mMaxPriceTV),
                        sign
                )
            }
        }
    }

    /**
     * A commercial property type takes the commercialRentPrice bounds; any other type takes
     * prefData.price, formatted with setMinMaxPriceText.
     */
    private fun setupPriceRange(sign: String): HashMap<String, Int> {
        val selectedPriceRange = HashMap<String, Int>()
        if (isCommercialTypeSelected()) {
            PriceFormatter.getInstance().setBudgetText(
                    prefData!!.commercialRentPrice.min_value, prefData!!.commercialRentPrice.max_value,
                    requireView().findViewById(R.id.mMinPriceTV), requireView().findViewById(R.id.mMaxPriceTV),
                    sign
            )
            priceSeekBar!!.setRange(prefData!!.commercialRentPrice.min_value, prefData!!.commercialRentPrice.max_value)
            minPrice = prefData!!.commercialRentPrice.min_value
            maxPrice = prefData!!.commercialRentPrice.max_value
            priceSeekBar!!.setSelectedMinValue(minPrice)
            priceSeekBar!!.setSelectedMaxValue(maxPrice)
        } else {
            PriceFormatter.getInstance().setMinMaxPriceText(
                    prefData!!.price.min_value, prefData!!.price.max_value,
                    requireView().findViewById(R.id.mMinPriceTV), requireView().findViewById(R.id.mMaxPriceTV),
                    sign
            )
            priceSeekBar!!.setRange(prefData!!.price.min_value, prefData!!.price.max_value)
            minPrice = prefData!!.price.min_value
            maxPrice = prefData!!.price.max_value
            priceSeekBar!!.setSelectedMinValue(minPrice)
            priceSeekBar!!.setSelectedMaxValue(maxPrice)
        }
        return selectedPriceRange
    }

    /**
     * True only when a property-type button is checked and its tag, as a string, equals the
     * commercial string.
     */
    private fun isCommercialTypeSelected(): Boolean {
        if (requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG).checkedRadioButtonId != -1) {
            val getCommercialStr = activity!!.getString(R.string.commercial)
            if (getCommercialStr == requireView().findViewById<RadioButton>(
                            requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG).checkedRadioButtonId
                    ).tag.toString()
            )
                return true
        }
        return false
    }

    @Throws(JSONException::class)
    private fun loadUnitOptions(viewTag: String) {
        val sizeJsonObj = filterJson!!.getJSONObject("floorsize").getJSONObject("options")
        var optionsJsonArray = JSONArray()
        if (sizeJsonObj.has(viewTag)) {
            optionsJsonArray = sizeJsonObj.getJSONArray(viewTag)
        } else {
            optionsJsonArray = sizeJsonObj.getJSONArray("default")
        }
        requireView().findViewById<Spinner>(R.id.mSizeUnitSpinner).adapter = FloorSpinnerAdapter(
                activity!!, optionsJsonArray
        )
    }

    /**
     * The selected unit string is looked up as a top-level key of filterJson; if it is missing,
     * the bar keeps its previous range. optInt returns 0 for a missing bound. For example,
     * min_value 100 and max_value 5000 give the labels "100" and "5000" and place both thumbs at
     * the ends.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (filterJson!!.has(requireView().findViewById<Spinner>(R.id.mSizeUnitSpinner).selectedItem.toString())) {
            val jsonObject = filterJson!!.getJSONObject(
                    requireView().findViewById<Spinner>(R.id.mSizeUnitSpinner).selectedItem.toString()
            )
            requireView().findViewById<TextView>(R.id.mMinSizeTV).text = jsonObject.optInt("min_value").toString()
            requireView().findViewById<TextView>(R.id.mMaxSizeTV).text = jsonObject.optInt("max_value").toString()
            minSize = jsonObject.optInt("min_value").toDouble()
            maxSize = jsonObject.optInt("max_value").toDouble()
            sizeSeekBar!!.setRange(minSize, maxSize)
            sizeSeekBar!!.setNotifyWhileDragging(true)
            sizeSeekBar!!.setSelectedMinValue(minSize)
            sizeSeekBar!!.setSelectedMaxValue(maxSize)
            // While dragging, the labels show the selected values truncated to whole numbers.
            sizeSeekBar!!.setOnRangeSeekBarChangeListener { bar, minValue, maxValue ->
                requireView().findViewById<TextView>(R.id.mMinSizeTV).text = sizeSeekBar!!.selectedMinValue.toInt().toString()
                requireView().findViewById<TextView>(R.id.mMaxSizeTV).text = sizeSeekBar!!.selectedMaxValue.toInt().toString()
            }
        }


    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.mSearchBtn -> applyFilters()
            R.id.mViewMoreTV -> {
                // The toggle's current text decides the direction: the view-less text collapses
                // the grid, and any other text expands it.
                if (activity!!.getString(R.string.sf_view_less) == (v as TextView).text) {
                    val getResidentialtr = requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG)
                    refreshCategories(false, getResidentialtr)
                } else {
                    val getResidentialtr = requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG)
                    refreshCategories(true, getResidentialtr)
                }

            }
        }

    }

    /**
     * One object is reused for every collection. Keys put earlier are removed at the start of
     * each collection.
     */
    private val selectedFilters: JSONObject = JSONObject()
    /**
     * Keys are built in order: ptype, mtype, category, bhk, price and size. A JSONException is
     * reported, and any keys added before it stay in the object.
     */
    private fun collectFilters() {
        try {
            // Keys are copied to a list first so the object is not changed while its key iterator
            // is in use.
            selectedFilters.keys().asSequence().toList().forEach { selectedFilters.remove(it) }
            if (requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG).checkedRadioButtonId != -1)
                selectedFilters.put("ptype", requireView().findViewById<RadioButton>(
                        requireView().findViewById<RadioGroup>(R.id.mPropertyTypeRG).checkedRadioButtonId
                ).tag)
            if (requireView().findViewById<RadioGroup>(R.id.mListingTypeRG).checkedRadioButtonId != -1)
                selectedFilters.put("mtype", requireView().findViewById<RadioButton>(
                        requireView().findViewById<RadioGroup>(R.id.mListingTypeRG).checkedRadioButtonId
                ).tag)
            // The category list comes from prefData for the selected type; categoryOptions is used
            // only if that list is null. The first checked item wins.
            for (itemModel in (if (isCommercialTypeSelected()) prefData?.commercial?.category else prefData?.residential?.category) ?: categoryOptions) {
                if (itemModel.isItemChecked) {
                    selectedFilters.put("category", itemModel.key)
                    break
                }
            }
            // BHK is sent only while its grid is visible, as checked keys joined by commas; for
            // example, keys "a" and "b" give "a,b". Nothing is sent if none are checked.
            if (requireView().findViewById<RecyclerView>(R.id.mBhkRV).visibility == View.VISIBLE) {
                val bhkList = arrayListOf<String>()
                bhkOptions.forEach {
                    if (it.isItemChecked)
                        bhkList.add( it.key)
                }
               if(bhkList.isNotEmpty()) selectedFilters.put("bhk", bhkList.joinToString(","))
            }
            if (requireView().findViewById<LinearLayout>(R.id.mPriceLL).visibility == View.VISIBLE) {
                // A bound is sent only if its thumb moved. For example, with a range of 0–10000
                // and the min thumb at 2500, "min_price" is 2500 and "max_price" is left out.
                if (minPrice != priceSeekBar!!.selectedMinValue)
                    selectedFilters.put("min_price", priceSeekBar!!.selectedMinValue.toInt())
                else
                    selectedFilters.remove("min_price")

                if (maxPrice != priceSeekBar!!.selectedMaxValue)
                    selectedFilters.put("max_price", priceSeekBar!!.selectedMaxValue.toInt())
                else
                    selectedFilters.remove("max_price")
            }
            if (requireView().findViewById<LinearLayout>(R.id.mSizeSeekBarLL).visibility == View.VISIBLE) {
                // The key uses the size tag, and the value joins the integer with the spinner
                // item. For example, a floorsize min of 500 gives "min_floorsize" set to "500 "
                // followed by the unit.
                if (minSize != sizeSeekBar!!.selectedMinValue) selectedFilters.put(
                        "min_${requireView().findViewById<TextView>(R.id.mSizeTV).tag}",
                        sizeSeekBar!!.selectedMinValue.toInt().toString() + " " + requireView().findViewById<Spinner>(
                                R.id.mSizeUnitSpinner
                        ).selectedItem
                )
                if (maxSize != sizeSeekBar!!.selectedMaxValue)
                    selectedFilters.put(
                            "max_${requireView().findViewById<TextView>(R.id.mSizeTV).tag}",
                            sizeSeekBar!!.selectedMaxValue.toInt().toString() + " " + requireView().findViewById<Spinner>(
                                    R.id.mSizeUnitSpinner
                            ).selectedItem
                    )
            }
        } catch (e: JSONException) {
            ErrorReporter.report(e)
        }
    }

    /***
     * Asli Kaam
     */
    fun applyFilters() {
        // The same object is passed on every call, so a listener that keeps a reference sees it
        // cleared and rebuilt by the next call.
        collectFilters()
        listener?.onFilterPrefsReady(selectedFilters)
    }


    /**
     * Implemented by the host activity or parent fragment to receive the collected filters.
     */
    interface SearchPrefListener {

        fun onFilterPrefsReady(jsonObject: JSONObject)
    }

    /**
     * Assigned only when the host is OkuSearchActivityNew.
     */
    private var activityCallback: ActionCallback? = null


    companion object {
        /**
         * Stores the search type under "search_type", which onActivityCreated reads back and
         * casts.
         */
        fun newInstance(searchType: SearchType): SearchFilterPrefFilterFragment {
            return SearchFilterPrefFilterFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("search_type", searchType)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both adapters are dropped so the next view builds new ones, along with new decorations
        // and layout managers.
        categoryAdapter = null
        bhkAdapter = null
    }

}

/*
 * Shows a filter screen that restores a saved filter from a JSON fragment argument, lets the user
 * change it, and hands the result to the host activity. onAttach takes the host as a
 * FeedFilterListener. onActivityCreated wires the click handlers, parses the argument into
 * mFilterEntity, loads the stored sub-areas by project id, and then paints the saved state in
 * initComponent. Later taps in onClick change mFilterEntity directly; apply and clear are
 * forwarded to the listener. The sub-area list is read by the sub-area screen and replaced from
 * outside through setSubArea.
 */
package `in`.oku.broexsubarea.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.oku.broexsubarea.FeedFilterListener
import `in`.oku.broexsubarea.PropertyClass
import `in`.oku.broexsubarea.R
import `in`.oku.broexsubarea.database.RecentSearchHandler
import `in`.oku.broexsubarea.entity.FilterEntity
import `in`.oku.broexsubarea.entity.SubAreaEntity

import org.json.JSONException

import unnamed.AppUtils
import unnamed.BaseFragment
import unnamed.ErrorReporter
import unnamed.CommonUtils.Helper
import unnamed.OptionGridView

/**
 * Both the property toggles and the category dialog edit the same mFilterEntity, and apply sends
 * that object together with the sub-area list.
 */
class FeedFilterFragment() : BaseFragment(), View.OnClickListener {
    /**
     * Null until a non-empty filter argument is parsed or the first click; onClick creates an
     * empty FilterEntity so that every handler after it can use !!.
     */
    private var mFilterEntity: FilterEntity? = null
    private var mListener: FeedFilterListener? = null;
    /**
     * Built from stored project ids on start, later replaced as a whole by setSubArea; it is what
     * apply sends and what the sub-area label shows.
     */
    private var mSubAreaSelectedList = ArrayList<SubAreaEntity>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed_filter, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement FeedFilterListener, otherwise this cast throws when the
        // fragment is attached.
        mListener = activity as FeedFilterListener
    }

    /**
     * Runs after onCreateView, so view is already inflated, which the view!! calls in initView and
     * initComponent depend on.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView();
        val filterJson = arguments?.getString("feed_filter_json");
        // With a missing or empty argument, mFilterEntity stays null and initComponent is skipped,
        // so every label and toggle keeps its layout default.
        if (!filterJson.isNullOrEmpty()) {
            // The anonymous TypeToken subclass gives Gson the concrete FilterEntity type to build.
            val prodType = object : TypeToken<FilterEntity>() {

            }.type
            mFilterEntity = Gson().fromJson(filterJson, prodType);
            val projectIdStringList = mFilterEntity!!.projectIds
            if (!projectIdStringList.isNullOrEmpty()) {
                for (projectId in projectIdStringList) {
                    // One lookup per stored project id, in stored order. A repeated id adds a
                    // repeated entry, and an id no longer stored adds none.
                    RecentSearchHandler().getSubAreaRecentSearchDataById(
                            activity!!, projectId)?.let { mSubAreaSelectedList.add(it) }

                }
            }
            // Called only after the sub-area list is filled, because initComponent builds the
            // sub-area label from it.
            initComponent()
        }
    }

    private fun initView() {
        view!!.findViewById<TextView>(R.id.inventoryTV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.inventoryIV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.requirementIV).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.requirementTV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.residentialIV).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.residentialTV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.commercialIV).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.commercialTV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.saleIV).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.saleTV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.leaseIV).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.leaseTV).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.bookingIV).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.bookingTV).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.categoryRow).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.subArearRow).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.applyText).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.cancelText).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.filterBackLayout).setOnClickListener(this)
    }

    /**
     * Copies the restored filter onto the views: the category label, the sub-area label, and the
     * selected state of each stored property's icon and text.
     */
    private fun initComponent() {
        try {
            val categories = mFilterEntity!!.category
            // When there are no categories, the category label keeps whatever text the layout
            // gives it.
            if (categories != null && !categories.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.categaorySelected)
                        .text = getCategoryLabel(categories)
            }

            // An empty sub-area list writes an empty label rather than leaving the layout text.
            if (!mSubAreaSelectedList.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.subAreaSelected)
                        .text = getSubAreaLabel()
            } else view!!.findViewById<TextView>(R.id.subAreaSelected)
                    .text = ""

            val properties = mFilterEntity!!.property

            // Restore the selection state of each stored property option
            if (properties != null && properties.isNotEmpty()) {
                for (property in properties) {
                    // Each stored string is compared with the PropertyClass names, and a string
                    // that matches none is skipped. Every match also logs an analytics event, so
                    // these events fire each time a saved filter is shown, not on a tap.
                    if (property == PropertyClass.inventory.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_inventory", null)
                        view!!.findViewById<ImageView>(R.id.inventoryIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.inventoryTV)
                                .isSelected = true
                    } else if (property == PropertyClass.requirement.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_requirement", null)
                        view!!.findViewById<ImageView>(R.id.requirementIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.requirementTV)
                                .isSelected = true
                    } else if (property == PropertyClass.residential.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_residential", null)
                        view!!.findViewById<ImageView>(R.id.residentialIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.residentialTV)
                                .isSelected = true
                    } else if (property == PropertyClass.commercial.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_commercial", null)
                        view!!.findViewById<ImageView>(R.id.commercialIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.commercialTV)
                                .isSelected = true
                    } else if (property == PropertyClass.sale.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_sale", null)
                        view!!.findViewById<ImageView>(R.id.saleIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.saleTV)
                                .isSelected = true
                    } else if (property == PropertyClass.lease.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_lease", null)
                        view!!.findViewById<ImageView>(R.id.leaseIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.leaseTV)
                                .isSelected = true
                    } else if (property == PropertyClass.originalbooking.name) {
                        FirebaseAnalytics.getInstance(activity!!).logEvent("filter_orig_booking", null)
                        view!!.findViewById<ImageView>(R.id.bookingIV)
                                .isSelected = true
                        view!!.findViewById<TextView>(R.id.bookingTV)
                                .isSelected = true
                    }

                }
            }
        } catch (e: JSONException) {
            // Only JSONException is caught here; any other exception thrown in this block
            // propagates.
            e.printStackTrace()
            ErrorReporter.logException(e)
        }

    }

    // Toggles the property named by the icon's tag and flips the selection of icon and label
    private fun handleClick(icon: View, label: View) {
        // The icon's tag must be set in the layout. Its string form is the value stored in the
        // filter, and an option is shown as selected on reopen only if it equals one of the
        // PropertyClass names that initComponent checks.
        val propertyName = icon.tag.toString()
        // A null or empty list is replaced by a new list holding just this name. Example: property
        // null, tap sale → ["sale"]; tap sale again → it is found and removed → [].
        if (mFilterEntity!!.property.isNullOrEmpty()) {
            mFilterEntity!!.property = ArrayList()
            mFilterEntity!!.property!!.add(propertyName)
        } else {
            if (mFilterEntity!!.property!!.contains(propertyName)) {
                mFilterEntity!!.property!!.remove(propertyName)
            } else mFilterEntity!!.property!!.add(propertyName)
        }
        // The views are flipped, not set from the list, so they stay in step with the list only
        // while their starting state matched it, as initComponent arranges for stored options.
        icon.isSelected = !icon.isSelected
        label.isSelected = !label.isSelected
    }

    override fun onClick(v: View?) {
        // Created here so the toggles, the dialog and apply also work when no filter argument was
        // given.
        if (mFilterEntity == null) {
            mFilterEntity = FilterEntity()
        }

        when (v?.id) {
            R.id.filterBackLayout -> {
                activity!!.onBackPressed()
            }
            R.id.inventoryIV, R.id.inventoryTV -> {
                // The icon id and the text id both route to the same pair, so tapping either one
                // toggles the option once.
                handleClick(view!!.findViewById(R.id.inventoryIV), view!!.findViewById(R.id.inventoryTV))
            }
            R.id.requirementIV, R.id.requirementTV -> {
                handleClick(view!!.findViewById(R.id.requirementIV), view!!.findViewById(R.id.requirementTV))
            }
            R.id.residentialIV, R.id.residentialTV -> {
                handleClick(view!!.findViewById(R.id.residentialIV), view!!.findViewById(R.id.residentialTV))
            }
            R.id.commercialIV, R.id.commercialTV -> {
                handleClick(view!!.findViewById(R.id.commercialIV), view!!.findViewById(R.id.commercialTV))
            }
            R.id.saleIV, R.id.saleTV -> {
                handleClick(view!!.findViewById(R.id.saleIV), view!!.findViewById(R.id.saleTV))
            }
            R.id.leaseIV, R.id.leaseTV -> {
                handleClick(view!!.findViewById(R.id.leaseIV), view!!.findViewById(R.id.leaseTV))
            }
            R.id.bookingIV, R.id.bookingTV -> {
                handleClick(view!!.findViewById(R.id.bookingIV), view!!.findViewById(R.id.bookingTV))
            }
            R.id.categoryRow -> {
                categoryClickMethod()
            }
            R.id.subArearRow -> {
                FirebaseAnalytics.getInstance(activity!!).logEvent("filter_subarea", null)
                onClickSubArea()
            }
            R.id.applyText -> {
                // The network check comes first, so the empty-filter message is shown only when
                // online.
                if (!AppUtils.isNetworkAvailable(activity!!)) {
                    Toast.makeText(activity!!, getString(R.string.no_internet_dialog_description), Toast.LENGTH_LONG).show();
                } else {
                    // Apply is refused when property, category and sub-areas are all empty or
                    // null. Example: property [], category null, no sub-areas → a short toast and
                    // return, and the listener is not called.
                    if (mFilterEntity?.property.isNullOrEmpty() && mFilterEntity?.category.isNullOrEmpty() && mSubAreaSelectedList.isNullOrEmpty()) {
                        Toast.makeText(activity!!, activity!!.getString(R.string.request_category_select_message), Toast.LENGTH_SHORT).show()
                        return
                    }
                    FirebaseAnalytics.getInstance(activity!!).logEvent("filter_apply", null)
                    mListener!!.applyFilter(mFilterEntity!!, mSubAreaSelectedList)
                }

            }
            R.id.cancelText -> {
                // Only log a clear when some filter was actually set
                if (!(mFilterEntity!!.property.isNullOrEmpty() && mFilterEntity!!.category.isNullOrEmpty() && mSubAreaSelectedList.isNullOrEmpty())) {
                    FirebaseAnalytics.getInstance(activity!!).logEvent("filter_clear", null)
                }
                if (!AppUtils.isNetworkAvailable(activity!!)) {
                    Toast.makeText(activity!!, getString(R.string.no_internet_dialog_description), Toast.LENGTH_LONG).show();
                } else {
                    // mFilterEntity and the sub-area list are not reset in this fragment.
                    mListener!!.clearFilter()
                }

            }
        }

    }

    /**
     * Makes sure the category list is non-null, because the dialog code and the OK handler below
     * dereference it with !!.
     */
    private fun categoryClickMethod() {
        if (mFilterEntity!!.category.isNullOrEmpty()) {
            mFilterEntity!!.category = ArrayList()
        }

        val dialog = Dialog(activity!!)
        dialog.setContentView(R.layout.custom_dialog_layout)
        (dialog.findViewById<View>(R.id.dialogTitle) as TextView).text = activity!!.getString(R.string.select_category_name)
        (dialog.findViewById<View>(R.id.crossLayout) as LinearLayout).setOnClickListener {
            dialog.dismiss()
        }
        val typeTotalList = ArrayList<String>()
        // The options offered depend on whether the current category list contains the residential
        // or commercial tag string. Each tag found adds that group's categories, and if neither is
        // found both groups are offered.
        if (mFilterEntity!!.category!!.contains(activity!!.getString(R.string.residential_tag))) {
            typeTotalList.addAll(Helper.getPropertyCategories(activity!!.getString(R.string.residential_tag), activity!!))
        }
        if (mFilterEntity!!.category!!.contains(activity!!.getString(R.string.commercial_tag))) {
            typeTotalList.addAll(Helper.getPropertyCategories(activity!!.getString(R.string.commercial_tag), activity!!))
        }
        // Neither tag chosen: offer both residential and commercial categories
        if (!mFilterEntity!!.category!!.contains(activity!!.getString(R.string.residential_tag)) && !mFilterEntity!!.category!!.contains(activity!!.getString(R.string.commercial_tag))) {
            typeTotalList.addAll(Helper.getPropertyCategories(activity!!.getString(R.string.residential_tag), activity!!))
            typeTotalList.addAll(Helper.getPropertyCategories(activity!!.getString(R.string.commercial_tag), activity!!))
        }
        val categoryChooser = OptionGridView(activity!!)

        // One row per option, so the grid grows with the combined category count.
        categoryChooser.setNumOfROW(typeTotalList.size)
        categoryChooser.setTextValue(typeTotalList)
        // Pre-marks the categories already chosen so the dialog opens showing the current
        // selection.
        if (mFilterEntity!!.category!!.isNotEmpty()) {
            categoryChooser.markSelected(mFilterEntity!!.category!!)
        }
        (dialog.findViewById<View>(R.id.dummyLayout) as LinearLayout).addView(categoryChooser)

        val btnOK = dialog.findViewById<View>(R.id.btnOK) as TextView

        btnOK.setOnClickListener {
            // Replaces the contents of the existing list in place with the chooser's result, which
            // must be non-null here. Closing with the cross leaves the list untouched.
            mFilterEntity!!.category!!.clear()
            mFilterEntity!!.category!!.addAll(categoryChooser.resultList!!)
            view!!.findViewById<TextView>(R.id.categaorySelected)
                    .text = getCategoryLabel(mFilterEntity!!.category!!)
            FirebaseAnalytics.getInstance(activity!!).logEvent("filter_category", null)
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Joins the display name of each category with ", ", so a two-item list gives "X, Y", where X
     * and Y are the Helper.getPropertyTypeName results. An empty list makes the range 0..-1 empty
     * and returns "".
     */
    private fun getCategoryLabel(categoryList: ArrayList<String>): String {
        val categoryLabel = StringBuilder()
        for (index in 0..categoryList.size - 1) {

            if (!categoryLabel.isNullOrEmpty()) {
                categoryLabel.append(", " + Helper.getPropertyTypeName(categoryList[index]))
            } else categoryLabel.append(Helper.getPropertyTypeName(categoryList[index]))
        }
        return categoryLabel.toString()
    }

    private fun onClickSubArea() {
        // Passes the current list to the listener together with the fragment tag string;
        // setSubArea is the public way to replace the list afterwards.
        mListener!!.openSubAreaFragment(SubAreaListFragment.getInstance(), activity!!.getString(R.string.sub_area_list_frag_tag), mSubAreaSelectedList)
    }

    /**
     * Same joining as getCategoryLabel, but uses each sub-area's dn, in list order.
     */
    private fun getSubAreaLabel(): String {
        val subAreaLabel = StringBuilder()
        for (index in 0..mSubAreaSelectedList.size - 1) {

            if (!subAreaLabel.isNullOrEmpty()) {
                subAreaLabel.append(", " + mSubAreaSelectedList[index].dn)
            } else subAreaLabel.append(mSubAreaSelectedList[index].dn)
        }
        return subAreaLabel.toString()
    }

    /**
     * Keeps the caller's list by reference, not as a copy. When the view does not exist, only the
     * field is updated, and the label is not refreshed until initComponent runs again.
     */
    fun setSubArea(selectedSubAreaList: ArrayList<SubAreaEntity>) {
        mSubAreaSelectedList = selectedSubAreaList
        if (view != null) {
            val subAreaView = view?.findViewById<TextView>(R.id.subAreaSelected);
            subAreaView?.text = getSubAreaLabel()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the activity that onAttach stored.
        mListener = null
    }
}

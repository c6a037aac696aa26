/*
 * Shows a full-screen dialog where the user picks up to five cities from an expandable list with
 * two groups: the cities already chosen and the ones that can still be added, including subareas.
 * The chosen cities are first filled from the comma-separated names given to the constructor.
 * onCreate loads this data before binding the views, because the adapter is built over the groups
 * list. Tapping a child moves it between the groups, or for a subarea adds its associated city,
 * then clears the search filter and expands every group again. The back area and the done button
 * both send the comma-joined names to the listener and close the dialog, but only when at least
 * one city is chosen.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ExpandableListView

import `in`.oku.entity.CityEntity
import `in`.oku.entity.CityMasterEntity

import kotlinx.android.synthetic.main.dialog_select_city.*

import java.util.ArrayList
import java.util.Collections

/**
 * selectedCityNames is only parsed while selectedCities is still empty.
 */
class CitySelectionDialog(
    context: Context,
    private val selectedCityNames: String
) : Dialog(context, R.style.FullscreenDialogTheme) {

    /**
     * Stays null until setSelectionListener is called; in that case confirmSelection closes the
     * dialog without reporting anything.
     */
    private var listener: SelectionListener? = null

    private var availableCities = ArrayList<CityEntity>()

    /**
     * Holds two groups after loadCities: index 0 is the selected cities and index 1 is the cities
     * that can be added.
     */
    private val groups = ArrayList<CityMasterEntity>()
    private lateinit var cityListAdapter: CityListAdapter
    private val selectedCities = ArrayList<CityEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_select_city)
        initialize()
    }

    fun setSelectionListener(listener: SelectionListener) {
        this.listener = listener
    }

    /**
     * Data must load before the views bind, because the adapter is created over groups.
     */
    private fun initialize() {
        loadCities()
        bindViews()
    }

    private fun bindViews() {
        cityListAdapter = CityListAdapter(context, groups)
        cityListView.setAdapter(cityListAdapter)
        expandAllGroups()
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                cityListAdapter.filterCities(s.toString())
                // After each filter change the groups are expanded again, so matches stay visible.
                expandAllGroups()
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Group taps are consumed, so the user cannot collapse a group.
        cityListView.setOnGroupClickListener(GroupClickBlocker)
        cityListView.setOnChildClickListener(object : ExpandableListView.OnChildClickListener {
            override fun onChildClick(parent: ExpandableListView?, v: View?, groupPosition: Int
                , childPosition: Int, id: Long): Boolean {
                return onChildSelected(groupPosition, childPosition)
            }

        })


        backLinear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                confirmSelection()
            }
        })

        doneBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                confirmSelection()
            }
        })


    }

    private fun expandAllGroups(){
        for (i in 0 until cityListAdapter.groupCount){
            cityListView.expandGroup(i)
        }
    }

    private fun loadCities() {
        groups.clear()
        availableCities.clear()

        if (selectedCities.isEmpty()) {
            // Trailing empty parts are dropped. For example, "Pune,Goa," splits into Pune, Goa and
            // an empty string, and only the first two become selected entities.
            for (name in selectedCityNames.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                val entityName = CityEntity(name, null, true)
                selectedCities.add(entityName)
            }
        }
        val group1 = CityMasterEntity("Cities You Operate In", selectedCities)
        groups.add(group1)

        availableCities = BroexCityDao.getCities(context)
        val subareas = SubareaDao.getSubareas(context)
        availableCities.addAll(subareas)
        // Cities that are already selected are removed here, so no entry appears in both groups.
        availableCities.removeAll(selectedCities)

        val group2 = CityMasterEntity("Add Cities From Below", availableCities)
        groups.add(group2)
    }

    private fun showToast(msg: String) {
        CommonUtils.Helper.showToast(context, msg)
    }

    private fun joinCityNames(cityList: ArrayList<CityEntity>): String {
        var result = ""
        val label = StringBuilder()
        for (city in cityList) {
            label.append(city.getName()).append(",")
        }
        // Strips the trailing comma: ["Pune","Goa"] builds "Pune,Goa," (9 chars) and returns
        // "Pune,Goa". An empty list returns "".
        if (label.length > 0) {
            result = label.toString().substring(0, label.length - 1)
        }
        return result
    }

    private fun onChildSelected(groupPosition: Int, childPosition: Int) : Boolean {
        KeyboardUtils.hideKeyboard(context, search)
        val parentEntity = cityListAdapter.getGroupEntity(groupPosition)
        val header = parentEntity?.header as String
        val child = cityListAdapter.getChildEntity(groupPosition, childPosition)

        // The branch is chosen by comparing the group header with the titles set in loadCities, so
        // both places must be changed together.
        if (header.equals("Cities You Operate In", ignoreCase = true)) {
            selectedCities.remove(child)
            availableCities.add(child!!)
            Collections.sort(availableCities, CityNameComparator())
            cityListAdapter.notifyDataSetChanged()
            showToast(child.name + " is unselected")
        } else if (header.equals("Add Cities From Below", ignoreCase = true)) {
            // Five is the cap: once five cities are selected, every add is refused with a toast.
            if (selectedCities.size < 5) {
                if (child!!.isCity) {
                    availableCities.remove(child)
                    selectedCities.add(child)
                    cityListAdapter.notifyDataSetChanged()
                    showToast(child.name + " is selected")
                } else {
                    // A non-city entry, such as a subarea, selects its associated city instead, as
                    // a new entity marked as a city. The entry itself stays in the available
                    // group.
                    val entityCity = CityEntity(child.associateCity, null, true)
                    if (selectedCities.contains(entityCity)) {
                        showToast(child.associateCity + " is already selected")
                    } else {
                        selectedCities.add(entityCity)
                        availableCities.remove(entityCity)
                        cityListAdapter.notifyDataSetChanged()
                        showToast(child.associateCity + " is selected")
                    }
                }
            } else {
                showToast("Maximum five cities allowed")
            }
        }
        // The filter is reset and the search box is cleared after every tap, including refused
        // ones.
        refreshList()
        search.setText("")
        // Returning false tells ExpandableListView that the click was not handled.
        return false
    }

    private fun refreshList(){
        cityListAdapter.filterCities("")
        expandAllGroups()
    }

    private fun confirmSelection() {
        // Confirming with nothing selected leaves the dialog open.
        if (selectedCities.isEmpty()) {
            showToast("Please select at least one city")
            return
        }

        listener?.let {
            it.onCitiesSelected(joinCityNames(selectedCities))
        }
        KeyboardUtils.hideKeyboard(context, search)
        dismiss()
    }

    interface SelectionListener {
        fun onCitiesSelected(cities: String?)
    }
}

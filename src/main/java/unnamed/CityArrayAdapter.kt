/*
 * Supplies City rows to a spinner-style widget. getView builds the closed-state view and
 * getDropDownView builds the list entries, each from its own fixed layout and text id. Both reuse
 * recycled views through a CityViewHolder kept in the view's tag, and both read the city straight
 * from the constructor list.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import `in`.oku.xell.database.entity.City

/**
 * layoutResId only reaches the ArrayAdapter constructor; the views built below always come from
 * the two fixed layouts.
 */
class CityArrayAdapter(context: Context, private val layoutResId: Int, private val cities: List<City>) : ArrayAdapter<City>(context, layoutResId, cities) {

    override fun getItem(position: Int): City? {
        return getCity(position)
    }
    /**
     * Indexes cities directly, so a position outside 0 until cities.size throws instead of
     * returning null, and getItem inherits that.
     */
    fun getCity(position: Int): City {
        return cities[position]
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val city = getCity(position)
        lateinit var view : View
        lateinit var viewHolder: CityViewHolder
        if (convertView == null) {
            val l = LayoutInflater.from(parent.context)
            view = l.inflate(R.layout.city_spinner_item, parent, false)
            viewHolder = createViewHolder(view, R.id.cityTV)
            // Keeping the holder in the tag lets a recycled view skip findViewById; the else
            // branch expects every convertView to carry a CityViewHolder set here.
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as CityViewHolder
        }
        viewHolder.cityTextView.setText(city.cityName)
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val city = getCity(position)
        lateinit var view : View
        lateinit var viewHolder: CityViewHolder
        if (convertView == null) {
            val l = LayoutInflater.from(parent.context)
            view = l.inflate(R.layout.city_spinner_dropdown_item, parent, false)
            // The drop-down layout holds its text in cId rather than cityTV, so the holder is
            // built against that id.
            viewHolder = createViewHolder(view, R.id.cId)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as CityViewHolder
        }
        viewHolder.cityTextView.setText(city.cityName)
        return view
    }

    private fun createViewHolder(view: View, id: Int): CityViewHolder {
        val tv = view.findViewById<TextView>(id)
        return CityViewHolder(tv)
    }


    class CityViewHolder(cityTV: TextView) {
        val cityTextView: TextView

        init {
            this.cityTextView = cityTV
        }
    }
}

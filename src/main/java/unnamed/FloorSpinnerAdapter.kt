/*
 * Adapts a JSONArray to a spinner or list, with the position used as the item id. getView inflates
 * a row only when there is no view to recycle, and keeps the row's label TextView in a ViewHolder
 * stored as the view's tag. A recycled view reuses that holder.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import org.json.JSONArray

class FloorSpinnerAdapter(private val mContext: Context, private val mList: JSONArray) : BaseAdapter() {
    override fun getCount(): Int {
        return mList.length()
    }

    override fun getItem(position: Int): Any {
        return mList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            val layoutInflator = LayoutInflater.from(mContext)
            view =
                layoutInflator.inflate(R.layout.list_item_floor, null, false)!!
            holder = ViewHolder()
            holder.label = view.findViewById(R.id.dropdown_item_sort_sort_type)
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // Shows each element's toString, so nested objects or arrays appear as their JSON text.
        holder.label!!.text = mList[position].toString()
        return view
    }

    internal class ViewHolder {
        var label: TextView? = null
    }
}

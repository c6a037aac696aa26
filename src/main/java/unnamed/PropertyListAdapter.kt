/*
 * Shows DemoPropertyEntity rows in a RecyclerView, with a spinner row for any entity whose
 * feedType is BOTTOM_PROGRESS_BAR. Selection lives in each entity's select flag in the shared
 * items list. A long press sets the flag. While any row is selected, a tap toggles it and updates
 * a checkbox or WhatsApp visibility on the owning MyInventoryFragment; with nothing selected, a
 * tap opens PropertyPageActivity for that row. Each flag change calls notifyItemChanged, whose
 * rebind redraws the row from the flag.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.oku.broex.PropertyPageActivity
import `in`.oku.entity.DemoPropertyEntity
import unnamed.AppUtils.urlDecode
import unnamed.TimeUtils.timeAgo

class PropertyListAdapter(
    private val context: Context,
    val items: ArrayList<DemoPropertyEntity>,
    val fragment: MyInventoryFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var viewTypeMessage = 0
    private val viewTypeProgress = 1

    /**
     * Progress rows are told apart only by this feedType; every other entity, whatever its
     * feedType, gets the property layout.
     */
    override fun getItemViewType(position: Int): Int {
        val entity = items[position]
        return if (entity.feedType == "BOTTOM_PROGRESS_BAR") viewTypeProgress else viewTypeMessage
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder

        if (viewType == viewTypeProgress) {
            //inflate your layout and pass it to view holder
            val view = LayoutInflater.from(context).inflate(R.layout.row_progress, parent, false)
            viewHolder = ProgressViewHolder(view)
        } else {
            //inflate your layout and pass it to view holder
            val view =
                LayoutInflater.from(context).inflate(R.layout.row_property_layout, parent, false)
            viewHolder = PropertyViewHolder(view)
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Progress rows have nothing to bind.
        if (holder is PropertyViewHolder) {
            val entity = items[position]
            holder.bind(context, entity)
        }
    }

    inner class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class PropertyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private var context: Context? = null
        private var entity: DemoPropertyEntity? = null

        /**
         * Listeners are set again on each bind and read adapterPosition when fired, so a recycled
         * or moved row acts on its current index rather than the one it was bound at.
         */
        fun bind(context: Context, entity: DemoPropertyEntity) {
            this.context = context
            this.entity = entity


            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    setSelectedAt(adapterPosition, true)
                    return true
                }
            })

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Example: with only row 0 selected, tapping row 0 clears it; hasSelectedItems
                    // is then false, so the next tap opens a property page instead.
                    if (hasSelectedItems()) {
                        if (items[adapterPosition].isSelectFlag()) {
                            setSelectedAt(adapterPosition, false)
                        } else {
                            setSelectedAt(adapterPosition, true)
                        }
                        // If the fragment's mCheckBox is checked, any toggle clears it; only when
                        // it is already unchecked is updateWhatsAppVisibility called with the full
                        // list. Both lookups throw if the fragment has no view.
                        if (fragment.view!!.findViewById<AppCompatCheckBox>(R.id.mCheckBox).isChecked()) {
                            fragment.view!!.findViewById<AppCompatCheckBox>(R.id.mCheckBox)
                                .setChecked(false)
                        } else
                            fragment.updateWhatsAppVisibility(items)
                    } else {
                        val bundle = Bundle()
                        bundle.putString("source", "myInvReq")
                        bundle.putString("prop_id", entity.getResourceId())
                        bundle.putString("mtype", "inventory")

                        // The adapter's context must be an Activity, because the casts below throw
                        // otherwise; the result comes back under request code 101.
                        val intent = Intent(context, PropertyPageActivity::class.java)
                        intent.putExtras(bundle)
                        (context as Activity).startActivityForResult(intent, 101)
                        (context as Activity).overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right)
                    }
                }

            })


            // Both branches set visibility and background because rows are recycled; setting only
            // the selected case would leave a reused row highlighted.
            if (entity.isSelectFlag()) {
                itemView.findViewById<AppCompatCheckBox>(R.id.mCheckCB)
                    .setVisibility(View.VISIBLE)
                itemView.findViewById<AppCompatCheckBox>(R.id.mCheckCB).setChecked(true)
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL)
                    .setBackgroundColor(ContextCompat.getColor(context!!, R.color.elitelisting))
            } else {
                itemView.findViewById<AppCompatCheckBox>(R.id.mCheckCB)
                    .setVisibility(View.GONE)
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL)
                    .setBackgroundColor(ContextCompat.getColor(context!!, R.color.normallisting))
            }

            itemView.findViewById<TextView>(R.id.mRequirementOrInventoryTV).visibility =
                View.GONE
            // Texts are redrawn on every bind; the short description and the price pass through
            // urlDecode, and the timestamp through timeAgo.
            itemView.findViewById<TextView>(R.id.mAddressTV).text =
                entity.getDescription().getProject()
            itemView.findViewById<TextView>(R.id.mPropertyInfoTV).text =
                urlDecode(entity.getDescription().getShortDescription())
            itemView.findViewById<TextView>(R.id.mPriceTV).text =
                urlDecode(entity.getDescription().getPrice())
            itemView.findViewById<TextView>(R.id.mTimeTV).text =
                timeAgo(entity.getTimestamp())
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).text =
                entity.getUserName()
        }

        /**
         * The linear scan stops at the first selected entity, so each tap costs up to one pass
         * over items; an empty list gives false.
         */
        private fun hasSelectedItems(): Boolean {
            for (i in 0 until items.size)
                if (items[i].isSelectFlag())
                    return true
            return false
        }

        /**
         * Writes the flag straight into the shared list, then notifyItemChanged rebinds that row
         * so its checkbox and background follow the flag.
         */
        private fun setSelectedAt(position: Int, isSelected: Boolean) {
            items[position].setSelectFlag(isSelected)
            notifyItemChanged(position)
        }
    }
}

/*
 * Lists requirement entries in a RecyclerView and shows a progress row for entries whose feedType
 * marks the bottom progress bar. Selection lives in each entity's isSelectFlag. A long press
 * selects a row, and while any row is selected a tap toggles rows instead of opening them. With
 * none selected, a tap opens the property page for that entry. Every change goes through
 * setItemSelected, whose notifyItemChanged rebinds the row so its checkbox and background follow
 * the flag. The owning InventoryListFragment hears of selection taps through its checkbox or
 * updateWhatsAppButton.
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

class RequirementAdapter(private val context: Context, val requirements: ArrayList<DemoPropertyEntity>, val fragment: InventoryListFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val itemViewType = 0
    private val progressViewType = 1

    override fun getItemViewType(position: Int): Int {
        // Only this exact feedType string yields the progress row; any other value gets the
        // requirement item layout.
        return if (requirements[position].feedType == "BOTTOM_PROGRESS_BAR") {
            progressViewType
        } else {
            itemViewType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == progressViewType) {
            val v = LayoutInflater.from(context).inflate(R.layout.layout_progress_list_item, parent, false)
            viewHolder = ProgressViewHolder(v)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.layout_requirement_list_item, parent, false)
            viewHolder  = RequirementViewHolder(view)
        }
        return viewHolder
    }

    override fun getItemCount(): Int {
        return requirements.size
    }

    /**
     * Progress rows have nothing to bind, so only requirement holders are filled.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is RequirementViewHolder) {
            holder.bind(context, requirements[position])
        }
    }

    inner class ProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class RequirementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private lateinit var context: Context
        private lateinit var entity: DemoPropertyEntity

        /**
         * Listeners are set again on every bind. They read adapterPosition at click time rather
         * than the bound position, so they act on wherever the row sits when tapped.
         */
        fun bind(context: Context, entity: DemoPropertyEntity) {
            this.context = context
            this.entity = entity

            itemView.setOnLongClickListener {
                // A long press always sets the flag to true, so pressing an already selected row
                // leaves it selected. Returning true consumes the event, so no click follows it.
                if (adapterPosition != RecyclerView.NO_POSITION) setItemSelected(adapterPosition, true)
                true
            }

            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // hasSelection is checked before toggling. With rows A and B and only B selected,
                // tapping B clears it, and the next tap on either row opens the property page.
                if (hasSelection()) {
                    if (requirements[adapterPosition].isSelectFlag) {
                        setItemSelected(adapterPosition, false)
                    } else {
                        setItemSelected(adapterPosition, true)
                    }

                    // If the fragment's mCheckBox is checked, a tap only unchecks it.
                    // updateWhatsAppButton is called only when that box was already unchecked.
                    if (fragment.view!!.findViewById<AppCompatCheckBox>(R.id.mCheckBox).isChecked) {
                        fragment.view!!.findViewById<AppCompatCheckBox>(R.id.mCheckBox).isChecked = false
                    } else {
                        fragment.updateWhatsAppButton(requirements)
                    }
                } else {
                    // The context given to bind must be an Activity, since the launch below casts
                    // it. The result comes back to that activity under request code 101.
                    val bundle = Bundle()
                    bundle.putString("source", "myInvReq")
                    bundle.putString("prop_id", entity.resourceId)
                    bundle.putString("mtype", "requirement")
                    val intent = Intent(context, PropertyPageActivity::class.java)
                    intent.putExtras(bundle)
                    (context as Activity).startActivityForResult(intent, 101)
                    (context as Activity).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
                }
            }

            // Both branches set visibility and background, since a recycled view may still show
            // another entry's selection state.
            if (entity.isSelectFlag) {
                itemView.findViewById<AppCompatCheckBox>(R.id.mCheckCB).visibility = android.view.View.VISIBLE
                itemView.findViewById<AppCompatCheckBox>(R.id.mCheckCB).isChecked = true
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setBackgroundColor(ContextCompat.getColor(context, R.color.broker_clients_title_color))
            } else {
                itemView.findViewById<AppCompatCheckBox>(R.id.mCheckCB).visibility = android.view.View.GONE
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            }

            itemView.findViewById<TextView>(R.id.mRequirementOrInventoryTV).visibility = android.view.View.GONE
            itemView.findViewById<TextView>(R.id.mAddressTV).text = entity.description.project
            // The short description and price pass through AppUtils.urlDecode before display; the
            // project name is shown as stored.
            itemView.findViewById<TextView>(R.id.mPropertyInfoTV).text = AppUtils.urlDecode(entity.description.shortDescription)
            itemView.findViewById<TextView>(R.id.mPriceTV).text = AppUtils.urlDecode(entity.description.price)
            itemView.findViewById<TextView>(R.id.mTimeTV).text = TimeUtils.timeAgo(entity.timestamp)
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).text = entity.userName
        }

        /**
         * Writes the flag onto the shared list entry and asks the adapter to rebind that row,
         * which reruns bind and refreshes its look.
         */
        private fun setItemSelected(pos: Int, b: Boolean) {
            val entity = requirements[pos]
            entity.isSelectFlag = b
            notifyItemChanged(pos)
        }

        /**
         * Scans the list and stops at the first selected entry; an empty list yields false.
         */
        private fun hasSelection(): Boolean {
            for (requirement in requirements) {
                if (requirement.isSelectFlag) {
                    return true
                }
            }
            return false
        }
    }
}

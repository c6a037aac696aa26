/*
 * Shows localities in a RecyclerView and tracks which ones the user has picked, keyed by locality
 * id. The fragment supplies the displayed list and any pre-selected localities. Each row tap
 * toggles that locality in the selection map, swaps the row icon and reports the new selection
 * size through the callback. The selection is kept apart from the displayed list, so localities
 * picked in an earlier search stay selected after the list is refilled.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import `in`.oku.xell.model.Locality
import kotlinx.android.synthetic.main.item_locality.view.*

internal class LocalityListAdapter(
  val context: Context,
  private val localityList: ArrayList<Locality>
): RecyclerView.Adapter<LocalityListAdapter.LocalityViewHolder>() {
  // Keying by id keeps each locality here at most once; a later entry with the same id replaces
  // the earlier one. Entries stay even when their locality is no longer in localityList.
  private val selectedLocalities = HashMap<Int, Locality>()
  private var callback: CityCountCallback? = null

  public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalityViewHolder =
    LocalityViewHolder(
      LayoutInflater.from(parent.context).inflate(R.layout.item_locality, parent, false))

  public override fun onBindViewHolder(holder: LocalityViewHolder, position: Int) {
    holder.bindLocality(localityList[position])
  }

  override fun getItemCount(): Int = localityList.size

  // Returns a new list, so callers cannot change the selection through it; its order follows
  // HashMap iteration, not display order.
  fun getSelectedLocalityList(): ArrayList<Locality> = ArrayList(selectedLocalities.values)

  // Neither notifies the adapter nor fires the callback, so rows already on screen keep their old
  // icon until they are rebound.
  fun addSelectedLocalities(list: List<Locality>) {
    list.forEach {
      selectedLocalities[it.id] = it
    }
  }

  fun setCallback(callback: CityCountCallback) {
    this. callback = callback
  }

  inner class LocalityViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    private val selectionIcon: ImageView = itemView.selectionIcon

    fun bindLocality(locality: Locality) {
      val localityTV = itemView.localityTV as TextView
      val cityTV = itemView.cityTV as TextView
      localityTV.text = locality.name
      cityTV.text = locality.city
      // The icon is set on every bind because holders are recycled; without this a reused row
      // would keep the previous item's icon.
      val localityActive = selectedLocalities.containsKey(locality.id)
      if (localityActive) {
        setSelectedIcon()
      } else {
        setUnselectedIcon()
      }
      itemView.setOnClickListener {
        // Membership is checked again at click time, since the selection may have changed after
        // this row was bound. For example, with 2 selected, tapping an unselected row reports 3.
        if (selectedLocalities.containsKey(locality.id)) {
          selectedLocalities.remove(locality.id)
          setUnselectedIcon()
          callback?.onUserCityCountChanged(selectedLocalities.size)
        } else {
          selectedLocalities[locality.id] = locality
          setSelectedIcon()
          callback?.onUserCityCountChanged(selectedLocalities.size)
        }
      }
    }

    private fun setSelectedIcon() {
      val drawable = ContextCompat.getDrawable(context, R.drawable.ic_base_fill)
      selectionIcon.setImageDrawable(drawable)
    }

    private fun setUnselectedIcon() {
      val drawable = ContextCompat.getDrawable(context, R.drawable.ic_avatar_outline)
      selectionIcon.setImageDrawable(drawable)
    }
  }

  // Like addSelectedLocalities, this neither notifies nor calls the callback, so the row icon and
  // the submit button keep their state.
  fun removeSelectedLocality(locality: Locality) {
    if (selectedLocalities.containsKey(locality.id)) {
      selectedLocalities.remove(locality.id)
    }
  }
}

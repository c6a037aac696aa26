/*
 * Binds search suggestions into rows of a secondary suggestion list, hiding each text view whose
 * text is empty and highlighting the rest with the accent color. Every bound row stores its
 * suggestion as the view tag. One shared click listener reads that tag back and forwards it to the
 * optional ItemEventListener.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.oku.xell.database.entity.XellSearchSuggestion
import kotlinx.android.synthetic.main.item_default_suggestion_secondary.view.*

class SecondarySuggestionAdapter(mList: ArrayList<XellSearchSuggestion>,
                                 private val listener: ItemEventListener?):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Holds the list passed in, not a copy, so changes made to it elsewhere show only after the
    // adapter is notified.
    private var suggestions = mList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_default_suggestion_secondary,
            parent, false)
        return SecondarySuggestionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return suggestions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val suggestion = suggestions[position]

        if (holder is SecondarySuggestionViewHolder) {

            val rootView = holder.itemView

            // TextUtils.isEmpty treats null and empty alike, so either one hides the view, and
            // GONE frees the space it took.
            if (!TextUtils.isEmpty(suggestion.displayText)) {
                rootView.titleTV.visibility = View.VISIBLE
                rootView.titleTV.text = CommonUtils.Helper.highlightSegments(suggestion.displayText,
                    R.color.colorAccent)
            } else {
                rootView.titleTV.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(suggestion.subText)) {
                rootView.subtitleTV.visibility = View.VISIBLE
                rootView.subtitleTV.text = CommonUtils.Helper.highlightSegments(suggestion.subText,
                    R.color.colorAccent)
            } else {
                rootView.subtitleTV.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(suggestion.tag)) {
                rootView.tagTV.visibility = View.VISIBLE
                rootView.tagTV.text = CommonUtils.Helper.highlightSegments(suggestion.tag,
                    R.color.colorAccent)
            } else {
                rootView.tagTV.visibility = View.GONE
            }

            // The last row hides its divider with INVISIBLE, which keeps its space so row heights
            // stay equal. For example, with 3 items only position 2 hides it.
            if(position == suggestions.size-1)
                rootView.divider.visibility = View.INVISIBLE
            else
                rootView.divider.visibility = View.VISIBLE

            // The tag must be set before any click, because the click listener casts it back to a
            // suggestion.
            rootView.tag = suggestion
            rootView.setOnClickListener(this.clickListener)

        }
    }

    private val clickListener: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            val suggestion: XellSearchSuggestion = v!!.tag as XellSearchSuggestion

            // Passes the fixed code 1 with the tapped suggestion; when no listener was given, the
            // click is ignored.
            listener?.onItemEvent(1, suggestion)
        }
    }

    inner class SecondarySuggestionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}

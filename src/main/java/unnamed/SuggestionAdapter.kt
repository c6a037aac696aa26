/*
 * Binds search suggestions into rows of the main suggestion list, rendering each non-empty title,
 * subtitle and tag through toHtmlText and hiding empty ones. Each row carries its suggestion as
 * the view tag. The shared click listener reads that tag and sends it to the optional
 * ItemEventListener with code 2.
 */
package unnamed

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import `in`.oku.xell.database.entity.XellSearchSuggestion
import kotlinx.android.synthetic.main.item_default_suggestion.view.*

class SuggestionAdapter(mList: ArrayList<XellSearchSuggestion>,
                        private val listener: ItemEventListener?
):
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Keeps the caller's list, not a copy, so its current size drives both getItemCount and where
    // the divider is hidden.
    private var suggestions = mList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_default_suggestion,
            parent, false)
        return SuggestionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return suggestions.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val suggestion = suggestions[position]

        // Only SuggestionViewHolder rows are bound, and onCreateViewHolder creates no other kind.
        if (holder is SuggestionViewHolder) {

            val rootView = holder.itemView

            if (!TextUtils.isEmpty(suggestion.displayText)) {
                rootView.titleTV.visibility = View.VISIBLE
                // toHtmlText is called only after the empty check, so here it never receives null
                // or empty text.
                rootView.titleTV.text = CommonUtils.Helper.toHtmlText(suggestion.displayText)
            } else {
                rootView.titleTV.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(suggestion.subText + suggestion.subText + suggestion.subText
                        + suggestion.subText + suggestion.subText)) {
                rootView.subtitleTV.visibility = View.VISIBLE
                rootView.subtitleTV.text = CommonUtils.Helper.toHtmlText(suggestion.subText)
            } else {
                rootView.subtitleTV.visibility = View.GONE
            }

            if (!TextUtils.isEmpty(suggestion.tag)) {
                rootView.tagTV.visibility = View.VISIBLE
                rootView.tagTV.text = CommonUtils.Helper.toHtmlText(suggestion.tag)
            } else {
                rootView.tagTV.visibility = View.GONE
            }

            // Rows at every position but the last show the divider, and INVISIBLE on the last row
            // keeps the row height unchanged.
            if(position == suggestions.size-1)
                rootView.divider.visibility = View.INVISIBLE
            else
                rootView.divider.visibility = View.VISIBLE

            rootView.tag = suggestion
            // One listener instance serves all rows and tells them apart by the tag set just
            // above.
            rootView.setOnClickListener(this.clickListener)
        }
    }

    private val clickListener: View.OnClickListener = object: View.OnClickListener {
        override fun onClick(v: View?) {
            // The cast relies on onBindViewHolder having stored a suggestion as this view's tag.
            val suggestion: XellSearchSuggestion = v!!.tag as XellSearchSuggestion

            listener?.onItemEvent(2, suggestion)
        }
    }

    inner class SuggestionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}

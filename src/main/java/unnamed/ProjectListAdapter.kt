/*
 * Feeds a RecyclerView from a list of ProjectListItem, where each row is a message header, a
 * project tile or a loader. getItemViewType turns the item's type string into a code,
 * onCreateViewHolder turns that code into a layout and holder, and onBindViewHolder fills rows by
 * holder class. Project tiles and their map area share one click listener. It recovers the item
 * from the view tag and passes it, with the clicked view's id, to the optional ItemEventListener.
 */
package unnamed

import android.os.Build
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import `in`.oku.xell.model.ProjectListItem

class ProjectListAdapter(mValues: List<ProjectListItem>, private val listener: ItemEventListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<ProjectListItem> = mValues
    /**
     * Shared by every tile root and map area. It depends on the bind step having set the view's
     * tag to a ProjectListItem, and v.id tells the root apart from mapIV. When listener is null,
     * clicks do nothing.
     */
    private val clickListener: View.OnClickListener
    init {
        clickListener = View.OnClickListener { v ->
            val item = v.tag as ProjectListItem
            listener?.onItemEvent(v.id, item)
        }
    }

    // View types: 0 = message, 1 = project tile, 2 = loader
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The footer layout is used for type 0 and for any unmatched type.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.footer_layout, parent,false)
        when(viewType) {
            0 -> {
                return MessageViewHolder(view)
            }
            1 -> {
                val pView = LayoutInflater.from(parent.context).inflate(R.layout.tile_project, parent,false)
                return ProjectViewHolder(pView)
            }
            2 -> {
                val footerView = LayoutInflater.from(parent.context).inflate(R.layout.loader_view_layout, parent,false)
                return LoaderViewHolder(footerView)
            }
        }
        // Reached only for a viewType other than 0, 1 or 2; getItemViewType here returns only
        // those three.
        return ProjectViewHolder(view)

    }

    /**
     * Branches on holder class, not on view type. A LoaderViewHolder matches neither branch, so
     * loader rows stay as inflated.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is MessageViewHolder){
            val item = items[position]
            val view = holder.getView()
            val ad = item.details
            // On API 24 and up the FROM_HTML_MODE_COMPACT overload is used; older releases only
            // have the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                view.findViewById<TextView>(R.id.headerTv).text = Html.fromHtml(ad.displayText,Html.FROM_HTML_MODE_COMPACT)
            else
                view.findViewById<TextView>(R.id.headerTv).text = Html.fromHtml(ad.displayText)

        }
        if (holder is ProjectViewHolder) {
            val item = items[position]
            val view = holder.getView()
            // The tag is set on every bind because holders are recycled across positions and the
            // click listener reads the item from here.
            view.tag = item

            val ad = item.details
            val image = ad.image
            if (image != null) {
                GlideImageLoader.GlideWrapperBuilder(
                        image,
                        view.findViewById<ImageView>(R.id.projectIV),
                        view.context).apply {
                        setListener(ImageLoadCallback(view))
                        setPlaceholder(android.R.color.transparent)
                        setTransformResId(4)
                        setScaleType(GlideImageLoader.ScaleType.CENTER_CROP)
                        }.load()
            } else {
                // Clearing cancels any pending Glide request for projectIV, so a recycled tile
                // does not keep the previous project's picture.
                Glide.with(view.context).clear(view.findViewById<ImageView>(R.id.projectIV))
            }
            val tagsList = ad.tags
            // A null or empty tag list hides the whole tag row.
            if (tagsList == null || tagsList?.isEmpty()!!) {
                view.findViewById<LinearLayout>(R.id.tagFL).visibility = View.GONE
            } else {
                view.findViewById<LinearLayout>(R.id.tagFL).visibility = View.VISIBLE

                // Fill the first three tag slots, hiding the ones without a tag
                var frag = 0
                // Fills at most the first three child slots. For example, with tags ["A","B"],
                // slots 0 and 1 show A and B and slot 2 is hidden, while a fourth tag is never
                // shown. Missing children are skipped, and each existing child must be a TextView
                // or the cast fails.
                while (frag < 3) {
                    if (view.findViewById<LinearLayout>(R.id.tagFL).getChildAt(frag) != null) {
                        val child = view.findViewById<LinearLayout>(R.id.tagFL).getChildAt(frag)

                        val t = child as TextView

                        if (frag < ad.tags!!.size) {
                            t.visibility = View.VISIBLE
                            t.visibility = View.VISIBLE
                            t.setText(ad.tags!![frag])
                        } else {
                            t.visibility = View.GONE
                        }
                    }

                    frag++
                }
            }

            // The same displayText that message rows render as HTML appears here as plain text.
            if (!ad.displayText.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.brokerageTV).text = ad.displayText
                view.findViewById<TextView>(R.id.brokerageTV).visibility = View.VISIBLE
            } else
                view.findViewById<TextView>(R.id.brokerageTV).visibility = View.GONE

            val priceTV = view.findViewById<TextView>(R.id.priceTV)
            // Price and name are written on every bind with no empty check, so a recycled tile
            // always takes the new values.
            priceTV.text = ad.priceRange

            val projectTV = view.findViewById<TextView>(R.id.projectNameTV)
            projectTV.text = ad.name

            // A missing builder or an empty builder name uses INVISIBLE, which keeps the line's
            // space, unlike the GONE used for tags and status.
            val builder = ad.builder
            if (builder != null) {
                if (ad.builder!!.name.isNullOrEmpty()) {
                    view.findViewById<TextView>(R.id.builderNameTV).visibility = View.INVISIBLE
                }
                else {
                    val tv = view.findViewById<TextView>(R.id.builderNameTV)
                    tv.visibility = View.VISIBLE
                    tv.text = builder.name
                }
            } else {
                view.findViewById<TextView>(R.id.builderNameTV).visibility = View.INVISIBLE
            }

            if (ad.address.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.addressTV).visibility = View.INVISIBLE
            } else {
                val tv = view.findViewById<TextView>(R.id.addressTV)
                tv.visibility = View.VISIBLE
                tv.text = ad.address
            }

            if (ad.unitType.isNullOrEmpty())
                // An empty unitType only clears the text and leaves the view's current visibility
                // as it is.
                view.findViewById<TextView>(R.id.bhkTV).text = ""
            else {
                val tv = view.findViewById<TextView>(R.id.bhkTV)
                tv.visibility = View.VISIBLE
                tv.text = ad.unitType
            }

            // The status text and its dot are shown or hidden together.
            if (ad.projectStatus.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.statusTV).visibility = View.GONE
                view.findViewById<View>(R.id.dot).visibility = View.GONE
            } else {
                view.findViewById<View>(R.id.dot).visibility = View.VISIBLE
                val tv = view.findViewById<TextView>(R.id.statusTV)
                tv.visibility = View.VISIBLE
                tv.text = ad.projectStatus
            }

            view.setOnClickListener(clickListener)

            // The map area gets the same item tag and the shared listener, so a click on it
            // reaches onItemEvent with R.id.mapIV as the id.
            val mapIV = view.findViewById<RelativeLayout>(R.id.mapIV)
            mapIV.tag = item
            view.findViewById<RelativeLayout>(R.id.mapIV).setOnClickListener(clickListener)

        }

    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // "message" maps to 0 and "loader" maps to 2; any other value, including an unknown
        // string, gives a project tile (1).
        return when(item.type) {
            "message" -> 0
            "loader" -> 2
            else -> 1
        }
    }


    /**
     * The positions passed to getItemViewType and onBindViewHolder index into this same list.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Keeps the root view so the bind step can look up child views without casting itemView.
     */
    inner class ProjectViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private val view: View = mView
        fun getView(): View{
            return view
        }
    }
    /**
     * Has no fields or binding; the loader layout is shown unchanged.
     */
    inner class LoaderViewHolder(mView: View) : RecyclerView.ViewHolder(mView)

    inner class MessageViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        private val view: View = mView
        fun getView(): View{
            return view
        }
    }

}

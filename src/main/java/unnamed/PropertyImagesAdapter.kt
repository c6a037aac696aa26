/*
 * Lists property images in a RecyclerView, with one row per Images entry showing its price, size
 * and picture. Besides the list, the adapter holds one DetailEntity and one tab number that all
 * rows share. It passes them to each holder in bind, and the holder keeps them so that tapping the
 * picture opens a DetailTabFragment through the hosting XELLDetailActivity.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import `in`.oku.xell.detail.activity.XELLDetailActivity
import `in`.oku.xell.model.DetailEntity
import `in`.oku.xell.model.Images

/**
 * context must be an XELLDetailActivity for a picture tap to work, because onClick casts it to
 * that type.
 */
class PropertyImagesAdapter(private val context: Context, private val images: ArrayList<Images>, private val mainEntity: DetailEntity, private val tabNo: Int) :
        RecyclerView.Adapter<PropertyImagesAdapter.ImageViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        return createItemHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        bindItemHolder(holder, position)
    }

    fun createItemHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val mainView = layoutInflater.inflate(2131558771, parent, false)
        return ImageViewHolder(mainView)
    }

    override fun getItemCount() = images.size

    fun bindItemHolder(holder: ImageViewHolder, position: Int) {
        holder.bind(context, images[position], mainEntity, tabNo)
    }

    class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private lateinit var context: Context
        private lateinit var images: Images
        private lateinit var mainEntity: DetailEntity
        private var tabNo: Int = 0
        /**
         * Only the picture view is registered, and bind does that after setting the lateinit
         * fields, so they are set before any click can arrive.
         */
        override fun onClick(view: View?) {
            when (view!!.id) {
                R.id.mPropertyIV -> {
                    val bundle = Bundle()
                            // The bundle carries the adapter's entity and tab number, not the
                            // tapped image, so every row opens the same tab.
                            bundle.putString("title", context.getString(2131820716))
                            bundle.putParcelable("detail_entity", mainEntity)
                            bundle.putInt("tab_no", tabNo)

                    val tabFragment = DetailTabFragment()
                    tabFragment.arguments = bundle;
                    (context as XELLDetailActivity).showFragment(tabFragment)
                }
            }
        }

        /**
         * Runs on every rebind, so a recycled holder replaces the previous row's fields, texts and
         * listener.
         */
        fun bind(context: Context, images: Images, mainEntity: DetailEntity, tabNo: Int) {
            this.context = context
            this.images = images
            this.mainEntity = mainEntity
            this.tabNo = tabNo

            itemView.findViewById<TextView>(R.id.mPropertyPriceTV).text = images.price
            itemView.findViewById<TextView>(R.id.mPropertyMeasurementValueTV).text = images.size
            itemView.findViewById<ImageView>(R.id.mPropertyIV).setOnClickListener(this)

            // A null or empty image URL skips loading and shows the fallback drawable directly.
            // Otherwise that same drawable serves as both the placeholder and the error image
            // while the loader fetches the URL.
            if (!TextUtils.isEmpty(images.image)) {
                val requestBuilder = GlideImageLoader.GlideWrapperBuilder(images.image, itemView.findViewById(R.id.mPropertyIV), context)
                requestBuilder.setPlaceholder(ContextCompat.getDrawable(context, 2131231183))
                requestBuilder.setErrorPlaceholder(ContextCompat.getDrawable(context, 2131231183))
                requestBuilder.setTransformResId(4)
                requestBuilder.load()
            } else {
                itemView.findViewById<ImageView>(R.id.mPropertyIV).setImageDrawable(ContextCompat.getDrawable(context, 2131231183))
            }
        }
    }
}

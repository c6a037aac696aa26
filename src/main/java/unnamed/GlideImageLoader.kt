/*
 * Wraps Glide in two ways. loadBitmap waits for a 100 by 100 bitmap. GlideWrapperBuilder gathers
 * options through its setters, and load() turns them into one request drawn into its ImageView.
 * Its fields are read only when load() runs, so every setter call must come before it. When an
 * ImageLoadListener is set, the builder adds itself as Glide's RequestListener and forwards each
 * failure or result to it. The local ScaleType and DiskCacheStrategy enums are mapped to Glide's
 * own types inside load().
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.load.engine.DiskCacheStrategy as GlideDiskCacheStrategy

object GlideImageLoader {

    fun loadBitmap(context: Context, source: Any): Bitmap {
        // submit(100, 100) asks for a bitmap sized for a 100 by 100 pixel target, and get() blocks
        // the calling thread until it is decoded. Glide refuses this wait on the main thread, and
        // a failed load surfaces as an exception from get().
        return Glide.with(context).asBitmap().load(source).submit(100, 100).get()
    }

    class GlideWrapperBuilder(
        private val source: Any,
        private val imageView: ImageView,
        private val context: Context
    ) : RequestListener<Any> {

        /**
         * load() uses this only when it is an Int, taken as a drawable resource id, or a Drawable.
         * A value of any other type is ignored, and errorPlaceholder follows the same rule.
         */
        private var placeholder: Any? = null
        private var errorPlaceholder: Any? = null
        private var listener: ImageLoadListener? = null
        private var diskCacheStrategy: DiskCacheStrategy? = null
        private var scaleType: ScaleType? = null
        private var crossFade: Boolean = false
        private var animate: Boolean = false
        private var thumbnail: Boolean = false
        private var asGif: Boolean = false
        /**
         * load() reads this as a corner radius in dp and converts it to pixels; 0, the default,
         * means no rounded corners.
         */
        private var transformResId: Int = 0

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Any>?,
            isFirstResource: Boolean
        ): Boolean {
            listener?.onLoadFailed()
            // Returning false leaves Glide's own failure handling in place, so the error
            // placeholder is still drawn after the listener is told.
            return false
        }

        override fun onResourceReady(
            resource: Any?,
            model: Any?,
            target: Target<Any>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            listener?.onResourceReady(resource)
            // Returning false again lets Glide put the resource into the ImageView itself; the
            // listener only observes it.
            return false
        }

        fun setPlaceholder(placeholder: Any?) {
            this.placeholder = placeholder
        }

        fun setErrorPlaceholder(errorPlaceholder: Any?) {
            this.errorPlaceholder = errorPlaceholder
        }

        fun setListener(listener: ImageLoadListener?) {
            this.listener = listener
        }

        fun setDiskCacheStrategy(diskCacheStrategy: DiskCacheStrategy?) {
            this.diskCacheStrategy = diskCacheStrategy
        }

        fun setScaleType(scaleType: ScaleType?) {
            this.scaleType = scaleType
        }

        fun setCrossFade(crossFade: Boolean) {
            this.crossFade = crossFade
        }

        fun setAnimate(animate: Boolean) {
            this.animate = animate
        }

        fun setThumbnail(thumbnail: Boolean) {
            this.thumbnail = thumbnail
        }

        fun setAsGif(asGif: Boolean) {
            this.asGif = asGif
        }

        fun setTransformResId(transformResId: Int) {
            this.transformResId = transformResId
        }

        fun load() {
            val requestManager = Glide.with(context)
            val options = RequestOptions()

            if (asGif) {
                requestManager.asGif()
            } else {
                requestManager.asBitmap()
            }
            // The cast lets this class, a RequestListener<Any>, be added as the builder's
            // listener. Generic types are erased at run time, so the cast itself cannot fail.
            @Suppress("UNCHECKED_CAST")
            var requestBuilder = requestManager.load(source) as RequestBuilder<Any>

            when (placeholder) {
                is Int -> options.placeholder(placeholder as Int)
                is Drawable -> options.placeholder(placeholder as Drawable)
            }

            when (errorPlaceholder) {
                is Int -> options.error(errorPlaceholder as Int)
                is Drawable -> options.error(errorPlaceholder as Drawable)
            }

            val cacheStrategy : GlideDiskCacheStrategy?
            if (diskCacheStrategy != null) {
                cacheStrategy = diskCacheStrategy?.let { toDiskCacheStrategy(it) }
                if (cacheStrategy != null) {
                    options.diskCacheStrategy(cacheStrategy)
                }
            }

            // animate defaults to false, so transition animations are off unless setAnimate(true)
            // was called.
            if (!animate) {
                options.dontAnimate()
            }

            // The builder listens to its own request only when a listener was set, so no callback
            // runs while the listener is null.
            if (listener != null) {
                requestBuilder = requestBuilder.addListener(this)
            }

            requestBuilder = requestBuilder.apply(options)

             // The branches are exclusive and tried in this order. A thumbnail request, which
             // loads a tenth-size version first, ignores scaleType and transformResId entirely.
             if (thumbnail) {
                requestBuilder.thumbnail(0.1f).into(imageView)
            } else if (transformResId != 0 && scaleType != null) {
                requestBuilder
                    .transform(MultiTransformation(toTransformation(scaleType), RoundedCorners(
                        AppUtils.dpToPx(transformResId.toFloat(), context).toInt()
                    )))
                    .into(imageView)
            } else if (transformResId != 0) {
                requestBuilder
                    .transform(MultiTransformation(RoundedCorners(
                        AppUtils.dpToPx(transformResId.toFloat(), context).toInt()
                    )))
                    .into(imageView)
            } else if (scaleType != null) {
                requestBuilder
                    .transform(MultiTransformation(toTransformation(scaleType)))
                    .into(imageView)
            } else {
                 // With no transformation set, Glide chooses one from the ImageView's own scale
                 // type when drawing into it.
                 requestBuilder
                     .into(imageView)
            }
        }

        /**
         * Maps each local strategy to Glide's strategy of the same name. The when is exhaustive,
         * so a new enum constant must also be added here.
         */
        private fun toDiskCacheStrategy(strategy: DiskCacheStrategy): GlideDiskCacheStrategy {
            return when (strategy) {
                DiskCacheStrategy.NONE -> GlideDiskCacheStrategy.NONE
                DiskCacheStrategy.DATA -> GlideDiskCacheStrategy.DATA
                DiskCacheStrategy.RESOURCE -> GlideDiskCacheStrategy.RESOURCE
                DiskCacheStrategy.ALL -> GlideDiskCacheStrategy.ALL
                DiskCacheStrategy.AUTOMATIC -> GlideDiskCacheStrategy.AUTOMATIC
            }
        }

        /**
         * Returns null only for a null type; both callers pass a non-null scaleType.
         */
        private fun toTransformation(type: ScaleType?): BitmapTransformation? {
            if (type != null) {
                return when (type) {
                    ScaleType.FIT_CENTER -> FitCenter()
                    ScaleType.CIRCLE_CROP -> CircleCrop()
                    ScaleType.CENTER_INSIDE -> CenterInside()
                    ScaleType.CENTER_CROP -> CenterCrop()
                }
            }
            return null
        }

        /**
         * Equality, like hashCode and toString, looks only at source, imageView and context. Two
         * builders with different options for the same image and view therefore compare equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            return if (other !is GlideWrapperBuilder) {
                false
            } else if (source != other.source) {
                false
            } else if (imageView != other.imageView) {
                false
            } else if (context != other.context) {
                false
            } else {
                true
            }
        }

        override fun hashCode(): Int {
            var result = source.hashCode()
            result = 31 * result + imageView.hashCode()
            result = 31 * result + context.hashCode()
            return result
        }

        override fun toString(): String {
            return "GlideWrapperBuilder(source=$source, view=$imageView, context=$context)"
        }

    }


    enum class ScaleType {
        FIT_CENTER, CENTER_CROP, CIRCLE_CROP, CENTER_INSIDE
    }

    enum class DiskCacheStrategy {
        ALL,NONE,DATA,RESOURCE,AUTOMATIC
    }

    /**
     * onResourceReady receives the resource Glide delivered, typed as Any?; onLoadFailed carries
     * no cause.
     */
    interface ImageLoadListener {

        fun onLoadFailed()
        fun onResourceReady(bitmap: Any?)

    }

}

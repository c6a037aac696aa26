package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView

object ImageLoader4 {

    fun loadBitmap(context: Context, source: Any): Bitmap {
        return ce.b(context).f().a(source).a(100, 100).get()
    }

    /**
     * Collects options through setters, then load() builds one request from them.
     */
    class GlideWrapperBuilder(
        private val source: Any,
        private val imageView: ImageView,
        private val context: Context
    ) : ks<Any> {

        private var placeholder: Any? = null
        private var errorPlaceholder: Any? = null
        private var listener: ImageLoadListener? = null
        private var diskCacheStrategy: DiskCacheStrategy? = null
        private var scaleType: ScaleType? = null
        private var crossFade: Boolean = false
        private var animate: Boolean = false
        private var thumbnail: Boolean = false
        private var asGif: Boolean = false
        private var transformResId: Int = 0

        override fun a(
            e: ev?,
            model: Any?,
            target: le<Any>?,
            isFirstResource: Boolean
        ): Boolean {
            // The listener is optional. With none set, both callbacks only return false.
            listener?.onLoadFailed()
            return false
        }

        override fun a(
            resource: Any?,
            model: Any?,
            target: le<Any>?,
            dataSource: cz?,
            isFirstResource: Boolean
        ): Boolean {
            listener?.onResourceReady(resource)
            return false
        }

        /**
         * Only Int and Drawable values are applied in load(). Any other type is ignored.
         */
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
            val requestManager = ce.b(context)
            val options = kt()

            if (asGif) {
                requestManager.g()
            } else {
                requestManager.f()
            }
            requestManager.a(source)

            when (placeholder) {
                is Int -> options.a(placeholder as Int)
                is Drawable -> options.a(placeholder as Drawable)
            }

            when (errorPlaceholder) {
                is Int -> options.b(errorPlaceholder as Int)
                is Drawable -> options.b(errorPlaceholder as Drawable)
            }

            // A null strategy leaves the options untouched.
            val cacheStrategy : eo?
            if (diskCacheStrategy != null) {
                cacheStrategy = diskCacheStrategy?.let { toDiskCacheStrategy(it) }
                if (cacheStrategy != null) {
                    options.a(cacheStrategy)
                }
            }

            // animate defaults to false, so this call runs unless setAnimate(true) was called.
            if (!animate) {
                options.j()
            }

            // This object is registered as the callback only when a listener is set.
            if (listener != null) {
                requestManager.a(this)
            }

            requestManager.b(options)

             // Branch order sets precedence: thumbnail wins over everything, then transform with
             // scale, then transform alone, then scale alone. A transformResId of 0 means no
             // transform.
             if (thumbnail) {
                requestManager.a(source).a(0.1f).a(imageView)
            } else if (transformResId != 0 && scaleType != null) {
                requestManager.a(source)
                    .a(dg(toTransformation(scaleType), if_(
                        TransformationFactory().create(context, transformResId)
                    )))
                    .a(imageView)
            } else if (transformResId != 0) {
                requestManager.a(source)
                    .a(dg(if_(transformResId)))
                    .a(imageView)
            } else if (scaleType != null) {
                requestManager.a(source)
                    .a(dg(toTransformation(scaleType)))
                    .a(imageView)
            } else {
                 requestManager.a(source)
                     .a(imageView)
            }
        }

        private fun toDiskCacheStrategy(strategy: DiskCacheStrategy): eo {
            // The when is exhaustive over the enum, so a new DiskCacheStrategy value will not
            // compile until it is mapped here.
            return when (strategy) {
                DiskCacheStrategy.NONE -> eo.b
                DiskCacheStrategy.DATA -> eo.c
                DiskCacheStrategy.RESOURCE -> eo.d
                DiskCacheStrategy.ALL -> eo.a
                DiskCacheStrategy.AUTOMATIC -> eo.e
            }
        }

        /**
         * Returns null only for a null type. load() calls this only after checking scaleType for
         * null.
         */
        private fun toTransformation(type: ScaleType?): hp? {
            if (type != null) {
                return when (type) {
                    ScaleType.FIT_CENTER -> ia()
                    ScaleType.CIRCLE_CROP -> ht()
                    ScaleType.CENTER_INSIDE -> hs()
                    ScaleType.CENTER_CROP -> hr()
                }
            }
            return null
        }

        /**
         * Only source, imageView and context take part. Two builders with different options
         * compare equal.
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
            // Mixes the same three fields as equals with the usual 31 multiplier, so equal
            // builders hash alike.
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

    interface ImageLoadListener {

        fun onLoadFailed()
        /**
         * Despite the name, receives whatever resource the load produced, typed Any?.
         */
        fun onResourceReady(bitmap: Any?)

    }

}

/*
 * Toggles a project tile between its placeholder and its loaded image: success hides
 * projectPlaceholderIV and shows projectIV, and failure does the reverse. Both views are looked up
 * inside the given view on each callback.
 */
package unnamed

import android.view.View
import android.widget.ImageView

class ImageLoadCallback internal constructor(private val view: View) : GlideImageLoader.ImageLoadListener {

    override fun onResourceReady(arg: Any?) {
        view.findViewById<ImageView>(R.id.projectPlaceholderIV).visibility = View.GONE
        view.findViewById<ImageView>(R.id.projectIV).visibility = View.VISIBLE
    }

    override fun onLoadFailed() {
        view.findViewById<ImageView>(R.id.projectPlaceholderIV).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.projectIV).visibility = View.GONE
    }
}

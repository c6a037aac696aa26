/*
 * Switches a fragment's layout between its content, a loading view and a state view by toggling
 * visibility on three views that setupBaseView looks up by id. Until initViews or setupBaseView
 * runs, those fields are null and every show method does nothing through the safe calls. Each show
 * method first hides the loading and state views through resetStateViews, then reveals its own
 * view.
 */
package unnamed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import `in`.oku.broex.R

/**
 * A fragment whose layout holds its content beside a loading view and an empty/error state (message,
 * picture and button), and shows one of them at a time.
 */
abstract class BaseStateViewFragment : Fragment() {
    lateinit var mContainer: View
    private var contentView: View? = null
    private var loadingView: View? = null
    private var stateView: View? = null

    /**
     * An id missing from root leaves its field null, and the show methods then skip that view.
     */
    fun setupBaseView(root: View) {
        mContainer = root
        contentView = root.findViewById(R.id.contentView)
        loadingView = root.findViewById(R.id.loadingView)
        stateView = root.findViewById(R.id.stateView)
    }

    open fun initViews(view: View) {
        setupBaseView(view)
        resetStateViews()
    }

    open fun initListeners() {}

    open fun invalidate() {}

    fun resetStateViews() {
        loadingView?.visibility = View.GONE
        stateView?.visibility = View.GONE
    }

    fun showLoading() {
        resetStateViews()
        contentView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    /**
     * resetStateViews never touches the content view, so this is the only method that makes
     * content visible again after showLoading or showEmptyState.
     */
    fun showContent() {
        resetStateViews()
        contentView?.visibility = View.VISIBLE
    }

    fun showEmptyState(message: String?, buttonText: String?, imageRes: Int?, listener: View.OnClickListener? = null) {
        resetStateViews()
        contentView?.visibility = View.GONE
        // Without a state view, the content stays hidden and nothing else is shown.
        val state = stateView ?: return
        state.visibility = View.VISIBLE
        state.findViewById<TextView>(R.id.stateMessageTV).text = message
        val image = state.findViewById<ImageView>(R.id.stateIV)
        // A null imageRes or buttonText hides that view, while message is set even when null. A
        // null listener clears any listener left on the button by an earlier call.
        image.visibility = if (imageRes == null) View.GONE else View.VISIBLE
        imageRes?.let { image.setImageResource(it) }
        val button = state.findViewById<Button>(R.id.stateBtn)
        button.visibility = if (buttonText == null) View.GONE else View.VISIBLE
        button.text = buttonText
        button.setOnClickListener(listener)
    }
}

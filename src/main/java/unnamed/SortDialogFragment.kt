/*
 * Shows a frameless sort picker whose radio buttons are identified by their tags. The current sort
 * arrives through the arguments and is used to pre-check the matching button once the view exists.
 * A click reports the chosen button's tag to the listener and closes the dialog.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

class SortDialogFragment : BaseDialogFragment(),
    View.OnClickListener {

    companion object Factory {
        /**
         * The value is kept in the fragment arguments under sort_type, so it is restored if the
         * system recreates the fragment.
         */
        fun newInstance(sort: String): SortDialogFragment {
            val fragment = SortDialogFragment()
            val args = Bundle()
            args.putString("sort_type", sort)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * This is a plain field, so it is null after recreation until setListener is called again, and
     * clicks then report nothing.
     */
    private var listener: SearchSortListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, 0)
    }

    override fun getTheme(): Int = R.style.DialogStyleGrey

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.sort_dialog_fragment, container, false)
            .also { view ->

                dialog?.setCanceledOnTouchOutside(true)
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        restoreSortSelection()
    }

    /**
     * Finds the button whose tag equals the stored sort value, and checks nothing if none matches.
     * Listeners are registered here because the view exists by this point.
     */
    private fun restoreSortSelection() {
        val group = view?.findViewById<RadioGroup>(R.id.sort_radiogroup)
        group?.findViewWithTag<RadioButton>(arguments?.get("sort_type"))?.apply {
            isChecked = true
        }
        registerClickListeners()
    }

    private fun registerClickListeners() {
        view?.findViewById<AppCompatRadioButton>(R.id.btnSortRent)?.setOnClickListener(this)
        view?.findViewById<AppCompatRadioButton>(R.id.btnSortPriceLH)?.setOnClickListener(this)
        view?.findViewById<AppCompatRadioButton>(R.id.btnSortRentHL)?.setOnClickListener(this)
        view?.findViewById<AppCompatRadioButton>(R.id.btnSortVerified)?.setOnClickListener(this)
        view?.findViewById<AppCompatRadioButton>(R.id.btSortNone)?.setOnClickListener(this)
    }

    fun setListener(listener: SearchSortListener) {
        this.listener = listener
    }

    /**
     * The tag passed on has the same sort-key form that newInstance receives and
     * restoreSortSelection matches against button tags.
     */
    override fun onClick(v: View?) {

        (v as AppCompatRadioButton).let {
            it.background = ContextCompat.getDrawable(activity!!, R.drawable.my_drawable_pink);
            dialog?.cancel()
            listener?.onSortChanged(it.tag.toString())
        }
    }
}

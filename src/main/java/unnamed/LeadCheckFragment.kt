/*
 * Collects a six-character code typed one character per field, plus a city picked from a spinner
 * that a database query keeps filled, and passes both to the host activity through
 * LeadCheckListener. The check button is switched on when every field is non-blank and a city id
 * is set, and switched off otherwise; both typing and spinner selection rerun that test. After
 * submission the host drives the result through showLeadStatus, setLeadStatus and hideLeadStatus,
 * which put a nested LeadStatusFragment into a container and lock the fields. Focus moves forward
 * after one character is typed and moves back when delete is pressed in an empty field.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.City
import kotlinx.android.synthetic.main.lead_check_fragment.*

class LeadCheckFragment : Fragment(), AdapterView.OnItemSelectedListener {

    // Holds the six fields left to right. The watcher and key listener use positions in this array
    // to move focus, so it must be assigned in setupDigits before any of them is created.
    private lateinit var leadDigitArray: Array<EditText>
    private lateinit var cityAdapter: CityArrayAdapter
    // This one list instance backs cityAdapter, and observeCities refills it in place so the
    // adapter sees every change.
    private val cities = ArrayList<City>()
    // Stays null until the spinner reports a selection; it gates the check button and is sent with
    // the code on submit.
    private var selectedCityId: Int? = null

    // Set in onAttach to the host activity, which receives the submitted code.
    private var listener: LeadCheckListener? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lead_check_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must be ready before any click handler below can log an event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)

        setupCityPicker()
        setupDigits()

        leadOwnDescTV.setOnClickListener {
            showWhyCheckDialog()
        }
        checkLeadBtn.setOnClickListener {
            submitLead()
        }

        backBtn.setOnClickListener { activity?.onBackPressed() }
    }

    // The host activity must implement LeadCheckListener, or attaching throws a RuntimeException.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LeadCheckListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Reruns the same enable test that DigitTextWatcher uses, so the button follows city
        // changes as well as typing.
        selectedCityId = (parent?.getItemAtPosition(position) as City).cityId
        if (checkDigitsFilled() && selectedCityId != null) {
            enableCheckButton()
        } else {
            disableCheckButton()
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
        // No-op
    }

    /**
     * Shows the lead status fragment in place of the check button.
     */
    fun showLeadStatus() {
        // hideLeadStatus reverses exactly these three visibility changes.
        checkLeadBtn.visibility = View.GONE
        leadOwnDescTV.visibility = View.GONE
        lead_status_fragment.visibility = View.VISIBLE

        // newInstance with no argument starts the child in CHECKING. The TAG lets setLeadStatus
        // and hideLeadStatus find it later.
        childFragmentManager.beginTransaction()
            .add(lead_status_fragment.id, LeadStatusFragment.newInstance(), LeadStatusFragment.TAG)
            .commit()
    }

    fun hideLeadStatus() {
        // commitNow removes the child synchronously before the views are restored; if no child is
        // found, only the visibility is reset.
        childFragmentManager.findFragmentByTag(LeadStatusFragment.TAG)?.let {
            childFragmentManager.beginTransaction()
                .remove(it)
                .commitNow()
        }

        checkLeadBtn.visibility = View.VISIBLE
        leadOwnDescTV.visibility = View.VISIBLE
        lead_status_fragment.visibility = View.GONE
    }

    // Forwards the status to the child if it exists. UNAVAILABLE also turns the fields the error
    // colour, and every status locks the fields so the code can't be edited while a result is
    // shown.
    fun setLeadStatus(status: LeadStatus) {
        (childFragmentManager.findFragmentByTag(LeadStatusFragment.TAG) as? LeadStatusFragment)?.setLeadStatus(status)

        if (status == LeadStatus.UNAVAILABLE) {
            tintDigits(resources.getColor(R.color.messageError))
        }
        disableDigits()
    }

    private fun setupDigits() {
        // The flag comes only from newInstance, so the fragment must be built through it.
        val doShowKeypad = arguments!!.getBoolean(KEY_DO_SHOW_KEYPAD)
        leadDigitArray = arrayOf(
            leadChar1ET, leadChar2ET, leadChar3ET,
            leadChar4ET, leadChar5ET, leadChar6ET
        )

        leadDigitArray.forEachIndexed { idx, editText ->
            editText.addTextChangedListener(DigitTextWatcher(idx))
            // The first field gets no key listener because it has no earlier field to step back
            // to.
            if (idx > 0) {
                editText.setOnKeyListener(DigitKeyListener(idx))
            }
        }

        leadChar1ET.requestFocus()
        if (doShowKeypad) {
            // The keyboard opens 100 ms after focus is requested on the first field.
            Handler().postDelayed(Runnable {
                KeyboardUtils.showKeyboard(context, leadChar1ET)
            }, 100)
        }
    }

    private fun showWhyCheckDialog() {
        val leadVerifyDialog = MessageDialog.Companion.newInstance(
            resources.getString(R.string.leadcheck_why_title),
            resources.getText(R.string.leadcheck_why_msg),
            resources.getString(R.string.cta_close),
            null
        )
        leadVerifyDialog.setListener(object : MessageDialog.ActionListener {
            override fun onAction() {
                leadVerifyDialog.dismiss()
            }

            override fun onCancel() {
                // No-op
            }
        })
        leadVerifyDialog.show(childFragmentManager, null)

        // Logged each time the explanation dialog is opened.
        mFirebaseAnalytics.logEvent("xen_loc_whycheck", null)
    }

    private fun submitLead() {
        // Sends the trimmed, joined code and the selected city; the button is only switched on
        // once a city id is set.
        listener?.onLeadSubmitted(getEnteredDigits(), selectedCityId!!)
        mFirebaseAnalytics.logEvent("xen_loc_check", null)
    }

    // All six fields must be non-blank, and it stops at the first blank one. A field holding only
    // whitespace counts as empty.
    private fun checkDigitsFilled(): Boolean {
        var digitsFilled = 0
        leadDigitArray.forEach {
            val fieldText = it.text
            if (fieldText != null && fieldText.isNotBlank()) {
                digitsFilled++
            } else {
                return false
            }
        }
        return digitsFilled == leadDigitArray.size
    }

    private fun enableCheckButton() {
        // The guard runs the animation only on a real state change: startTransition fades to the
        // drawable's second layer over 100 ms, and resetTransition snaps back to the first.
        if (!checkLeadBtn.isEnabled) {
            checkLeadBtn.isEnabled = true
            (checkLeadBtn.background as TransitionDrawable).startTransition(100)
        }
    }

    private fun disableCheckButton() {
        if (checkLeadBtn.isEnabled) {
            checkLeadBtn.isEnabled = false
            (checkLeadBtn.background as TransitionDrawable).resetTransition()
        }
    }

    // Concatenates the trimmed fields in order, e.g. "A","B","1","2","3","4" gives "AB1234".
    private fun getEnteredDigits(): String {
        var locId = ""
        leadDigitArray.forEach { digit -> locId += digit.text.trim() }
        return locId
    }

    private fun setupCityPicker() {
        // The adapter is given the shared cities list, which starts empty until the first database
        // emission.
        cityAdapter = CityArrayAdapter(context!!, R.layout.city_item, cities)
        citySpinner.adapter = cityAdapter
        // The fragment itself receives spinner selections through onItemSelected.
        citySpinner.onItemSelectedListener = this

        observeCities()
    }

    private fun observeCities() {
        val cityDao = XellDatabase.getInstance().cityDao()
        // Observation is tied to this fragment's lifecycle. Each emission replaces the list
        // backing the adapter.
        cityDao.getAllCities().observe(this, object : Observer<List<City>> {
            override fun onChanged(t: List<City>?) {
                cities.clear()
                cities.addAll(t!!)
                cityAdapter.notifyDataSetChanged()
            }
        })
    }

    // The tint is applied to each field's background drawable, not to its text.
    private fun tintDigits(color: Int) {
        leadDigitArray.forEach {
            DrawableCompat.setTint(it.background, color)
        }
    }

    private fun disableDigits() {
        leadDigitArray.forEach {
            it.isEnabled = false
        }
    }

    // One watcher per field; digitIndex is that field's position in leadDigitArray.
    inner class DigitTextWatcher(private val digitIndex: Int) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Advances focus only when the field holds exactly one character. For example, typing
            // into index 2 moves focus to index 3, while text typed into index 5, the last index,
            // leaves focus where it is.
            if (s.toString().length == 1 && digitIndex < leadDigitArray.lastIndex) {
                leadDigitArray[digitIndex + 1].requestFocus()
            }

            // The button state is recomputed on text changes and also when the city selection
            // changes.
            if (checkDigitsFilled() && selectedCityId != null) {
                enableCheckButton()
            } else {
                disableCheckButton()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            // No-op
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // No-op
        }

    }

    // Handles delete in an empty field by moving focus to the previous field, so the user can
    // backspace across the fields.
    inner class DigitKeyListener(private val keyIndex: Int) : View.OnKeyListener {
        /**
         * Captured when the listener is built, which is why setupDigits fills leadDigitArray
         * before creating listeners.
         */
        private val leadDigit = leadDigitArray[keyIndex]

        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event != null && event.action == KeyEvent.ACTION_DOWN) {
                if (leadDigit.text.isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    leadDigitArray[keyIndex - 1].requestFocus()
                }
            }
            // Returning false lets the EditText still handle the key normally.
            return false
        }

    }


    // Implemented by the host activity, which receives the joined code and the selected city id.
    interface LeadCheckListener {
        fun onLeadSubmitted(entered: String, cityId: Int)
    }


    companion object {

        private const val KEY_DO_SHOW_KEYPAD = "do_show_keypad"

        /**
         * The only path that sets KEY_DO_SHOW_KEYPAD, which setupDigits reads with a non-null
         * assertion.
         */
        fun newInstance(doShowKeypad: Boolean): LeadCheckFragment {
            val fragment = LeadCheckFragment()

            val args = Bundle()
            args.putBoolean(KEY_DO_SHOW_KEYPAD, doShowKeypad)
            fragment.arguments = args

            return fragment
        }

    }
}

/*
 * Shows the outcome of a code check inside LeadCheckFragment's container: a checking message, an
 * available message or an unavailable message, with a button to check another code shown only in
 * the two final states. The first state comes from the fragment arguments, and later states are
 * pushed by the parent through setLeadStatus. Taps on that button, and on the support contact, are
 * reported to the host activity through LeadStatusListener or dial the support number, and each is
 * logged to analytics.
 */
package unnamed

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.android.synthetic.main.lead_status_fragment.*

class LeadStatusFragment : Fragment() {

    private var listener: LeadStatusListener? = null
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics
    // Read once when the fragment is constructed; dialPhone does nothing if it is null.
    private val contactNumber = XellUserHelper.getSupportPhone()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lead_status_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context!!)

        tintLoader()

        // Requires arguments from newInstance; the status stored there is shown first.
        val leadStatus = arguments!!.getSerializable(KEY_LEAD_STATUS) as LeadStatus
        setLeadStatus(leadStatus)

        checkLeadBtn.setOnClickListener {
            notifyOtherLeadRequested()
        }

        contactRmTV.setOnClickListener {
            dialPhone()
        }
    }

    // The host activity must implement LeadStatusListener, or attaching throws a RuntimeException.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LeadStatusListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Any status other than AVAILABLE or UNAVAILABLE, such as CHECKING, shows the checking state.
    fun setLeadStatus(leadStatus: LeadStatus) {
        when (leadStatus) {
            LeadStatus.AVAILABLE -> showAvailableState()
            LeadStatus.UNAVAILABLE -> showUnavailableState()
            else -> showCheckingState()
        }
    }

    private fun tintLoader() {
        // Only below Lollipop is the primary colour applied to the spinner drawable with SRC_IN;
        // newer versions leave it unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            statusCheckLoader.indeterminateDrawable.setColorFilter(
                ContextCompat.getColor(context!!, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    private fun showAvailableState() {
        msgLeadChecking.visibility = View.GONE
        msgLeadUnavailable.visibility = View.GONE
        msgLeadAvailable.visibility = View.VISIBLE
        checkLeadBtn.visibility = View.VISIBLE
    }

    private fun showUnavailableState() {
        msgLeadChecking.visibility = View.GONE
        msgLeadAvailable.visibility = View.GONE
        msgLeadUnavailable.visibility = View.VISIBLE
        checkLeadBtn.visibility = View.VISIBLE
    }

    private fun showCheckingState() {
        msgLeadAvailable.visibility = View.GONE
        msgLeadUnavailable.visibility = View.GONE
        // The retry button is hidden while a check is running and shown in both final states.
        checkLeadBtn.visibility = View.GONE
        msgLeadChecking.visibility = View.VISIBLE
    }

    private fun notifyOtherLeadRequested() {
        // The host decides what checking another code means, such as calling hideLeadStatus on the
        // parent.
        listener?.onOtherLeadRequested()

        mFirebaseAnalytics.logEvent("xen_loc_checkotherlead", null)
    }

    private fun dialPhone() {
        // With no support number, no call is made and no event is logged.
        if (contactNumber != null) {
            AppUtils.dialNumber(context, contactNumber)

            val eventBundle = Bundle()
            // The bundle tags the call event with its source screen.
            eventBundle.putString("xep_source", "loc")
            mFirebaseAnalytics.logEvent("xen_call_rm", eventBundle)
        }
    }


    interface LeadStatusListener {
        fun onOtherLeadRequested()
    }


    companion object {

        private const val KEY_LEAD_STATUS = "lead_status"

        const val TAG = "LeadStatusFragment"

        /**
         * Defaults to CHECKING, which is what LeadCheckFragment.showLeadStatus relies on.
         */
        fun newInstance(leadStatus: LeadStatus = LeadStatus.CHECKING): LeadStatusFragment {
            val fragment = LeadStatusFragment()

            val args = Bundle()
            args.putSerializable(KEY_LEAD_STATUS, leadStatus)
            fragment.arguments = args

            return fragment
        }

    }
}

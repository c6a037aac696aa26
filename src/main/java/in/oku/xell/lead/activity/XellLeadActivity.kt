/*
 * Shows the lead check screen and links its fragment to a registration check. On creation it puts
 * a LeadCheckFragment into the container under the tag "LeadOwnershipFragment" and gets a
 * LeadViewModel scoped to this activity. When the fragment reports a submitted lead, the activity
 * hides the keyboard, tells that same fragment to show its status, and observes the view model's
 * registration result. On success the result becomes the fragment's lead status; on failure the
 * error is reported, shown in a snackbar and the status is hidden. Every later lookup finds the
 * fragment by that tag.
 */
package `in`.oku.xell.lead.activity

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import `in`.oku.xell.R
import unnamed.DetailedThrowable
import unnamed.ErrorReporter
import unnamed.KeyboardUtils
import unnamed.LeadCheckFragment
import unnamed.LeadStatus
import unnamed.LeadStatusFragment
import unnamed.LeadViewModel
import unnamed.RegistrationStatus
import unnamed.ResourceObserver


class XellLeadActivity : AppCompatActivity(), LeadCheckFragment.LeadCheckListener, LeadStatusFragment.LeadStatusListener {
    private lateinit var leadViewModel: LeadViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xell_lead)
        showOwnershipFragment()
        setupViewModel()
    }

    /**
     * replace() swaps whatever the container holds for a new fragment, so the "other lead" request
     * also resets the form. commit() applies the change asynchronously, not right away.
     */
    private fun showOwnershipFragment() {
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container,
                LeadCheckFragment.newInstance(true), "LeadOwnershipFragment").commit()
    }

    private fun setupViewModel() {
        leadViewModel = ViewModelProviders.of(this).get(LeadViewModel::class.java)
    }

    override fun onLeadSubmitted(leadDigits: String, selection: Int) {
        KeyboardUtils.hideKeyboard(this)
        showLeadStatus()
        // The observer is bound to this activity's lifecycle, so its callbacks arrive only while
        // the activity is at least started.
        leadViewModel.checkRegistration(leadDigits, selection).observe(this,
                ResourceObserver(object : ResourceObserver.ResultCallback<RegistrationStatus> {
                    override fun onSuccess(data: RegistrationStatus?) {
                        applyRegistrationStatus(data!!)
                    }

                    override fun onError(error: DetailedThrowable?) {
                        ErrorReporter.report(error!!)
                        showMessage(error.message)
                        hideLeadStatus()
                    }
                }))
    }

    override fun onOtherLeadRequested() {
        showOwnershipFragment()
    }

    private fun showMessage(message: String?) {
        Snackbar.make(findViewById<FrameLayout>(R.id.fragment_container), message ?: "", Snackbar.LENGTH_SHORT).show()
    }

    /**
     * This cast assumes the fragment added under the tag is present and is a LeadCheckFragment.
     */
    private fun showLeadStatus() {
        (supportFragmentManager.findFragmentByTag("LeadOwnershipFragment") as LeadCheckFragment).showLeadStatus()
    }

    private fun hideLeadStatus() {
        (supportFragmentManager.findFragmentByTag("LeadOwnershipFragment") as LeadCheckFragment).hideLeadStatus()
    }

    /**
     * This uses a type check rather than a cast, so a missing fragment is skipped. REGISTERED maps
     * to UNAVAILABLE, because the lead is already taken, and NOT_REGISTERED maps to AVAILABLE.
     */
    private fun applyRegistrationStatus(status: RegistrationStatus) {
        val fragment = supportFragmentManager.findFragmentByTag("LeadOwnershipFragment")
        if (fragment is LeadCheckFragment) {
            when (status) {
                RegistrationStatus.REGISTERED -> fragment.setLeadStatus(LeadStatus.UNAVAILABLE)
                RegistrationStatus.NOT_REGISTERED -> fragment.setLeadStatus(LeadStatus.AVAILABLE)
            }
        }
    }
}

/*
 * Lets a registering user choose business-area cities from a list and continue once at least one
 * is chosen. onCreate takes the view model from the activity scope, so other fragments of that
 * activity share it. onActivityCreated builds the adapter through observeCities, then sets up the
 * RecyclerView and wires the submit button. The adapter reports how many cities are chosen through
 * onUserCityCountChanged, which turns the submit button on or off. Each list emitted by
 * getAllCities2 is kept in cities, and onSubmitClicked filters it, logs an analytics event and
 * passes the user cities to callback.
 */
package unnamed

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.oku.xell.database.entity.City

class RegistrationBusinessAreaFragment: BaseRegistrationFragment(), CityCountCallback {

    private var adapter: UserCityAdapter? = null
    private lateinit var viewModel: CitySelectionViewModel
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    private var cities = listOf<City>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to the activity gives this fragment the same CitySelectionViewModel instance as
        // other fragments of that activity. A fragment with no activity throws here instead.
        viewModel = ViewModelProviders.of(activity ?: throw Exception("Invalid activity"))
            .get(CitySelectionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutResource = 2131558460
        return inflater.inflate(layoutResource, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        // observeCities must run before the RecyclerView setup below, because it creates the
        // adapter that the apply block assigns; without it the list would get a null adapter.
        observeCities()

        val layoutManager = LinearLayoutManager(activity)

        val itemDecoration = DividerItemDecoration(requireView().findViewById<RecyclerView>(R.id.businessAreaRV).context,
            layoutManager.orientation)

        requireView().findViewById<RecyclerView>(R.id.businessAreaRV).apply {
            this.layoutManager = layoutManager
            // The qualified this is needed because a bare adapter inside apply refers to the
            // RecyclerView's own property.
            adapter = this@RegistrationBusinessAreaFragment.adapter
            addItemDecoration(itemDecoration)
        }

        requireView().findViewById<Button>(R.id.submitBtn).setOnClickListener(clickListener)
    }

    override fun onViewClicked(view: View?) {
        when(view!!.id) {
            R.id.submitBtn -> onSubmitClicked()
        }
    }

    /**
     * UserCityAdapter calls this through setCountCallback. A count of 0 disables submit, and any
     * positive count enables it.
     */
    override fun onUserCityCountChanged(count: Int) {
        if (count > 0) enableSubmitButton() else disableSubmitButton()
    }

    fun observeCities() {
        adapter = UserCityAdapter(activity!!)
        adapter!!.setCountCallback(this)

        // Observing with the fragment as lifecycle owner ties the updates to the fragment's
        // lifecycle.
        viewModel.getAllCities2().observe(this, Observer {
            adapter!!.setCities(it!!)
            adapter!!.notifyDataSetChanged()
            cities = it
            // A new emission can only enable the button, and only when some city is already a user
            // city. Disabling is left to the count callback.
            cities.filter { city -> city.isUserCity }.also { userCities ->
                if (userCities.size > 0) enableSubmitButton()
            }
        })
    }

    fun onSubmitClicked() {
        val userCities = cities.filter { city -> city.isUserCity }
        // A submit needs at least one user city and an enabled button. If either is missing,
        // nothing is logged or passed on.
        if (userCities.isEmpty()) return

        if (requireView().findViewById<Button>(R.id.submitBtn).isEnabled) {
            val bundle = Bundle().apply { putInt("xep_count", userCities.size) }
            mFirebaseAnalytics.logEvent("xen_ba_cont_click", bundle)
            callback?.showCities(userCities)
        }
    }

    private fun disableSubmitButton() {
        requireView().findViewById<Button>(R.id.submitBtn).apply {
            // The early return keeps a repeated call from resetting the background again. The
            // background must be a TransitionDrawable, or the cast throws.
            if (!isEnabled) return@apply
            (background as TransitionDrawable).also {
                isEnabled = false
                it.resetTransition()
            }
        }
    }

    private fun enableSubmitButton() {
        requireView().findViewById<Button>(R.id.submitBtn).apply {
            if (isEnabled) return@apply
            (background as TransitionDrawable).also {
                isEnabled = true
                // Fades the background to its second layer over 500 ms. resetTransition in
                // disableSubmitButton snaps it back to the first layer.
                it.startTransition(500)
            }
        }
    }

}

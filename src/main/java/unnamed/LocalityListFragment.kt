/*
 * Lets the user search localities within the cities chosen earlier and pick several of them before
 * continuing. City ids and names come from an activity-scoped CitySelectionViewModel, while a
 * fragment-scoped LocalitySearchViewModel loads saved localities and runs searches. Search results
 * refill the localities list that the adapter displays; the adapter keeps the selection and
 * reports its size back here, which switches the submit button between skip and continue. In
 * onActivityCreated, setupViewModel has to run before setupAdapter and setupSearch, because both
 * use mViewModel.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.graphics.drawable.TransitionDrawable
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.oku.xell.model.Locality
import kotlinx.android.synthetic.main.fragment_locality_list.*

internal class LocalityListFragment: BaseRegistrationFragment(), CityCountCallback {
  private lateinit var adapter: LocalityListAdapter
  private lateinit var mViewModel: LocalitySearchViewModel
  private lateinit var mFirebaseAnalytics: FirebaseAnalytics
  private lateinit var businessAreaViewModel: CitySelectionViewModel
  // Records whether the button's TransitionDrawable has been started, so each selection change
  // starts or resets the animation only once, not on every tap.
  private var submitActive = false

  // The adapter holds this same instance, so it is cleared and refilled in place and each change
  // is followed by notifyDataSetChanged.
  private val localities = ArrayList<Locality>()

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Taken from the activity so the city choice is shared with the activity's other fragments;
    // throws when the fragment has no activity.
    businessAreaViewModel = activity?.let {
      ViewModelProviders.of(it).get(CitySelectionViewModel::class.java) } ?: throw Exception("Invalid activity")
  }
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return inflater.inflate(R.layout.fragment_locality_list, container, false)
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
    setupViewModel()
    setupAdapter()
    setupSearch()
    val layoutManager = LinearLayoutManager(activity)
    val dividerItemDecoration = DividerItemDecoration(localityRV.context,
      layoutManager.orientation)
    localityRV.layoutManager = layoutManager
    localityRV.adapter = adapter
    localityRV.addItemDecoration(dividerItemDecoration)
    backButton.setOnClickListener(clickListener)
    submitBtn.setOnClickListener(clickListener)
  }

  override fun onViewClicked(view: View?) {
    when(view!!.id) {
      R.id.backButton -> callback?.hideProgress()
      R.id.submitBtn -> onSubmit()
    }
  }

  private fun setupAdapter() {
    adapter = LocalityListAdapter(activity!!, localities)
    // Saved localities for the chosen cities go into the adapter's selection, and a non-empty
    // result turns the button to continue. The !! makes a null emission throw.
    mViewModel.getLocalitiesByCityIds(businessAreaViewModel.getCityIds()).observe(this, Observer {
      adapter.addSelectedLocalities(it!!)
      if (it.isNotEmpty()) showSubmitProgress()
    })
    adapter.setCallback(this)
    // Needed when the list already holds results, for example when this fragment instance outlives
    // its view.
    if (localities.isNotEmpty()) adapter.notifyDataSetChanged()
  }

  private fun setupSearch() {
    val cityIds = businessAreaViewModel.getCityIds()
    businessAreaTV.text = resources.getString(
      R.string.business_area, businessAreaViewModel.joinCityNames())
    locSearchET.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(editable: Editable?) {
        // An empty query clears the results but keeps the list view showing rather than the
        // empty-state text.
        if (editable!!.isEmpty()) {
          clearBtn.visibility = View.INVISIBLE
          showLocalities()
          localities.clear()
          adapter.notifyDataSetChanged()
        } else {
          clearBtn.visibility = View.VISIBLE
          // Each edit starts a new search, and its result replaces the whole list on success.
          val searchObserver = mViewModel.searchLocalities(editable.toString(), cityIds)
          searchObserver.observe(this@LocalityListFragment, ResourceObserver(
            object : ResourceObserver.ResultCallback<ArrayList<Locality>> {
              override fun onSuccess(result: ArrayList<Locality>?) {
                localities.clear()
                if (result!!.isEmpty()) {
                  // The list was already cleared above, so no stale rows remain behind the
                  // empty-state text.
                  showEmptyState()
                } else {
                  localities.addAll(result)
                  showLocalities()
                }
                adapter.notifyDataSetChanged()
              }

              override fun onError(error: DetailedThrowable?) {
                localities.clear()
                adapter.notifyDataSetChanged()
                showErrorMessage(error)
              }
            }
          ))
        }
      }

      override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        // Runs before every edit, so the view model's cache is cleared ahead of the search started
        // in afterTextChanged.
        mViewModel.clearCache()
      }

      override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) { }
    })
    clearBtn.setOnClickListener {
      // Clearing the text fires afterTextChanged with an empty editable, which empties the
      // results.
      locSearchET.text.clear()
      showLocalities()
    }
  }

  private fun setupViewModel() {
    mViewModel = ViewModelProviders.of(this).get(LocalitySearchViewModel::class.java)
  }

  // The adapter calls this after each tap with the selection size: 0 turns the button back to
  // skip, and 1 or more turns it to continue.
  override fun onUserCityCountChanged(count: Int) {
    if (count > 0) showSubmitProgress() else resetSubmitButton()
  }

  private fun onSubmit() {
    val selectedLocalities = adapter.getSelectedLocalityList()
    // With no selection, submitting logs a skip but still calls showLocalities with an empty list.
    if (selectedLocalities.size > 0) {
      val bundle = Bundle()
      bundle.putInt("xep_count", selectedLocalities.size)
      mFirebaseAnalytics.logEvent("xen_loc_cont_click", bundle)
    } else {
      mFirebaseAnalytics.logEvent("xen_loc_skip_click", null)
    }
    // Runs for both branches; the selection is converted to models and handed to the host, and
    // callback!! throws if no callback is set.
    callback!!.showLocalities(mViewModel.toLocalityModels(selectedLocalities))
  }

  private fun resetSubmitButton() {
    // Guarded by submitActive so that it only reverses a transition that was started.
    if (submitActive) {
      val transitionDrawable = submitBtn.background as TransitionDrawable
      submitActive = false
      transitionDrawable.resetTransition()
      submitBtn.text = resources.getString(R.string.skip)
      submitBtn.setTextColor(resources.getColor(R.color.text_primary))
    }
  }

  private fun showSubmitProgress() {
    if (!submitActive) {
      val transitionDrawable = submitBtn.background as TransitionDrawable
      submitActive = true
      // Fades the button background over 500 ms; the submitActive guard keeps later selections
      // from restarting it.
      transitionDrawable.startTransition(500)
      submitBtn.text = resources.getString(R.string.continue_text)
      submitBtn.setTextColor(resources.getColor(R.color.white))
    }
  }

  private fun showLocalities() {
    // Acts only when the empty-state text is showing, so repeated calls change nothing.
    if (emptyTV.visibility == View.VISIBLE) {
      emptyTV.visibility = View.GONE
      localityRV.visibility = View.VISIBLE
    }
  }

  private fun showEmptyState() {
    if (emptyTV.visibility != View.VISIBLE) {
      localityRV.visibility = View.INVISIBLE
      emptyTV.visibility = View.VISIBLE
    }
  }

  private fun showErrorMessage(error: DetailedThrowable?) {
    // The error is reported even when it has no message, but the Snackbar appears only when there
    // is one.
    ErrorReporter.report(error)
    val message = error?.message
    if (message != null) {
      Snackbar.make(view!!, message, Snackbar.LENGTH_SHORT).show()
    }
  }
}

/*
 * Lists the user's cities with their locality counts, sorted by name, and lets the user add
 * cities, add localities to a city or delete a city. City and locality fragments attach to this
 * activity and report back through the EditCallback overrides. Each change is first sent through a
 * CityViewModel call whose LiveData is observed with ResourceObserver. On success the local copy
 * is updated, an EDIT_BA event is posted and an analytics event is logged, after which the open
 * fragment is usually popped. The loader stays visible while each remote call runs, and the list
 * redraws from the userCities LiveData.
 */
package `in`.oku.xell.editba.activity

import android.graphics.drawable.TransitionDrawable
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import `in`.oku.broex.BroexApp
import `in`.oku.xell.database.entity.City
import `in`.oku.xell.database.entity.Locality
import `in`.oku.xell.database.view.CityDetail

import kotlinx.android.synthetic.main.activity_xell_edit_ba.*

import org.json.JSONObject

import unnamed.BaseCityFragment
import unnamed.CityAdapter
import unnamed.CityViewModel
import unnamed.DetailedThrowable
import unnamed.EditBAEvent
import unnamed.EditCallback
import unnamed.EventType
import unnamed.KeyboardUtils
import unnamed.LocalityEditFragment
import unnamed.BusinessAreaFragment
import unnamed.MessageDialog
import unnamed.LoadingDialog
import unnamed.R
import unnamed.ResourceObserver

class XellEditBAActivity : AppCompatActivity(), EditCallback {
    override fun onCitySelected(city: City) {
        // The last remaining city cannot be removed: with one row the dialog only warns and
        // dismisses, while with two or more rows it asks for confirmation.
        if (editBAAdapter.itemCount == 1) {
            val title = resources.getString(R.string.warn_delete_all_city)
            val subTitle = resources.getString(R.string.cta_close)
            val messageDialog = MessageDialog.Companion.newInstance(title, null, subTitle, null)
            messageDialog.setListener(object : MessageDialog.ActionListener {
                override fun onAction() {
                    messageDialog.dismiss()
                }

                override fun onCancel() {

                }
            })
            messageDialog.show(supportFragmentManager, null)
        } else confirmCityDelete(city)
    }

    override fun onCityRemoved(city: City) {
        addFragmentWithAnimation((LocalityEditFragment.Companion).newInstance(city)) // parenthesised: the static field, not the nested class of the same name
    }

    /**
     * An empty selection pops the fragment without a remote call. Otherwise the localities are
     * stored locally only after the server accepts them, and the fragment is popped whether the
     * call succeeds or fails.
     */
    override fun onLocalitiesChanged(localities: MutableList<Locality>) {
        if (localities.isNotEmpty()) {
            loader.show()
            editBAViewModel.saveLocalities(localities).observe(this,
                ResourceObserver(object : ResourceObserver.ResultCallback<JSONObject> {
                    override fun onSuccess(result: JSONObject) {
                        loader.hide()
                        editBAViewModel.addLocalitiesLocal(localities)

                        postEditBAEvent()

                        mFirebaseAnalytics.logEvent("xen_editba_add_locality", Bundle().also {
                            it.putInt("xep_add_locality_count", localities.size)
                        })

                        closeFragment()
                    }

                    override fun onError(e: DetailedThrowable?) {
                        loader.hide()
                        closeFragment()
                        showSnackbar(e?.message)
                    }
                }))
        } else closeFragment()
    }

    private lateinit var editBAViewModel: CityViewModel
    private lateinit var editBAAdapter: CityAdapter
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place, followed by notify calls.
     */
    private val cityDetails = arrayListOf<CityDetail>()
    private lateinit var loader: LoadingDialog
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    /**
     * Only a result of exactly true adds the cities locally and posts the event. A null or false
     * result just closes the picker.
     */
    override fun onBusinessAreasChanged(cityList: MutableList<City>) {
        if (cityList.isNotEmpty()) {
            loader.show()
            editBAViewModel.addCities(cityList).observe(this,
                ResourceObserver(object : ResourceObserver.ResultCallback<Boolean?> {
                    override fun onSuccess(result: Boolean?) {
                        loader.hide()

                        if (result == true) {
                            editBAViewModel.addCitiesLocal(cityList)

                            postEditBAEvent()

                            mFirebaseAnalytics.logEvent("xen_editba_add_city", null)
                        }

                        closeFragment()
                    }

                    override fun onError(e: DetailedThrowable?) {
                        loader.hide()
                        closeFragment()
                        showSnackbar(e?.message)
                    }
                }))
        } else closeFragment()
    }

    /**
     * The order matters: the view model and the adapter must exist before observeCities, whose
     * first emission touches both.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xell_edit_ba)

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        initViewModel()
        initRecyclerView()
        observeCities()
    }

    /**
     * Every BaseCityFragment that attaches (the city and locality pickers), including ones restored
     * by the FragmentManager, reports back to this activity.
     */
    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)

        if (fragment is BaseCityFragment) fragment.setListener(this)
    }

    /**
     * The keyboard is hidden after the fragment or activity has been popped, so a text field left
     * open in the picker does not leave it showing.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        KeyboardUtils.hideKeyboard(this)
    }

    private fun initViewModel() {
        editBAViewModel = ViewModelProviders.of(this).get(CityViewModel::class.java)
    }

    private fun initRecyclerView() {
        loader = LoadingDialog(this)

        editBAAdapter = CityAdapter(this, cityDetails).also { it.setListener(this) }
        businessAreaRV.run {
            val layoutManager = LinearLayoutManager(this@XellEditBAActivity)
            val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
            setLayoutManager(layoutManager)
            adapter = editBAAdapter
            addItemDecoration(dividerItemDecoration)
        }
        addBaBtn.setOnClickListener { showNextFragment() }
        backBtn.setOnClickListener { onBackPressed() }
    }

    private fun observeCities() {
        editBAViewModel.userCities.observe(this, Observer { res ->
            val itemCount = cityDetails.size
            this.cityDetails.clear()
            editBAAdapter.notifyItemRangeRemoved(0, itemCount)
            this.cityDetails.addAll(
                res.sortedWith(Comparator { o1: CityDetail?, o2: CityDetail? ->
                    compareValues(
                        o1!!.city.cityName, o2!!.city.cityName
                    )
                })
            )
            editBAAdapter.notifyItemRangeInserted(0, res.size)
            // No more cities left to add once every available one is listed
            if (res.size == editBAViewModel.getXellCityCount()) resetAddButton()
            else enableAddButton()
        })
    }

    private fun showNextFragment() {
        addFragmentWithAnimation(BusinessAreaFragment(), R.anim.anim_l2r_enter, R.anim.anim_l2r_exit)
    }

    /**
     * Deletion goes through getCityDetails on the server first. Only on success is the city
     * dropped locally, which in turn updates userCities and redraws the list. An error leaves the
     * data unchanged and shows a snackbar.
     */
    private fun confirmCityDelete(city: City) {
        val title = resources.getString(R.string.warn_delete_ba, city.cityName)
        val subTitle = resources.getString(R.string.cta_remove)
        val messageDialog = MessageDialog.Companion.newInstance(
            title, null, subTitle, resources.getString(R.string.delete_city_btn)
        )
        messageDialog.setListener(object : MessageDialog.ActionListener {
            override fun onAction() {
                loader.show()
                editBAViewModel.getCityDetails(city).observe(this@XellEditBAActivity,
                    ResourceObserver(
                        object : ResourceObserver.ResultCallback<JSONObject> {
                            override fun onSuccess(result: JSONObject) {
                                loader.hide()
                                editBAViewModel.deleteUserCityLocal(city)

                                postEditBAEvent()

                                mFirebaseAnalytics.logEvent("xen_editba_delete_city", null)
                            }

                            override fun onError(e: DetailedThrowable?) {
                                loader.hide()
                                showSnackbar(e?.message)
                            }
                        }))
            }

            override fun onCancel() {

            }
        })
        messageDialog.show(supportFragmentManager, null)
    }

    private fun enableAddButton() {
        // The enabled flag guards the transition, so repeated emissions with the same state
        // neither restart the 100 ms fade nor reset it. The cast requires the button's background
        // to be a TransitionDrawable.
        if (!addBaBtn.isEnabled) {
            (addBaBtn.background as TransitionDrawable).startTransition(100)
            addBaBtn.isEnabled = true
        }
    }

    private fun resetAddButton() {
        // resetTransition snaps the background back to its first layer with no animation.
        if (addBaBtn.isEnabled) {
            (addBaBtn.background as TransitionDrawable).resetTransition()
            addBaBtn.isEnabled = false
        }
    }

    /**
     * The arguments are enter, exit, popEnter and popExit, so the given exit animation plays only
     * when the fragment is popped; 0 means no animation. Adding to the back stack lets both Back
     * and closeFragment remove it.
     */
    private fun addFragmentWithAnimation(fragment: Fragment, enterAnim: Int = 0, exitAnim: Int = 0) {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            enterAnim, 0, 0, exitAnim
        ).add(R.id.fragment_container, fragment).addToBackStack(null).commit()
    }

    private fun closeFragment() {
        // This pops the most recent back-stack entry synchronously, so the picker is gone before
        // the keyboard is hidden.
        supportFragmentManager.popBackStackImmediate()
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Posts the EDIT_BA event after every successful add or delete.
     */
    private fun postEditBAEvent() = BroexApp.eventBus.post(EditBAEvent(EventType.EDIT_BA))

    /**
     * A null message, for example from a null DetailedThrowable, falls back to the generic
     * try-again string.
     */
    fun showSnackbar(message: String?) {
        Snackbar.make(
            fragment_container, message ?: resources.getString(R.string.try_again_string), Snackbar.LENGTH_SHORT
        ).show()
    }
}

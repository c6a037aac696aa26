/*
 * Lets the user build a list of up to five projects as an area of operations, then either submits
 * it to the server or returns it to the caller. A previously saved list, from the intent or
 * preferences, is restored on start, and project picks and deletions arrive as ProjectEvent
 * messages on the app event bus. While fewer than five projects are chosen, the list ends with an
 * id-0 placeholder entry, which counts and requests must skip. Each change asks the server for
 * recommendations that exclude the chosen ids.
 */
package `in`.oku.broex

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.oku.entity.CityEntity
import `in`.oku.entity.ProjectEntity
import `in`.oku.events.ProjectEvent

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import unnamed.ApiCallback
import unnamed.ApiRequestSender
import unnamed.ApiResponse
import unnamed.AnimationHelper
import unnamed.AppUtils
import unnamed.CitySearchFragment
import unnamed.ErrorReporter
import unnamed.KeyboardUtils
import unnamed.LoadingDialog
import unnamed.VolleyRequestManager
import unnamed.PrefDataHandler
import unnamed.ProjectRecommendationAdapter
import com.android.volley.Request
import unnamed.SelectedProjectAdapter
import com.squareup.otto.Subscribe

class SearchAreaActivity : OkuAppCompatActivity(), View.OnClickListener {

    /**
     * Null until showSecondStep creates it together with its adapter; the adapter is built on this
     * list, so most updates change it in place and call notifyDataSetChanged.
     */
    var selectedProjects: ArrayList<ProjectEntity>? = null
        private set

    /**
     * Filled only by a successful recommendation response; stays null until the first one.
     */
    var recommendedProjects: ArrayList<ProjectEntity>? = null

    private var selectedAdapter: SelectedProjectAdapter? = null

    var recommendedAdapter: ProjectRecommendationAdapter? = null

    private var flexLayoutManager: FlexboxLayoutManager? = null

    /**
     * Parsed from the "cities" intent extra and read only when the source is "profile".
     */
    private var cities: ArrayList<CityEntity>? = null

    /**
     * Caller tag from the "source" extra; the code checks for "ob" and "profile".
     */
    private var source = ""

    private lateinit var analytics: FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        source = intent.getStringExtra("source")

        analytics = FirebaseAnalytics.getInstance(this)

        setContentView(2131558451)

        findViewById<TextView>(R.id.searchAreaTV)!!.setOnClickListener(this)

        // A present "aoo" extra wins over the saved preference, even when the extra is empty.
        var userAreaOfOperations = if (intent.hasExtra("aoo"))  intent.getStringExtra("aoo") else {
            PrefDataHandler.getInstance().prefs.getString("areaOfOperations", "")
        }


        val citiesJson = intent.getStringExtra("cities")

        val cityListType = object : TypeToken<ArrayList<CityEntity>>() {

        }.type

        cities = Gson().fromJson(citiesJson, cityListType)

        // A non-empty saved list skips the search-first screen and shows the selection at once.
        if (!TextUtils.isEmpty(userAreaOfOperations)) {
            showSecondStep()

            val listType = object : TypeToken<ArrayList<ProjectEntity>>() {

            }.type

            val savedProjects = Gson().fromJson<ArrayList<ProjectEntity>>(userAreaOfOperations, listType)



            // showSecondStep has just created an empty list, so this loads the saved projects into
            // it.
            selectedProjects!!.addAll(selectedProjects!!.size, savedProjects)

            selectedAdapter!!.notifyDataSetChanged()

            // Set before the placeholder is appended, so it shows only real projects, e.g. 3 saved
            // gives "3/5".
            findViewById<TextView>(R.id.selectedProjectCountTV)!!.text =
                    selectedProjects!!.size.toString() + "/5"


            // An entity with id 0 is a placeholder slot, not a selected project
            if (selectedProjects!!.size < 5) {
                selectedProjects!!.add(ProjectEntity(0, "", "", ""))
            }
        } else {
            val openType = PrefDataHandler.getInstance().prefs.getString("areaOfOperationSelection", "")

            // The skip link appears only when the stored selection mode is "USKIP" and the caller
            // did not pass showSkip=false.
            if (openType == "USKIP" && intent.getBooleanExtra("showSkip", true)) {
                findViewById<TextView>(R.id.skipTV)!!.visibility = View.VISIBLE

                findViewById<View>(R.id.skipTV)!!.setOnClickListener(this)
            } else {
                findViewById<TextView>(R.id.skipTV)!!.visibility = View.GONE
            }
        }

        findViewById<View>(R.id.nextBtn)!!.setOnClickListener(this)

        // Paired with the unregister in onDestroy so projectSelected receives events only while
        // this activity exists.
        BroexApp.eventBus.register(this)
    }

    override fun onResume() {
        super.onResume()

        // Screen tracking is reported only when opened from onboarding.
        if (source == "ob") {
            analytics.setCurrentScreen(this, "OnboardingAoo", null)
        }
    }


    override fun onClick(view: View?) {
        // Disabling the tapped view and re-enabling it 100 ms later drops rapid repeat taps.
        view!!.isEnabled = false

        Handler().postDelayed(EnableViewRunnable(view), 100)

        val params = Bundle()

        params.putString("source", source)

        when (view!!.id) {
            R.id.nextBtn -> {
                // A size of 1 means the list holds only the placeholder, so nothing has been
                // chosen.
                if (selectedProjects!!.size == 1) {
                    val dialog = AlertDialog.Builder(this)

                    dialog.setMessage("Please add at least one area")

                    dialog.setPositiveButton(getString(2131820724), CancelDialogListener)

                    dialog.show()

                    FirebaseAnalytics.getInstance(this).logEvent(
                            "aoo_zero_error", null)
                } else {
                    // The count excludes a trailing placeholder: 3 projects plus placeholder gives
                    // size 4 and count 3, while 5 projects with no placeholder give 5.
                    val count = selectedProjects!!.size
                    var addCount = count

                    val lastProject = selectedProjects!![selectedProjects!!.size - 1]

                    if (lastProject.id == 0) {
                        addCount -= 1
                    }

                    params.putInt("count", addCount)

                    // Outside the profile flow the list is sent to the server; from the profile it
                    // is handed back to the caller instead.
                    if (source != "profile") {
                        FirebaseAnalytics.getInstance(this).logEvent(
                                "aoo_save", params)

                        submitProjects()
                    } else {
                        FirebaseAnalytics.getInstance(this).logEvent(
                                "aoo_done", params)

                        // The placeholder is removed so the returned JSON holds only real
                        // projects.
                        val projectWithTapView = selectedProjects!![selectedProjects!!.size - 1]

                        if (projectWithTapView.id == 0) {
                            selectedProjects!!.removeAt(selectedProjects!!.size - 1)
                        }

                        val intent = Intent()

                        val gson = Gson()

                        intent.putExtra("aoo", gson.toJson(selectedProjects))

                        setResult(RESULT_OK, intent)

                        finish()
                    }
                }
            }

            R.id.searchAreaTV -> {
                FirebaseAnalytics.getInstance(this).logEvent(
                        "area_ops_search", params)

                showSearchFragment()
            }

            R.id.skipTV -> {
                analytics.logEvent(
                        "aoo_skip", params)

                // Skipping swaps in a new list holding just the placeholder, so submitProjects
                // sends an empty id array.
                selectedProjects = ArrayList()

                selectedProjects!!.add(ProjectEntity(0, "", "", ""))

                submitProjects()
            }
        }
    }


    private fun openNextScreen() {
        val pdh = PrefDataHandler.getInstance()

        // The preference picks the next screen; both branches finish this activity so back does
        // not return here.
        if (!pdh.prefs.getBoolean("show_visiting_card_at_registration", false)) {
            val intent = Intent(this, InitActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            this.startActivity(intent)
            this.finish()
        } else {
            val intent = Intent(this, VisitingCardActivity::class.java)

            intent.putExtra("OPEN_CAMERA_DIRECTLY", false)
            intent.putExtra("NEXT_ACTION", "OPEN_INIT_ACTIVITY")

            this.startActivity(intent)
            this.finish()
        }
    }


    private fun showSearchFragment() {
        val fragmentManager = supportFragmentManager

        val fragment = CitySearchFragment()

        val extras = Bundle()

        // Only the profile flow passes the known city names to the search fragment, joined by
        // commas.
        if (source == "profile") {
            val cityNames = joinCityNames(cities!!)

            extras.putString("cities", cityNames)
        }

        extras.putString("source", source)

        fragment.arguments = extras

        val fragmentTransaction = fragmentManager.beginTransaction()

        // The back-stack entry lets the back key remove the search fragment and not close the
        // activity.
        fragmentTransaction.addToBackStack(null)

        val container = findViewById<FrameLayout>(R.id.container)

        container.visibility = View.VISIBLE

        fragmentTransaction.setCustomAnimations(2130772011, 0)

        fragmentTransaction.replace(R.id.container, fragment).commit()
    }

    override fun onBackPressed() {
        val fm = fragmentManager

        // Pops a fragment only when the back stack holds exactly two entries; any other count
        // falls through to the default back handling.
        if (fm.backStackEntryCount == 2) {
            fragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Otto calls this for each ProjectEvent posted while registered; action "selected" or
     * "recommended" adds a project, "deleted" removes one, and any other action opens search.
     */
    @Subscribe
    fun projectSelected(event: ProjectEvent) {
        val params = Bundle()

        params.putString("source", source)

        if (event.action == "selected" || event.action == "recommended") {
            if (event.action == "recommended") {
                FirebaseAnalytics.getInstance(this).logEvent(
                        "aoo_add_reco", params)
            } else {
                FirebaseAnalytics.getInstance(this).logEvent(
                        "aoo_add_search", params)
            }

            // The add event is logged before this check, so a null entity still counts in
            // analytics.
            if (event.entity == null) {
                return
            }

            KeyboardUtils.hideKeyboard(this)

            showSecondStep()

            // Matching uses contains, so it relies on ProjectEntity's equality; a placeholder is
            // appended only if none exists and the list is below five.
            val lastEntity = ProjectEntity(0, "", "", "")

            if (!selectedProjects!!.contains(lastEntity)) {
                if (selectedProjects!!.size < 5) {
                    selectedProjects!!.add(selectedProjects!!.size, lastEntity)
                }
            }

            if (!selectedProjects!!.contains(event.entity)) {
                // Inserting at size-1 keeps the placeholder last, e.g. [A, placeholder] becomes
                // [A, B, placeholder].
                selectedProjects!!.add(selectedProjects!!.size - 1, event.entity)
            }

            // A picked project is dropped from the recommendations so it is not offered twice.
            if (recommendedProjects != null) {
                if (recommendedProjects!!.contains(event.entity)) {
                    recommendedProjects!!.remove(event.entity)

                    recommendedAdapter!!.notifyDataSetChanged()
                }
            }

            if (selectedAdapter != null) {
                selectedAdapter!!.notifyDataSetChanged()
            }

            // Assumes a trailing placeholder, so size-1 is the number of real projects.
            findViewById<TextView>(R.id.selectedProjectCountTV)!!.text = (selectedProjects!!.size - 1).toString() + "/5"

            // Recommendations are fetched only while a slot remains; with five real projects plus
            // placeholder the size is 6 and nothing is fetched.
            if (selectedProjects!!.size <= 5) {
                fetchRecommended()
            }

            // Hidden right away; the recommendation response shows it again if it returns any
            // projects.
            findViewById<LinearLayout>(R.id.recommendedLL)!!.visibility = View.GONE
            if (selectedProjects != null) {
                // At five real projects the trailing placeholder is removed: four plus placeholder
                // plus one new pick gives size 6, then size 5 with no slot left.
                if (selectedProjects!!.size - 1 == 5) {

                    selectedProjects!!.removeAt(selectedProjects!!.size - 1)

                    selectedAdapter!!.notifyDataSetChanged()
                }
            }
        } else if (event.action.equals("deleted")) {

            FirebaseAnalytics.getInstance(this).logEvent(
                    "aoo_remove", params)

            selectedProjects!!.remove(event.entity)

            selectedAdapter!!.notifyDataSetChanged()

            // After a removal from a full list of five, the last entry is real, so a placeholder
            // is restored: 5 real becomes 4 real plus placeholder and "4/5".
            val lastEntity = selectedProjects!![selectedProjects!!.size - 1]

            if (lastEntity.id != 0) {
                val tapProject = ProjectEntity(0, "", "", "")

                selectedProjects!!.add(tapProject)
            }

            findViewById<TextView>(R.id.selectedProjectCountTV)!!.text = (selectedProjects!!.size - 1).toString() + "/5"

            // Only the placeholder left means no projects remain, so recommendations are hidden.
            if (selectedProjects!!.size == 1) {
                findViewById<LinearLayout>(R.id.recommendedLL)!!.visibility = View.GONE
            }
        } else {
            FirebaseAnalytics.getInstance(this).logEvent(
                    "aoo_add_more", params)

            showSearchFragment()
        }
    }


    /**
     * Builds the list, adapter and flexbox layout only on the first call, so later calls just
     * switch the visible views.
     */
    private fun showSecondStep() {
        if (selectedProjects == null) {
            selectedProjects = ArrayList()

            selectedAdapter = SelectedProjectAdapter(this, selectedProjects!!)

            flexLayoutManager = FlexboxLayoutManager(this)

            flexLayoutManager!!.flexDirection = 0
            flexLayoutManager!!.justifyContent = 0

            findViewById<RecyclerView>(R.id.selectedCityRV)!!.layoutManager = flexLayoutManager
            findViewById<RecyclerView>(R.id.selectedCityRV)!!.adapter = selectedAdapter
        }

        // Hides the first-step search prompt, divider, empty text and skip link, and shows the
        // selection area and next button.
        findViewById<LinearLayout>(R.id.secondLL)!!.visibility = View.VISIBLE

        findViewById<TextView>(R.id.searchAreaTV)!!.visibility = View.GONE
        findViewById<View>(R.id.divider)!!.visibility = View.GONE
        findViewById<TextView>(R.id.emptyTV)!!.visibility = View.GONE
        findViewById<TextView>(R.id.skipTV)!!.visibility = View.GONE

        findViewById<Button>(R.id.nextBtn)!!.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()

        BroexApp.eventBus.unregister(this)
    }


    /**
     * Sends the real project ids as a JSON array string; start and failure callbacks do nothing,
     * so on failure the last recommendations stay as they are.
     */
    fun fetchRecommended() {
        val postData = BroexApp.getAuthParams()

        try {
            val selectedIds = JSONArray()

            // Placeholder entries (id 0) are left out of the request.
            for (i in 0 until selectedProjects!!.size) {
                if (selectedProjects!![i].id != 0)
                    selectedIds.put(selectedProjects!![i].id)
            }

            postData.put("selectedProjects", selectedIds.toString())

            val requestManager = VolleyRequestManager.getInstance(this)

            // Cancels any pending request under this tag first so responses from earlier
            // selections do not overwrite newer ones.
            requestManager.cancelRequests("/v1/project/getRecommend")

            val apiRequestSender = ApiRequestSender(BroexApp.getAppContext())

            apiRequestSender.sendRequest("/v1/project/getRecommend", postData, null, "/v1/project/getRecommend",
                    Request.Priority.IMMEDIATE, "default", object : ApiCallback {
                override fun <T> onResponse(response: ApiResponse<T>?) {
                    try {
                        val responseString = response!!.responseBody

                        val responseData = JSONObject(responseString)

                        val status = responseData.getString("status")

                        if (status == "success") {
                            val listType = object : TypeToken<ArrayList<ProjectEntity>>() {

                            }.type

                            // The recommendation list and its RecyclerView adapter are created on
                            // the first successful response only.
                            if (recommendedProjects == null) {
                                recommendedProjects = ArrayList()

                                recommendedAdapter = ProjectRecommendationAdapter(this@SearchAreaActivity, recommendedProjects!!)

                                val linearLayoutManager = LinearLayoutManager(this@SearchAreaActivity)

                                findViewById<RecyclerView>(R.id.recommendedRV)!!.layoutManager = linearLayoutManager
                                findViewById<RecyclerView>(R.id.recommendedRV)!!.adapter = recommendedAdapter
                            }

                            // Cleared and refilled in place because the adapter holds this same
                            // list object.
                            recommendedProjects!!.clear()

                            val recommendedSet = Gson().fromJson<ArrayList<ProjectEntity>>(responseData.getJSONArray("resp").toString(), listType)

                            recommendedProjects!!.addAll(recommendedSet)

                            recommendedAdapter!!.notifyDataSetChanged()

                            // The panel is shown only when the server returned at least one
                            // recommendation.
                            if (recommendedProjects!!.size > 0) {
                                AnimationHelper.showViewAnimated(null, this@SearchAreaActivity,
                                        findViewById<LinearLayout>(R.id.recommendedLL))

                                findViewById<LinearLayout>(R.id.recommendedLL)!!.visibility = View.VISIBLE
                            } else {
                                findViewById<LinearLayout>(R.id.recommendedLL)!!.visibility = View.GONE
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        ErrorReporter.report(e)
                    }

                }

                override fun <T> onStart(response: ApiResponse<T>?) {

                }

                override fun <T> onFailure(response: ApiResponse<T>?) {

                }
            })
        } catch (e: Exception) {
            // Catches errors raised while building or sending the request, such as JSON put
            // failures.
            e.printStackTrace()

            ErrorReporter.report(e)
        }

    }


    /**
     * Saves the chosen ids on the server behind a loading dialog; every response, failure and
     * exception path dismisses that dialog.
     */
    fun submitProjects() {
        val postData = BroexApp.getAuthParams()

        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()

        try {
            val selectedIds = JSONArray()

            for (i in 0 until selectedProjects!!.size) {
                if (selectedProjects!![i].id != 0)
                    selectedIds.put(selectedProjects!![i].id)
            }

            postData.put("selectedProjects", selectedIds.toString())

            val requestManager = VolleyRequestManager.getInstance(this)

            requestManager.cancelRequests("/v1/user/submitProject")

            val apiRequestSender = ApiRequestSender(BroexApp.getAppContext())

            apiRequestSender.sendRequest("/v1/user/submitProject", postData, null, "/v1/user/submitProject", Request.Priority.IMMEDIATE, "default", object : ApiCallback {
                override fun <T> onResponse(response: ApiResponse<T>?) {
                    loadingDialog.dismiss()

                    try {
                        val responseString = response!!.responseBody

                        val responseData = JSONObject(responseString)

                        val status = responseData.getString("status")

                        if (status == "success") {
                            Snackbar.make(findViewById<FrameLayout>(R.id.container), getText(2131821002), Snackbar.LENGTH_SHORT).show()

                            // The placeholder is removed before saving so only real projects are
                            // stored locally.
                            if (selectedProjects!![selectedProjects!!.size - 1].id == 0) {
                                selectedProjects!!.removeAt(selectedProjects!!.size - 1)
                            }

                            var areaOfOperations = ""

                            // An empty selection, as after skipping, is stored as an empty string,
                            // which onCreate treats as no saved list.
                            if (selectedProjects!!.size > 0) {
                                areaOfOperations = Gson().toJson(selectedProjects).toString()
                            }

                            PrefDataHandler.getInstance().editor.putString("areaOfOperations", areaOfOperations).commit()

                            // The returned sort type is written under two preference keys when the
                            // response includes it.
                            if (responseData.has("feedSortType")) {
                                PrefDataHandler.getInstance().editor.putString("feedSortType", responseData.getString("feedSortType")).commit()
                                PrefDataHandler.getInstance().editor.putString("userFeedSortType", responseData.getString("feedSortType")).commit()
                            }

                            // With showSkip left at its default of true the onboarding flow
                            // continues; otherwise the caller gets RESULT_OK with this activity's
                            // own intent.
                            if (intent.getBooleanExtra("showSkip", true)) {
                                openNextScreen()
                            } else {
                                setResult(RESULT_OK, intent)
                                finish()
                            }

                        } else {
                            // A non-success status shows the server's "err" text.
                            Snackbar.make(findViewById<FrameLayout>(R.id.container), responseData.getString("err"), Snackbar.LENGTH_SHORT).show()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()

                        ErrorReporter.report(e)

                        Snackbar.make(findViewById<FrameLayout>(R.id.container), getText(2131821091), Snackbar.LENGTH_SHORT).show()
                    }

                }


                override fun <T> onFailure(response: ApiResponse<T>?) {
                    loadingDialog.dismiss()
                    // The failure message depends on whether the device has a network connection.
                    if (AppUtils.isNetworkAvailable(this@SearchAreaActivity))
                        Snackbar.make(findViewById<FrameLayout>(R.id.container), getText(2131821091), Snackbar.LENGTH_SHORT).show()
                    else
                        Snackbar.make(findViewById<FrameLayout>(R.id.container), getText(2131821193), Snackbar.LENGTH_SHORT).show()
                }

                override fun <T> onStart(response: ApiResponse<T>?) {

                }
            })
        } catch (e: Exception) {
            // Reached when building the request throws; the dialog is dismissed here because no
            // callback will run.
            loadingDialog.dismiss()

            e.printStackTrace()

            ErrorReporter.report(e)

            Snackbar.make(findViewById<FrameLayout>(R.id.container), getText(2131821091), Snackbar.LENGTH_SHORT).show()
        }

    }


    /**
     * Joins city names with commas, e.g. ["A", "B"] builds "A,B," and returns "A,B".
     */
    private fun joinCityNames(cities: ArrayList<CityEntity>): String {
        val sb = StringBuilder()

        val size = cities.size

        for (i in 0 until size) {
            sb.append(cities[i].name)

            sb.append(",")
        }

        var cityNames = ""

        // An empty joined string, from an empty city list, yields "".
        if (sb.length > 0) {
            // Drops the trailing comma added after the last name.
            cityNames = sb.toString().substring(0, sb.length - 1)
        }

        return cityNames
    }

    override fun onStop() {
        super.onStop()

        val requestManager = VolleyRequestManager.getInstance(this)

        // Cancels pending requests tagged "/project/search" whenever the activity stops.
        requestManager.cancelRequests("/project/search")
    }
}

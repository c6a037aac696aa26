/*
 * Applies a server JSON response on a background thread through a locally bound service. Each
 * known key updates app preferences, starts city or project syncs, or stores Xell cities and user
 * data. When every step has finished, the stored callback is told that the response was applied. A
 * client binds, gets this instance from LocalBinder, then calls handleResponseAsync, which sets
 * the shared callback before the worker thread reads it.
 */
package `in`.oku.services

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import `in`.oku.broex.BroexApp
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.City
import `in`.oku.xell.model.CityModel

import org.json.JSONArray
import org.json.JSONObject

import unnamed.AppPrefs
import unnamed.AppUtils
import unnamed.LandingPage
import unnamed.ProjectVersionStore
import unnamed.RatingDialogHelper
import unnamed.TimeUtils
import unnamed.XellUserHelper

class LogActivityHandleRespService : Service() {

    /**
     * Returned from every onBind; a bound client reads LocalBinder.service to reach this instance
     * directly.
     */
    private val binder = LocalBinder()
    /**
     * Each handleResponseAsync call overwrites this, and a running applyResponse reads it only at
     * its end.
     */
    private var callback: ResponseCallback? = null

    inner class LocalBinder : Binder() {
        val service: LogActivityHandleRespService
            get() = this@LogActivityHandleRespService
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    fun handleResponseAsync(mRespObj: JSONObject, mCallBack: ResponseCallback) {
        // Assigned before the thread starts, so applyResponse finds it set when it finishes.
        this.callback = mCallBack
        object : Thread() {
            override fun run() {
                // Runs off the main thread; a JSONException from any getter ends the thread before
                // the callback is reached.
                applyResponse(mRespObj)
            }
        }.start()
    }

    interface ResponseCallback {
        fun onResponseApplied()
    }

    private fun applyResponse(mRespObj: JSONObject) {
        if (mRespObj.has("feedSortType")) {
            val feedSortType = mRespObj.getString("feedSortType")
            AppPrefs.setFeedSortType(feedSortType)
        }
        if (mRespObj.has("part")) {
            AppPrefs.isAPartnerOrNot = mRespObj.getBoolean("part")
        }
        if (mRespObj.has("is_verified")) {
            AppPrefs.setNotVerifiedBroker(mRespObj.getBoolean("is_verified"))
        }
        // Only applied while the rate-dialog flag is unset; the rating is then stored as a Float.
        if (mRespObj.has("rating") && !AppPrefs.isRateDialogFlag()) {
            val rating = mRespObj.getDouble("rating")
            RatingDialogHelper.showRatingDialog(rating)
            AppPrefs.userRating = rating.toFloat()
        }
        if (mRespObj.has("events")) {
            val jsonArray = mRespObj.getJSONArray("events")
            val count = jsonArray.length()
            for (i in 0 until count) {
                val jsonObject = jsonArray.getJSONObject(i)
                jsonObject.getString("action_type")
                jsonObject.getLong("expiration_time")
                jsonObject.getLong("priority")
                val now = TimeUtils.now()
                now.toLong()
            }
        }

        // Resyncs cities only when the versions differ, e.g. server 5 against stored 4; equal
        // values skip the sync.
        if (mRespObj.has("city_json_version")
                && mRespObj.getInt("city_json_version") != AppPrefs.cityResynSeq
        ) {
            AppUtils.syncCities(BroexApp.getAppContext())
        }

        if (mRespObj.has("city")) {
            val old_city = AppPrefs.getCityName()
            val city = mRespObj.getString("city")
            // A changed city triggers a full project sync and skips the per-project version check,
            // which runs only for an unchanged city.
            if (city != null && city != old_city) {
                AppPrefs.setCity(city)
                AppUtils.syncProjects(BroexApp.getAppContext())
            } else if (mRespObj.has("project_versions")) {
                val projectVersionsJSONObj = mRespObj.getJSONObject("project_versions")
                // Keys are sorted as strings, so project "10" is checked before "9".
                val projectIds = getSortedKeys(projectVersionsJSONObj)
                var count = projectIds.size
                for (i in 0 until count) {
                    val projectId = projectIds[i]
                    // A project is synced when no version is stored for it or when the server
                    // version differs; a matching version is left alone.
                    if (ProjectVersionStore.hasProjectVersion(BroexApp.getAppContext(), projectId)) {
                        if (projectVersionsJSONObj.getInt(projectId) != ProjectVersionStore.getProjectVersion(BroexApp.getAppContext(), projectId)) {
                            AppUtils.syncCityProjects(BroexApp.getAppContext(), projectId)
                        }
                    } else
                        AppUtils.syncCityProjects(BroexApp.getAppContext(), projectId)
                }
            }
        }
        // Runs for every response, whatever keys it contains.
        resetCityJsonVersion()

        if (mRespObj.has("xellCityJsonVersion")) {
            AppPrefs.setXellCityJsonVersion(mRespObj.getInt("xellCityJsonVersion"))
        }
        if (mRespObj.has("xellCities")) {
            val xellCitiesArray = mRespObj.getJSONArray("xellCities")
            val cities = parseCities(xellCitiesArray)
            XellDatabase.getInstance().cityDao().insertAllCities(cities)
        }

        if (mRespObj.has("xellUser")) {
            val xellUserJsonObject = mRespObj.getJSONObject("xellUser")
            // The user is saved only when XellUserHelper treats the status as active.
            if (XellUserHelper.isActiveStatus(xellUserJsonObject.getString("status"))) {
                XellUserHelper.saveXellUserData(xellUserJsonObject)
            }
        }
        // Sets a default landing page only when the stored page is null or empty.
        if (TextUtils.isEmpty(AppPrefs.getXellCurrentPage())) {
            AppPrefs.setXellCurrentPage(LandingPage.XELL_CITY_PAGE.name)
        }
        // Cannot be null here, since applyResponse is reached only from handleResponseAsync, which
        // assigns callback first.
        callback!!.onResponseApplied()
    }

    private fun parseCities(xellCitiesArray: JSONArray): List<City> {
        // The TypeToken keeps the List<CityModel> element type, which Gson cannot recover from an
        // erased generic.
        val type = object : TypeToken<List<CityModel>>() {}.type
        val models = Gson()
            .fromJson<ArrayList<CityModel>>(xellCitiesArray.toString(), type)
        val cities: List<City> = models.map { City.fromModel(it) }
        return cities
    }

    /**
     * Copies the object's keys into a list and sorts them in natural string order; an empty object
     * yields an empty list.
     */
    private fun getSortedKeys(projectVersions: JSONObject): ArrayList<String> {
        val keys = ArrayList<String>()
        val iter = projectVersions.keys()
        while (iter.hasNext()) {
            val key = iter.next()
            keys.add(key)
        }
        keys.sort()
        return keys
    }

    private fun resetCityJsonVersion() {
        AppPrefs.toolWhiteLabelSaveCount = 0
    }
}

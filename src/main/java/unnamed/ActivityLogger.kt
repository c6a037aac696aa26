/*
 * Posts an activity event to the logging endpoint and returns LiveData that later receives one
 * Resource holding either the error or the response object. On success the response is stored in a
 * field, LogActivityHandleRespService is bound through the app context, and the connection hands
 * the stored response to the service's handleResponseAsync; once the service reports it applied,
 * the binding is released. The same response also updates the stored soft and hard upgrade
 * versions. The connection, bound flag and pending response belong to the instance, so a later
 * response replaces the one a not-yet-connected binding will pick up.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.TextUtils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject

import `in`.oku.broex.BroexApp
import `in`.oku.services.LogActivityHandleRespService

import org.json.JSONObject

class ActivityLogger {
    private var service: LogActivityHandleRespService? = null
    /**
     * Set true on connect and false only by onServiceDisconnected; unbindService2 unbinds only
     * while it is true.
     */
    private var bound = false
    /**
     * Written in onResponse before bindService is called and read when the connection comes up, so
     * it must be non-null by then.
     */
    private var pendingResponse: JSONObject? = null

    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            bound = false
        }
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            bound = true
            // The binder is cast to the service's LocalBinder to reach the service instance.
            service = (binder as LogActivityHandleRespService.LocalBinder).service
            service!!.handleResponseAsync(pendingResponse!!, object : LogActivityHandleRespService.ResponseCallback {
                override fun onResponseApplied() {
                    unbindService2()
                }
            })
        }
    }

    fun logActivity(mActivity: String, mResId: String) : LiveData<Resource<JSONObject>> {
        val liveData : MutableLiveData<Resource<JSONObject>> = MutableLiveData()
        val resource = Resource<JSONObject>()

        val requestBody = JsonObject()
        requestBody.addProperty("activity", mActivity)
        requestBody.addProperty("tsuc", AppPrefs.toolWhiteLabelSaveCount)
        requestBody.addProperty("res_id", mResId)
        requestBody.addProperty("version", "10.5.0")
        requestBody.addProperty("flow", AppPrefs.getFlow())
        val referrer = AppPrefs.referrer
        // The referrer is sent only until a successful response marks it as updated; after that it
        // is left out of the body.
        if (!TextUtils.isEmpty(referrer) && !AppPrefs.referrerUpdated) {
            requestBody.addProperty("referrer", referrer)
        }
        // A null header lets ApiClient attach the stored auth token; no query parameters are sent.
        ApiClient.getInstance().request("https://logs-api.example" + "/v1/logActivity",
                ApiClient.HttpMethod.POST,
                null,
                null,
                requestBody, object : ApiResponseCallback {
            // Only the error is set; the Resource's data is left as it was created.
            override fun onFailure(t: DetailedThrowable) {
                resource.error = t
                liveData.value = resource
            }

            override fun onResponse(mLocalRespObj: JSONObject) {
                pendingResponse = mLocalRespObj
                // Checks the referrer read at request time, so the flag is set whenever one
                // existed, even if it was not sent.
                if (!TextUtils.isEmpty(referrer)) {
                    AppPrefs.referrerUpdated = true
                }
                val mIntent = Intent(BroexApp.getAppContext(), LogActivityHandleRespService::class.java)
                // Binding is started before the upgrade prefs and LiveData are set; the service
                // gets the response asynchronously once connected.
                BroexApp.getAppContext().bindService(mIntent, connection, Context.BIND_AUTO_CREATE)
                if(mLocalRespObj.has("soft")) {
                    // Example: a soft value of " 11.0 " trims to "11.0"; if the app version
                    // differs, "11.0" is stored, while an empty or equal value stores the current
                    // app version.
                    val version = mLocalRespObj.getString("soft").trim()
                    if (!TextUtils.isEmpty(version) && version != CommonUtils.Helper.getAppVersion()) {
                        AppPrefs.softUpgradeVersion = version
                    } else {
                        AppPrefs.softUpgradeVersion = CommonUtils.Helper.getAppVersion()
                    }
                }
                // Same rule as for soft, applied to the hard upgrade version.
                if(mLocalRespObj.has("hard")) {
                    val version = mLocalRespObj.getString("hard").trim()
                    if (!TextUtils.isEmpty(version) && version != CommonUtils.Helper.getAppVersion()) {
                        AppPrefs.hardUpgradeVersion = version
                    } else {
                        AppPrefs.hardUpgradeVersion = CommonUtils.Helper.getAppVersion()
                    }
                }
                resource.data = mLocalRespObj
                liveData.value = resource
            }
        })
        return liveData
    }

    /**
     * Called from the service callback once the response has been applied.
     */
    private fun unbindService2() {
        if(bound) {
            BroexApp.getAppContext().unbindService(connection)
        }
    }
}

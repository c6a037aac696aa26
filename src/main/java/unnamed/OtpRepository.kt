/*
 * Sends OTP requests and OTP validations to the backend, and asks it for OTP status, exposing each
 * result through LiveData. Each public method creates a fresh MutableLiveData and Resource, builds
 * the request, and hands both objects to ApiClient inside one of the nested callbacks. The
 * callback stores either the error or the response JSON in the Resource and publishes it by
 * assigning the LiveData value. sendOtp and validateOtp authenticate with the x-auth-rtoken header
 * from buildAuthToken, while fetchOtpStatus goes through ApiClient.login with no body or header.
 * The returned LiveData stays empty until its callback runs.
 */
package unnamed

import android.text.TextUtils
import android.util.Base64
import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import `in`.oku.broex.BroexApp
import org.json.JSONObject

class OtpRepository {

    /**
     * The body carries device info, a fixed app version literal, the version code and default
     * country code from string resources, and the caller's flow. The returned LiveData gets a
     * value only when SendOtpCallback fires.
     */
    fun sendOtp(phone: String, flow: String): LiveData<Resource<JSONObject>> {

        val liveData = MutableLiveData<Resource<JSONObject>>()
        val resource = Resource<JSONObject>()

        val body = JsonObject()
        body.addProperty("device_info", AppUtils.getDeviceInfo(BroexApp.getAppContext()))
        body.addProperty("app_version", "10.5.0")
        body.addProperty("version", BroexApp.getAppContext().getString(R.string.appVersionCode))
        body.addProperty("cc", BroexApp.getAppContext().getString(R.string.default_country_code))
        body.addProperty("flow", flow)

        val authToken = buildAuthToken(phone)

        val headers = ArrayMap<String, String>()
        headers["x-auth-rtoken"] = authToken

        ApiClient.getInstance().request("https://api.backend.example" + "/v1/otp", ApiClient.HttpMethod.POST, headers, null, body, SendOtpCallback(resource, liveData))
        return liveData
    }

    /**
     * Unlike sendOtp, the body holds the entered code, the stored push token and the platform
     * name. The referrer is added only when it is non-empty, and the same value goes to
     * ValidateOtpCallback so that a successful response can record that it was sent.
     */
    fun validateOtp(code: String, phone: String, flow: String): LiveData<Resource<JSONObject>> {

        val liveData = MutableLiveData<Resource<JSONObject>>()
        val resource = Resource<JSONObject>()

        val body = JsonObject()
        body.addProperty("code", code)
        body.addProperty("version", BroexApp.getAppContext().getString(R.string.appVersionCode))
        body.addProperty("push_id", AppPrefs.getGcmToken())

        val referrer = AppPrefs.referrer
        if (!TextUtils.isEmpty(referrer))
            body.addProperty("referrer", AppPrefs.referrer)

        body.addProperty("device", "android")
        body.addProperty("flow", flow)

        val authToken = buildAuthToken(phone)

        val headers = ArrayMap<String, String>()
        headers["x-auth-rtoken"] = authToken

        ApiClient.getInstance().request("https://api.backend.example" + "/v1/otp/validate", ApiClient.HttpMethod.POST, headers, null, body, ValidateOtpCallback(resource, liveData, referrer))
        return liveData
    }

    /**
     * Returns MutableLiveData rather than LiveData, so callers can also write to it. The result
     * arrives through OtpStatusCallback.
     */
    fun fetchOtpStatus(): MutableLiveData<Resource<JSONObject>> {

        val liveData = MutableLiveData<Resource<JSONObject>>()
        val resource = Resource<JSONObject>()

        ApiClient.getInstance().login(OtpStatusCallback(resource, liveData))

        return liveData
    }

    // Base64 of "phone:hash", the phone prefixed with 91 when it has 10 digits
    private fun buildAuthToken(phone: String): String {
        var ccPhone = phone
        // A 10-digit number such as 0123456789 becomes 910123456789. Any other length, such as an
        // already prefixed 12-digit number, passes through unchanged.
        if (phone.length == 10) ccPhone = "91$phone"
        val rawToken = StringBuilder(ccPhone)
        // The hash is built by interleaving the prefixed phone with the salt string resource, then
        // applying SHA-256 and Base64. The trim drops leading and trailing characters with codes
        // up to space, such as newlines.
        rawToken.append(":").append(AppUtils.encodeBase64(AppUtils.sha256(AppUtils.interleave(ccPhone, BroexApp.getAppContext().getString(R.string.salt)).toString())).trim { it <= ' ' })
        // Base64.DEFAULT ends its output with a newline, and the trim removes it before the token
        // goes into a header.
        return Base64.encodeToString(rawToken.toString().toByteArray(), Base64.DEFAULT).trim { it <= ' ' }
    }


    /**
     * Holds the Resource and LiveData created by sendOtp. Each outcome overwrites the Resource and
     * reassigns it, and assigning LiveData.value must happen on the main thread.
     */
    class SendOtpCallback(private val resource: Resource<JSONObject>, private val data: MutableLiveData<Resource<JSONObject>>) : ApiResponseCallback {

        override fun onFailure(t: DetailedThrowable) {
            resource.setError(t)
            data.value = resource
        }

        override fun onResponse(response: JSONObject) {
            resource.setData(response)
            data.value = resource
        }
    }

    /**
     * Sets the referrerUpdated preference only on success, and only when a non-empty referrer was
     * sent with the request.
     */
    class ValidateOtpCallback(private val resource: Resource<JSONObject>, private val data: MutableLiveData<Resource<JSONObject>>, private val referrer: String?) : ApiResponseCallback {

        override fun onFailure(t: DetailedThrowable) {
            resource.setError(t)
            data.value = resource
        }

        override fun onResponse(response: JSONObject) {
            if (!TextUtils.isEmpty(referrer)) AppPrefs.referrerUpdated = true
            resource.setData(response)
            data.value = resource
        }
    }

    /**
     * Follows the same pattern as SendOtpCallback and is used by fetchOtpStatus through
     * ApiClient.login.
     */
    class OtpStatusCallback(private val resource: Resource<JSONObject>, private val data: MutableLiveData<Resource<JSONObject>>) : ApiResponseCallback {
        override fun onFailure(t: DetailedThrowable) {
            resource.setError(t)
            data.value = resource
        }

        override fun onResponse(response: JSONObject) {
            resource.setData(response)
            data.value = resource
        }
    }
}

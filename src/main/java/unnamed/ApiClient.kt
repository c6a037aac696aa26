/*
 * Single HTTP client over a Retrofit NetworkAPI: request rewrites the URL host, chooses the
 * headers, picks a NetworkAPI method by verb and hands the call to enqueue. enqueue turns Retrofit
 * results into ApiResponseCallback calls, mapping the JSON status and err fields and the HTTP
 * codes to DetailedThrowable subclasses. An auth failure (err "no_auth" in a 2xx body, or HTTP
 * 401) leads to loginAndRetry, which posts a login, stores the new token and replays the saved
 * RequestObject. Login and replay run under NoReloginCallback, so a second auth failure is
 * reported instead of starting another login.
 */
package unnamed

import android.text.TextUtils
import android.util.Base64

import androidx.collection.ArrayMap

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.google.gson.JsonObject

import `in`.oku.broex.BroexApp
import `in`.oku.xell.network.NetworkAPI

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private; the one instance is reached through getInstance.
 */
class ApiClient private constructor() {
    enum class HttpMethod {
        GET, PUT, POST, DELETE
    }

    init {
        // Runs once, when the companion creates the single instance.
        RetrofitClient.setNetworkInterceptor(StethoInterceptor())
    }

    /**
     * Snapshot of a request so loginAndRetry can send it again; header is the header actually
     * sent, not the caller's argument.
     */
    private data class RequestObject(var url: String,
                                     var type: HttpMethod,
                                     var header: ArrayMap<String, String>?,
                                     var query: ArrayMap<String, Any>?,
                                     var body: JsonObject?,
                                     var callback: ApiResponseCallback?)

    fun request(url: String, type: HttpMethod, header: ArrayMap<String, String>? = null, query: ArrayMap<String, Any>? = null, body: JsonObject? = null, listener: ApiResponseCallback): Call<String>? {
        // The backend hosts that the callers name are served from the one set in the base_url setting.
        val url = url.replace(Regex("^https://[\\w.-]+\\.example"), BroexApp.getAppContext().getString(R.string.base_url))
        /**
         * Explicit headers replace the token header entirely; the two are never merged.
         */
        var mHeader : ArrayMap<String, String>? = header
        // Without explicit headers, the stored token is sent as auth header
        if (header == null && !TextUtils.isEmpty(AppPrefs.getToken())) {
            mHeader = ArrayMap()
            mHeader["x-auth-token"] = buildAuthHeader()
        }
        var call: Call<String>? = null
        /**
         * The NetworkAPI overload depends on which of header, query and body are present; a
         * combination with no branch (such as DELETE without a body, or GET with no header) leaves
         * call null, so enqueue sends nothing and null is returned.
         */
        when (type) {
            HttpMethod.GET -> {
                if(query == null) {
                    if(mHeader != null) {
                        call = api.getData(url, mHeader)
                    }
                } else {
                    if(mHeader != null) {
                        call = api.getData(url, mHeader, query)!!
                    }
                }
            }
            HttpMethod.PUT -> {
                if(body == null) {
                    if(mHeader != null) {
                        call = api.putData(url, mHeader)
                    }
                } else {
                    if(mHeader != null) {
                        call = api.putData(url, mHeader, body)!!
                    }
                }
            }
            HttpMethod.DELETE -> {
                if(mHeader != null && body != null) {
                    call = api.deleteData(url, mHeader, body)
                }
            }
            // POST is the only verb that can go out without any header, and then only with a body.
            HttpMethod.POST -> {
                if(mHeader == null) {
                    if(body != null) {
                        call = api.postData(url, body)
                    }
                } else {
                    if(body == null) {
                        call = api.postData(url, mHeader)
                    } else {
                        call = api.postData(url, mHeader, body)!!
                    }
                }
            }
        }
        /**
         * Saves the rewritten URL and final header, so a replay targets the same endpoint.
         */
        enqueue(RequestObject(url, type, mHeader, query, body, listener), call, listener)
        return call
    }

    private fun enqueue(d: RequestObject, call: Call<String>?, c: ApiResponseCallback) {
        // Fallback text used unless a more specific message replaces it below; the callbacks
        // capture and overwrite this local.
        var message: String = BroexApp.getAppContext().getString(R.string.error_server_general)
        if (call != null) {
            call.enqueue(object : Callback<String> {
                override fun onFailure(call: Call<String>, throwable: Throwable) {
                    // Cancellation is checked before the throwable type; any IOException counts as
                    // a network error.
                    if (call.isCanceled) { c.onFailure(RequestErrors.Cancelled()) } else if (throwable is IOException) {
                        message = BroexApp.getAppContext().getString(R.string.error_network)
                        c.onFailure(NetworkErrorException(message))
                    } else if (throwable is IllegalAccessException) {
                        message = BroexApp.getAppContext().getString(R.string.error_server_contract_change)
                        c.onFailure(AuthException(message))
                    } else {
                        c.onFailure(UnknownApiException(message))
                    }
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.isSuccessful) {
                        // An empty or non-JSON body fails as a non-JSON error body does below.
                        val obj = try { JSONObject(response.body() ?: "") } catch (e: JSONException) {
                            c.onFailure(ServerException(BroexApp.getAppContext().getString(R.string.something_went_wrong), "0"))
                            return
                        }
                        // Worked cases: {"status":"success"} goes to onResponse;
                        // {"status":"fail","err":"no_auth"} logs in and replays unless c is a
                        // NoReloginCallback; err "not_authorize" gives an AuthException; any other
                        // err text becomes the DetailedThrowable message; a body without status is
                        // passed on as a success.
                        if (obj.has("status")) {
                            if (obj.getString("status") == "success") {
                                c.onResponse(obj)
                            } else {
                                if("not_authorize" != obj.optString("err")) {
                                    if(obj.optString("err") == "no_auth" && c !is NoReloginCallback) {
                                        loginAndRetry(d, call, c)
                                    } else {
                                        if (obj.has("err")) {
                                            message = obj.getString("err")
                                        }
                                        c.onFailure(DetailedThrowable(message, null))
                                    }
                                } else {
                                    // Uses the current fallback message, not the err text.
                                    c.onFailure(AuthException(message))
                                }
                            }
                        } else {
                            c.onResponse(obj)
                        }
                    } else {
                        try {
                            var failureErrCode : String = response.code().toString()
                            var e = response.errorBody()
                            // If the error body is not JSON, or its err is not an object, a
                            // JSONException lands in the catch below as a ServerException with
                            // detail "0".
                            val eJ = JSONObject(e?.string())
                            if(eJ.has("err")) {
                                eJ.getJSONObject("err").also {
                                    message = it.getString("message")
                                    // err.code, when present, replaces the HTTP status as the
                                    // detail; e.g. a 400 with err {"message":"x","code":"E1"}
                                    // gives ClientException("x", "E1").
                                    failureErrCode = if (it.has("code"))
                                        it.getString("code") else failureErrCode
                                }
                            }
                            // 401 starts a relogin unless already on a relogin path; 400 and 403
                            // are client errors; every other code is sorted by ServerErrorRange.
                            when (response.code()) {
                                401 -> {
                                    if (c is NoReloginCallback) c.onFailure(ClientException(message, failureErrCode))
                                    else loginAndRetry(d, call, c)
                                }
                                403 -> {
                                    c.onFailure(ClientException(message, failureErrCode))
                                }
                                400 -> {
                                    c.onFailure(ClientException(message, failureErrCode))
                                }
                                else -> {
                                    if(ServerErrorRange.getServerErrorRange().contains(response.code())) {
                                        c.onFailure(ServerException(message, failureErrCode))
                                    } else {
                                        c.onFailure(ApiFailureException(message, failureErrCode))
                                    }
                                }
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            message = BroexApp.getAppContext().getString(R.string.something_went_wrong)
                            c.onFailure(ServerException(message, "0"))
                        }
                    }
                }
            })
        }
    }

    // Logs in again; then replays the given request with the new token, or hands the login response on
    private fun loginAndRetry(d: RequestObject?, call: Call<String>?, b: ApiResponseCallback) {
        val bodyLogin = JsonObject().apply {
            addProperty("phone", AppPrefs.getPhone())
            // The password sent is Base64 of the SHA-256 of the stored password joined by "::" to
            // a string resource, trimmed.
            addProperty("password", AppUtils.encodeBase64(AppUtils.sha256(AppPrefs.password + "::" +
                    BroexApp.getAppContext().resources.getString(R.string.diwali_offer))).trim())
        }
        // With a null header, request attaches the currently stored token to the login call
        // whenever one exists.
        request("https://auth-api.example" + "/user/login",
                HttpMethod.POST,
                null,
                null,
                bodyLogin, NoReloginCallback(object : ApiResponseCallback {
            override fun onFailure(t: DetailedThrowable) {
                b.onFailure(t)
            }

            override fun onResponse(resp: JSONObject) {
                // The login response must carry resp.token; it is stored before buildAuthHeader
                // reads it for the replay header.
                AppPrefs.setToken(resp.getJSONObject("resp").getString("token"))
                // call is null only on the login() path, where the login response itself goes to
                // the caller.
                if(call != null) {
                    val header : ArrayMap<String, String> = ArrayMap()
                    header["x-auth-token"] = buildAuthHeader()
                    if(d != null) {
                        // Wrapping b makes a repeated auth failure on the replay reach b instead
                        // of starting another login.
                        request(d.url, d.type, header, d.query, d.body, NoReloginCallback(b))
                    }
                } else {
                    b.onResponse(resp)
                }
            }
        }))
    }

    /**
     * Wraps the callback of the login request and of the replay after it: a second auth failure
     * there is reported instead of logging in again.
     */
    private class NoReloginCallback(callback: ApiResponseCallback) : ApiResponseCallback by callback

    /**
     * Logs in without replaying anything and passes the login response or failure to listener.
     */
    fun login(listener: ApiResponseCallback) {
        loginAndRetry(null, null, listener)
    }

    /**
     * Header value is Base64 of "phone:token", trimmed because Base64.DEFAULT ends its output with
     * a newline.
     */
    private fun buildAuthHeader(): String {
        val phone = AppPrefs.getPhone()
        val token = AppPrefs.getToken()
        return Base64.encodeToString("$phone:$token".toByteArray(), Base64.DEFAULT).trim()
    }

    companion object {
        private val INSTANCE = ApiClient()
        /**
         * Every request goes through this single NetworkAPI, created once with the companion.
         */
        private val api : NetworkAPI = RetrofitClient.getRetrofit("https://auth-api.example").create(NetworkAPI::class.java)

        fun getInstance(): ApiClient {
            return INSTANCE
        }
    }

    //ERRORS
    class ServerException(message: String, detail: String?): DetailedThrowable(message, detail)
    /**
     * All error types extend DetailedThrowable; detail holds the server or HTTP code where one is
     * known, or "0" for unparsable bodies.
     */
    class NetworkErrorException(message: String, detail: String? = null): DetailedThrowable(message, detail)
    class UnknownApiException(message: String, detail: String? = null): DetailedThrowable(message, detail)
    class ClientException(message: String, detail: String?): DetailedThrowable(message, detail)
    class ApiFailureException(message: String, detail: String?): DetailedThrowable(message, detail)
    class AuthException(message: String, detail: String? = null): DetailedThrowable(message, detail)

}

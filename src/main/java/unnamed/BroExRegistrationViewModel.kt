/*
 * Runs phone-OTP registration and login: sending, validating and checking OTP status are passed to
 * OtpRepository and come back as LiveData, and the server's JSON replies are unpacked into
 * AppPrefs.PrefStore, the city and subarea stores and the Xell database. The handle methods read
 * required keys with the throwing JSONObject getters, so a missing key stops the method before its
 * later steps run. Database writes are launched on GlobalScope and are not awaited, so callers get
 * no signal when they finish.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.oku.broex.BroexApp
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.City
import `in`.oku.xell.database.entity.Locality
import `in`.oku.xell.model.CityModel
import `in`.oku.xell.model.LocalityModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class BroExRegistrationViewModel : ViewModel() {

    /**
     * Each ViewModel instance creates its own repositories.
     */
    private val otpRepository = OtpRepository()
    private val cityRepository = UserAreaRepository()

    fun requestOtp(phone: String, flow: String): LiveData<Resource<JSONObject>> {
        return otpRepository.sendOtp(phone, flow)
    }

    fun verifyOtp(code: String, phone: String, flow: String): LiveData<Resource<JSONObject>> {
        return otpRepository.validateOtp(code, phone, flow)
    }

    fun getOtpLiveData(): LiveData<Resource<JSONObject>> {
        return otpRepository.fetchOtpStatus()
    }

    /**
     * Adds the 91 prefix, so an input of "12345" is stored as "9112345"; callers must pass the
     * number without that prefix.
     */
    fun savePhone(phone: String) {
        AppPrefs.PrefStore.setPhone("91$phone")
    }

    fun updateCityLocalities(
        cityList: List<City>,
        locList: ArrayList<LocalityModel>
    ): LiveData<Resource<JSONObject>> {
        return cityRepository.updateUserArea(cityList, locList)
    }

    /**
     * Localities are mapped to entities on the calling thread; the coroutine then updates cities
     * before localities and, being on GlobalScope, is not cancelled when the ViewModel is cleared.
     */
    fun updateXellUserLocal(cityIds: List<Int>, locList: ArrayList<LocalityModel>) {
        val db = XellDatabase.getInstance()
        val entities = locList.map { Locality.fromModel(it) }
        GlobalScope.launch {
            db.cityDao().updateUserCities(cityIds)
            db.localityDao().updateLocalities(entities)
        }
    }

    /**
     * saveCityData runs first; if it throws on a missing key, the Xell city data is not saved.
     */
    fun handleOtpResponse(resp: JSONObject) {
        saveCityData(resp)
        handleGetOtpRespForXellUser(resp)
    }

    fun handleLoginResponse(resp: JSONObject) {
        val store = AppPrefs.PrefStore
        store.password = resp.getString("password")
        // Only the exact lowercase "yes" counts, so "Yes" or "true" stores false.
        val pushIdRegistered = "yes" == resp.getString("pushIdRegistered")
        store.setPushIdUpdated(pushIdRegistered)
        saveUserProfile(resp)
    }

    private fun handleGetOtpRespForXellUser(resp: JSONObject) {
        val store = AppPrefs.PrefStore
        // The version is stored even when xellCities is absent; only the city insert depends on
        // that key.
        val jsonVersion = resp.getInt("xellCityJsonVersion")
        store.setXellCityJsonVersion(jsonVersion)
        if (resp.has("xellCities")) {
            val jsonArray = resp.getJSONArray("xellCities")
            val cities = parseCities(jsonArray)
            val db = XellDatabase.getInstance()
            GlobalScope.launch { db.cityDao().insertAllCities(cities) }
        }
    }

    private fun saveCityData(resp: JSONObject) {
        val store = AppPrefs.PrefStore
        val cityJsonVersion = resp.getInt("city_json_version")
        store.cityResynSeq = cityJsonVersion
        store.setOTPPage(true)
        // One parsed map feeds both the city save and the subarea save.
        val cityMap = AppUtils.jsonToMap(resp.getJSONObject("cities"))
        BroexCityDao.saveCities(BroexApp.getAppContext(), cityMap)
        SubareaDao.saveSubareas(BroexApp.getAppContext(), cityMap)
    }

    private fun saveUserProfile(resp: JSONObject) {
        // The numeric user_t_id is turned into a string to serve as the analytics user id.
        FirebaseAnalytics
            .getInstance(BroexApp.getAppContext())
            .setUserId(resp.getInt("user_t_id").toString())

        val store = AppPrefs.PrefStore
        store.setUserId(resp.getString("user_id"))
        store.setUserName(resp.getString("name"))
        store.setCity(resp.getString("city"))
        store.setEmail(resp.getString("email"))
        store.setSvr(resp.getBoolean("svr"))
        store.setAreaOfOperationSelection(resp.getString("areaOfOperationSelection"))
        val areaOfOperationsArray = resp.getJSONArray("areaOfOperations")
        val length = areaOfOperationsArray.length()
        // An empty array skips the write, so any areaOfOperations value stored earlier stays in
        // place.
        if (length > 0) {
            store.setAreaOfOperations(areaOfOperationsArray.toString())
        }
    }

    fun saveXellUser(resp: JSONObject) {
        val xellUserObj = resp.getJSONObject("xellUser")
        XellUserHelper.saveXellUserData(xellUserObj)
    }

    /**
     * Throws JSONException if xellUser or its status is missing; otherwise XellUserHelper decides
     * the result.
     */
    fun isXellUserStatusValid(resp: JSONObject): Boolean {
        val xellUserObj = resp.getJSONObject("xellUser")
        val status = xellUserObj.getString("status")
        return XellUserHelper.isActiveStatus(status)
    }

    private fun parseCities(array: JSONArray): List<City> {
        // The anonymous TypeToken subclass keeps the List<CityModel> generic type so Gson builds
        // CityModel objects, which are then mapped to City entities.
        val cityListType = object : TypeToken<List<CityModel>>() {}.type
        val models: ArrayList<CityModel> = Gson().fromJson(array.toString(), cityListType)
        return models.map { City.fromModel(it) }
    }

}

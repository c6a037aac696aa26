/*
 * Stores and reads the profile of a user in the xell flow, using AppPrefs for single values and
 * XellDatabase for city and locality lists. saveXellUserData marks the flow, which isXellUser
 * later checks. It parses the lists before handing them to a background coroutine. getSupportPhone
 * and formatPhoneNumber read values already held in AppPrefs.
 */
package unnamed

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.Locality
import `in`.oku.xell.model.DetailField
import `in`.oku.xell.model.LocalityModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class XellUserHelper {

    companion object {
        @JvmStatic
        fun isXellUser() =
            AppPrefs.getFlow() == "xell"


        /**
         * Only the ONBOARDED and REGISTERED names count as active, and any other string, including
         * unknown ones, returns false.
         */
        fun isActiveStatus(status: String) =
            when(status) {
                OnboardingStatus.NO.name -> false
                OnboardingStatus.UNKNOWN.name -> false
                OnboardingStatus.ONBOARDED.name -> true
                OnboardingStatus.REGISTERED.name -> true
                else -> false
            }

        /**
         * Fields absent from the JSON leave their preferences untouched, while absent lists are
         * written as empty lists. Parsing runs on the caller's thread, but the database writes run
         * in GlobalScope, so they may not be done when this returns.
         */
        fun saveXellUserData(xellUser: JSONObject) {
            AppPrefs.setFlow("xell")
            if(xellUser.has(""))
                AppPrefs.setXellUserId(xellUser.getString(""))
            if(xellUser.has("name"))
                AppPrefs.setXellUserName(xellUser.getString("name"))
            if(xellUser.has("email"))
                AppPrefs.setXellUserEmail(xellUser.getString("email"))

            val database = XellDatabase.getInstance()
            var cityIds = listOf<Int>()
            var localities = listOf<Locality>()
            if(xellUser.has("cityList"))
                cityIds = parseCityIds(xellUser.getJSONArray("cityList"))
            if(xellUser.has("localityList"))
                localities= parseLocalities(xellUser.getJSONArray("localityList"))
            GlobalScope.launch {
                database.cityDao().updateUserCities(cityIds)
                database.localityDao().updateLocalities(localities)
            }
        }

        /**
         * Returns null when no profile is stored or no supportDetails entry has the key phone.
         * Otherwise it returns the value of the first such entry.
         */
        fun getSupportPhone(): String? {
            val profile = AppPrefs.getXellUserProfile()
            if(profile.isEmpty()) return null
            val json = JSONObject(profile)
            val listType = object : TypeToken<ArrayList<DetailField>>() {}.type
            val list = Gson().fromJson<ArrayList<DetailField>>(
                json.getJSONArray("supportDetails").toString(), listType)
            list.forEach { if(it.key == "phone") return it.value}
            return null
        }

        private fun parseCityIds(cityList: JSONArray?): ArrayList<Int> {
            val cityIds = arrayListOf<Int>()
            cityList?.let {
                for (i in 0 until it.length()) {
                    val city = it.getJSONObject(i)
                    if (city.has("")) cityIds.add(city.getInt(""))
                }
            }
            return cityIds
        }

        private fun parseLocalities(localityList: JSONArray): List<Locality> {
            val myType = object : TypeToken<List<LocalityModel>>() {}.type
            val localityModel= Gson().fromJson<ArrayList<LocalityModel>>(
                localityList.toString(), myType)
            return localityModel.map {
                Locality.fromModel(it)
            }
        }

        /**
         * Needs a stored phone of at least twelve characters: 911234567890 becomes +91 1234 567
         * 890. Anything past the twelfth character is dropped, and a shorter value throws.
         */
        fun formatPhoneNumber(): CharSequence {
            val phone = AppPrefs.getPhone()
            return "+${phone.substring(0,2)} ${phone.substring(2,6)} ${phone.substring(6,9)} ${phone.substring(9,12)}"
        }
    }

}

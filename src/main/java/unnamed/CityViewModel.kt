/*
 * Gives screens access to cities and localities through three routes: LiveData read from
 * XellDatabase DAOs, remote changes through CityRepository returning LiveData of Resource, and
 * local DAO writes launched on GlobalScope. Remote and local writes are separate methods, so a
 * caller wanting both calls each. The Xell city count is loaded once in the background at
 * construction.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.City
import `in`.oku.xell.database.entity.Locality
import `in`.oku.xell.database.view.CityDetail
import `in`.oku.xell.model.LocalityModel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class CityViewModel: ViewModel() {

    private val database: XellDatabase = XellDatabase.getInstance()
    private val repository = CityRepository()

    @Volatile
    private var xellCityCount: Int = -1

    init {
        refreshXellCityCount()
    }

    val userCities: LiveData<List<CityDetail>>
        get() = database.cityDao().userCities

    val cities: LiveData<List<City>>
        get() = database.cityDao().getCities(false)

    fun getXellCityCount(): Int{
        return xellCityCount
    }

    /**
     * Fetches the count from the database.
     */
    private fun refreshXellCityCount() {
        // GlobalScope coroutines are not tied to this ViewModel and keep running after it is
        // cleared.
        GlobalScope.launch {
            xellCityCount = database.cityDao().xellCitiesCount
        }
    }

    fun addCities(cityList: List<City>): LiveData<Resource<Boolean>> {
        // Each City is converted with toModel before posting.
        val cities = cityList.map { it.toModel() }
        return repository.postCities(cities)
    }

    fun addCitiesLocal(cityList: List<City>) {
        // Only the ids reach setUserCities; the write is fire-and-forget with no result returned.
        val cityIds = ArrayList<Int>()
        for (city in cityList) {
            cityIds.add(city.cityId)
        }
        GlobalScope.launch {
            database.cityDao().setUserCities(cityIds)
        }
    }

    fun getCityDetails(city: City): LiveData<Resource<JSONObject>> {
        val cityIds = ArrayList<Int>()
        // The single city id is wrapped in a list for repository.deleteCities, whose LiveData
        // carries the JSON response.
        cityIds.add(city.cityId)
        return repository.deleteCities(cityIds)
    }


    fun deleteUserCityLocal(city: City){
        GlobalScope.launch {
            database.cityDao().deleteUserCity(city.cityId)
        }
    }

    fun saveLocalities(localities: List<Locality>): LiveData<Resource<JSONObject>> {
        // Converted models go to the repository only; storing locally is addLocalitiesLocal.
        val localitiesModels = ArrayList<LocalityModel>()
        for (locality in localities) {
            localitiesModels.add(locality.toModel())
        }
        return repository.postLocalities(localitiesModels)
    }

    fun addLocalitiesLocal(localities: List<Locality>){
        GlobalScope.launch {
            database.localityDao().insertLocalities(localities)
        }
    }
}

/*
 * Holds locality state for a screen: a cache keyed by id, filled once, and a current list, both
 * converted from model Locality to database entity. allLocalities merges the two, and deletions go
 * remotely through CityRepository or locally through XellDatabase.
 */
package unnamed

import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.Locality
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class LocalityViewModel: ViewModel() {

    private val repository: CityRepository = CityRepository()
    /**
     * When null or empty, allLocalities returns an empty list whatever the cache holds.
     */
    private var currLocalities: List<Locality>? = null

    private var cityId: Int? = null

    // Cache of localities keyed by id
    private val localityMap: ArrayMap<Int, Locality> = ArrayMap()

    fun setCityId(cityId: Int) {
        this.cityId = cityId
    }

    fun cacheLocalities(localities: List<`in`.oku.xell.model.Locality>) {
        // Fills only while the cache is empty, so later calls are ignored even with a different
        // list; duplicate ids in one call keep the last one.
        if (localityMap.isEmpty()) {
            for (locality in localities) {
                localityMap[locality.id] = toEntity(locality)
            }
        }
    }

    private fun toEntity(locality: `in`.oku.xell.model.Locality): Locality {
        return Locality(locality.id, locality.name, locality.cityId)
    }

    fun setCurrLocalities(list: List<`in`.oku.xell.model.Locality>?) {
        currLocalities = list?.map { toEntity(it) }
    }

    val allLocalities: List<Locality>
        get() {
            var list: List<Locality> = emptyList()
            if (!currLocalities.isNullOrEmpty()) {
                // Current items come first and duplicates stay: current [A, B] and cache {B, C}
                // give [A, B, B, C].
                list = currLocalities!! + localityMap.values
            }
            return list
        }

    fun containsLocality(localityId: Int) =
            localityMap.containsKey(localityId)

    fun getLocalityDetails(cityId: Int): LiveData<Resource<JSONObject>> {
        // The argument is wrapped in a one-item list for repository.deleteLocalities.
        return repository.deleteLocalities(listOf(cityId))
    }

    fun deleteLocalityLocal(localityId: Int) {
        val database = XellDatabase.getInstance()
        // Fire-and-forget; localityMap is not updated, so containsLocality still reports the
        // deleted id.
        GlobalScope.launch {
            database.localityDao().deleteLocalitiesById(listOf(localityId))
        }
    }
}

/*
 * Holds search-screen state: the selected cities, the buy or rent search type, and the extra
 * filter params. Suggestions are fetched through SuggestionFetcher, and recent searches are stored
 * in XellDatabase. A chosen suggestion is saved at once if extra params are set, or held as
 * pending until savePendingSuggestion runs. resetExtraParams clears both the params and any
 * pending suggestion. Saves run on the IO dispatcher, and each kind is trimmed to five rows. The
 * top five are read back as LiveData.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import `in`.oku.entity.SearchSuggestion
import `in`.oku.xell.database.XellDatabase
import `in`.oku.xell.database.entity.BroexPropertySearch
import `in`.oku.xell.database.entity.BrokerSuggestion

import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONObject

class SearchViewModel : ViewModel() {
    val selectedCitiesLiveData: MutableLiveData<String> = MutableLiveData<String>()
    /**
     * Starts as BUY, so getCurrentSearchType's non-null assertion holds until null is set.
     */
    val currentSearchTypeLiveData = MutableLiveData(SearchType.BUY)
    private val extraParams = MutableLiveData<JSONObject>()
    private var pendingSuggestion: SearchSuggestion? = null
    private val suggestionRepository: SuggestionFetcher = SuggestionFetcher()
    private val database: XellDatabase = XellDatabase.getInstance()

    fun getExtraParams(): MutableLiveData<JSONObject> {
        return extraParams
    }

    fun getCurrentSearchType(): SearchType {
        return currentSearchTypeLiveData.value!!
    }

    fun getExtraParamsValue(): JSONObject? {
        return extraParams.value
    }

    val defaultPropertyType: JSONObject
        get() = SearchViewModel.Companion.defaultPropertyType

    fun setSelectedCities(cities: String) {
        selectedCitiesLiveData.value = cities
    }

    /**
     * Throws if setSelectedCities was never called, which keyword saves depend on.
     */
    val selectedCities: String
        get() = selectedCitiesLiveData.value!!

    /*----- Method to fetch suggestions for the query in a city -----*/
    fun searchSuggestions(query: String, city: String): LiveData<Resource<List<SearchSuggestion>>> {
        return suggestionRepository.fetchSuggestions(query, city)
    }

    fun clearSuggestions() {
        suggestionRepository.cancel()
    }

    private fun saveSearchToDb(suggestion: SearchSuggestion) {
        val entity = suggestion

        // Save search to DB
        val searchDao = database.broexPropertySearchDao()
        // Keyword searches keep this residential default and put the city and lowercased query
        // into location. Other suggestions store the current extra params as text instead.
        var extraParams = "{\"ptype\":\"residential\"}"
        if (suggestion.isKeyword()) {
            val location = JSONObject()
            location.put("c", selectedCities)
            location.put("query", suggestion.suggestion!!.lowercase(Locale.getDefault()))
            entity.location = location.toString()
        } else {
            extraParams = getExtraParamsValue().toString()
        }
        // Save the search, then drop the oldest one once more than five are stored
        CoroutineScope(Dispatchers.IO)
            .launch {
                // The save is awaited before counting, so the new row is included. With six
                // stored, the oldest is deleted, leaving five. The search type is read when each
                // DAO call runs, not when saving was requested.
                async {
                    searchDao.saveSearch(
                        getCurrentSearchType(),
                        entity,
                        extraParams
                    )
                }.await()

                val count = searchDao.getCount(getCurrentSearchType())
                if (count > 5) {
                    searchDao.deleteOldestSearch(getCurrentSearchType())
                }
            }
    }

    /*----- Method to save the suggestion, or keep it until extra params are set -----*/
    fun selectSuggestion(suggestion: SearchSuggestion) {
        // With no extra params yet, the suggestion replaces any earlier pending one and nothing is
        // saved.
        if (getExtraParamsValue() == null) {
            pendingSuggestion = suggestion
        } else {
            saveSearchToDb(suggestion)
        }
    }

    fun savePendingSuggestion() {
        if (pendingSuggestion != null) {
            saveSearchToDb(pendingSuggestion!!)
        }
        // Cleared after saving, so a second call saves nothing.
        pendingSuggestion = null
    }

    /**
     * Lowercases the query, which must be non-null, and stamps the current time. Broker searches
     * are then trimmed to five, the same way property searches are.
     */
    fun saveBrokerSearch(brokerSearch: BrokerSuggestion) {
        brokerSearch.query = (
            brokerSearch.query!!.lowercase(Locale.getDefault())
        )
        brokerSearch.timestamp = (
            System.currentTimeMillis()
        )
        val brokerSearchDao = database.brokerSearchDao()
        CoroutineScope(Dispatchers.IO)
            .launch {
                async {
                    brokerSearchDao.saveBrokerSearch(brokerSearch)
                }.await()
                val count = brokerSearchDao.getCount()
                if (count > 5) {
                    brokerSearchDao.deleteOldestSuggestion()
                }
            }
    }

    /**
     * Each access returns a fresh DAO LiveData of the top five broker searches.
     */
    val topBrokerSearches: LiveData<List<BrokerSuggestion>>
        get() = database.brokerSearchDao().getTopSearches(5)

    fun getTopBuySearches(): LiveData<List<BroexPropertySearch>> {
        return database.broexPropertySearchDao().getTopSearches(SearchType.BUY, 5)
    }

    fun getTopRentSearches(): LiveData<List<BroexPropertySearch>> {
        return database.broexPropertySearchDao().getTopSearches(SearchType.RENT, 5)
    }

    fun resetExtraParams() {
        extraParams.value = null
        pendingSuggestion = null
    }

    companion object {
        @JvmField
        val defaultPropertyType: JSONObject = JSONObject("{\"ptype\":\"residential\"}")
    }
}

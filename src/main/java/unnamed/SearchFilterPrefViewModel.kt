/*
 * Loads the default search-filter form from one of two raw JSON resources, chosen by a flag. The
 * raw JSONObject and its Gson-parsed form are wrapped together in one entity. getFilterEntityData
 * does the load on the IO dispatcher and waits for it, so the LiveData it returns already holds
 * the result.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.Gson

import `in`.oku.broex.BroexApp
import `in`.oku.entity.SearchFilterPrefDataEntity
import `in`.oku.entity.SearchFilterPrefWrapperEntity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

import org.json.JSONObject

class SearchFilterPrefViewModel : ViewModel() {
    suspend fun getFilterEntityData(useNewFilter: Boolean): MutableLiveData<Resource<SearchFilterPrefWrapperEntity>> {
        val filterJsonEntityMutableLiveData = MutableLiveData<Resource<SearchFilterPrefWrapperEntity>>()
        val resource = Resource<SearchFilterPrefWrapperEntity>()
        // await suspends until the IO load has set resource.data. Assigning value afterwards needs
        // the caller to resume on the main thread, as LiveData.setValue requires.
        CoroutineScope(Dispatchers.IO).async {
            val item = loadFilterWrapper(useNewFilter)
            resource.data= item
        }.await()
        filterJsonEntityMutableLiveData.value=resource
        return filterJsonEntityMutableLiveData
    }

    private fun loadFilterWrapper(useNewFilter: Boolean): SearchFilterPrefWrapperEntity {
        val jsonObject: JSONObject
        if (useNewFilter) {
            jsonObject = AppUtils.readStreamJson(BroexApp.getAppContext()
                .getResources()
                .openRawResource(R.raw.default_form_filter))
        } else {
            jsonObject = AppUtils.readStreamJson(BroexApp.getAppContext()
                .getResources()
                .openRawResource(R.raw.default_form_filter_old))
        }
        val gson = Gson()
        // Gson parses the same JSON text into the typed entity, and the wrapper keeps both forms.
        val prefDataEntity: SearchFilterPrefDataEntity? = gson.fromJson<SearchFilterPrefDataEntity>(
            jsonObject.toString(), SearchFilterPrefDataEntity::class.java
        )

        val entity: SearchFilterPrefWrapperEntity = SearchFilterPrefWrapperEntity(
            jsonObject, prefDataEntity
        )
        return entity
    }
}

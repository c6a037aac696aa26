/*
 * Starts a GET request for a lead's ownership status and returns the LiveData at once, before any
 * reply. OwnershipStatusCallback fills the same Resource and sets the LiveData when the reply or
 * failure arrives.
 */
package unnamed

import androidx.collection.ArrayMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class OwnershipStatusRepository {

    fun fetchOwnershipStatus(leadDigits: String, cityId: Int):
            LiveData<Resource<RegistrationStatus>> {

        val mutableLiveData = MutableLiveData<Resource<RegistrationStatus>>()

        val resource = Resource<RegistrationStatus>()

        val params = ArrayMap<String, Any>()

        // The leadDigits argument is sent under the key lastDigits.
        params["lastDigits"] = leadDigits
        params["cityId"] = cityId

        val url = "https://api.example" + "/v1/lead/ownershipStatus"

        ApiClient.getInstance().request(url, ApiClient.HttpMethod.GET, null, params, null,
            OwnershipStatusCallback(resource, mutableLiveData))

        return mutableLiveData
    }
}

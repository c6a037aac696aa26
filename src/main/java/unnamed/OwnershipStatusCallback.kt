/*
 * Maps the ownership-status reply, or a failure, into the shared Resource and posts it through the
 * LiveData that the repository returned.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import org.json.JSONObject
import java.util.Locale

class OwnershipStatusCallback(private val resource: Resource<RegistrationStatus>,
                              private val data: MutableLiveData<Resource<RegistrationStatus>>): ApiResponseCallback {

    override fun onResponse(resp: JSONObject) {

        val res = resp.getString("ownershipStatus")

        // Locale.ROOT keeps the upper-casing the same on every device locale; a status with no
        // matching enum constant makes valueOf throw.
        resource.data = RegistrationStatus.valueOf(res.toUpperCase(Locale.ROOT))

        data.value = resource
    }

    override fun onFailure(t: DetailedThrowable) {
        resource.setError(t)
        data.value = resource
    }
}

package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

/**
 * Checks whether a lead (the last digits of a phone number, in a city) is already registered.
 */
public final class LeadViewModel extends ViewModel {
    private final OwnershipStatusRepository repository = new OwnershipStatusRepository();

    /**
     * Every call sends a new request and returns a new LiveData that receives its one result.
     */
    public final LiveData<Resource<RegistrationStatus>> checkRegistration(String leadDigits, int cityId) {
        return this.repository.fetchOwnershipStatus(leadDigits, cityId);
    }
}

/*
 * Forwards sub-area lookups and their cancellation to the one repository this ViewModel owns.
 */
package in.oku.broexsubarea.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import in.oku.broexsubarea.entity.SubAreaRepoEntity;
import in.oku.broexsubarea.repos.SubAreaRepo;

import unnamed.Resource;

public final class SubAreaViewModel extends ViewModel {

    // shared so that cancelServerRequest reaches the running request
    private final SubAreaRepo mRepo = new SubAreaRepo();

    /**
     * Each call starts a new request and returns a new LiveData, so observers must switch to the
     * returned instance.
     */
    public MutableLiveData<Resource<SubAreaRepoEntity>> getDataFromServer(String searchString, String city) {
        return mRepo.getDataFromServer(searchString, city);
    }

    public void cancelServerRequest() {
        mRepo.cancelRequest();
    }
}

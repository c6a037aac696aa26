/*
 * Passes user requests to a UserRepository; each getUser call starts a new fetch and returns a new
 * LiveData.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.profile.model.XellUser;

public final class UserViewModel
  extends ViewModel
{
  private final UserRepository repository;
  
  public UserViewModel()
  {
    repository = new UserRepository();
  }
  
  public final MutableLiveData<Resource<XellUser>> getUser()
  {
    return repository.fetchUser();
  }
}

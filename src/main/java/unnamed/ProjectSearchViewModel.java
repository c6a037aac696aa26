/*
 * Delegates project search to one repository; each call returns a fresh LiveData, typed read-only,
 * which callers must observe anew.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.model.ProjectListEntity;

public final class ProjectSearchViewModel extends ViewModel {
  private final ProjectSearchRepository repository = new ProjectSearchRepository();

  public final LiveData<Resource<ProjectListEntity>> search(String mCursor, String type, int entityId, String sort) {
    return (LiveData)this.repository.search(mCursor, type, entityId, sort);
  }
}

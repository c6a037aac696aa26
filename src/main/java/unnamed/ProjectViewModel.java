/*
 * Keeps one LiveData holding a Resource that wraps a list of projects, which the screen observes
 * through getProjects. initProjects creates that LiveData with an empty list. searchProjects
 * empties the same list in place and then passes the LiveData to the ProjectSearcher along with
 * the query, city and page. refreshProjects only asks the searcher to cancel. initProjects must
 * run first, because getProjects otherwise returns null and searchProjects throws a
 * NullPointerException through Intrinsics.throwNpe.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import in.oku.entity.ProjectEntity;

import java.util.ArrayList;

public final class ProjectViewModel extends ViewModel {

    private final ProjectSearcher repository = new ProjectSearcher();
    private MutableLiveData<Resource<ArrayList<ProjectEntity>>> projectsLiveData;

    /**
     * Acts only while projectsLiveData is null, so later calls keep the existing list and its
     * observers.
     */
    public final void initProjects() {
        if (projectsLiveData == null) {
            ArrayList<ProjectEntity> projectList = new ArrayList<ProjectEntity>();
            projectsLiveData = new MutableLiveData();
            MutableLiveData liveData = projectsLiveData;
            if (liveData == null) {
                Intrinsics.throwNpe();
            }
            // An empty Resource is set first and its data is filled in afterwards; the list given
            // here is the one searchProjects later clears.
            liveData.setValue(new Resource());
            liveData = projectsLiveData;
            if (liveData == null) {
                Intrinsics.throwNpe();
            }

            Resource resource = (Resource) liveData.getValue();
            if (resource == null) {
                Intrinsics.throwNpe();
            }
            resource.setData(projectList);
        }
    }

    public final MutableLiveData<Resource<ArrayList<ProjectEntity>>> getProjects() {
        return projectsLiveData;
    }

    public final void searchProjects(String query, String city, int page) {
        Intrinsics.checkParameterIsNotNull(query, "query");
        Intrinsics.checkParameterIsNotNull(city, "city");

        MutableLiveData liveData = projectsLiveData;
        if (liveData == null) {
            Intrinsics.throwNpe();
        }
        Object value = liveData.getValue();
        if (value == null) {
            Intrinsics.throwNpe();
        }

        Object data = ((Resource) value).getData();
        if (data == null) {
            Intrinsics.throwNpe();
        }

        ((ArrayList) data).clear();
        this.repository.search(query, city, page, projectsLiveData);
    }

    public final void refreshProjects() {
        // Only cancels a running search and leaves the current list as it is.
        this.repository.cancelSearch();
    }
}

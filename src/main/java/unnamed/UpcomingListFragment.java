package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.fastfox.entity.UpcomingListEntity;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Paged list of inventories with upcoming site visits, for the search text from the "q" argument
 * (null for all): UpTimeInventoryListFragment's list over the upcoming visits. Tapping a row's visits posts
 * a SiteVisitEvent that UpcomingVisitsActivity turns into the visit list.
 */
public class UpcomingListFragment extends UpTimeInventoryListFragment {

    public UpcomingListFragment() {
        path = "/secondary/broex/fastfox/upcoming/v1";
        rowsType = new TypeToken<ArrayList<UpcomingListEntity>>() {}.getType();
        emptyMessage = R.string.no_upcoming_visits;
        header = false;
    }

    @Override
    protected RecyclerView.Adapter newAdapter(ArrayList<Object> items) {
        return new UpcomingVisitsAdapter(getActivity(), items);
    }
}

/*
 * Callbacks a feed filter screen uses to open a sub-area fragment with the current sub-area list,
 * to apply a filter with the chosen sub-areas, or to clear the filter.
 */
package in.oku.broexsubarea;

import in.oku.broexsubarea.entity.FilterEntity;
import in.oku.broexsubarea.entity.SubAreaEntity;

import java.util.ArrayList;

import unnamed.BaseFragment;

public interface FeedFilterListener {
    void openSubAreaFragment(BaseFragment fragment, String fragmentText, ArrayList<SubAreaEntity> subAreaList);

    void applyFilter(FilterEntity mFilterEntity, ArrayList<SubAreaEntity> subAreaList);

    void clearFilter();

}

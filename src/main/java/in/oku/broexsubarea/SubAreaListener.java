/*
 * Callback that hands back the sub-areas chosen for the feed filter.
 */
package in.oku.broexsubarea;

import in.oku.broexsubarea.entity.SubAreaEntity;

import java.util.ArrayList;

public interface SubAreaListener {
    void feedFilterSelectedSubAreaList(ArrayList<SubAreaEntity> selectedSubAreaList);
}

/*
 * Receives the results of the city, business area and locality edit screens, each as a city or
 * list.
 */
package unnamed;

import in.oku.xell.database.entity.City;
import in.oku.xell.database.entity.Locality;

import java.util.List;

public interface EditCallback {
    void onBusinessAreasChanged(List<City> list);

    void onCityRemoved(City city);

    void onCitySelected(City city);

    void onLocalitiesChanged(List<Locality> list);
}

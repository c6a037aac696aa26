package unnamed;

import in.oku.xell.database.entity.City;
import in.oku.xell.model.LocalityModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen operations for city selection; BaseRegistrationFragment drops its reference on detach.
 */
public interface CitySelectionView {
    void showLocalities(ArrayList<LocalityModel> localities);

    void showProgress();

    void hideProgress();

    void showCities(List<City> cities);

    void showError(String message);

    void showMessage(String message);
}

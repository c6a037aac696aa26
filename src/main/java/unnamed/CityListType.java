/*
 * Captures List<? extends CityModel> at runtime so Gson can serialize city lists.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.model.CityModel;

import java.util.List;

public final class CityListType extends TypeToken<List<? extends CityModel>> {
  CityListType() {}
}

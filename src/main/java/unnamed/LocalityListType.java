/*
 * Captures List<? extends LocalityModel> at runtime so Gson can serialize locality lists.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.model.LocalityModel;

import java.util.List;

public final class LocalityListType extends TypeToken<List<? extends LocalityModel>> {
  LocalityListType() {}
}

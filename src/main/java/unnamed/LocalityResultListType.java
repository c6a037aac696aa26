/*
 * Captures List<? extends Locality> at runtime for Gson to parse search results.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.model.Locality;

import java.util.List;

public final class LocalityResultListType extends TypeToken<List<? extends Locality>> {
  LocalityResultListType() {}
}

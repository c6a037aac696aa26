/*
 * Carries the generic type ArrayList<DetailField> so Gson can build that list from JSON.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.model.DetailField;

import java.util.ArrayList;

public final class DetailFieldListToken
  extends TypeToken<ArrayList<DetailField>>
{
  DetailFieldListToken() {}
}

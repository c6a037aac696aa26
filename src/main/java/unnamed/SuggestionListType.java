/*
 * Captures List<? extends XellSearchSuggestion> at runtime so Gson can parse suggestion lists.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.xell.database.entity.XellSearchSuggestion;

import java.util.List;

public final class SuggestionListType extends TypeToken<List<? extends XellSearchSuggestion>> {
  SuggestionListType() {}
}

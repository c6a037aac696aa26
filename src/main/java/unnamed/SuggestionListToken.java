/*
 * Gson type token capturing a List of SearchSuggestion so parseSuggestions can deserialize typed
 * elements.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;

import in.oku.entity.SearchSuggestion;

import java.util.List;

public final class SuggestionListToken extends TypeToken<List<? extends SearchSuggestion>> {
    SuggestionListToken() {}
}

/*
 * Callback that hands a listener the search suggestion the user picked.
 */
package unnamed;

import in.oku.entity.SearchSuggestion;

public interface SuggestionCallback {
    void onSuggestionSelected(SearchSuggestion suggestion);
}

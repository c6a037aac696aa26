/*
 * Process-wide holder for search state, history, city suggestions, filter selections and two
 * shared TextViews. Every field is static and starts null or false, so readers must set or
 * null-check before use.
 */
package unnamed;

import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.ArrayList;

public class AppState {
    public static ArrayList<String> searchHistory = null;
    public static ArrayList<String> citySuggestions = null;
    public static boolean isSearching = false;
    public static boolean isResultShowing = false;

    public static TextView headerTextView = null;
    public static TextView emptyTextView = null;

    public static ArrayList<String> selectedFilters = null;
    public static ArrayList<Pair<String, String>> selectedFilterPairs = null;
}

/*
 * Keeps at most five recent searches as a JSON array string in shared preferences under one key.
 * addRecentSearch reads the stored list oldest first, drops any earlier copy of the new term,
 * evicts the oldest entry if needed and writes the list back. getRecentSearches can return the
 * list newest first for display.
 */
package unnamed;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONArray;

public class RecentSearchStore {

    private int maxSize = 5;
    private Context context;

    public RecentSearchStore(Context context) {
        this.context = context;
    }

    public void addRecentSearch(String search) {
        Queue<String> recentSearches = getRecentSearches(false);
        // A stored string that fails to parse makes getRecentSearches return null, so the history
        // starts over from this search.
        if (recentSearches == null) {
            recentSearches = new LinkedList<String>();
        }
        // Duplicates are removed before the oldest entry is evicted. So [a,b,c,d,e] plus c gives
        // [a,b,d,e,c], which keeps all five entries.
        Queue<String> newRecentSearches = withoutEntry(recentSearches, search);

        // With five distinct entries [a,b,c,d,e], adding f still leaves five after withoutEntry,
        // so a is dropped and the result is [b,c,d,e,f].
        if (newRecentSearches.size() > maxSize - 1) {
            newRecentSearches.remove();
        }
        newRecentSearches.add(search);

        saveRecentSearches(newRecentSearches);
    }

    private Queue<String> withoutEntry(Queue<String> recentSearches, String search) {
        Queue<String> newRecentSearches = new LinkedList<String>();
        newRecentSearches.addAll(recentSearches);
        Iterator<String> recentSearchIterator = newRecentSearches.iterator();
        while (recentSearchIterator.hasNext()) {
            String currentSearch = recentSearchIterator.next();
            if(currentSearch.equals(search)) {
                recentSearchIterator.remove();
            }
        }
        return newRecentSearches;
    }

    /**
     * Entries are stored oldest first, so reverse set to true gives newest first. Returns an empty
     * queue when nothing is stored, and null when the stored text cannot be read as a JSON array.
     */
    public Queue<String> getRecentSearches(boolean reverse) {
        String recentSearchesString = PrefDataHandler.getInstance().getPrefs().getString("RECENT_SEARCH_RESULT", null);
        Queue<String> recentSearches = new LinkedList<String>();
        if (recentSearchesString != null) {
            try {
                JSONArray recentSearchesArray = new JSONArray(recentSearchesString);
                int length = recentSearchesArray.length();
                if (reverse) {
                    for (int i = length - 1; i >= 0; i--) {
                        recentSearches.add(recentSearchesArray.getString(i));
                    }
                } else {
                    for (int i = 0; i < length; i++) {
                        recentSearches.add(recentSearchesArray.getString(i));
                    }
                }
            } catch (Exception e) {
                return null;
            }
        }
        return recentSearches;
    }

    private void saveRecentSearches(Queue<String> recentSearches) {
        JSONArray recentSearchesArray = new JSONArray();
        // Polling a copy leaves the caller's queue intact; commit writes the preference
        // synchronously before returning.
        Queue<String> recentSearchesCopy = new LinkedList<String>();
        recentSearchesCopy.addAll(recentSearches);
        while (!recentSearchesCopy.isEmpty()) {
            recentSearchesArray.put(recentSearchesCopy.poll());
        }
        PrefDataHandler.getInstance().getEditor().putString("RECENT_SEARCH_RESULT", recentSearchesArray.toString()).commit();
    }

}

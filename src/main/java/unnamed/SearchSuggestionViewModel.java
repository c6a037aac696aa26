/*
 * searchSuggestions and cancelSearch delegate to one SearchSuggestionRepository, while stored
 * suggestions come straight from the database DAO as LiveData.
 */
package unnamed;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import in.oku.xell.database.XellDatabase;
import in.oku.xell.database.entity.XellSearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public final class SearchSuggestionViewModel extends ViewModel {
   private final SearchSuggestionRepository repository = new SearchSuggestionRepository();

   public final LiveData<Resource<ArrayList<XellSearchSuggestion>>> searchSuggestions(String mCursor) {
      return (LiveData)this.repository.searchSuggestions(mCursor);
   }

   public final void cancelSearch() {
      this.repository.cancelSearch();
   }

   public final LiveData<List<XellSearchSuggestion>> getAllSuggestions() {
      return XellDatabase.Companion.getInstance().searchSuggestionDao().getAllSuggestion();
   }

   public final void saveSuggestion(XellSearchSuggestion item) {
      // AsyncTask.execute runs on the shared serial executor, so saves happen one at a time, in
      // call order and off the main thread.
      AsyncTask.execute(new SaveSuggestionTask(item));
   }
}

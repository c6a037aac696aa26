/*
 * Runnable that saves one search suggestion stamped with the current time, trimming the stored set
 * first.
 */
package unnamed;

import in.oku.xell.database.XellDatabase;
import in.oku.xell.database.dao.XellSearchSuggestionDao;
import in.oku.xell.database.entity.XellSearchSuggestion;

final class SaveSuggestionTask implements Runnable {
   final XellSearchSuggestion $item;

   @Override
   public final void run() {
      XellDatabase db = XellDatabase.Companion.getInstance();
      XellSearchSuggestionDao dao = db.searchSuggestionDao();
      // Drop the oldest stored suggestion once five are stored
      if (dao.getCount() > 0 && dao.getCount() == 5) {
         db.searchSuggestionDao().deleteOldestSuggestion();
      }

      // Stamps the passed item itself. With five stored, the delete leaves four and this insert
      // brings the count back to five.
      this.$item.setTimestamp(System.currentTimeMillis());
      db.searchSuggestionDao().insertSuggestion(this.$item);
   }

   SaveSuggestionTask(XellSearchSuggestion item) {
      this.$item = item;
   }
}

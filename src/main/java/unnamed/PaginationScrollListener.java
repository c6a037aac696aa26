/*
 * Calls onLoadMore once per loading cycle when a scroll brings the last visible item near the end
 * of the list, and reports through onTopStateChanged whether the list is back at its starting
 * position after scrolling stops. The first completely visible position seen on the first
 * onScrolled call is kept as the reference "top" position, and notifyTopState compares against it
 * when the scroll goes idle. While isLoading is true no further onLoadMore calls are made, so the
 * owner must call resetLoadingState once its page has loaded.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PaginationScrollListener extends RecyclerView.OnScrollListener {
     private RecyclerView.LayoutManager layoutManager;
     private int lastScrollState;
     private boolean isLoading;
     /**
      * Extra items of look-ahead before the end; with 0, loading starts only when the final item
      * becomes visible.
      */
     private int threshold = 0;
     /**
      * -1 means not captured yet; it is set once, on the first onScrolled call, and never changed
      * afterwards.
      */
     private int firstVisiblePosition= -1;
     public interface PaginationListener{
          void onLoadMore();
          void onTopStateChanged(boolean isTop);
     }

     private PaginationListener listener;

     public PaginationScrollListener(LinearLayoutManager layoutManager, PaginationListener listener) {
          this.layoutManager = layoutManager;
          this.listener = listener;
     }

     @Override
     public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newScrollState) {
          // 0 is the idle state and 1 and 2 are dragging and settling, so the top check runs only
          // after the list stops, and any movement reports "not at top" right away.
          if(newScrollState == 0){
               recyclerView.invalidate();
               notifyTopState();
          }
          if(newScrollState == 1 || newScrollState==2)
               listener.onTopStateChanged(false);
          this.lastScrollState = newScrollState;
     }

     @Override
     public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
          // This is the adapter's total item count, not only the items on screen.
          int visibleItemCount = this.layoutManager.getItemCount();
          int lastVisibleItem = 0;

          if(this.layoutManager instanceof LinearLayoutManager) {
               lastVisibleItem = ((LinearLayoutManager) this.layoutManager).findLastVisibleItemPosition();
          }

          if(firstVisiblePosition == -1) {
               // The constructor only accepts a LinearLayoutManager, so this cast holds.
               firstVisiblePosition = ((LinearLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition();
          }

          // Requiring a non-idle last state skips onScrolled calls made while no scroll is in
          // progress. Example: threshold 0 and 20 items, last visible position 19 gives 19 + 0 + 1
          // = 20 >= 20, so a load fires once and then isLoading blocks repeats.
          if (!isLoading && this.lastScrollState != 0 && (lastVisibleItem + threshold + 1) >= visibleItemCount) {
               listener.onLoadMore();
               isLoading = true;
          }

     }

     private void notifyTopState(){
          // "Top" means the same item is first fully visible as when scrolling was first seen, not
          // necessarily position 0.
          if(firstVisiblePosition == ((LinearLayoutManager) this.layoutManager).findFirstCompletelyVisibleItemPosition())
               listener.onTopStateChanged(true);
          else
               listener.onTopStateChanged(false);
     }

     /**
      * Until this is called after a load completes, onLoadMore is never called again.
      */
     public void resetLoadingState(){
          isLoading = false;
     }

}

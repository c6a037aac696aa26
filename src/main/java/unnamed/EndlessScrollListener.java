/*
 * Fires a load-more callback when a RecyclerView is scrolled near its end. onScrolled compares the
 * last visible position with the item count; once it fires, a loading flag blocks further calls
 * until resetLoading is called, and the scroll state saved by onScrollStateChanged stops it from
 * firing while idle.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int threshold = 0;
    private boolean loading;
    private int scrollState;
    RecyclerView.LayoutManager layoutManager;
    OnLoadMoreListener listener;

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public EndlessScrollListener(LinearLayoutManager gridLayoutManager, OnLoadMoreListener listener) {
        this.layoutManager = gridLayoutManager;
        this.listener = listener;
    }
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if(newState == RecyclerView.SCROLL_STATE_IDLE) {
            recyclerView.invalidate();
        }
        scrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = 0;
        // Other layout managers leave lastVisibleItem at 0, so they trigger only when the list
        // holds at most threshold + 1 items.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        if (loading || scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        // With threshold 0 and 20 items, a last visible position of 19 gives 19 + 0 + 1 >= 20, so
        // the callback runs.
        if (lastVisibleItem + threshold + 1>= totalItemCount) {
            listener.onLoadMore();
            loading = true;
        }
    }

    public void resetLoading() {
        loading = false;
    }
}

package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once when scrolling nears the list end. Later calls stay blocked until
 * resetLoading runs.
 */
public class ProjectEndlessScrollListener extends RecyclerView.OnScrollListener {
    RecyclerView.LayoutManager layoutManager;
    OnLoadMoreListener listener;
    private boolean loading;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 0;

    private int scrollState;

    public ProjectEndlessScrollListener(LinearLayoutManager layoutManager, OnLoadMoreListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // if newState is idle, redraw the list
        if (newState == 0) {
            recyclerView.invalidate();
        }
        scrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItemPosition = 0;

        // With any other layout manager the position stays 0, so a load fires only while the list
        // has at most one item.
        if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager)
                    .findLastVisibleItemPosition();
        }

        // Only check while no load is pending and the list is not idle
        if (!loading && scrollState != 0) {
            // With visibleThreshold 0 and 20 items, this fires when position 19 becomes visible.
            if (lastVisibleItemPosition + visibleThreshold + 1 >= totalItemCount) {
                // End has been reached

                listener.onLoadMore();

                // The owner must call resetLoading after each load, or no further loads happen.
                loading = true;
            }
        }
    }

    public void resetLoading(){
        loading = false;
    }

}

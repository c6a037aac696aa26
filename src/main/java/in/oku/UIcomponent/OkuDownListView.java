package in.oku.UIcomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Generic class for creating a DownListView which asks for a new list of items
 * once the end of the list is reached
 */
public class OkuDownListView extends ListView implements
        AbsListView.OnScrollListener {

    LayoutInflater inflater;

    LinearLayout footerView;
    TextView footerText;
    ProgressBar progressBar;

    int scrollState; // check state of scrolling (scrolling or not)
    boolean loading; // check Loading progress bar

    OnLoadMoreListener loadMoreListener; // interface for listener

    /**
     * Sets up no footer and no scroll listener, so the load-more behaviour below needs one of the
     * other constructors.
     */
    public OkuDownListView(Context context) {
        super(context);
    }

    public OkuDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateFooter(context);
    }


    public OkuDownListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflateFooter(context);
    }

    private void inflateFooter(Context context) {
        inflater = LayoutInflater.from(context);
        footerView = (LinearLayout) inflater.inflate(R.layout.footer_downlistview, this, false);
        footerText = (TextView) footerView.findViewById(R.id.footer_downlistview);
        progressBar = (ProgressBar) footerView.findViewById(R.id.footerProgress);

        // Passing false keeps the footer row from being selectable or clickable.
        addFooterView(footerView,"",false);
        // Registers this view as its own scroll listener. A later setOnScrollListener call
        // replaces it, and load-more then stops.
        super.setOnScrollListener(this);

    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int scrollState) {
        if(scrollState == SCROLL_STATE_IDLE) { // scroll state as idle
            listView.invalidateViews();
        }
        this.scrollState = scrollState;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(loadMoreListener != null){
            // The list fits on screen, with totalItemCount counting the footer too. Nothing more
            // is requested and the spinner is hidden.
            if (visibleItemCount == totalItemCount) {// all items are already visible
                progressBar.setVisibility(GONE);
                return;
            }
            // For example, first 10 plus visible 5 reaches a total of 15.
            boolean listEnd = firstVisibleItem + visibleItemCount >= totalItemCount;
            if (!loading && listEnd) { //load data as load is not completed and list end is reached
                // Loads start only during an active scroll, so layout passes while idle never
                // trigger onLoadMore.
                if(scrollState != SCROLL_STATE_IDLE){
                    progressBar.setVisibility(VISIBLE);
                    // Stays set until finishLoading, which blocks repeated onLoadMore calls while
                    // one is pending.
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * The listener's owner must call this after appending data, or no further loads are requested.
     */
    public void finishLoading(){
        loading = false;
        progressBar.setVisibility(GONE);
    }

    public void setFooterText(String labelStr){
        footerText.setText(labelStr);
        footerText.setVisibility(VISIBLE);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    //Interface to be implemented by calling activity
    public interface OnLoadMoreListener{
        public abstract void onLoadMore();
    }


}

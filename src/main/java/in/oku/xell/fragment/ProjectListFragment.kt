/*
 * Shows a paged list of projects and hands paging requests to a ProjectListener. loadFeed passes
 * the current cursor to the listener, and results come back through onFeedLoaded or onFeedError.
 * One ProjectListEntity holds the cursor and the item list. That list is also the adapter's
 * backing list, so every change to it is followed by a matching adapter notify call. While the
 * next page loads, a placeholder item built from "loader" is appended; removeLoadingItem drops it
 * before new results are merged.
 */
package `in`.oku.xell.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import `in`.oku.xell.detail.activity.XELLDetailActivity
import `in`.oku.xell.model.ProjectListEntity
import `in`.oku.xell.model.ProjectListItem

import kotlinx.android.synthetic.main.fragment_feed.*

import unnamed.BaseStateViewFragment
import unnamed.DetailedThrowable
import unnamed.PropertyUtils
import unnamed.ProjectEndlessScrollListener
import unnamed.ItemEventListener
import unnamed.LocationMapFragment
import unnamed.ProjectListAdapter
import unnamed.ProjectListener
import unnamed.R
import unnamed.AlternatingItemSpacingDecoration

class ProjectListFragment : BaseStateViewFragment(), ItemEventListener {

    private var listener: ProjectListener? = null
    private var adapter: ProjectListAdapter? = null

    private var scrollListener: ProjectEndlessScrollListener? = null
    private lateinit var analytics: FirebaseAnalytics
    /**
     * Holds the cursor for the next page and the accumulated items; an empty cursor means there is
     * no further page, which onLoadMore checks.
     */
    private var entity = ProjectListEntity("", arrayListOf())

    private var emptyButtonListener: View.OnClickListener? = null

    /**
     * Sends the stored cursor, which is empty on the first load, to the listener; nothing is
     * requested while no listener is set.
     */
    fun loadFeed() {
        listener?.onMessage(entity.cursor)
    }

    /**
     * Only ProjectListItem payloads are handled. A tap on the mapIV view opens the location map,
     * and any other id opens the detail screen with the project id. Both callbacks get the
     * position from indexOf, which is -1 if the item is no longer in the feed.
     */
    override fun onItemEvent(id: Int, data: Any?) {
        when {
            data is ProjectListItem -> {
                // load the selected project
                if (id != R.id.mapIV) {
                    startActivity(Intent(activity, XELLDetailActivity::class.java)
                        .apply {
                            putExtra("xell_feed_project_id", data.details.projectId)
                        })
                    listener?.onProjectRemoved(data, entity.feed.indexOf(data))
                } else {
                    showLocationMap(data)
                    listener?.onProjectClicked(data, entity.feed.indexOf(data))
                }
            }
        }
    }


    /**
     * Passes the coordinates as bundle strings and puts the map into frame_container; the back
     * stack entry lets Back return to this list.
     */
    private fun showLocationMap(item: ProjectListItem) {
        with (Bundle()) {
            putString("latitude", item.details.latitude)
            putString("longitude", item.details.longitude)

            val fragment = LocationMapFragment()
            fragment.arguments = this
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.replace(R.id.frame_container, fragment)
                ?.addToBackStack(null)
                ?.commit()
        }
    }


    fun initViews() {
        setupBaseView(view!!)
        resetStateViews()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }


    /**
     * Order matters: views and a fresh entity must exist before setupRecycler binds the adapter to
     * entity.feed, and loadFeed runs last so the response lands in a ready list.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        analytics = FirebaseAnalytics.getInstance(activity!!)
        initViews()
        resetFeed()
        setupRecycler()
        loadFeed()
    }



    private fun resetFeed() {
        entity = ProjectListEntity("", arrayListOf())
    }


    private fun setupRecycler() {
        val swipeRefreshLayout = swipeRefresh
        swipeRefreshLayout.setOnRefreshListener(RefreshListener(swipeRefreshLayout, this))

        // Converts 8 dp to pixels for the item spacing.
        val space = PropertyUtils.dpToPx(activity!!, 8)
        recyclerView.addItemDecoration(AlternatingItemSpacingDecoration(0, space, 0, 0))

        scrollListener = ProjectEndlessScrollListener(
            recyclerView.layoutManager as LinearLayoutManager,
            object : ProjectEndlessScrollListener.OnLoadMoreListener {
                override fun onLoadMore() {
                    // With an empty cursor there is no next page, so the loading flag is cleared
                    // instead of adding a loader row.
                    if (!TextUtils.isEmpty(entity.cursor)) {
                        entity.feed.add(ProjectListItem("loader"))
                        adapter?.notifyItemInserted(entity.feed.size - 1)
                        loadFeed()
                    } else {
                        scrollListener?.resetLoading()
                    }
                }
            }
        )
        recyclerView.addOnScrollListener(scrollListener!!)

        // The adapter keeps entity.feed itself, so entity must not be replaced after this point or
        // the adapter would show a stale list.
        adapter = ProjectListAdapter(entity.feed, this)
        recyclerView.adapter = adapter
        adapter?.notifyDataSetChanged()
        showLoading()
        // Starts the shimmer 200 ms after the loading view is shown.
        Handler().postDelayed({
            mShimmerFrameLayout?.startShimmer()
        }, 200)
    }


    fun onFeedLoaded(data: ProjectListEntity?) {
        swipeRefresh.isRefreshing = false
        removeLoadingItem()

        // The placeholder was removed just above, so this is the index where new items begin; for
        // example, 10 items plus a loader give 10 here.
        val updatePos = entity.feed.size

        // nothing loaded so far and the response is empty
        if (entity.feed.size == 0 && data?.feed?.size == 0) {
            val msg = arguments?.getString("empty_text")
            val btnMsg = arguments?.getString("empty_btn_text")
            showEmptyState(msg, btnMsg, null, emptyButtonListener)
            return
        }
        else {
            entity.cursor = data!!.cursor
            entity.feed.addAll(data.feed)
            adapter?.notifyItemRangeInserted(updatePos, data.feed.size)
        }

        mShimmerFrameLayout?.stopShimmer()
        showContent()
    }


    fun onFeedError(error: DetailedThrowable?) {
        mShimmerFrameLayout?.stopShimmer()
        removeLoadingItem()

        // With nothing on screen, the error replaces the view and offers a retry button; otherwise
        // the list stays and a snackbar shows the message.
        if (entity.feed.isEmpty()) {
            showEmptyState(
                error!!.message,
                activity!!.getString(R.string.btnTextRetry),
                R.drawable.ic_error
            )
        }
        else
            Snackbar.make(mContainer, error?.message.toString(), Snackbar.LENGTH_SHORT).show()
    }


    /**
     * Acts only while a page load is in progress, and treats the last item as the loader row added
     * by onLoadMore.
     */
    private fun removeLoadingItem() {
        with(scrollListener!!) {
            if (isLoading()) {
                resetLoading()
                if (entity.feed.size > 0) {
                    val lastPos = entity.feed.size - 1
                    entity.feed.removeAt(lastPos)
                    adapter?.notifyItemRemoved(lastPos)
                }
            }
        }
    }


    fun setListener(listener: ProjectListener) {
        this.listener = listener
    }


    fun setEmptyButtonListener(listener: View.OnClickListener) {
        emptyButtonListener = listener
    }


    /**
     * Scrolls to the top, empties the shared list and shows the shimmer; the cursor is left
     * unchanged.
     */
    fun clearFeed() {
        recyclerView.scrollToPosition(0)
        entity.feed.clear()
        adapter?.notifyDataSetChanged()
        showLoading()
        mShimmerFrameLayout.startShimmer()
    }


    fun getFeedSize() = entity.feed.size


    /**
     * Dropping the listener stops loadFeed and item events from reaching the detached host.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    private class RefreshListener(
        private val layout: SwipeRefreshLayout,
        private val fragment: ProjectListFragment
    ) : SwipeRefreshLayout.OnRefreshListener {

        /**
         * Restarts from the first page by sending an empty cursor instead of entity.cursor.
         */
        override fun onRefresh() {
            fragment.clearFeed()
            layout.isRefreshing = true
            fragment.listener?.onMessage("")
        }
    }


    companion object {
        /**
         * Stores the texts as arguments so onFeedLoaded can read them for the empty state.
         */
        fun newInstance(emptyText: String, emptyBtnText: String): ProjectListFragment {
            return ProjectListFragment().apply {
                arguments = Bundle().apply {
                    putString("empty_text", emptyText)
                    putString("empty_btn_text", emptyBtnText)
                }
            }
        }
    }

}

/*
 * Shows a paginated project feed inside a child ProjectListFragment, loading pages through
 * ProjectFeedViewModel and handing results or errors to that child. The fragment makes itself the
 * child's listener, so clicks and removals come back as analytics events and onMessage requests
 * the page at a given cursor. An event-bus subscription, live from onAttach to onDetach, marks the
 * feed for refresh on EDIT_BA events. The next onResume then clears the child's items and reloads,
 * and a successful load clears the mark. viewModel and feedFragment are set in onActivityCreated,
 * so loadFeed throws for the uninitialized lateinit viewModel if it runs before that.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.squareup.otto.Subscribe
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.oku.broex.BroexApp
import `in`.oku.xell.fragment.ProjectListFragment
import `in`.oku.xell.model.ProjectListEntity
import `in`.oku.xell.model.ProjectListItem

open class CityFeedFragment : Fragment(), ProjectListener {

    /**
     * Cleared only in showFeed after a successful load, so a failed load leaves it true and the
     * next onResume reloads again.
     */
    private var refreshPending = false

    /**
     * Every use goes through ?., so calls on it are skipped while it is still null.
     */
    private var feedFragment: ProjectListFragment? = null
    private lateinit var viewModel: ProjectFeedViewModel

    /**
     * Determines if the feed list needs to be refreshed when the fragment returns to onResume
     */
    fun setRefreshPending(value: Boolean) {
        this.refreshPending = value
    }

    /**
     * Position is logged as a string alongside the project id; activity!! throws if the fragment
     * is not attached to an activity.
     */
    override fun onProjectClicked(item: ProjectListItem, position: Int) {
        val bundle = Bundle()
        bundle.putString("xep_feed_pos", position.toString())
        bundle.putString("xep_project_id", item.details.projectId)
        FirebaseAnalytics.getInstance(activity!!).logEvent("xen_feed_map_click", bundle)
    }

    override fun onProjectRemoved(item: ProjectListItem, position: Int) {
        val bundle = Bundle()
        bundle.putString("xep_feed_pos", position.toString())
        bundle.putString("xep_project_id", item.details.projectId)
        FirebaseAnalytics.getInstance(activity!!).logEvent("xen_feed_card_click", bundle)
    }

    override fun onResume() {
        super.onResume()
        // Clears the child's current items first, then requests the feed with an empty cursor.
        if (refreshPending) {
            feedFragment?.clearFeed()
            loadFeed("")
        }
    }

    /**
     * The cursor string from the child list is forwarded unchanged.
     */
    override fun onMessage(string: String) {
        loadFeed(string)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_container_view, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(ProjectFeedViewModel::class.java)
        // The cast is non-null, so this throws if the container does not hold a
        // ProjectListFragment.
        feedFragment = childFragmentManager.findFragmentById(R.id.fragment_container) as ProjectListFragment
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Events can arrive while the fragment is stopped, since registration lasts until
        // onDetach; refreshFeed only sets the flag, which onResume acts on.
        BroexApp.eventBus.register(this)
    }

    override fun onDetach() {
        super.onDetach()
        BroexApp.eventBus.unregister(this)
    }

    // Registers this fragment as the listener of the project list
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Other child fragment types are ignored.
        if (childFragment is ProjectListFragment) {
            childFragment.setListener(this)
        }
    }

    /**
     * Loads the feed
     * @param cursor: location of pagination cursor
     */
    fun loadFeed(cursor: String) {
        // Load the feed
        viewModel.getFeed(cursor).observe(this, ResourceObserver<ProjectListEntity>(object : ResourceObserver.ResultCallback<ProjectListEntity> {
            // Each loadFeed call adds a new observer, scoped to this fragment's lifecycle, on the
            // LiveData that getFeed returns.
            override fun onSuccess(o: ProjectListEntity) {
                showFeed(o)
            }

            // The refresh flag is left as it was, so a pending refresh is retried on the next
            // onResume.
            override fun onError(error: DetailedThrowable) {
                feedFragment?.onFeedError(error)
            }
        }))
    }

    private fun showFeed(projectListEntity: ProjectListEntity) {
        // The no-argument Handler posts to the calling thread's looper; the child gets the entity
        // 300 ms later, while the flag below is cleared at once.
        Handler().postDelayed(
                object : Runnable {
                    override fun run() {
                        // feedFragment is read when the runnable runs, not when it was posted.
                        feedFragment?.onFeedLoaded(projectListEntity)
                    }
                }, 300)
        setRefreshPending(false)
    }

    /**
     * Marks the feed for refresh when an EDIT_BA event arrives
     */
    @Subscribe
    fun refreshFeed(event: EditBAEvent) {
        // Only EDIT_BA events of this class set the flag; other types are ignored.
        if (event.type == EventType.EDIT_BA) {
            setRefreshPending(true)
        }
    }

    companion object Factory {
        fun newInstance(): CityFeedFragment {
            val fragment = CityFeedFragment()
            // An empty arguments bundle is always attached.
            fragment.arguments = Bundle()
            return fragment
        }
    }

    private var cachedViews: HashMap<Any, Any>? = null
    open fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The map is nullable, so clearing does nothing while it is null.
        clearCachedViews()
    }

}

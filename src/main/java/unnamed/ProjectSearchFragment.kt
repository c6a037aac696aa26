/*
 * Shows the project results for one search suggestion passed in as the "param" argument: its
 * display text titles the toolbar, and a child list fragment placed in the child container shows
 * the feed. The child list is wired back to this fragment, and onMessage passes its string to
 * loadProjects as the page token. loadProjects sends that token, the suggestion's entity type and
 * id and the current sort order to the view model, and hands results to the child list after a 400
 * ms delay. The floating button opens a sort dialog; its choice clears the feed, stores the new
 * order and reloads from an empty token. onActivityCreated must run before loadProjects, since it
 * sets the view model and the suggestion.
 */
package unnamed

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.oku.xell.database.entity.XellSearchSuggestion
import `in`.oku.xell.fragment.ProjectListFragment
import `in`.oku.xell.model.ProjectListEntity
import `in`.oku.xell.model.ProjectListItem

class ProjectSearchFragment : Fragment(), View.OnClickListener, ProjectListener,
    SearchSortListener {

    /**
     * Read from the "param" argument in onActivityCreated; loadProjects needs its entity type and
     * id to be non-null, or the non-null assertions there throw.
     */
    private var searchSuggestion: XellSearchSuggestion? = null
    private var viewModel: ProjectSearchViewModel? = null
    private var projectListFragment: ProjectListFragment? = null
    private var fab: FloatingActionButton? = null
    /**
     * Sort value sent with every search and given to the sort dialog as the current choice; it
     * starts as "relevant" and only onSortChanged replaces it.
     */
    private var sortOrder = "relevant"

    /**
     * Logs an analytics event with the feed position and project id; the bundle holds both as
     * strings, so the position is converted.
     */
    override fun onProjectClicked(project: ProjectListItem, position: Int) {
        val bundle = Bundle()
        bundle.putString("xep_feed_pos", position.toString())
        bundle.putString("xep_project_id", project.details.projectId)
        FirebaseAnalytics.getInstance(activity!!).logEvent("xen_search_project_click", bundle)
    }

    /**
     * Only logs an analytics event with the same position and project id; this method removes
     * nothing from any list.
     */
    override fun onProjectRemoved(project: ProjectListItem, position: Int) {
        val bundle = Bundle()
        bundle.putString("xep_feed_pos", position.toString())
        bundle.putString("xep_project_id", project.details.projectId)
        FirebaseAnalytics.getInstance(activity!!).logEvent("xen_feed_map_click", bundle)
    }

    /**
     * The message is used as the next-page token.
     */
    override fun onMessage(message: String) {
        loadProjects(message)
    }

    /**
     * One listener serves both the floating sort button and the toolbar back button; any other
     * view id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fab -> {
                val sortDialog = SortDialogFragment.newInstance(sortOrder)
                sortDialog.setListener(this)
                sortDialog.isCancelable = true
                // The dialog is shown through the child fragment manager and was given this
                // fragment as its listener, so the chosen value comes back through onSortChanged.
                sortDialog.show(childFragmentManager, null)
            }
            R.id.backBtn -> {
                activity?.onBackPressed()
            }
            else -> {
                // do nothing
            }
        }
    }

    companion object ProjectSearchFragmentFactory {
        /**
         * Stores the suggestion under "param"; onActivityCreated and bindSuggestionHeader both
         * read it back from that key.
         */
        fun newInstance(suggestion: XellSearchSuggestion): ProjectSearchFragment {
            val fragment = ProjectSearchFragment()
            val args = Bundle()
            args.putParcelable("param", suggestion)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.project_search_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same view model instance is kept across configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(ProjectSearchViewModel::class.java)
        searchSuggestion = arguments?.getParcelable("param")
        setupViews()
    }

    /**
     * Runs after the view exists, because every lookup goes through view; the fab is kept in a
     * field so the result callbacks can show or hide it.
     */
    private fun setupViews() {
        fab = view?.findViewById<FloatingActionButton>(R.id.fab)
        fab?.setOnClickListener(this)
        bindSuggestionHeader()
        setupChildFragment()
    }

    private fun setupChildFragment() {
        // After recreation the fragment manager restores the child list on its own, so the
        // existing instance is reused and no second list is added to the same container.
        val existing = childFragmentManager.findFragmentById(R.id.childContainer)
        if (existing is ProjectListFragment) {
            projectListFragment = existing
            return
        }
        val tx = childFragmentManager.beginTransaction()
        val emptyText = getString(R.string.empty_search_text)
        val backText = getString(R.string.back_to_search)
        projectListFragment = ProjectListFragment.newInstance(emptyText, backText)
        // An enter animation of 0 means none; only the exit uses slide_down.
        tx.setCustomAnimations(0, R.anim.slide_down)
        tx.add(R.id.childContainer, projectListFragment!!)
        tx.commit()
    }

    private fun bindSuggestionHeader() {
        // Requires the "param" argument set by newInstance; the cast to a non-null type fails if
        // it is absent.
        val xellSearchSuggestion = arguments?.get("param") as XellSearchSuggestion
        view?.findViewById<TextView>(R.id.toolbarTitle)?.text =
            xellSearchSuggestion.displayText
        view?.findViewById<AppCompatImageButton>(R.id.backBtn)?.setOnClickListener(this)
    }

    /**
     * Wires every attached list child, including one the system restores, to this fragment, so its
     * events come back here and its empty-state button goes back just like the toolbar button.
     */
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        if (childFragment is ProjectListFragment) {
            childFragment.setListener(this)
            childFragment.setEmptyButtonListener(View.OnClickListener { activity?.onBackPressed() })
        }
    }

    /**
     * nextPage is the token from the list, or empty for a fresh first page after a sort change.
     * Each call registers a new observer on the LiveData returned by the view model, tied to this
     * fragment's lifecycle.
     */
    fun loadProjects(nextPage: String) {
        viewModel?.search(
            nextPage,
            searchSuggestion?.entityType!!,
            searchSuggestion?.entityId!!,
            sortOrder
        )?.observe(this, ResourceObserver(object : ResourceObserver.ResultCallback<ProjectListEntity> {
            override fun onSuccess(result: ProjectListEntity?) {
                // Delivery waits 400 ms on the calling thread's looper. The fab is then shown only
                // if the list holds at least one item: a size of 0 hides it, a size of 12 shows
                // it, and a null fragment hides it.
                Handler().postDelayed({
                    getProjectListFragment()?.onFeedLoaded(result)
                    // the sort button is only shown when there is something to sort
                    val size = getProjectListFragment()?.getFeedSize()
                    if (size != null && size > 0) {
                        getFab()?.show()
                    } else {
                        getFab()?.hide()
                    }
                }, 400)
            }

            // On error the sort button is shown whatever the current feed size is.
            override fun onError(error: DetailedThrowable?) {
                getFab()?.show()
                getProjectListFragment()?.onFeedError(error)
            }
        }))
    }

    fun getProjectListFragment(): ProjectListFragment? {
        return projectListFragment
    }

    fun getFab(): FloatingActionButton? {
        return fab
    }

    /**
     * The feed is cleared before the order changes, so rows from the old order are not mixed with
     * the reload. The new order is then logged and loaded from an empty token.
     */
    override fun onSortChanged(value: String) {
        projectListFragment?.clearFeed()
        sortOrder = value
        val bundle = Bundle()
        bundle.putString("xep_sort_by", sortOrder)
        FirebaseAnalytics.getInstance(activity!!).logEvent("xen_search_sort_click", bundle)
        loadProjects("")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

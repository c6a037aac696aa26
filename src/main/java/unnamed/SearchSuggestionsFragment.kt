/*
 * Lets the user type a query or pick a recent search, and forwards the picked suggestion to a
 * registered listener. Recent suggestions come from a view model LiveData into recentSuggestions.
 * Text of three or more characters starts a network suggestion search, whose results fill
 * searchResults. One card view holds the recent list, the result list and an empty-text view, and
 * the show and hide helpers switch which of them is visible. A picked result is saved through the
 * view model before it is forwarded; a picked recent is only forwarded.
 */
package unnamed

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import `in`.oku.xell.database.entity.XellSearchSuggestion
import `in`.oku.xell.view.ClearableEditText

class SearchSuggestionsFragment : Fragment(), View.OnClickListener, ItemEventListener {

    /**
     * Receives each pick with its event id, 1 for a result and 2 for a recent; while it is null, a
     * pick is still logged and, if it is a result, saved.
     */
    private var listener: ItemEventListener? = null
    private var viewModel: SearchSuggestionViewModel? = null
    private var searchAdapter: SecondarySuggestionAdapter? = null
    private var recentAdapter: SuggestionAdapter? = null
    private var showRecent = true
    /**
     * This list is shared with searchAdapter. It is changed in place and the adapter is notified,
     * and the list is never replaced, so the adapter keeps showing its current contents.
     */
    private var searchResults = ArrayList<XellSearchSuggestion>()
    /**
     * Shared with recentAdapter in the same way; only the recents observer refills it.
     */
    private var recentSuggestions= ArrayList<XellSearchSuggestion>()

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.backBtn -> activity?.onBackPressed()
            else -> {
                // do nothing
            }
        }
    }


    /**
     * HTML is stripped from the display text and sub text in place before the item is saved or
     * forwarded, so the store and the listener get plain text. Id 1 is saved, then forwarded; id 2
     * is only forwarded; any other id only strips the text.
     */
    override fun onItemEvent( eventId: Int, item: Any?) {
        val data =
            item as XellSearchSuggestion
        // The bundle only holds the entity type, which stripping does not change, so building it
        // before the stripping makes no difference.
        val bundle = Bundle()
        bundle.putString("xep_entity_type", data.entityType)
        data.displayText = CommonUtils.Helper.stripHtml(data.displayText)
        data.subText = CommonUtils.Helper.stripHtml(data.subText)

        if (eventId == 1 /*RESULT*/) {
            viewModel?.saveSuggestion(data)
            listener?.onItemEvent(1, data)
            FirebaseAnalytics.getInstance(activity!!)
                .logEvent("xen_search_reco_click", bundle)

        }
        if (eventId == 2 /*RECENT*/) {
            listener?.onItemEvent(2, data)
            FirebaseAnalytics.getInstance(activity!!)
                .logEvent("xen_search_recent_click", bundle)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.search_suggestions_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so recents and searches survive configuration changes.
        viewModel = ViewModelProviders.of(this).get(SearchSuggestionViewModel::class.java)
        setupViews()
    }

    /**
     * Order matters: the recents adapter and the search adapter must exist before the text watcher
     * is added, because the watcher's callbacks use searchAdapter with a non-null assertion.
     */
    private fun setupViews() {
        requireView().findViewById<AppCompatImageButton>(R.id.backBtn).setOnClickListener(this)
        observeRecentSuggestions()
        setupSearchList()
        addSearchWatcher()
    }

    /**
     * Each emission clears the list and refills it in place. The adapter is then attached to the
     * RecyclerView again, which rebinds it from the new contents. The card is only ever made
     * visible here, never hidden, so an empty emission leaves the card as it was.
     */
    private fun observeRecentSuggestions() {
        recentAdapter = SuggestionAdapter(
            recentSuggestions as ArrayList<XellSearchSuggestion>,
            this
        )
        viewModel?.getAllSuggestions()
            ?.observe(this, Observer<List<XellSearchSuggestion>> { list ->
                this.recentSuggestions.clear()
                recentAdapter?.notifyDataSetChanged()
                this.recentSuggestions.addAll(list)
                val rv = requireView().findViewById<RecyclerView>(R.id.lastSearchRV)
                rv.adapter = recentAdapter
                if (this.recentSuggestions.size > 0) {
                    val cv = requireView().findViewById<CardView>(R.id.cardView)
                    cv.visibility = View.VISIBLE
                }
            })
    }

    private fun setupSearchList() {
        searchAdapter = SecondarySuggestionAdapter(
            searchResults as ArrayList<XellSearchSuggestion>,
            this
        )
        // The adapter is attached once; later result changes reach the screen only through
        // notifyDataSetChanged on this same adapter.
        val rv = requireView().findViewById<RecyclerView>(R.id.searchRV)
        if (rv != null) {
            rv.adapter = searchAdapter
        }
        searchAdapter?.notifyDataSetChanged()
    }

    fun addSearchWatcher() {
        val et = requireView().findViewById<ClearableEditText>(R.id.searchET)
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {

                // Every edit first asks the view model to cancel the pending search before the new
                // text is handled.
                viewModel?.cancelSearch()
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                i: Int,
                i2: Int,
                i3: Int
            ) {
            }

            // Empty text clears the results and returns to recents. One or two characters do
            // nothing, so the previous view stays: deleting "c" from "abc" leaves the "abc"
            // results on screen. Three or more characters search when the network is available and
            // show a snackbar otherwise.
            override fun afterTextChanged(b: Editable?) {
                if (b!!.isEmpty()) {
                    searchResults.clear()
                    searchAdapter!!.notifyDataSetChanged()
                    showRecentSuggestions()
                } else {
                    // search only once at least three characters are typed
                    if (b.length >= 3) {
                        if (AppUtils.isNetworkAvailable(activity)) {
                            // Each qualifying edit registers a new observer, tied to this
                            // fragment's lifecycle, on the LiveData the view model returns.
                            viewModel?.searchSuggestions(b.toString())
                                ?.observe(this@SearchSuggestionsFragment, ResourceObserver(object : ResourceObserver.ResultCallback<ArrayList<XellSearchSuggestion>> {
                                        override fun onSuccess(result: ArrayList<XellSearchSuggestion>?) {
                                            hideRecentSuggestions()
                                            // An empty result logs the query and shows the empty
                                            // text. searchResults keeps its old contents, but the
                                            // result list is hidden.
                                            if (result!!.isEmpty()) {
                                                val bundle = Bundle()
                                                bundle.putString("xep_search_string", b.toString())
                                                FirebaseAnalytics.getInstance(
                                                        activity!!
                                                    ).logEvent("xen_search_noresult", bundle)
                                                showNoResultsView()
                                            } else {
                                                searchResults.clear()
                                                searchResults.addAll(result)
                                                searchAdapter!!.notifyDataSetChanged()
                                                showSearchResultsView()
                                            }
                                        }

                                        override fun onError(error: DetailedThrowable?) {
                                            // ApiClient.NetworkErrorException gives no feedback
                                            // here. Any other error is reported, hides the card
                                            // and shows its message in a snackbar if the message
                                            // is non-empty.
                                            if (error !is ApiClient.NetworkErrorException) {
                                                ErrorReporter.report(error)
                                                hideRecentSuggestions()
                                                showSnackbar(error!!.message)
                                            }
                                        }
                                    }))

                        } else {
                            val message = getString(R.string.xell_no_internet_error)
                            showSnackbar(message)
                        }

                    }
                }
            }
        })

        val clearableEditText = requireView().findViewById<ClearableEditText>(R.id.searchET)
        // Hides the card, then shows it again only if recents exist; the result list and the empty
        // text stay hidden either way.
        clearableEditText.setClearTextListener(object : ClearableEditText.OnClearListener {
            override fun onClear() {
                hideRecentSuggestions()
                showRecentSuggestions()
            }
        })
    }

    /**
     * Refreshes the result adapter, then hides the whole shared card.
     */
    private fun hideRecentSuggestions() {
        searchAdapter!!.notifyDataSetChanged()
        val cv = requireView().findViewById<CardView>(R.id.cardView)
        cv.visibility = View.GONE
    }

    /**
     * The card and the recents container are shown only when at least one recent exists. The
     * result list and the empty text are hidden either way, so with no recents none of the lists
     * is visible.
     */
    private fun showRecentSuggestions() {
        if (this.recentSuggestions.size > 0) {
            val cv = requireView().findViewById<CardView>(R.id.cardView)
            cv.visibility = View.VISIBLE
            val ll = requireView().findViewById<LinearLayout>(R.id.lastSearchRVContainer)
            ll.visibility = View.VISIBLE
        }
        val tv = requireView().findViewById<TextView>(R.id.emptyTV)
        tv.visibility = View.GONE
        val rv = requireView().findViewById<RecyclerView>(R.id.searchRV)
        rv.visibility = View.GONE
    }

    /**
     * Shows the card with only the result list visible.
     */
    private fun showSearchResultsView() {
        val cv = requireView().findViewById<CardView>(R.id.cardView)
        cv.visibility = View.VISIBLE
        val rv = requireView().findViewById<RecyclerView>(R.id.searchRV)
        rv.visibility = View.VISIBLE
        val ll = requireView().findViewById<LinearLayout>(R.id.lastSearchRVContainer)
        ll.visibility = View.GONE
        val tv = requireView().findViewById<TextView>(R.id.emptyTV)
        tv.visibility = View.GONE
    }

    /**
     * Shows the card with only the empty text visible.
     */
    private fun showNoResultsView() {
        val cv = requireView().findViewById<CardView>(R.id.cardView)
        cv.visibility = View.VISIBLE
        val tv = requireView().findViewById<TextView>(R.id.emptyTV)
        tv.visibility = View.VISIBLE
        val ll = requireView().findViewById<LinearLayout>(R.id.lastSearchRVContainer)
        ll.visibility = View.GONE
        val rv = requireView().findViewById<RecyclerView>(R.id.searchRV)
        rv.visibility = View.GONE
    }

    /**
     * Null or empty messages are skipped; the snackbar uses the toolbar as its anchor view.
     */
    private fun showSnackbar(message: String?) {
        if (!TextUtils.isEmpty(message)) {
            val snackbar = Snackbar.make(
                requireView().findViewById<Toolbar>(R.id.toolbar),
                message!!,
                Snackbar.LENGTH_SHORT
            )
            snackbar.show()
        }
    }

    /**
     * Must be called before the user picks anything; until then, picks are not forwarded.
     */
    fun setListener(listener: ItemEventListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

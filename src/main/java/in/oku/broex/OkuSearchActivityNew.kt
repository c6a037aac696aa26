/*
 * Runs a tabbed search screen: a ViewPager of search pages, a text field that switches one overlay
 * container between a recent-searches list and a live-suggestions list, and a city picker. Typing
 * drives the flow: empty text brings back recent searches, and more than two characters puts in a
 * suggestions fragment, filled from view-model queries or, on the broker tab, by keyword labels.
 * Picking a suggestion, broker or saved search hides the overlay and sends the query to the page
 * fragment at currentPage. The search type lives in the view model, while the recent-search lists
 * are cached here by view-model observers.
 */
package `in`.oku.broex

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import `in`.oku.entity.SearchSuggestion
import `in`.oku.xell.database.entity.BroexPropertySearch
import `in`.oku.xell.database.entity.BrokerSuggestion
import `in`.oku.xell.view.ClearableEditText
import kotlinx.android.synthetic.main.activity_oku_search_new.*
import unnamed.ActionCallback
import unnamed.DetailedThrowable
import unnamed.AppUtils
import unnamed.BaseSearchFragment
import unnamed.BrokerSearchFragment
import unnamed.CitySelectionDialog
import unnamed.ErrorReporter
import unnamed.KeyboardUtils
import unnamed.PagerTabAdapter
import unnamed.RecentPropertySearchFragment
import unnamed.RecentSearchFragment
import unnamed.ResourceObserver
import unnamed.SavedSearchAdapter
import unnamed.SearchFilterPrefFilterFragment
import unnamed.SearchHostFragment
import unnamed.SuggestionCallback
import unnamed.SearchType
import unnamed.SearchViewModel
import unnamed.StringCallback
import unnamed.SuggestionsFragment

/**
 * Serves as the listener for the city dialog, the saved-search adapter and the broker fragment,
 * and as the callback for the suggestion, action and string events.
 */
class OkuSearchActivityNew : AppCompatActivity(), CitySelectionDialog.SelectionListener,
    SavedSearchAdapter.SavedSearchListener, BrokerSearchFragment.BrokerSearchListener,
    BaseSearchFragment.RecentSearchFragListener, ActionCallback, SuggestionCallback,
    StringCallback {
    private lateinit var searchPagerAdapter: PagerTabAdapter

    private var currentPage = 0
    /**
     * These three caches stay null until the matching view-model LiveData emits; while null or
     * empty, showRecentSearches adds no fragment.
     */
    private var buySearches: List<BroexPropertySearch>? = null
    private var rentSearches: List<BroexPropertySearch>? = null
    private var brokerSuggestions: List<BrokerSuggestion>? = null
    /**
     * Kept so the observer on the previous query can be removed before a new query is observed,
     * which stops older results from overwriting newer ones.
     */
    private var suggestionsLiveData: LiveData<*>? = null
    private lateinit var searchVM: SearchViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131558448)
        // Filters are applied only when the current page's child manager holds a "frag_pref"
        // fragment of the filter type; the button then hides itself until onAction shows it again.
        mSearchBtn.setOnClickListener {
            val searchHostFragment =
                (searchPager.adapter as PagerTabAdapter).getSearchPage(searchPager.currentItem)
            if (searchHostFragment.childFragmentManager.findFragmentByTag("frag_pref") != null) {
                val fragment =
                    searchHostFragment.childFragmentManager.findFragmentByTag("frag_pref")
                if (fragment is SearchFilterPrefFilterFragment) {
                    fragment.applyFilters()
                    mSearchBtn.visibility = View.GONE
                }
            }
        }
        // The order matters: setupViews and the page listener both use searchVM, so it must be
        // created first.
        initViewModel()
        observeViewModel()
        setupViews()
    }

    override fun onCitiesSelected(cities: String?) {
        // Throws if the dialog reports null instead of a cities string.
        searchVM.setSelectedCities(cities!!)
    }

    override fun onSuggestionSelected(suggestion: SearchSuggestion) {
        KeyboardUtils.hideKeyboard(this, searchEditText)
        hideSuggestions()
        // The search runs on the page at currentPage, using the view model's current type and
        // cities.
        performSearch(suggestion.location, suggestion.isKeyword())
        searchVM.selectSuggestion(suggestion)
    }

    override fun onBrokerSearch(suggestion: BrokerSuggestion, isSavedBroker: Boolean) {
        KeyboardUtils.hideKeyboard(this, searchEditText)
        hideSuggestions()
        // The whole broker suggestion is sent as a JSON string in the location argument, with
        // isKeyword false.
        val query = Gson().toJson(suggestion)
        performSearch(query, false)
        // Brokers picked from the saved list are not saved again.
        if (!isSavedBroker) searchVM.saveBrokerSearch(suggestion)
    }

    override fun onSavedSearchClick(search: BroexPropertySearch) {
        KeyboardUtils.hideKeyboard(this, searchEditText)
        hideRecentSearches()
        getCurrentSearchPage().restoreSearch(search)
    }

    override fun onCloseRequested() {
        hideRecentSearches()
    }

    private fun initViewModel() {
        searchVM = ViewModelProviders.of(this).get(SearchViewModel::class.java)
    }

    private fun observeViewModel() {
        searchVM.selectedCitiesLiveData.observe(this, Observer { cities ->
            selectedCitiesTV.text = cities
        })
        searchVM.getTopBuySearches().observe(this, Observer { suggestions ->
            buySearches = suggestions
        })
        searchVM.getTopRentSearches().observe(this, Observer { suggestions ->
            rentSearches = suggestions
        })
        searchVM.topBrokerSearches.observe(this, Observer { suggestions ->
            brokerSuggestions = suggestions
        })
        // Each non-null emission of extra params saves the pending suggestion; setSearchType
        // resets these params on every tab change.
        searchVM.getExtraParams().observe(this, Observer { jsonObject ->
            if (jsonObject != null) searchVM.savePendingSuggestion()
        })
    }

    private fun setupViews() {
        searchPagerAdapter = PagerTabAdapter(supportFragmentManager)

        // The cities saved under the "city" preference seed the view model before any page is
        // shown.
        val savedCities = AppUtils.getPrefString("city")
        searchVM.setSelectedCities(savedCities)

        // Pages farther than two from the current one may be detached, which is why
        // resetSearchPages checks isAdded.
        searchPager.offscreenPageLimit = 2
        // With autoRefresh set to true, the tabs follow adapter changes, so they fill in once the
        // adapter is assigned on the next line.
        searchTabs.setupWithViewPager(searchPager, true)
        searchPager.adapter = searchPagerAdapter
        searchPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                currentPage = position
                setSearchType(searchPagerAdapter.getTabType(position))
            }
        })

        setupSearchInput()
        backBtn.setOnClickListener { onBackPressed() }
        citySelect.setOnClickListener { showCityDialog() }
        searchEditText.setOnClickListener { showRecentSearches() }
        selectPageFromIntent()
    }

    /**
     * The recent list is hidden before it is shown again so that showRecentSearches finds no
     * tagged fragment and builds one for the new type. Clearing the text then fires
     * afterTextChanged with empty input, which repeats that hide-and-show step.
     */
    private fun setSearchType(searchType: SearchType) {
        searchVM.currentSearchTypeLiveData.value = searchType
        searchVM.resetExtraParams()
        hideSuggestions()
        hideRecentSearches()
        showRecentSearches()
        resetSearchPages()
        var hintText = resources.getString(2131821004)
        if (searchType == SearchType.BROKER)
            hintText = resources.getString(2131820619)
        searchEditText.hint = hintText
        searchEditText.text?.clear()
    }

    private fun setupSearchInput() {
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // The threshold is a length of three. "ab" only hides the recent list, while "abc"
                // shows suggestions.
                if (s.isNullOrEmpty()) {
                    hideSuggestions()
                    showRecentSearches()
                } else if (s.length > 2) {
                    hideRecentSearches()
                    refreshSearchPage()
                    showSuggestionsFragment()
                    if (searchVM.getCurrentSearchType() == SearchType.BROKER) {
                        // On the broker tab, no network query is made; the typed text is passed to
                        // the broker fragment as keyword labels.
                        val fragment = findSuggestionFragment() as BrokerSearchFragment?
                        fragment?.updateKeywordLabels(s.toString())
                    } else fetchSuggestions(s.toString())
                } else hideRecentSearches()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // The view model's suggestions are cleared before every edit, so none survive a
                // change of text.
                searchVM.clearSuggestions()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        searchEditText.setClearTextListener(object : ClearableEditText.OnClearListener {
            override fun onClear() {
                refreshSearchPage()
            }
        })
    }

    /**
     * A fragment is built only when none is tagged, so an existing recent list keeps its old data.
     * The container becomes visible even when no list is available.
     */
    private fun showRecentSearches() {
        var fragment = supportFragmentManager.findFragmentByTag("recent_search_frag")
        if (suggestionsView.visibility != View.VISIBLE)
            suggestionsView.visibility = View.VISIBLE
        if (fragment == null) {
            if (searchVM.getCurrentSearchType() == SearchType.BROKER) {
                if (brokerSuggestions != null && brokerSuggestions!!.isNotEmpty()) {
                    fragment = RecentSearchFragment()
                    fragment.updateSearches(brokerSuggestions!!)
                    showFragment(fragment, "recent_search_frag")
                }
            } else {
                val searches =
                    if (searchVM.getCurrentSearchType() == SearchType.BUY) buySearches
                    else rentSearches
                if (searches != null && searches.isNotEmpty()) {
                    fragment = RecentPropertySearchFragment()
                    fragment.updateSearches(searches)
                    showFragment(fragment, "recent_search_frag")
                }
            }
        }
    }

    private fun fetchSuggestions(query: String) {
        suggestionsLiveData?.removeObservers(this)
        // Suggestions are limited to the cities currently selected in the view model.
        val liveData = searchVM.searchSuggestions(query, searchVM.selectedCities)
        suggestionsLiveData = liveData
        liveData.observe(
            this,
            ResourceObserver<List<SearchSuggestion>>(object :
                ResourceObserver.ResultCallback<List<SearchSuggestion>> {
                override fun onSuccess(result: List<SearchSuggestion>?) {
                    val suggestions = ArrayList<SearchSuggestion>()
                    // Fails if a success arrives with a null result.
                    suggestions.addAll(result!!)
                    // The typed query itself is always offered as a keyword suggestion
                    suggestions.add(SearchSuggestion(query, query, "keyword"))
                    // A safe cast is used because on the broker tab this tag holds a
                    // BrokerSearchFragment.
                    val fragment = findSuggestionFragment() as? SuggestionsFragment
                    fragment?.setSuggestions(suggestions)
                }

                override fun onError(apiException: DetailedThrowable?) {
                    ErrorReporter.logError(apiException)
                }
            })
        )
    }

    private fun showSuggestionsFragment() {
        val searchFrag = findSuggestionFragment()
        if (suggestionsView.visibility != View.VISIBLE) {
            suggestionsView.visibility = View.VISIBLE
        }
        if (searchFrag == null) {
            val fragment: Fragment =
                if (searchVM.getCurrentSearchType() == SearchType.BROKER) BrokerSearchFragment().apply {
                    setListener(this@OkuSearchActivityNew)
                } else SuggestionsFragment()
            // commitNow makes the fragment findable by tag at once, so the broker branch in
            // afterTextChanged can update it in the same call.
            supportFragmentManager.beginTransaction().replace(R.id.suggestionsView, fragment, "frag_suggestion").commitNow()
        }
    }

    private fun hideSuggestions() {
        val searchFrag = findSuggestionFragment()
        if (searchFrag != null) {
            // Removal is committed at once so that a later showSuggestionsFragment sees no tagged
            // fragment and builds one for the current type.
            supportFragmentManager.beginTransaction().remove(searchFrag).commitNow()
        }
        if (suggestionsView.visibility == View.VISIBLE) {
            suggestionsView.visibility = View.GONE
        }
    }

    private fun findSuggestionFragment(): Fragment? {
        return supportFragmentManager.findFragmentByTag("frag_suggestion")
    }

    private fun showCityDialog() {
        val dialog = CitySelectionDialog(this, searchVM.selectedCities)
        dialog.setSelectionListener(this)
        dialog.show()
    }

    /**
     * currentPage changes only through onPageSelected, so until then it stays at its initial 0.
     */
    private fun getCurrentSearchPage(): SearchHostFragment {
        return searchPagerAdapter.getSearchPage(currentPage)
    }

    private fun performSearch(location: String, isKeyword: Boolean) {
        getCurrentSearchPage().search(searchVM.getCurrentSearchType(), searchVM.selectedCities, location, isKeyword)
    }

    private fun hideRecentSearches() {
        val fragment = supportFragmentManager.findFragmentByTag("recent_search_frag")
        if (fragment != null) {
            supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        }
        if (suggestionsView.visibility == View.VISIBLE) {
            suggestionsView.visibility = View.GONE
        }
    }

    private fun resetSearchPages() {
        mSearchBtn.visibility = View.GONE
        // Each page that is attached restores its fragments, and the search button is hidden
        // because any pending filter state is dropped.
        for (i in 0 until searchPagerAdapter.count) {
            val pageFrag = searchPagerAdapter.getSearchPage(i)
            if (pageFrag.isAdded) pageFrag.restoreFragments()
        }
    }

    private fun showFragment(fragment: Fragment, tag: String) {
        // Replacing within suggestionsView removes whichever of the recent or suggestion fragments
        // was there before.
        supportFragmentManager.beginTransaction().replace(R.id.suggestionsView, fragment, tag).commitNow()
    }

    private fun selectPageFromIntent() {
        // The "pageNumber" extra picks the starting tab and defaults to 0.
        val page = intent.getIntExtra("pageNumber", 0)
        searchPager.currentItem = page
    }

    private fun refreshSearchPage() {
        val searchType = searchVM.getCurrentSearchType()
        // Only buy and rent pages drop their preference panel; the broker page is left unchanged.
        if (searchType == SearchType.BUY || searchType == SearchType.RENT) {
            getCurrentSearchPage().removePreference()
            mSearchBtn.visibility = View.GONE
        }
    }

    /**
     * setText runs the TextWatcher, so a value longer than two characters opens suggestions; the
     * cursor is then moved to the end.
     */
    override fun onValueSelected(text: String) {
        searchEditText.setText(text)
        searchEditText.setSelection(text.length)
    }

    override fun onAction() {
        // Shows the search button again after the searchFilterPref action, so the click handler
        // above can apply the filters.
        mSearchBtn.visibility = View.VISIBLE
    }
}

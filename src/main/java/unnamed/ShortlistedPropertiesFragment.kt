/*
 * Shows the user's shortlisted properties in a list that loads further pages as the user scrolls.
 * onActivityCreated binds the base views, wires the ShortListViewModel observers and requests the
 * first page, and only then builds the layout manager, scroll listener and adapter. Because the
 * observers use the adapter and the listener, both must exist before the first emission arrives.
 * shortlistEntities is the single list behind the adapter: the ViewModel refills it, pinned and
 * unpinned events edit it in place, and its size is the offset for every load.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.squareup.otto.Subscribe

import com.google.android.material.snackbar.Snackbar

import `in`.oku.broex.BroexApp
import `in`.oku.broex.HomeActivity
import `in`.oku.broex.OkuSearchActivityNew
import `in`.oku.entity.ShortListEntity
import `in`.oku.events.ShortlistEvent

class ShortlistedPropertiesFragment : StatefulFragment(), View.OnClickListener {
    private val shortlistEntities = ArrayList<ShortListEntity>()
    private lateinit var adapter: ShortListAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var scrollListener: EndlessScrollListener
    private lateinit var shortlistViewModel: ShortListViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Defines the xml file for the fragment
        return  inflater.inflate(2131558669, container, false)
    }

    fun onResumeHook() {
        // Needs the view to exist; requireView throws before onCreateView returns or after the
        // view is destroyed.
        rootView = requireView()
        bindBaseViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        onResumeHook()
        setupErrorButtons()
        setupLoadingViews()
    }

    private fun setupErrorButtons() {
        shortlistViewModel = ViewModelProviders.of(this).get(ShortListViewModel::class.java)
        shortlistViewModel.getShortList().observe(
                viewLifecycleOwner,
                Observer<ArrayList<ShortListEntity>> {
                    scrollListener.resetLoading()
                    // Each emission replaces the list rather than appending to it, while the list
                    // size is the next offset. After 20 rows the next load starts at 20, so the
                    // emitted list must already include those 20 rows or both the rows and the
                    // offset fall back.
                    shortlistEntities.clear()

                    shortlistEntities.addAll(it!!)
                    adapter.notifyDataSetChanged()
                }
        )
        // The emitted message goes to updateEmptyState, which shows it as a snackbar only when the
        // list has rows.
        shortlistViewModel.getToastMessage().observe(viewLifecycleOwner, Observer { updateEmptyState(it!!) })

        // The host must be a HomeActivity; any other activity makes this cast throw.
        shortlistViewModel.getSaved().observe(viewLifecycleOwner, Observer {
            (activity!! as HomeActivity).refreshCurrentFragment()
        })

        shortlistViewModel.loadShortList(requireActivity(), shortlistEntities.size)
    }

    private fun setupLoadingViews() {
        layoutManager = LinearLayoutManager(requireActivity())
        scrollListener = EndlessScrollListener(layoutManager, object : EndlessScrollListener.OnLoadMoreListener {
            override fun onLoadMore() {
                // The current size is the offset, so each request asks for the rows after those
                // already shown.
                shortlistViewModel.loadShortList(requireActivity(), shortlistEntities.size)
            }
        })

        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).addOnScrollListener(scrollListener)

        // Creating Adapter
        adapter = ShortListAdapter(requireActivity(), shortlistEntities)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
        requireView().findViewById<Button>(R.id.mEmptyBtn).setOnClickListener(this)
    }

    /**
     * Switches between the list and the empty layout depending on whether shortlistEntities has
     * rows. The message is shown only in the non-empty case.
     */
    private fun updateEmptyState(message: String) {
        if (shortlistEntities.isEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.mEmptyLL).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.mEmptyLL).visibility = View.GONE

            if (!TextUtils.isEmpty(message)) {
                val snackbar = Snackbar.make(requireView().findViewById<LinearLayout>(R.id.mMainLL), message, Snackbar.LENGTH_INDEFINITE)
                snackbar.show()
                // The snackbar is indefinite, so this delayed task on the calling thread's looper
                // is what removes it after 10 seconds.
                Handler().postDelayed({
                    snackbar.dismiss()
                }, 10000)
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mEmptyBtn -> {
                val intent = Intent(activity, OkuSearchActivityNew::class.java)
                requireActivity().startActivity(intent)
                requireActivity().overridePendingTransition(2130771999, 2130772001)
            }
        }
    }

    override fun retryLoad() {
        shortlistViewModel.loadShortList(requireActivity(), shortlistEntities.size)
    }

    @Subscribe
    fun shortlistClick(mShortlistEvent: ShortlistEvent) {
        val shortlistEntity = mShortlistEvent.shortlistEntity
        // Any action type other than these two is ignored.
        if (mShortlistEvent.actionType == "unpinned") {
            updateShortlist(shortlistEntity, false)
        } else if (mShortlistEvent.actionType == "pinned") {
            updateShortlist(shortlistEntity, true)
        }
    }

    fun updateShortlist(mEntity: ShortListEntity, isShortlists: Boolean) {
        val toast: Toast
        val paramMap = BroexApp.getAuthParams()

        // Both branches update AppState, ShortListDao and the shown list before the server call,
        // so the screen changes without waiting for the request.
        if (isShortlists) {
            AppState.searchHistory?.add(mEntity.propId)
            ShortListDao.insert(activity, mEntity)
            shortlistEntities.add(0, mEntity)
            // After the insert the list has at least one row, so this switches from the empty view
            // back to the list, with no snackbar.
            updateEmptyState("")

            // Adding sends prop_type and prop_id, while removing below sends only prop_id.
            paramMap.put("prop_type", mEntity.propType)
            paramMap.put("prop_id", mEntity.propId)
            shortlistViewModel.updateShortList(requireActivity(), mEntity, paramMap, "/sortlist/add", true)
            toast = Toast.makeText(activity, requireActivity().getString(2131821208), Toast.LENGTH_SHORT)
        } else {
            AppState.searchHistory?.remove(mEntity.propId)
            ShortListDao.markDeleted(activity, mEntity.propId)
            // remove drops the first element equal to mEntity and does nothing if none matches.
            shortlistEntities.remove(mEntity)
            if (shortlistEntities.isEmpty()) {
                val message = requireActivity().getString(R.string.short_list_empty_text)
                // With an empty list, updateEmptyState shows only the empty layout, so this
                // message is never displayed.
                updateEmptyState(message)
            }
            paramMap.put("prop_id", mEntity.propId)
            shortlistViewModel.updateShortList(requireActivity(), mEntity, paramMap, "/sortlist/remove", false)
            toast = Toast.makeText(activity, requireActivity().getString(2131821209), Toast.LENGTH_SHORT)
        }

        toast.show()
        adapter.notifyDataSetChanged()
    }
}

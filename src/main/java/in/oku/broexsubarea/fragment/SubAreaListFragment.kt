/*
 * Lets the user search sub areas and pick up to a count set in an integer resource. It starts from
 * a parcelable list passed in the arguments and clones each entry into a local selection. That
 * selection is shown until the search text reaches three characters; then the view model queries
 * the server with the text and the saved city name. Server results are merged with the selection
 * by pId, so picked rows keep their checked state. Tapping a row toggles its flag and its place in
 * the selection, and Done hands the selection to the host activity.
 */
package `in`.oku.broexsubarea.fragment

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import `in`.oku.broexsubarea.SubAreaItemClick
import `in`.oku.broexsubarea.SubAreaListener
import `in`.oku.broexsubarea.adaptor.SubAreaListAdaptor
import `in`.oku.broexsubarea.entity.SubAreaEntity
import `in`.oku.broexsubarea.entity.SubAreaRepoEntity
import `in`.oku.broexsubarea.viewmodel.SubAreaViewModel

import unnamed.AppPrefs
import unnamed.BaseFragment
import unnamed.DetailedThrowable
import unnamed.ResourceObserver


class SubAreaListFragment : BaseFragment(), View.OnClickListener, SubAreaItemClick {

    /**
     * Set from the host activity in onAttach and cleared in onDestroy; it receives the selection
     * when Done is tapped.
     */
    private var mListener: SubAreaListener? = null
    private var mSubAreaViewModel: SubAreaViewModel? = null
    /**
     * The adaptor is given this same instance, so it is only changed in place with clear and
     * addAll and never reassigned; a new list would leave the adaptor showing the old one.
     */
    private var mList: ArrayList<SubAreaEntity> = ArrayList()
    private var mAdaptor: SubAreaListAdaptor? = null
    /**
     * The working selection: a list of clones, so toggling flags here does not touch the caller's
     * entries before Done.
     */
    private var mLocalSelectedList: ArrayList<SubAreaEntity> = ArrayList()

    companion object {
        fun getInstance(): SubAreaListFragment {
            return SubAreaListFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.fragment_sub_area_list, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement SubAreaListener, or this cast throws
        // ClassCastException.
        mListener = activity as SubAreaListener
    }

    /**
     * Builds a new list, presized to the input, holding each entry's clone() result in the same
     * order.
     */
    private fun cloneList(list: ArrayList<SubAreaEntity>): ArrayList<SubAreaEntity> {

        val clonedList: ArrayList<SubAreaEntity> = ArrayList(list.size)

        for (subAreaEntity: SubAreaEntity in list) {
            clonedList.add(subAreaEntity.clone())
        }
        return clonedList
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mSubAreaViewModel = ViewModelProviders.of(this).get(SubAreaViewModel::class.java)

        // The arguments must hold a "SUB_AREA_LIST" entry; if the arguments or the key are
        // missing, the !! checks throw.
        val list = arguments!!.getParcelableArrayList<SubAreaEntity>("SUB_AREA_LIST")
        mLocalSelectedList = cloneList(list!!)

        requireView().findViewById<ConstraintLayout>(R.id.mMainCL).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mBackIV).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.mDoneTV).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.mCrossIV).setOnClickListener(this)

        // The adaptor must exist before initializeList runs, because that method notifies it
        // through mAdaptor!!.
        initializeAdaptor()

        initializeList()

        requireView().findViewById<EditText>(R.id.mSearchET)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Runs on every edit, before onTextChanged may start a new query.
                    mSubAreaViewModel!!.cancelServerRequest()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    if (s!!.isNotEmpty()) {
                        requireView().findViewById<ImageView>(R.id.mCrossIV).visibility = View.VISIBLE
                    }

                    // Queries start only at three or more characters: "ab" does nothing, while
                    // "abc" calls getData.
                    if (s.isNotEmpty() && s.length > 2) {
                        getData(s.toString())
                    }

                    // Clearing the text hides the cross and rebuilds the list from the local
                    // selection alone.
                    if (s.isEmpty()) {
                        requireView().findViewById<ImageView>(R.id.mCrossIV).visibility = View.GONE
                        mList.clear()
                        notifyAdaptor()
                        initializeList()
                    }
                }
            })
    }

    /**
     * Checked rows in mList are the same instances held in mLocalSelectedList, because
     * initializeList adds them and syncWithLocalList swaps them in. That is why remove finds them.
     */
    override fun onClick(position: Int) {

        if (mList[position].isCheckFlag) {
            mLocalSelectedList.remove(mList[position])
            mList[position].isCheckFlag = false
            mAdaptor!!.notifyItemChanged(position)
        } else {

            // With a limit of 5 and 5 already chosen, a sixth tap keeps that row unchecked,
            // refreshes it and shows the snackbar.
            if (mLocalSelectedList.size < activity!!.resources.getInteger(R.integer.sub_area_selection_count)) {
                mLocalSelectedList.add(mList[position])
                mList[position].isCheckFlag = true
                mAdaptor!!.notifyItemChanged(position)
            } else {
                mList[position].isCheckFlag = false
                mAdaptor!!.notifyItemChanged(position)
                showSnackBar()
            }
        }

    }

    private fun initializeAdaptor() {
        mAdaptor = SubAreaListAdaptor(activity!!, mList, this)
        requireView().findViewById<RecyclerView>(R.id.mRecyclerView).adapter = mAdaptor
        notifyAdaptor()

    }

    private fun showSnackBar() {

        // The selection limit is formatted into the string resource, so the message shows the same
        // number that onClick checks.
        Snackbar
            .make(
                requireView().findViewById<ConstraintLayout>(R.id.mMainCL),
                String.format(
                    activity!!.resources.getString(R.string.you_can_select_max_location),
                    activity!!.resources.getInteger(R.integer.sub_area_selection_count)
                ), Snackbar.LENGTH_LONG
            )
            .show()
    }

    private fun notifyAdaptor() {
        mAdaptor!!.notifyDataSetChanged()
    }

    /**
     * Appends the selection to mList, so callers clear mList first to avoid showing duplicates.
     */
    private fun initializeList() {
        if (mLocalSelectedList.isNotEmpty()) {
            mList.addAll(mLocalSelectedList)
            notifyAdaptor()
        }
        checkAndSetEmptyView("")
    }

    /**
     * An empty message shows the list; any other text hides the list and shows that text in its
     * place.
     */
    private fun checkAndSetEmptyView(message: String) {

        if (message.isEmpty()) {
            requireView().findViewById<TextView>(R.id.mEmptyViewTV).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.mEmptyViewTV).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.mRecyclerView).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mEmptyViewTV).text = message
        }
    }

    private fun getData(
        queryText: String
    ) {
        // Each call observes a new LiveData tied to this fragment's lifecycle. Success merges the
        // results, and an error shows its message in the empty view; the throwable and its message
        // must not be null.
        mSubAreaViewModel!!.getDataFromServer(
            queryText,
            AppPrefs.getCityName()
        )
            .observe(this, ResourceObserver<SubAreaRepoEntity>(object : ResourceObserver.ResultCallback<SubAreaRepoEntity> {
                override fun onSuccess(repoEntity: SubAreaRepoEntity?) {
                    checkAndInitializeList(repoEntity)
                }

                override fun onError(repoError: DetailedThrowable?) {
                    checkAndSetEmptyView(repoError!!.message!!)
                }

            }))
    }

    private fun checkAndInitializeList(repoEntity: SubAreaRepoEntity?) {

        // An empty result while text is present shows "no results" and leaves mList as it was. An
        // empty result with empty text goes on to clear the list.
        if (repoEntity!!.mSubAreaList!!.isEmpty()) {
            if (requireView().findViewById<EditText>(R.id.mSearchET).text.isNotEmpty()) {
                checkAndSetEmptyView(getString(R.string.no_results_found))
                return
            }
        }
        mList.clear()
        notifyAdaptor()
        checkAndSetEmptyView("")

        // When items are selected, the results are merged so picked entries keep their instance
        // and check flag; otherwise the results are added as they are.
        if (mLocalSelectedList.isNotEmpty()) {
            syncWithLocalList(repoEntity.mSubAreaList!!)
        } else {
            mList.addAll(repoEntity.mSubAreaList!!)
        }
        notifyAdaptor()
    }

    /**
     * Changes the passed list in place, replacing each remote entry whose pId matches a selected
     * one with the local instance. For example, remote [A, B] with local [B'] gives [A, B'], and
     * that is then appended to mList.
     */
    private fun syncWithLocalList(remoteList: ArrayList<SubAreaEntity>) {

        for (i: Int in remoteList.indices) {
            for (j: Int in mLocalSelectedList.indices) {
                if (remoteList[i].pId == mLocalSelectedList[j].pId) {
                    remoteList[i] = mLocalSelectedList[j]
                }
            }
        }

        mList.addAll(remoteList)
    }

    override fun onClick(v: View?) {

        when (v!!.id) {
            // mList is cleared before initializeList so the selection is appended only once.
            R.id.mCrossIV -> {
                requireView().findViewById<EditText>(R.id.mSearchET).setText("")
                mList.clear()
                initializeList()
            }
            R.id.mBackIV -> {
                activity!!.onBackPressed()
            }
            // Passes the working selection, not the original argument list, to the host before
            // going back.
            R.id.mDoneTV -> {
                mListener!!.feedFilterSelectedSubAreaList(mLocalSelectedList)
                activity!!.onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the reference to the activity so it is not held after the fragment is destroyed.
        mListener = null
    }
}

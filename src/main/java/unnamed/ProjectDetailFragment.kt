/*
 * Shows one project's details inside XELLDetailActivity and reacts to taps on its sections. Setup
 * runs in onActivityCreated: views are prepared, analytics and the activity's view model are
 * fetched, and then populateContent subscribes to the project details. The project id for that
 * subscription comes from the fragment arguments. On success, the response's detail entity is
 * stored in the inherited entity field and each section is bound in its collapsed form. On error,
 * an empty state is chosen by the error's detail code. Each expand or collapse toggle reads its
 * own label text to decide the next state, so the labels act as the state.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.core.text.HtmlCompat

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.oku.xell.detail.activity.XELLDetailActivity
import `in`.oku.xell.home.XELLHomeActivity
import `in`.oku.xell.model.RespEntity

import kotlinx.android.synthetic.main.fragment_project_detail.*
import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

// No synthetic-view cache here: BaseProjectDetailFragment already declares the cache methods.
@ContainerOptions(cache = CacheImplementation.NO_CACHE)
class ProjectDetailFragment : BaseProjectDetailFragment(), View.OnClickListener {

    /**
     * Taken from the host XELLDetailActivity, so the fragment shares the activity's view model. It
     * stays null until onActivityCreated, and later uses dereference it with !!.
     */
    private var viewModel: DetailViewModel? = null

    /**
     * Set from the arguments when details are observed. The brokerage request in onClick depends
     * on it having been set first.
     */
    private var projectId: String? = null

    /**
     * Assigned in onActivityCreated before setClickListeners runs, so the logEvent call in onClick
     * finds it initialized.
     */
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics


    /**
     * The shimmer starts before the subscription, so the loading placeholder shows until a success
     * or error callback stops it.
     */
    override fun populateContent() {
        mShimmerFrameLayout?.startShimmer()
        resetStateViews()
        observeProjectDetails()
    }

    /**
     * attachToRoot is false because the fragment manager attaches the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_project_detail, container, false)
    }

    /**
     * The order matters. viewModel must be assigned before populateContent, because
     * observeProjectDetails dereferences it with !!. Click listeners go on last, after the views
     * exist. A host that is not an XELLDetailActivity fails the cast.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setUpViews()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity!!)
        viewModel = (activity!! as XELLDetailActivity).viewModel

        populateContent()
        setClickListeners()
    }

    private fun observeProjectDetails() {
        // The arguments must hold this key; otherwise projectId!! throws below.
        projectId = arguments!!.getString("xell_feed_project_id")

        // Observation is tied to this fragment's view lifecycle, so callbacks stop once its view
        // is destroyed.
        viewModel!!.getProjectDetails(projectId!!).observe(viewLifecycleOwner, ResourceObserver(object : ResourceObserver.ResultCallback<Any> {
            // The result arrives as Any, so it is cast to the nullable RespEntity before binding.
            override fun onSuccess(o: Any?) {
                bindEntity(o as RespEntity?)
            }

            private fun bindEntity(entity: RespEntity?) {
                mShimmerFrameLayout?.stopShimmer()
                showContent()

                // Both the response and its mDetailEntity must be non-null. The stored entity is
                // what every later click handler and toggle reads.
                val mDetailEntity = entity!!.mDetailEntity!!
                this@ProjectDetailFragment.entity = mDetailEntity

                // Every section is bound with false flags, so the first display is always the
                // collapsed or short form.
                showCoverImage(mDetailEntity.coverImage)
                populateTags()
                populateHeader()
                updateBrokerageBanner()
                populateOverview()
                populateBrokerage()
                populateConfiguration()
                populateBankOffers(false)
                populateAmenities(false)
                bindProjectDescription(viewMore = false)
                bindDeveloperDescription(viewMore = false)
            }

            override fun onError(error: DetailedThrowable?) {

                mShimmerFrameLayout?.stopShimmer()

                // String?.equals returns false when detail is null, so a null detail falls through
                // to the else branch.
                when {
                    error?.detail.equals("404") -> {
                        val message = error?.message ?: resources.getString(R.string.common_error)
                        // On a 404 the button opens the home activity and finishes this one,
                        // rather than retrying.
                        showEmptyState(message, resources.getString(R.string.go_back), null, object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                val intent = Intent(activity, XELLHomeActivity::class.java)
                                startActivity(intent)
                                activity?.finish()
                            }
                        })
                    }
                    // A 500 shows a retry label with no image. Any other error adds the
                    // no-connection drawable.
                    error?.detail.equals("500") -> {
                        val message = error!!.message
                        showEmptyState(message, activity!!.getString(R.string.retry), null)
                    }
                    else -> showEmptyState(error!!.message, activity!!.getString(R.string.retry), R.drawable.ic_no_connection)
                }
            }

        }))

        // setOnCheckedChangeListener replaces any earlier listener, so a repeated call does not
        // stack listeners. Checking a button reloads that configuration's images in collapsed
        // form.
        mConfigurationBHKContainerRG.setOnCheckedChangeListener { mRadioGroup, _ ->
            val checkedId = mRadioGroup.checkedRadioButtonId
            val mRadioButton = mRadioGroup.findViewById<RadioButton>(checkedId)

            loadConfigurationImages(mRadioButton, false)

        }
    }

    /**
     * Maps each of the four radio buttons to a configuration index. For example, mTwoBhkRB uses
     * configuration[1]. Any other button leaves the images unchanged. The entity's configuration
     * list must contain the chosen index.
     */
    private fun loadConfigurationImages(radioButton: RadioButton, viewAll: Boolean) {
        when (radioButton) {
            mOneBhkRB -> populateConfigurationImages(viewAll, entity!!.configuration[0].images, entity!!, 0)
            mTwoBhkRB -> populateConfigurationImages(viewAll, entity!!.configuration[1].images, entity!!, 1)
            mThreeBhkRB -> populateConfigurationImages(viewAll, entity!!.configuration[2].images, entity!!, 2)
            mThreePlusBhkRB -> populateConfigurationImages(viewAll, entity!!.configuration[3].images, entity!!, 3)
        }
    }

    /**
     * Placeholder and error images are both transparent, so nothing visible is drawn until the
     * image loads. The image is center-cropped to fill the view.
     */
    private fun showCoverImage(coverImage: String) {
        GlideImageLoader.GlideWrapperBuilder(coverImage, mPropertyImage, activity!!).apply {
                setPlaceholder(android.R.color.transparent)
                setErrorPlaceholder(android.R.color.transparent)
                setScaleType(GlideImageLoader.ScaleType.CENTER_CROP)
                load() }
    }

    /**
     * Every listed view routes to this fragment's onClick, which dispatches on the view id.
     */
    private fun setClickListeners() {
        mPropertyImage.setOnClickListener(this)
        mBackImageBtn.setOnClickListener(this)
        mLocationLL.setOnClickListener(this)
        mLocationIV.setOnClickListener(this)
        mSeeMapTV.setOnClickListener(this)
        mEarnOrRequestBrokerageViewMoreTV.setOnClickListener(this)
        mConfigurationViewMoreTV.setOnClickListener(this)
        mBankOfferViewAllTV.setOnClickListener(this)
        mAmenitiesViewMoreTV.setOnClickListener(this)
        mProjectReadMoreOrLessTV.setOnClickListener(this)
        mDeveloperReadMoreOrLessTV.setOnClickListener(this)
    }

    /**
     * In the collapsed form the HTML is turned into plain text, and anything over 100 characters
     * is cut. For example, 150 characters become the first 100 plus four dots, 104 in all, with a
     * read_more toggle. The expanded form keeps the styled text, trimmed. An empty or null
     * description hides the header, body and toggle.
     */
    private fun bindProjectDescription(viewMore: Boolean) {
        if (!TextUtils.isEmpty(entity!!.projectDescription)) {
            if (viewMore) {
                mAboutAllProjectDataTV.text = HtmlCompat.fromHtml(entity!!.projectDescription, 0).trim()
                mProjectReadMoreOrLessTV.text = activity!!.getString(R.string.read_less)
            } else {
                val summaryText = HtmlCompat.fromHtml(entity!!.projectDescription, 0).toString()
                if (summaryText.length > 100) {
                    val shortDescription = "${summaryText.substring(0, 100)}...."
                    mAboutAllProjectDataTV.text = shortDescription
                    mProjectReadMoreOrLessTV.text = activity!!.getString(R.string.read_more)
                    mProjectReadMoreOrLessTV.visibility = View.VISIBLE
                } else {
                    mAboutAllProjectDataTV.text = summaryText
                    mProjectReadMoreOrLessTV.visibility = View.GONE
                }
            }
        } else {
            mAboutAllProjectTV.visibility = View.GONE
            mAboutAllProjectDataTV.visibility = View.GONE
            mProjectReadMoreOrLessTV.visibility = View.GONE
        }

    }

    /**
     * Works the same way as bindProjectDescription, but for the builder description. The !! after
     * the isEmpty check is reached only for non-empty text.
     */
    private fun bindDeveloperDescription(viewMore: Boolean) {
        if (!TextUtils.isEmpty(entity!!.builder.description)) {
            if (viewMore) {
                mAboutTheDeveloperDataTV.text = HtmlCompat.fromHtml(entity!!.builder.description!!, 0).trim()
                mDeveloperReadMoreOrLessTV.text = activity!!.getString(R.string.read_less)
            } else {
                val summaryText = HtmlCompat.fromHtml(entity!!.builder.description!!, 0).toString()
                if (summaryText.length > 100) {
                    val shortDescription = "${summaryText.substring(0, 100)}...."
                    mAboutTheDeveloperDataTV.text = shortDescription
                    mDeveloperReadMoreOrLessTV.text = activity!!.getString(R.string.read_more)
                    mDeveloperReadMoreOrLessTV.visibility = View.VISIBLE
                } else {
                    mAboutTheDeveloperDataTV.text = summaryText
                    mDeveloperReadMoreOrLessTV.visibility = View.GONE
                }
            }
        } else {
            mAboutTheDeveloperTV.visibility = View.GONE
            mAboutTheDeveloperDataTV.visibility = View.GONE
            mDeveloperReadMoreOrLessTV.visibility = View.GONE
        }
    }

    /**
     * Latitude and longitude are passed as strings under the keys the map fragment is given, and
     * the host activity displays it.
     */
    private fun openLocationMap() {
        val arguments = Bundle()
        arguments.putString("latitude", entity!!.latitude)
        arguments.putString("longitude", entity!!.longitude)

        val newFragment = LocationMapFragment()
        newFragment.arguments = arguments

        val detailActivity = activity as XELLDetailActivity
        detailActivity.showFragment(newFragment)
    }

    /**
     * Toggles compare their current label with string resources, so the displayed text decides
     * which branch runs.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.mBackImageBtn -> activity!!.finish()
            R.id.mPropertyImage -> {
                val tabFragment = DetailTabFragment()
                val arguments = Bundle()
                arguments.putString("title", activity!!.getString(R.string.overview))
                // The whole detail entity is passed as a Parcelable to the tab fragment, which is
                // titled with the overview string.
                arguments.putParcelable("detail_entity", entity)
                tabFragment.arguments = arguments

                (activity!! as XELLDetailActivity).showFragment(tabFragment)
            }
            R.id.mLocationLL, R.id.mLocationIV, R.id.mSeeMapTV -> openLocationMap()
            R.id.mEarnOrRequestBrokerageViewMoreTV -> {
                // When the label is view_brokerage_details, tapping scrolls to the brokerage
                // section at mValidBrokerageTV's current y position. Otherwise the tap requests
                // brokerage.
                if (mEarnOrRequestBrokerageViewMoreTV.text == activity!!.getString(R.string.view_brokerage_details)) {
                    mScrollView.scrollTo(0, mValidBrokerageTV.y.toInt())
                } else {

                    // Network availability is checked first. The UI is then marked as requested
                    // and a toast is shown before the request call is made.
                    if (AppUtils.isNetworkAvailable(activity!!)) {
                        setBrokerageRequested()
                        CommonUtils.Helper.showToast(activity!!, activity!!.getString(R.string.successfully_requested_text))

                        // The request uses projectId, which was set when the details were
                        // observed.
                        viewModel!!.requestBrokerage(projectId!!)

                        val bundle = Bundle()
                        bundle.putString("xep_project_id", projectId)
                        // Logs the request with the project id under the xep_project_id key.
                        mFirebaseAnalytics.logEvent("xen_brokerage_req", bundle)

                    } else {
                        CommonUtils.Helper.showToast(activity!!, activity!!.getString(R.string.no_internet_avail))
                    }
                }
            }
            R.id.mConfigurationViewMoreTV -> {
                // Uses the currently checked button. The toggle's present label selects the
                // viewAll flag passed on.
                val mRadioButton = mConfigurationBHKContainerRG.findViewById<RadioButton>(mConfigurationBHKContainerRG.checkedRadioButtonId)

                if (mConfigurationViewMoreTV.text == activity!!.getString(R.string.view_more)) {
                    loadConfigurationImages(mRadioButton, false)
                } else {
                    loadConfigurationImages(mRadioButton, true)
                }
            }
            // The current label decides whether bank offers are bound in their short or full form.
            R.id.mBankOfferViewAllTV -> {
                if (mBankOfferViewAllTV.text == activity!!.getString(R.string.view_all)) {
                    populateBankOffers(false)
                } else {
                    populateBankOffers(true)
                }
            }
            // Here the label is compared with view_less, which selects the collapsed amenities
            // list.
            R.id.mAmenitiesViewMoreTV -> {
                if (mAmenitiesViewMoreTV.text == activity!!.getString(R.string.view_less)) {
                    populateAmenities(false)
                } else {
                    populateAmenities(true)
                }
            }
            // The else-if means a label matching neither string leaves the description as it is.
            R.id.mProjectReadMoreOrLessTV -> {
                if (mProjectReadMoreOrLessTV.text == activity!!.getString(R.string.read_more)) {
                    bindProjectDescription(true)
                } else if (mProjectReadMoreOrLessTV.text == activity!!.getString(R.string.read_less)) {
                    bindProjectDescription(false)
                }
            }
            // Follows the same label-driven toggle as the project description, applied to the
            // developer text.
            R.id.mDeveloperReadMoreOrLessTV -> {
                if (mDeveloperReadMoreOrLessTV.text == activity!!.getString(R.string.read_more)) {
                    bindDeveloperDescription(true)
                } else if (mDeveloperReadMoreOrLessTV.text == activity!!.getString(R.string.read_less)) {
                    bindDeveloperDescription(false)
                }
            }
        }
    }

    /**
     * Only delegates to the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

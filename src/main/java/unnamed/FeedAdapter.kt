/*
 * Renders a list of feed entries as expandable property cards in a RecyclerView, with a progress
 * footer at the end of the list. getItemViewType turns the marker entry into the footer type,
 * onCreateViewHolder inflates the matching layout, and only card holders are bound. Shared state
 * lives in feedList: each entry's show-detail flag is flipped by toggleDetail, which then calls
 * notifyDataSetChanged so bind can re-read the flag and animate the card open or closed. Taps on a
 * card go through one onClick, which opens the broker page, chat, dialer, property page or
 * shortlist toggle, and most of these log a Firebase event built by buildFeedBundle. The context
 * must be an Activity, because several actions cast it to set slide transitions.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.oku.broex.BroexApp
import `in`.oku.broex.OkuBrokerPage
import `in`.oku.broex.OkuMessageActivity
import `in`.oku.broex.PropertyPageActivity
import `in`.oku.entity.ChatEntity
import `in`.oku.entity.FeedEntity
import `in`.oku.entity.ShortListEntity
import `in`.oku.events.ShortlistEvent

/**
 * Elements are nullable in type, but getItemViewType casts every entry and the bind and click
 * paths use !!, so every position that is shown or tapped must hold a non-null entity, including
 * the footer marker.
 */
class FeedAdapter(private val context: Context, val feedList: ArrayList<FeedEntity?>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only equality with these values matters; any type other than the footer gets the card
     * layout.
     */
    private val VIEW_TYPE_NORMAL = 0
    private val VIEW_TYPE_FOOTER = 2
    /**
     * Sent as "sourceScreen" in the bundle that callOwner passes to MessageFactory.sendCall.
     */
    private val sourceScreen: String = "newsFeed"


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView: View

        // The footer type gets the progress_bar layout; every other type gets the feed_item card
        // layout.
        return if (viewType == VIEW_TYPE_FOOTER) {
            itemView = LayoutInflater.from(context).inflate(
                R.layout.progress_bar, parent,
                false
            )
            BottomProgressViewHolder(itemView)
        } else {
            itemView = LayoutInflater.from(context).inflate(
                R.layout.feed_item, parent,
                false
            )
            FeedItemViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        // Counts the footer marker too, because it is stored in feedList like any card.
        return feedList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders carry no data, so they are skipped here.
        if (holder is FeedItemViewHolder) {
            holder.bind(context, feedList[position]!!)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A list of 10 cards followed by one entry with feedType "BOTTOM_PROGRESS_BAR" has 11
        // items, and position 10 gets VIEW_TYPE_FOOTER.
        return if ((feedList[position] as FeedEntity).feedType == "BOTTOM_PROGRESS_BAR") VIEW_TYPE_FOOTER else VIEW_TYPE_NORMAL
    }

    // Analytics parameters shared by all feed events
    private fun buildFeedBundle(feedEntity: FeedEntity): Bundle {
        val bundle = Bundle()
        bundle.putString(
            "feed_id",
            feedEntity.resourceId
        )
        bundle.putString(
            "mtype",
            feedEntity.feedType
        )
        return bundle
    }

    /**
     * Inner so it can read feedList, buildFeedBundle and notifyDataSetChanged on the adapter; it
     * registers itself as the one click listener for every tappable view on the card.
     */
    inner class FeedItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Both are assigned in bind, and onClick and the private helpers read them, so bind must
         * run before any click is handled.
         */
        private lateinit var context: Context
        private lateinit var feedEntity: FeedEntity
        /**
         * Made per holder, so each card's delayed reveal can be cancelled without touching other
         * cards.
         */
        private val detailHandler = Handler()
        /**
         * Posted by animateDetailVisibility to show the action row after the expand delay.
         */
        private val showContentRunnable = Runnable { setContentVisibility(View.VISIBLE) }

        /**
         * Every branch first checks adapterPosition, which is NO_POSITION while the holder's place
         * is unknown, for example just after notifyDataSetChanged. Most branches re-read the
         * entity from feedList at that position instead of using the cached feedEntity.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                // The avatar and both name views open the broker page for the cached feedEntity.
                R.id.mUserImage, R.id.mUserNicName, R.id.mFullUserNameTV -> {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        openBrokerPage()
                    }
                }
                // A tap on the card background logs "feed_card_select" before toggling; taps on
                // the address, price and info text toggle without that event.
                R.id.mMainCL -> if (adapterPosition != RecyclerView.NO_POSITION) {
                    FirebaseAnalytics.getInstance(context).logEvent("feed_card_select", buildFeedBundle(feedList[adapterPosition]!!))
                    toggleDetail(adapterPosition)
                }
                R.id.mAddressTV, R.id.mPriceTV, R.id.mPropertyInfoTV -> if (adapterPosition != RecyclerView.NO_POSITION) {
                    toggleDetail(adapterPosition)
                }
                R.id.mChatIV, R.id.mChatTV -> {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        openChat(feedList!![adapterPosition]!!, v)
                    }
                }
                R.id.mCallIV, R.id.mCallTV -> {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        callOwner(feedList!![adapterPosition]!!)
                    }
                }
                R.id.mShortListIV, R.id.mShortListTV -> {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        toggleShortlist(feedList!![adapterPosition]!!)
                    }
                }
                R.id.mDetailIV, R.id.mDetailTV -> {
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        openPropertyPage(feedList!![adapterPosition]!!)
                    }
                }
                else -> {}
            }
        }

        /**
         * Called on every bind, including for recycled holders, so listeners are set again and
         * every view is fully rewritten to match the new entity.
         */
        fun bind(context: Context, feedEntity: FeedEntity) {
            this.context = context
            this.feedEntity = feedEntity

            itemView.findViewById<TextView>(R.id.mAddressTV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mPropertyInfoTV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mPriceTV).setOnClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mUserImage).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mCallIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mCallTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mChatIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mChatTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mShortListIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mShortListTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mDetailIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mDetailTV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).setOnClickListener(this)


            // The letter avatar from the user name serves as both loading and error image, and the
            // photo URL is built from userId. The image is cropped to a circle.
            val placeHolder = LetterAvatarDrawable.ofName(feedEntity.userName)
            val targetUrl = AppUtils.buildImageUrl(feedEntity.userId)
            val requestBuilder = GlideImageLoader.GlideWrapperBuilder(
                targetUrl,
                itemView.findViewById(R.id.mUserImage),
                context
            )
            requestBuilder.setErrorPlaceholder(placeHolder)
            requestBuilder.setPlaceholder(placeHolder)
            requestBuilder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP)
            requestBuilder.load()

            itemView.findViewById<TextView>(R.id.mUserNicName).text = feedEntity.shortName

            //if Shortlist Exists
            if (AppState.searchHistory?.contains(feedEntity.resourceId) == true) {
                // The pin marker shows only when the resourceId is in AppState.searchHistory; a
                // null searchHistory compares as not equal to true, so the marker stays hidden.
                itemView.findViewById<ImageView>(R.id.mShortIV).setColorFilter(ContextCompat.getColor(context, R.color.colorPinklight))
                itemView.findViewById<ImageView>(R.id.mShortIV).visibility = View.VISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.mShortIV).setColorFilter(ContextCompat.getColor(context, R.color.baseDarkGrey))
                itemView.findViewById<ImageView>(R.id.mShortIV).visibility = View.GONE
            }
            itemView.findViewById<TextView>(R.id.mAddressTV).text = feedEntity.description.project
            itemView.findViewById<TextView>(R.id.mPropertyInfoTV).text = AppUtils.urlDecode(feedEntity.description.shortDescription)
            itemView.findViewById<TextView>(R.id.mPriceTV).text = AppUtils.urlDecode(feedEntity.description.price)

            // The relative time is shown only while a network is available; offline, the view is
            // hidden.
            if (AppUtils.isNetworkAvailable(context)) {
                itemView.findViewById<TextView>(R.id.mTimeTV).text = TimeUtils.timeAgo(feedEntity.timestamp)
                itemView.findViewById<TextView>(R.id.mTimeTV).visibility = View.VISIBLE
            } else {
                itemView.findViewById<TextView>(R.id.mTimeTV).visibility = View.GONE
            }

            // The label appears only for "requirement" and is hidden for "inventory"; for any
            // other feedType neither branch runs, so the view keeps whatever state the recycled
            // holder had.
            if (feedEntity.feedType == "requirement") {
                itemView.findViewById<TextView?>(R.id.mRequirementOrInventoryTV).visibility = View.VISIBLE
                itemView.findViewById<TextView?>(R.id.mRequirementOrInventoryTV).text = context.getString(R.string.rm)
                itemView.findViewById<TextView?>(R.id.mRequirementOrInventoryTV).setTextColor(ContextCompat.getColor(context,R.color.bookmarkYellow))
            } else if (feedEntity.feedType == "inventory") {
                itemView.findViewById<TextView?>(R.id.mRequirementOrInventoryTV).visibility = View.GONE
            }

            itemView.findViewById<TextView>(R.id.mFullUserNameTV).text = feedEntity.userName

            // Colours the shortlist button with the same membership test used for the pin marker
            // above.
            if (AppState.searchHistory?.contains(feedEntity.resourceId) == true) {
                itemView.findViewById<TextView?>(R.id.mShortListTV).setTextColor(ContextCompat.getColor(context, R.color.colorPinklight))
                itemView.findViewById<ImageView?>(R.id.mShortListIV).setColorFilter(ContextCompat.getColor(context, R.color.colorPinklight))
            } else {
                itemView.findViewById<TextView?>(R.id.mShortListTV).setTextColor(ContextCompat.getColor(context, R.color.baseDarkGrey))
                itemView.findViewById<ImageView?>(R.id.mShortListIV).setColorFilter(ContextCompat.getColor(context, R.color.baseDarkGrey))
            }

            // The expanded state is reapplied from the entity on each bind, so a recycled holder
            // shows the state of its new entry and not its old one.
            animateDetailVisibility(feedEntity.isShowDetailFlag())

        }

        /**
         * Passes the poster's id, name and city to the broker page, with "feed" as the source.
         */
        private fun openBrokerPage() {
            val bundle = Bundle()
            bundle.putString("user_id", feedEntity.userId)
            bundle.putString("USER_NAME", feedEntity.userName)
            bundle.putString("USER_CITY", feedEntity.city)
            bundle.putString("source", "feed")
            val intent = Intent(context, OkuBrokerPage::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.d_slide_in_right, R.anim.d_slide_out_left)
        }

        /**
         * Own posts open the property page instead of expanding. Otherwise a tap collapses an
         * expanded card, or expands this card and collapses all the others, so at most one card is
         * open at a time. With five entries where 1 is open, tapping 3 sets 3 to true and 0, 1, 2
         * and 4 to false.
         */
        private fun toggleDetail(position: Int) {
            val tempFeedEntity = feedList[position]
            if (isOwnPost(tempFeedEntity!!)) {
                openPropertyPage(feedList[position]!!)
            } else {

                if (feedList[position]!!.isShowDetailFlag()) {
                    feedList[position]!!.setShowDetailFlag(false)
                } else {
                    val itemCount = feedList.size
                    // The loop dereferences every entry, including the footer marker, with !!.
                    for (i in 0 until itemCount) {
                        if (position == i) {
                            feedList[position]!!.setShowDetailFlag(true)
                        } else {
                            feedList[i]!!.setShowDetailFlag(false)
                        }
                    }
                }
                // Rebinds every visible holder, so each one runs animateDetailVisibility with its
                // updated flag.
                notifyDataSetChanged()
            }
        }

        /**
         * The post's userId is compared with the "phone" value saved in preferences; callOwner
         * also dials userId, so ids are phone numbers here.
         */
        private fun isOwnPost(tmpChatmessageEntity: FeedEntity): Boolean {
            val userId = tmpChatmessageEntity.userId
            val prefs = PrefDataHandler.getInstance().getPrefs()
            val myPhone = prefs.getString("phone", "")
            return userId == myPhone
        }

        /**
         * Logs "feed_detail", then opens the property page keyed by the string resourceId in
         * "prop_id", with a placeholder numeric propertyId of 0.
         */
        private fun openPropertyPage(feedEntity: FeedEntity) {
            val analytics = FirebaseAnalytics.getInstance(context)
            analytics.logEvent("feed_detail", buildFeedBundle(feedEntity))
            val bundle = Bundle()
            bundle.putLong("propertyId", 0)
            bundle.putString("prop_id", feedEntity.resourceId)
            bundle.putString("mtype", feedEntity.feedType)
            bundle.putString("source", "feed")
            bundle.putString("PROPERTY_PROJECT_TITLE", feedEntity.description.project)
            bundle.putString("PROPERTY_CITY", feedEntity.city)
            bundle.putString("USER_ID", feedEntity.userId)
            bundle.putString("USER_NAME", feedEntity.userName)
            bundle.putLong("PROPERTY_AGE_TIMESTAMP", feedEntity.timestamp)
            val intent = Intent(context, PropertyPageActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.d_slide_in_right, R.anim.d_slide_out_left)
        }



        /**
         * Any pending reveal is cancelled first. Without this, a collapse or a rebind of a
         * recycled holder within 200 ms of an expand would make the action row appear on a
         * collapsed card.
         */
        private fun animateDetailVisibility(isShow: Boolean) {
            detailHandler.removeCallbacks(showContentRunnable)
            if (isShow) {
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey))
                // One shared animation slides each view up from 50 pixels below its place over 500
                // ms.
                val animate = TranslateAnimation(0F, 0F, 50f, 0F)
                animate.duration = 500
                itemView.findViewById<View>(R.id.mSeparateView).setAnimation(animate)
                itemView.findViewById<TextView>(R.id.mFullUserNameTV).setAnimation(animate)
                itemView.findViewById<TextView>(R.id.mRecognitionTV).setAnimation(animate)
                itemView.findViewById<ImageView>(R.id.mCallIV).setAnimation(animate)
                itemView.findViewById<ImageView>(R.id.mChatIV).setAnimation(animate)
                itemView.findViewById<ImageView>(R.id.mShortListIV).setAnimation(animate)
                itemView.findViewById<ImageView>(R.id.mDetailIV).setAnimation(animate)
                itemView. findViewById<TextView>(R.id.mCallTV).setAnimation(animate)
                itemView. findViewById<TextView>(R.id.mChatTV).setAnimation(animate)
                itemView. findViewById<TextView>(R.id.mShortListTV).setAnimation(animate)
                itemView. findViewById<TextView>(R.id.mDetailTV).setAnimation(animate)
                // Handler() takes the looper of the calling thread, which here is the one creating
                // the holder.
                detailHandler.postDelayed(showContentRunnable, 200)
            } else {
                // Collapsing hides the content at once, with no animation.
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                setContentVisibility(View.GONE)
            }
        }

        /**
         * Sets all eleven detail and action views to the same visibility, so the expanded row is
         * always shown or hidden as a whole.
         */
        private fun setContentVisibility(visibility: Int) {
            itemView.findViewById<View>(R.id.mSeparateView).visibility = visibility
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).visibility = visibility
            itemView.findViewById<TextView>(R.id.mRecognitionTV).visibility = visibility
            itemView.findViewById<ImageView>(R.id.mCallIV).visibility = visibility
            itemView.findViewById<ImageView>(R.id.mChatIV).visibility = visibility
            itemView.findViewById<ImageView>(R.id.mShortListIV).visibility = visibility
            itemView.findViewById<ImageView>(R.id.mDetailIV).visibility = visibility
            itemView. findViewById<TextView>(R.id.mCallTV).visibility = visibility
            itemView. findViewById<TextView>(R.id.mChatTV).visibility = visibility
            itemView. findViewById<TextView>(R.id.mShortListTV).visibility = visibility
            itemView. findViewById<TextView>(R.id.mDetailTV).visibility = visibility
        }



        /**
         * Records the call through MessageFactory.sendCall before opening the dialer. ACTION_DIAL
         * only fills in the number, so the user still places the call.
         */
        private fun callOwner(feedEntity: FeedEntity) {
            val analytics = FirebaseAnalytics.getInstance(context)
            analytics.logEvent("feed_call", buildFeedBundle(feedEntity))
            val bundle = Bundle()
            bundle.putString("sourceScreen", sourceScreen)
            bundle.putString("api_name", "/v1/logCall")
            bundle.putString("propertyAge", TimeUtils.daysSince(feedEntity.timestamp))
            // "mType" is added only for the two known feed types; other types send no mType.
            if ("inventory" == feedEntity.feedType) {
                bundle.putString("mType", "inventory")
            } else if ("requirement" == feedEntity.feedType) {
                bundle.putString("mType", "requirement")
            }
            // The whole entity goes as JSON text so the call record carries the property
            // description.
            val prop_desc = AppUtils.entityToJson(feedEntity)
            MessageFactory.sendCall(context, feedEntity.userId, "Out Call", bundle, feedEntity.resourceId, prop_desc.toString(), feedEntity.feedType)
            val callIntent = Intent(Intent.ACTION_DIAL)
            callIntent.data = Uri.parse("tel:+" + feedEntity.userId)
            context.startActivity(callIntent)
        }

        /**
         * Builds a fresh ChatEntity with the current time and no unread messages, then opens the
         * message screen with the property details attached.
         */
        private fun openChat(feedEntity: FeedEntity, v: View?) {
            val analytics = FirebaseAnalytics.getInstance(context)
            analytics.logEvent("feed_chat", buildFeedBundle(feedEntity))
            val entity = ChatEntity()
            entity.userId = feedEntity.userId
            entity.userName = feedEntity.userName
            val now = TimeUtils.now()
            entity.chatTimestamp = now
            entity.unRead = 0
            val intent = Intent(context, OkuMessageActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("entity", entity)
            bundle.putString("propertyAge", TimeUtils.daysSince(feedEntity.timestamp))
            bundle.putString("prop_id", feedEntity.resourceId)
            bundle.putString("prop_desc", AppUtils.entityToJson(feedEntity).toString())
            if ("inventory" == feedEntity.feedType) {
                bundle.putString("prop_type", "inventory")
            } else if ("requirement" == feedEntity.feedType) {
                bundle.putString("prop_type", "requirement")
            }
            bundle.putString("source", "feed")
            // When citySuggestions is null, the safe call gives null, which is not equal to false,
            // so "initial" and setChatView are skipped. They run only for a non-null list that
            // lacks this resourceId.
            if (AppState.citySuggestions?.contains(feedEntity.resourceId) == false) {
                bundle.putBoolean("initial", true)
                OkuMessageActivity.setChatView(v)
            }
            intent.putExtras(bundle)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(R.anim.d_slide_in_right, R.anim.d_slide_out_left)
        }

        /**
         * The action depends on whether the resourceId is in AppState.searchHistory. This method
         * only recolours the views and posts an event; it never changes searchHistory, which bind
         * reads on the next rebind.
         */
        private fun toggleShortlist(feedEntity: FeedEntity) {
            var shortListType: String
            var triggerStatus: String

            // Any feedType other than "inventory" is stored as "requirement".
            if ("inventory" == feedEntity.feedType) {
                shortListType = "inventory"
            } else {
                shortListType = "requirement"
            }
            var shortListEntity: ShortListEntity? = null
            //if Shortlist Exists
            if (AppState.searchHistory?.contains(feedEntity.resourceId) == true) {
                val analytics = FirebaseAnalytics.getInstance(context)
                analytics.logEvent("feed_shortlist_unselect", buildFeedBundle(feedEntity))
                itemView.findViewById<ImageView?>(R.id.mShortListIV).setColorFilter(ContextCompat.getColor(context, R.color.baseDarkGrey))
                itemView.findViewById<TextView?>(R.id.mShortListTV).setTextColor(ContextCompat.getColor(context, R.color.baseDarkGrey))
                itemView.findViewById<ImageView?>(R.id.mShortIV).setColorFilter(ContextCompat.getColor(context, R.color.baseDarkGrey))
                // For unpinning, the stored shortlist row is fetched by property id and sent with
                // the "unpinned" status.
                shortListEntity = ShortListDao.getByPropId(context, feedEntity.resourceId)
                itemView.findViewById<ImageView?>(R.id.mShortIV).visibility = View.GONE

                triggerStatus = "unpinned"
            } else {
                val analytics = FirebaseAnalytics.getInstance(context)
                analytics.logEvent("feed_shortlist", buildFeedBundle(feedEntity))
                itemView.findViewById<ImageView?>(R.id.mShortListIV).setColorFilter(ContextCompat.getColor(context, R.color.colorPinklight))
                itemView.findViewById<TextView?>(R.id.mShortListTV).setTextColor(ContextCompat.getColor(context, R.color.colorPinklight))
                itemView.findViewById<ImageView?>(R.id.mShortIV).setColorFilter(ContextCompat.getColor(context, R.color.colorPinklight))

                // For pinning, a new row is built from the feed's description and stamped with the
                // current time. isSync is 0 for this new row.
                shortListEntity = ShortListEntity()
                shortListEntity!!.project = feedEntity.description.project
                shortListEntity.shortDescription = feedEntity.description.shortDescription
                shortListEntity.price = feedEntity.description.price
                shortListEntity.propId = feedEntity.resourceId
                shortListEntity.propType = shortListType
                shortListEntity.userId = feedEntity.userId
                shortListEntity.userName = feedEntity.userName
                shortListEntity.timestamp = TimeUtils.now()
                shortListEntity.isSync = 0
                itemView.findViewById<ImageView?>(R.id.mShortIV).visibility = View.VISIBLE

                triggerStatus = "pinned"
            }

            // Subscribers on the app event bus get the entity together with "pinned" or
            // "unpinned".
            BroexApp.eventBus.post(ShortlistEvent(shortListEntity, triggerStatus))
        }


    }

    /**
     * Holds the footer's progress layout; onBindViewHolder binds nothing to it.
     */
    inner class BottomProgressViewHolder    // ProgressBar would be displayed
        (itemView: View) : RecyclerView.ViewHolder(itemView)

}

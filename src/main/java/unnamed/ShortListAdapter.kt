/*
 * Shows a list of ShortListEntity items as RecyclerView rows and turns taps on a row into actions.
 * onBindViewHolder gives each entity to the holder's bind, which wires the click listeners, fills
 * in the text and avatar, and then expands or collapses the detail area based on the entity's
 * isShowDetailFlag. Tapping the card body changes that flag in the shared shortList and asks the
 * adapter to rebind, so the flag drives the view. Other taps log a FirebaseAnalytics event and
 * then open the dialer, a chat, the property page or the broker page, or pass the entity to the
 * host's shortlist fragment. Several paths cast the context to Activity, and the deselect path
 * casts it to HomeActivity.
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

import `in`.oku.broex.HomeActivity
import `in`.oku.broex.OkuBrokerPage
import `in`.oku.broex.OkuMessageActivity
import `in`.oku.broex.PropertyPageActivity
import `in`.oku.entity.ChatEntity
import `in`.oku.entity.ShortListEntity

/**
 * The adapter holds a reference to the list it was given. Holders read and change the flags on its
 * entities directly and then call notify methods.
 */
class ShortListAdapter(mContext: Context, mShortList: ArrayList<ShortListEntity>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var context = mContext
    var shortList = mShortList

    override fun onCreateViewHolder(mViewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Every row uses the same layout resource and has one holder type, so viewType is ignored.
        val view = LayoutInflater.from(context).inflate(2131558667, mViewGroup, false)
        return ShortListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return shortList.size
    }

    /**
     * Only ShortListViewHolder instances get bound. Any other holder type is left as it is.
     */
    override fun onBindViewHolder(mViewHolder: RecyclerView.ViewHolder, position: Int) {
        when (mViewHolder) {
            is ShortListViewHolder -> {
                mViewHolder.bind(context, shortList[position])
            }
        }
    }

    inner class ShortListViewHolder(mItemView: View) : RecyclerView.ViewHolder(mItemView), View.OnClickListener {
        /**
         * This shadows the adapter's context. It stays null until bind runs, so the click
         * handlers, which use it with !!, rely on bind having run first.
         */
        private var context: Context? = null
        private var entity: ShortListEntity? = null
        /**
         * Handler() with no arguments uses the looper of the thread that creates the holder.
         * Holders are created in onCreateViewHolder.
         */
        private val detailHandler = Handler()
        /**
         * Posted with a delay by playExpandAnimation to show the detail views after the slide
         * animation has started.
         */
        private val showDetailRunnable = Runnable { setDetailViewsVisibility(View.VISIBLE) }

        override fun onClick(view: View?) {
            // Clicks that arrive while the row has no adapter position are dropped. This happens
            // while it is being removed or before a layout pass, and it stops the
            // shortList[adapterPosition] lookups below from getting -1.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            when (view?.id) {
                R.id.mAddressTV,
                R.id.mPropertyInfoTV,
                R.id.mPriceTV,
                R.id.mMainCL -> {
                    // Tapping any of these four card areas expands or collapses the row.
                    toggleDetailFlag()
                }
                R.id.mShortListIV, R.id.mShortListTV -> {
                    deselectEntity()
                }
                R.id.mDetailIV, R.id.mDetailTV -> {
                    // The entity is read from shortList by the current position, not from the
                    // entity cached in bind.
                    openDetail(shortList[adapterPosition])
                }
                R.id.mCallIV, R.id.mCallTV -> {
                    makeCall(shortList[adapterPosition])
                }
                R.id.mChatIV, R.id.mChatTV -> {
                    openChat(shortList[adapterPosition], view!!)
                }
                R.id.mFullUserNameTV -> {
                    // The broker page uses the entity cached by bind, not the current list
                    // position.
                    openBrokerPage()
                }
                R.id.mUserImage -> {
                    openBrokerPage()
                }
            }
        }

        /**
         * Runs on every bind, including when a holder is recycled, so the listeners and cached
         * fields always point at the current entity. The holder itself is the single listener, and
         * onClick tells the views apart by id.
         */
        fun bind(mContext: Context, mEntity: ShortListEntity) {
            context = mContext
            entity = mEntity
            // All fourteen tappable views are registered again on each bind. Registering again
            // replaces the previous listener instead of adding another one.
            itemView.findViewById<TextView>(R.id.mAddressTV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mPropertyInfoTV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mPriceTV).setOnClickListener(this)
            itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mUserImage).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mCallIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mCallTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mChatIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mChatTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mShortListIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mShortListTV).setOnClickListener(this)
            itemView.findViewById<ImageView>(R.id.mDetailIV).setOnClickListener(this)
            itemView.findViewById<TextView>(R.id.mDetailTV).setOnClickListener(this)

            // Set data to UI
            val name = LetterAvatarDrawable.ofName(mEntity.userName)
            // The avatar URL comes from userId. The letter avatar built from userName is used both
            // while loading and on error, so a row always shows something.
            val userProfileImageUrl = AppUtils.buildImageUrl(mEntity.userId)
            val builder = GlideImageLoader.GlideWrapperBuilder(userProfileImageUrl, itemView.findViewById(R.id.mUserImage), mContext)
            builder.setErrorPlaceholder(name)
            builder.setPlaceholder(name)
            builder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP)
            builder.load()
            // The nickname view is hidden on every bind. Only the full name is shown.
            itemView.findViewById<TextView>(R.id.mUserNicName).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).text = mEntity.userName
            itemView.findViewById<TextView>(R.id.mTimeTV).text = TimeUtils.timeAgo(mEntity.timestamp)
            // The project, short description and price pass through AppUtils.urlDecode before they
            // are displayed.
            itemView.findViewById<TextView>(R.id.mAddressTV).text = AppUtils.urlDecode(mEntity.project)
            itemView.findViewById<TextView>(R.id.mPropertyInfoTV).text = AppUtils.urlDecode(mEntity.shortDescription)
            itemView.findViewById<TextView>(R.id.mPriceTV).text = AppUtils.urlDecode(mEntity.price)

            // The shortlist icon and its label get the same fixed color tint on every bind.
            itemView.findViewById<ImageView>(R.id.mShortIV).setColorFilter(ContextCompat.getColor(mContext, 2131099750))
            itemView.findViewById<TextView>(R.id.mShortListTV).setTextColor(ContextCompat.getColor(mContext, 2131099750))
            // This must run after entity and context are set, because playExpandAnimation reads
            // both with !!.
            playExpandAnimation()
        }

        //region Functions
        private fun toggleDetailFlag() {
            val clickedEntity = shortList[adapterPosition]

            // If the row is already open, only this row is closed. If it is closed, every flag is
            // cleared first, so after opening, this is the only expanded row in the list.
            if (clickedEntity.isShowDetailFlag) {
                clickedEntity.isShowDetailFlag = !clickedEntity.isShowDetailFlag
                notifyItemChanged(adapterPosition)
            } else {
                clearDetailFlags()
                // The analytics event is logged only when a row is opened, not when it is closed.
                FirebaseAnalytics.getInstance(context!!).logEvent("shortlist_card_select", buildBundle(clickedEntity))
                clickedEntity.isShowDetailFlag = true
                // The rebind goes through onBindViewHolder to bind and then playExpandAnimation,
                // which reads the new flag value.
                notifyItemChanged(adapterPosition)
            }
        }

        /**
         * Shared by every analytics event here. It carries only the property id and the property
         * type.
         */
        private fun buildBundle(entity: ShortListEntity): Bundle {
            val bundle = Bundle()
            bundle.putString("prop_id", entity.propId)
            bundle.putString("mtype", entity.propType)
            return bundle
        }

        private fun clearDetailFlags() {
            for (index in 0 until shortList.size) {
                if (shortList[index].isShowDetailFlag) {
                    shortList[index].isShowDetailFlag = false
                }
            }

            // Rebinds the whole list, so rows that were collapsed in this call redraw without
            // their details.
            notifyDataSetChanged()
        }

        private fun playExpandAnimation() {
            // Cancels a show that a previous bind of this recycled holder may still have pending.
            // Otherwise the detail views could turn visible on a row that is now collapsed.
            detailHandler.removeCallbacks(showDetailRunnable)
            if (entity!!.isShowDetailFlag) {
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setBackgroundColor(ContextCompat.getColor(context!!, 2131099649))
                // Moves the views from 50 pixels below their place up to it. The same animation
                // instance is attached to every detail view, so they all move together.
                val animation = TranslateAnimation(
                        0f,
                        0f,
                        50f,
                        0f
                )
                animation.duration = 500

                itemView.findViewById<View>(R.id.mSeparateView).animation = animation
                itemView.findViewById<TextView>(R.id.mFullUserNameTV).animation = animation
                itemView.findViewById<TextView>(R.id.mRecognitionTV).animation = animation
                itemView.findViewById<ImageView>(R.id.mCallIV).animation = animation
                itemView.findViewById<ImageView>(R.id.mChatIV).animation = animation
                itemView.findViewById<ImageView>(R.id.mShortListIV).animation = animation
                itemView.findViewById<ImageView>(R.id.mDetailIV).animation = animation
                itemView.findViewById<TextView>(R.id.mCallTV).animation = animation
                itemView.findViewById<TextView>(R.id.mChatTV).animation = animation
                itemView.findViewById<TextView>(R.id.mShortListTV).animation = animation
                itemView.findViewById<TextView>(R.id.mDetailTV).animation = animation

                // The detail views stay at their current visibility for 200 ms, and then
                // showDetailRunnable sets them all to VISIBLE.
                detailHandler.postDelayed(showDetailRunnable, 200)
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.mMainCL).setBackgroundColor(ContextCompat.getColor(context!!, 2131099959))
                // The collapsed state hides the detail views at once, with no animation.
                setDetailViewsVisibility(View.GONE)
            }
        }

        /**
         * Covers the same eleven views that playExpandAnimation animates. A view added to one list
         * has to be added to the other.
         */
        private fun setDetailViewsVisibility(visible: Int) {
            itemView.findViewById<View>(R.id.mSeparateView).visibility = visible
            itemView.findViewById<TextView>(R.id.mFullUserNameTV).visibility = visible
            itemView.findViewById<TextView>(R.id.mRecognitionTV).visibility = visible
            itemView.findViewById<ImageView>(R.id.mCallIV).visibility = visible
            itemView.findViewById<ImageView>(R.id.mChatIV).visibility = visible
            itemView.findViewById<ImageView>(R.id.mShortListIV).visibility = visible
            itemView.findViewById<ImageView>(R.id.mDetailIV).visibility = visible
            itemView.findViewById<TextView>(R.id.mCallTV).visibility = visible
            itemView.findViewById<TextView>(R.id.mChatTV).visibility = visible
            itemView.findViewById<TextView>(R.id.mShortListTV).visibility = visible
            itemView.findViewById<TextView>(R.id.mDetailTV).visibility = visible
        }

        private fun makeCall(entity: ShortListEntity) {
            FirebaseAnalytics.getInstance(context!!).logEvent("shortlist_call", buildBundle(entity))

            val dataMap = Bundle()
            // Age of the listing, worked out by TimeUtils.daysSince from the entity's timestamp.
            val age = TimeUtils.daysSince(entity.timestamp)
            dataMap.putString("propertyAge", age)
            dataMap.putString("mType", entity.propType)
            dataMap.putString("sourceScreen", "shortList")
            dataMap.putString("sourceScreen", sourceName)
            dataMap.putString("api_name", "/v1/logCall")

            val json = AppUtils.entityToJson(entity)
            // The call is reported through MessageFactory, with the entity serialised to JSON,
            // before the dialer opens.
            MessageFactory.sendCall(context, entity.userId, "Out Call", dataMap, entity.propId, json.toString(), entity.propType)

            val intent = Intent(Intent.ACTION_DIAL)
            // userId is used as the phone number. For example, userId "15551234567" gives the URI
            // "tel:+15551234567". ACTION_DIAL only fills in the dialer and does not place the
            // call.
            intent.data = Uri.parse("tel:+" + entity.userId)
            context!!.startActivity(intent)
        }

        private fun openChat(entity: ShortListEntity, view: View) {
            FirebaseAnalytics.getInstance(context!!).logEvent("shortlist_chat", buildBundle(entity))

            // A new ChatEntity is built from the shortlist entry, with the current time and zero
            // unread messages.
            val chatEntity = ChatEntity()
            chatEntity.userId = entity.userId
            chatEntity.userName = entity.userName

            chatEntity.chatTimestamp = TimeUtils.now()
            chatEntity.unRead = 0

            val msgIntent = Intent(context, OkuMessageActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("entity", chatEntity)
            bundle.putString("propertyAge", TimeUtils.daysSince(entity.timestamp))
            bundle.putString("prop_id", entity.propId)
            bundle.putString("prop_desc", AppUtils.entityToJson(entity).toString())
            bundle.putString("prop_type", entity.propType)
            bundle.putString("source", "shortlist")

            // If citySuggestions is null, the safe call gives null, which is not equal to false,
            // so "initial" is set only when a list exists and does not contain this userId.
            if (AppState.citySuggestions?.contains(entity.userId) == false) {
                bundle.putBoolean("initial", true)
                OkuMessageActivity.setChatView(view)
            }
            msgIntent.putExtras(bundle)
            // After this start, the context is cast to Activity to set the transition animations,
            // so a context that is not an Activity throws here.
            context!!.startActivity(msgIntent)
            (context as Activity).overridePendingTransition(2130771999, 2130772001)
        }

        private fun openDetail(entity: ShortListEntity) {
            FirebaseAnalytics.getInstance(context!!).logEvent("shortlist_detail", buildBundle(entity))

            val bundle = Bundle()
            // propertyId is always sent as 0. The property is identified by the prop_id string.
            bundle.putLong("propertyId", 0)
            bundle.putString("prop_id", entity.propId)
            bundle.putString("mtype", entity.propType)
            bundle.putString("source", "shortlist")
            bundle.putString("PROPERTY_PROJECT_TITLE", entity.project)
            bundle.putString("PROPERTY_CITY", "")
            bundle.putString("PROPERTY_LANDMARK", entity.landmark)
            bundle.putString("USER_ID", entity.userId)
            bundle.putString("USER_NAME", entity.userName)
            bundle.putLong("PROPERTY_AGE_TIMESTAMP", entity.timestamp)

            val msgIntent = Intent(context, PropertyPageActivity::class.java)
            msgIntent.putExtras(bundle)

            (context as Activity).startActivityForResult(msgIntent, 101)
            (context as Activity).overridePendingTransition(2130771999, 2130772001)
        }

        private fun openBrokerPage() {
            val bundle = Bundle()
            bundle.putString("user_id", entity!!.userId)
            bundle.putString("USER_NAME", entity!!.userName)
            // The source is sent as "feed" even though this is the shortlist screen.
            bundle.putString("source", "feed")

            val intent = Intent(context, OkuBrokerPage::class.java)
            intent.putExtras(bundle)
            context!!.startActivity(intent)
            (context as Activity).overridePendingTransition(2130771999, 2130772001)
        }

        private fun deselectEntity() {
            FirebaseAnalytics.getInstance(context!!).logEvent("shortlist_unselect", buildBundle(shortList[adapterPosition]))

            // The host must be HomeActivity whose pager page 1 is a ShortlistedPropertiesFragment; any other
            // host throws ClassCastException.
            val homeActivity = context!! as HomeActivity
            val shortlistFragment = homeActivity.getFragmentAt(R.id.oku_pager, 1) as ShortlistedPropertiesFragment
            // This passes the entity and false to the fragment. The adapter does not change
            // shortList itself here.
            shortlistFragment.updateShortlist(shortList[adapterPosition], false)
        }
        //endregion
    }

    /**
     * This is initialised when the adapter is constructed, so it is set before any holder click
     * can read it in makeCall.
     */
    private val sourceName = "shortList"
}

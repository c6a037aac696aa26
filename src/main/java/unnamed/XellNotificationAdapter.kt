/*
 * Lists notifications in a RecyclerView, one notification_item row per NotificationModel, showing
 * the title, the body, an optional time and an optional circle-cropped icon. Tapping a row logs an
 * analytics event, opens the notification's deep link as a view intent and then presses back on
 * the current screen.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics

import `in`.oku.xell.model.NotificationModel

class XellNotificationAdapter(private val context: Context, private val notifications: ArrayList<NotificationModel>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var mFirebaseAnalytics: FirebaseAnalytics

    override fun onCreateViewHolder(group: ViewGroup, i: Int): NotificationViewHolder {
        return inflateHolder(group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindHolder(holder as NotificationViewHolder, i)
    }

    fun inflateHolder(parent: ViewGroup, i: Int): NotificationViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.notification_item, parent, false)
        // Runs each time a holder is created. A click needs a bound row, and every row is created
        // here, so mFirebaseAnalytics is set before openNotification reads it.
        initAnalytics()
        return NotificationViewHolder(view)
    }

    fun bindHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(notifications[position])
    }

    override fun getItemCount(): Int {
        return notifications.size
    }

    private fun initAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    private fun openNotification(item: NotificationModel) {
        val bundle = Bundle()
        // The type id goes in as text, or as null when the model has none.
        bundle.putString("xep_notify_type_id", if(item.getTypeId() != null) item.getTypeId().toString() else null)
        mFirebaseAnalytics.logEvent("xen_notification_item_click", bundle)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(item.getDeepLink())
        intent.putExtra("sourceScreen", "notification")
        // The link opens first, and then the context handles back; the context must be an Activity
        // for this cast to work.
        context.startActivity(intent)
        (context as Activity).onBackPressed()
    }

    inner class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(notification: NotificationModel) {
            itemView.findViewById<TextView>(R.id.notifTitle).text = notification.getTitle()
            itemView.findViewById<TextView>(R.id.notifBody).text = notification.getBody()
            // Rows are recycled, so both branches set the visibility; setting only GONE would
            // leave the time hidden on a later row that has one.
            if (notification.getDisplayTimestamp().isNullOrEmpty()) {
                itemView.findViewById<TextView>(R.id.notifTime).visibility = View.GONE
            } else {
                val timeView: TextView = itemView.findViewById(R.id.notifTime)
                timeView.visibility = View.VISIBLE
                timeView.text = notification.getDisplayTimestamp()
            }
            if (!TextUtils.isEmpty(notification.getImgUrl())) {
                val builder = GlideImageLoader.GlideWrapperBuilder(notification.getImgUrl()!!,
                        itemView.findViewById<ImageView>(R.id.notifIcon), itemView.context)
                builder.setPlaceholder(R.drawable.launcher)
                builder.setErrorPlaceholder(R.drawable.launcher)
                builder.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP)
                builder.load()
            } else {
                // Clearing the icon keeps a recycled row from showing the previous notification's
                // image.
                itemView.findViewById<ImageView>(R.id.notifIcon).setImageDrawable(null)
            }
            itemView.setOnClickListener { openNotification(notification) }
        }
    }
}

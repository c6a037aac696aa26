/*
 * Shows notification entities in a RecyclerView. Each row has an avatar, an optional HTML message,
 * a relative time, an unread marker (dismissLayout) and an optional banner. onCreateViewHolder
 * inflates a row and builds a holder that wires the click listeners, and onBindViewHolder fills
 * the row from the entity at its position, handing the banner to bindBannerImage. A tap on the row
 * or on the unread marker runs openNotification. It logs an analytics event, marks the entity read
 * in NotificationStore and in memory, and refreshes the list. It then opens either the
 * notification's deeplink or a screen chosen by its type. The context has to be an Activity,
 * because openNotification casts it to one for transitions and back navigation.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import in.oku.broex.OkuBrokerPage;
import in.oku.broex.PropertyPageActivity;
import in.oku.entity.NotificationEntity;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list is kept by reference, so changes the caller makes to it show up on the
     * next count or bind.
     */
    private ArrayList<NotificationEntity> notifications;

    /**
     * Constructor
     * @param context
     * @param notifications
     */
    public NotificationAdapter(Context context, ArrayList<NotificationEntity> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot uses the parent only for layout params; RecyclerView
        // attaches the row itself.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_notification_item, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NotificationEntity notification = notifications.get(position);
        // A null entry skips every setter below, so the row's views keep whatever they held from
        // their last bind.
        if (notification != null) {
            Drawable placeholder = context.getResources().getDrawable(R.drawable.ic_profile_default);
            // The avatar URL is the endpoint string resource, a slash and the entity's image path,
            // e.g. path "a.jpg" gives "<endpoint>/a.jpg".
            String imagePath = context.getResources().getString(R.string.str_endpoint_img_download) + "/" + notification.getImagePath();
            GlideImageLoader.GlideWrapperBuilder request = new GlideImageLoader.GlideWrapperBuilder(imagePath, ((NotificationViewHolder) holder).avatar, context);
            // The same profile drawable is shown while loading and if the load fails.
            request.setErrorPlaceholder(placeholder);
            request.setPlaceholder(placeholder);
            request.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP);
            request.load();

            // TextUtils.isEmpty is true for null as well as "", so both hide the message;
            // otherwise the text is parsed as HTML.
            if (!TextUtils.isEmpty(notification.getMessage())) {
                ((NotificationViewHolder) holder).messageView.setText(Html.fromHtml(notification.getMessage()));
                ((NotificationViewHolder) holder).messageView.setVisibility(View.VISIBLE);
            } else {
                ((NotificationViewHolder) holder).messageView.setVisibility(View.GONE);
            }

            // A timestamp of 0 is treated as unset and hides the time view.
            if (notification.getTimestamp() != 0) {
                ((NotificationViewHolder) holder).timestamp.setText(TimeUtils.timeAgo(notification.getTimestamp()));
                ((NotificationViewHolder) holder).timestamp.setVisibility(View.VISIBLE);
            } else {
                ((NotificationViewHolder) holder).timestamp.setVisibility(View.GONE);
            }

            // Only isRead == 0 counts as unread and shows the marker; any other value hides it.
            // Rows are recycled, so each branch sets visibility explicitly rather than relying on
            // the layout default.
            if (notification.getIsRead() == 0) {
                ((NotificationViewHolder) holder).dismissLayout.setVisibility(View.VISIBLE);
            } else {
                ((NotificationViewHolder) holder).dismissLayout.setVisibility(View.GONE);
            }

            bindBannerImage(holder, notification);
        }
    }

    /**
     * Binds the banner image
     * @param holder
     * @param notification
     */
    private void bindBannerImage(RecyclerView.ViewHolder holder, NotificationEntity notification) {
        // Exactly one of the banner (with its container) and placeholderView ends up visible, so a
        // recycled row never shows both.
        if (!TextUtils.isEmpty(notification.getBimgUrl())) {
            Drawable placeholder = context.getResources().getDrawable(R.drawable.ic_placeholder);

            GlideImageLoader.GlideWrapperBuilder request = new GlideImageLoader.GlideWrapperBuilder(notification.getBimgUrl(), ((NotificationViewHolder) holder).banner, context);
            request.setErrorPlaceholder(placeholder);
            request.setPlaceholder(placeholder);
            request.setScaleType(GlideImageLoader.ScaleType.CIRCLE_CROP);
            request.load();

            ((NotificationViewHolder) holder).banner.setVisibility(View.VISIBLE);
            ((NotificationViewHolder) holder).bannerContainer.setVisibility(View.VISIBLE);
            ((NotificationViewHolder) holder).placeholderView.setVisibility(View.GONE);
        } else {
            ((NotificationViewHolder) holder).banner.setVisibility(View.GONE);
            ((NotificationViewHolder) holder).bannerContainer.setVisibility(View.GONE);
            ((NotificationViewHolder) holder).placeholderView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return notifications.size();
    }

    /**
     * A non-static inner class, so it can reach the adapter's context, its list and
     * notifyDataSetChanged.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView avatar;
        ImageView banner;

        TextView timestamp;
        TextView titleView;
        TextView messageView;
        LinearLayout container;
        LinearLayout openLayout;
        View placeholderView;
        View bannerContainer;

        LinearLayout dismissLayout;

        /**
         * Constructor
         * @param v
         */
        public NotificationViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.notify_avatar);
            banner = v.findViewById(R.id.notify_banner);
            timestamp = v.findViewById(R.id.notify_time);
            titleView = v.findViewById(R.id.notify_title);
            messageView = v.findViewById(R.id.notify_msg);
            container = v.findViewById(R.id.notify_item_container);
            openLayout = v.findViewById(R.id.notify_item_layout);
            placeholderView = v.findViewById(R.id.notify_item_placeholder);
            bannerContainer = v.findViewById(R.id.notify_banner_holder);
            dismissLayout = v.findViewById(R.id.layout_dismiss);

            // Only these two views get listeners, so onClick sees one of their ids.
            openLayout.setOnClickListener(this);
            dismissLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.notify_item_layout:
                    openNotification();
                    break;
                case R.id.layout_dismiss:
                    // The marker acts only while visible; hiding it first means a second tap
                    // before the rebind does nothing.
                    if (dismissLayout.getVisibility() == View.VISIBLE) {
                        dismissLayout.setVisibility(View.GONE);
                        openNotification();
                    }
                    break;
            }
        }

        /**
         * Marks the notification read and opens its target
         */
        private void openNotification() {
            // getAdapterPosition returns -1 (NO_POSITION) when the holder is not tied to an item,
            // and this guard then skips the whole method.
            if (getAdapterPosition() >= 0) {
                FirebaseAnalytics.getInstance(context).logEvent("notification_click", null);

                NotificationEntity notification = notifications.get(getAdapterPosition());
                // The read state is saved to the store and then set on the in-memory entity. The
                // refresh that follows rebinds rows, so onBindViewHolder hides this row's unread
                // marker.
                NotificationStore.markNotificationRead(context, notification.getId());
                notification.setIsRead(1);
                notifyDataSetChanged();

                container.setBackgroundColor(context.getResources().getColor(R.color.colorWhite));

                // With no deeplink, the target screen is chosen from the notify type and the
                // resource id.
                if (TextUtils.isEmpty(notification.getDeeplink())) {
                    String type = null;
                    String id = notification.getResourceId();

                    // getNotifyType() is dereferenced here, so it must be non-null. Both
                    // "inventory_stale" and "inventory" map to "inventory", both
                    // "requirement_stale" and "requirement" map to "requirement", and any other
                    // type leaves type null.
                    if (notification.getNotifyType().equals("inventory_stale")
                            || notification.getNotifyType().equals("inventory")) {
                        type = "inventory";
                    } else if (notification.getNotifyType().equals("requirement_stale")
                            || notification.getNotifyType().equals("requirement")) {
                        type = "requirement";
                    }

                    if (!TextUtils.isEmpty(type)) {
                        Bundle bundle = new Bundle();
                        // propertyId is always 0 here, and the resource id is carried as the
                        // "prop_id" string instead.
                        bundle.putLong("propertyId", 0);
                        bundle.putString("prop_id", id);
                        bundle.putString("mtype", type);
                        bundle.putString("source", "notification");

                        Intent sellerPageIntent = new Intent(context, PropertyPageActivity.class);
                        sellerPageIntent.putExtras(bundle);
                        context.startActivity(sellerPageIntent);

                        ((Activity) context).overridePendingTransition(R.anim.screen_in_right, R.anim.screen_stayput);
                    } else {
                        // Only "contact_joined" and "got_rating" open OkuBrokerPage with the
                        // resource id as "user_id". Any other type just stays marked read, with no
                        // screen opened.
                        if (notification.getNotifyType().equals("contact_joined")
                                || notification.getNotifyType().equals("got_rating")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("user_id", notification.getResourceId());
                            bundle.putString("source", "notification");

                            Intent oukerschaftIntent = new Intent(context, OkuBrokerPage.class);
                            oukerschaftIntent.putExtras(bundle);
                            context.startActivity(oukerschaftIntent);

                            ((Activity) context).overridePendingTransition(R.anim.screen_in_right, R.anim.screen_stayput);
                        }
                    }
                } else {
                    // A deeplink is opened with an ACTION_VIEW intent on the parsed URI, tagged
                    // with a "sourceScreen" extra.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(notification.getDeeplink()));
                    intent.putExtra("sourceScreen", "notification");
                    try {
                        // If startActivity throws ActivityNotFoundException, onBackPressed is
                        // never reached and the current screen stays. On success, the current
                        // activity is backed out of.
                        context.startActivity(intent);
                        ((Activity) context).onBackPressed();
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link, so the list stays open.
                    }
                }
            }
        }
    }
}

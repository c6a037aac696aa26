/*
 * Builds a service-category notification with an endless progress bar, whose tap opens
 * HomeActivity. buildNotification sets the small icon from getSmallIcon, the caller's channel,
 * title and text, and the content intent from createContentIntent.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import in.oku.broex.HomeActivity;

public class ProgressNotificationHelper {

    @SuppressWarnings("deprecation")
    public Notification buildNotification(final Context context,
                                          String channel,
                                          String title,
                                          String text) {

        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(getSmallIcon())
                .setContentTitle(title)
                .setContentText(text)
                .setProgress(0, 0, true)
                .setContentIntent(createContentIntent(context))
                .setCategory(Notification.CATEGORY_SERVICE)
                .setAutoCancel(true).build();
    }

    private PendingIntent createContentIntent(Context context) {
        Intent notificationIntent = new Intent(context, HomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one matching
        // PendingIntent and replace its extras.
        return PendingIntent.getActivity(context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @SuppressWarnings("deprecation")
    private int getSmallIcon() {
        // From Lollipop (API 21) on, the stat drawable is used; older versions get the plain one.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_stat_assignment : R.drawable.ic_assignment;
    }
}

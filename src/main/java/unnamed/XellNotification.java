/*
 * Pairs a parsed notification model with the Android Notification built from it, and gives the
 * pair equality, a hash and a string form over both fields. The notification must be non-null; the
 * model may be null.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Notification;

import in.oku.xell.model.NotificationModel;

public final class XellNotification {
    private NotificationModel notificationModel;
    private Notification localNotification;

    public final NotificationModel getNotificationModel() {
        return this.notificationModel;
    }

    public final Notification getLocalNotification() {
        return this.localNotification;
    }

    @Override
    public String toString() {
        return "XellNotification(notificationModel=" + this.notificationModel + ", localNotification=" + this.localNotification + ")";
    }

    @Override
    public int hashCode() {
        NotificationModel model = this.notificationModel;
        // Standard 31-multiplier hash in which a null field adds 0; for example, a null model
        // gives 0 * 31 plus the notification's hash.
        int result = (model != null?model.hashCode():0) * 31;
        Notification notification = this.localNotification;
        return result + (notification != null?notification.hashCode():0);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference is equal at once; otherwise the other must be a XellNotification with
        // both fields equal, null matching null.
        if(this != other) {
            if(other instanceof XellNotification) {
                XellNotification otherNotification = (XellNotification)other;
                if(Intrinsics.areEqual(this.notificationModel, otherNotification.notificationModel) && Intrinsics.areEqual(this.localNotification, otherNotification.localNotification)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public XellNotification(NotificationModel notificationModel, Notification localNotification) {
        super();
        // Only the notification is checked; a null model is accepted and stored.
        Intrinsics.checkParameterIsNotNull(localNotification, "localNotification");
        this.notificationModel = notificationModel;
        this.localNotification = localNotification;
    }
}

/*
 * Turns a JSON push data message into a displayable Android notification and returns it with its
 * parsed model. The title is read from the top level, and the remaining fields from a nested
 * "data" value that holds a JSON object as a string. The builder is set up with channel "3", fixed
 * small and large icons, auto-cancel and a tap intent that opens the deep link. A non-empty body
 * adds BigText style; a non-empty big-image URL downloads the bitmap and switches to BigPicture
 * style. The download blocks, so buildNotification must run off the main thread.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import com.bumptech.glide.Glide;

import in.oku.xell.model.NotificationModel;

import org.json.JSONObject;

public final class NotificationBuilder {
    private final Context context;
    private NotificationCompat.Builder notifBuilder;

    /**
     * Returns a fixed drawable resource ID for the status-bar icon.
     */
    private final int getSmallIconRes() {
        return 2131231173;
    }

    public final XellNotification buildNotification(JSONObject dataMessage) {
        // Anything thrown during parsing, the image download (failed or interrupted) or the build
        // is rethrown unchanged through sneakyThrow, so the Glide future's checked exceptions
        // reach callers without a throws clause.
        try {
            Intrinsics.checkParameterIsNotNull(dataMessage, "dataMessage");
            NotificationModel notifModel = this.parseNotificationModel(dataMessage);
            // On Android 8 and later the notification shows only if a channel with ID "3" has been
            // created.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "3")
                    .setSmallIcon(this.getSmallIconRes())
                    .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), 2131231285));
            // Priority 1 is PRIORITY_HIGH; auto-cancel removes the notification once it is tapped.
            this.notifBuilder = builder.setAutoCancel(true).setPriority(1)
                    .setContentTitle(notifModel.getTitle())
                    .setContentIntent(this.buildPendingIntent(notifModel));
            CharSequence body = notifModel.getBody();
            boolean isEmpty;
            // A missing body and an empty body are treated alike: no content text and no BigText
            // style.
            if(body != null && body.length() != 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            if(!isEmpty) {
                NotificationCompat.Builder currentBuilder = this.notifBuilder;
                if(currentBuilder == null) {
                    Intrinsics.throwNpe();
                }

                currentBuilder.setContentText(notifModel.getBody());
                currentBuilder = this.notifBuilder;
                if(currentBuilder == null) {
                    Intrinsics.throwNpe();
                }

                // BigText lets the full body show when the notification is expanded, instead of
                // one truncated line.
                currentBuilder.setStyle((NotificationCompat.Style)
                        (new NotificationCompat.BigTextStyle()).bigText(notifModel.getBody()));
            }

            CharSequence bigImageUrl = notifModel.getBimgUrl();
            if(bigImageUrl != null && bigImageUrl.length() != 0) {
                isEmpty = false;
            } else {
                isEmpty = true;
            }

            // A builder holds one style, so BigPicture replaces any BigText set above; the body
            // stays as the collapsed content text.
            if(!isEmpty) {
                NotificationCompat.BigPictureStyle pictureStyle = new NotificationCompat.BigPictureStyle();
                // Blocks until the big picture has been downloaded.
                Bitmap bigPicture = Glide.with(this.context).asBitmap().load(notifModel.getBimgUrl()).submit().get();
                pictureStyle.bigPicture(bigPicture);
                NotificationCompat.Builder currentBuilder = this.notifBuilder;
                if(currentBuilder == null) {
                    Intrinsics.throwNpe();
                }

                currentBuilder.setStyle((NotificationCompat.Style)pictureStyle);
            }

            NotificationCompat.Builder finalBuilder = this.notifBuilder;
            if(finalBuilder == null) {
                Intrinsics.throwNpe();
            }

            Notification notification = finalBuilder.build();
            Intrinsics.checkExpressionValueIsNotNull(notification, "notifBuilder!!.build()");
            // The model goes back with the notification so the caller has the parsed fields as
            // well as the built notification.
            return new XellNotification(notifModel, notification);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Title is read with optString, so a missing title gives an empty string. If reading "data"
     * fails, the error is logged and the fields set before the failure are kept, so a bad payload
     * still yields a model with at least the title.
     */
    private final NotificationModel parseNotificationModel(JSONObject dataMessage) {
        String title = dataMessage.optString("title");
        Intrinsics.checkExpressionValueIsNotNull(title, "dataMessage.optString(KEY_NOTIF_TITLE)");
        NotificationModel notifModel = new NotificationModel(null, title, null, null, null, null, null, null, null, 509, null);
        JSONObject additionalData = (JSONObject)null;

        try {
            if(dataMessage.has("data")) {
                additionalData = new JSONObject(dataMessage.getString("data"));
            }

            if(additionalData != null) {
                // An absent id falls back to 2; each other field is set only when its key is
                // present, so the model's defaults remain otherwise.
                notifModel.setId(additionalData.optInt("id", 2));
                if(additionalData.has("notify_type_id")) {
                    notifModel.setTypeId(additionalData.getInt("notify_type_id"));
                }

                if(additionalData.has("dl")) {
                    notifModel.setDeepLink(additionalData.getString("dl"));
                }

                if(additionalData.has("message")) {
                    notifModel.setBody(additionalData.getString("message"));
                }

                if(additionalData.has("img")) {
                    notifModel.setImgUrl(additionalData.getString("img"));
                }

                if(additionalData.has("bimg")) {
                    notifModel.setBimgUrl(additionalData.getString("bimg"));
                }
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }

        return notifModel;
    }

    /**
     * Builds an ACTION_VIEW intent on the deep link URI, with the type ID as a string extra.
     * Request code 0 with FLAG_UPDATE_CURRENT means notifications with the same deep link share
     * one PendingIntent, and its extras are updated to the latest type ID.
     */
    private final PendingIntent buildPendingIntent(NotificationModel notifModel) {
        Intent deeplinkIntent = new Intent("android.intent.action.VIEW");
        deeplinkIntent.setData(Uri.parse(notifModel.getDeepLink()));
        deeplinkIntent.putExtra("xep_notify_type_id", String.valueOf(notifModel.getTypeId()));
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0,
                deeplinkIntent, 134217728);
        Intrinsics.checkExpressionValueIsNotNull(pendingIntent, "PendingIntent.getActivit…tent.FLAG_UPDATE_CURRENT)");
        return pendingIntent;
    }

    public NotificationBuilder(Context context) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

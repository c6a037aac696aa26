/*
 * Receives push tokens and push messages and turns them into local notifications, stored records
 * and side effects. A new token is saved locally and sent to the server, whose reply decides
 * whether the push id counts as synced. Incoming data is routed by its flow and type fields: xell
 * messages go to a separate builder, chat messages build up in shared preferences into an
 * inbox-style summary, notification payloads are stored and may save or delete properties, and
 * addcontact payloads write a contact. Image notifications are finished on an AsyncTask that loads
 * a bitmap and then posts through the shared notificationBuilder and notificationManager fields.
 */
package in.oku.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.oku.UIcomponent.OkuRoundNetworkImage;
import in.oku.broex.BroexApp;
import in.oku.broex.OkuMessageActivity;
import in.oku.entity.NotificationEntity;
import in.oku.events.NotificationEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCallback;
import unnamed.ApiRequestSender;
import unnamed.ApiResponse;
import unnamed.AppPrefs;
import unnamed.AppUtils;
import unnamed.ChatDao;
import unnamed.ConfigDao;
import unnamed.DeepLinkParser;
import unnamed.ErrorReporter;
import unnamed.GlideImageLoader;
import unnamed.NotificationBuilder;
import unnamed.NotificationStore;
import unnamed.PrefDataHandler;
import unnamed.PropertyDao;
import com.android.volley.Request;
import unnamed.XellNotification;

public class FCMService extends FirebaseMessagingService {
    /**
     * Fetched again on every message in onMessageReceived; the image task reads this field when it
     * finishes.
     */
    private NotificationManager notificationManager;
    /**
     * Shared between showNotification and ImageNotificationTask; the task reads the field when it
     * finishes, not when it starts, so it uses whichever builder was assigned last.
     */
    private NotificationCompat.Builder notificationBuilder;
    public int notificationId = 1;
    /**
     * Field initializers run during construction, so this is the service instance itself.
     */
    private Context context = this;
    FirebaseAnalytics analytics = null;
    /**
     * Created in onCreate and used only for messages whose flow is xell.
     */
    private NotificationBuilder xellNotifier = null;

    @Override
    public void onCreate() {
        super.onCreate();

        analytics = FirebaseAnalytics.getInstance(this);
        xellNotifier = new NotificationBuilder(this);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // Empty tokens are ignored. Otherwise the token is stored and marked unsynced before the
        // request, so a request that fails or never answers leaves the flag false.
        if (!TextUtils.isEmpty(s)) {
            AppPrefs.setGcmToken(s);
            AppPrefs.setPushIdUpdated(false);
            registerPushId(s);
        }
    }

    /**
     * Adds push_id and device to the authenticated parameters and posts them at high priority. The
     * flag becomes true only when the reply has status success and resp.push_id equal to yes, and
     * false for any other push_id value.
     */
    private void registerPushId(String pushId) {
        try {
            JSONObject param = BroexApp.getAuthParams();
            param.put("push_id", pushId);
            param.put("device", "android");

            ApiRequestSender api = new ApiRequestSender(this);
            api.sendRequest("/user/updatedetail", param, null, "/user/updatedetail",
                    Request.Priority.HIGH, "service", new ApiCallback() {
                        @Override
                        public <T> void onResponse(ApiResponse<T> resp) {
                            try {
                                // A reply missing status, resp or push_id throws JSONException
                                // here and leaves the flag unchanged. A status other than success
                                // also leaves it unchanged.
                                JSONObject tObj = new JSONObject(resp.getResponseBody());
                                if (tObj.getString("status").equals("success")) {
                                    JSONObject resultObj = tObj.getJSONObject("resp");
                                    String pushIdYes = resultObj.getString("push_id");
                                    if (pushIdYes != null && pushIdYes.equals("yes")) {
                                        AppPrefs.setPushIdUpdated(true);
                                    } else {
                                        AppPrefs.setPushIdUpdated(false);
                                    }
                                }
                            } catch (JSONException e) {
                                // Just eat exception
                                e.printStackTrace();
                            }
                        }

                        // The flag was already set to false in onNewToken before the request, so a
                        // failure needs no extra step.
                        @Override
                        public <T> void onFailure(ApiResponse<T> resp) {
                        }

                        @Override
                        public <T> void onStart(ApiResponse<T> resp) {
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            // Errors while building the parameters or sending the request are reported as well as
            // printed.
            ErrorReporter.report(e);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages that arrive before app init is done are dropped, not queued.
        if (!AppPrefs.isInitDone()) {
            return;
        }

        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getData() is a map of strings, so nested values such as data arrive as JSON text and are
        // parsed again below.
        JSONObject obj = new JSONObject(remoteMessage.getData());

        String flow = obj.optString("flow");
        if (flow.equals("xell")) {
            // The counter is read before the notification is built and posted, then stored one
            // higher. The model id serves as the notification id, so a repeated id replaces the
            // earlier notification.
            int count = AppPrefs.getXellNotificationCount();
            XellNotification xellNotification = xellNotifier.buildNotification(obj);
            notificationManager.notify(xellNotification.getNotificationModel().getId(), xellNotification.getLocalNotification());

            AppPrefs.setXellNotificationCount(count + 1);

            Bundle bundle = new Bundle();
            bundle.putString("xep_notify_type_id", xellNotification.getNotificationModel().getTypeId().toString());
            analytics.logEvent("xen_push_notification_received", bundle);
        } else {
            // Make a default notification and deduce parameters from payload data
            String type = null;
            // A missing type leaves type null. The equalsIgnoreCase checks below are called on the
            // literals, so a null type matches no branch.
            try {
                type = obj.getString("type");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            JSONObject dataObj = null;
            String title = null;
            // If data is missing or is not valid JSON, dataObj stays null and the whole message is
            // ignored. If data parses but title is missing, title stays null.
            try {
                dataObj = new JSONObject(obj.getString("data"));
                title = obj.getString("title");
            } catch (JSONException e) {
            }

            if (dataObj != null) {
                // A dl key sends the payload straight to handleNotification with that deep link,
                // whatever its type.
                if (!dataObj.has("dl")) {
                    if ("addcontact".equalsIgnoreCase(type)) {
                        try {
                            String jsonName = dataObj.getString("name");
                            String jsonPhone = dataObj.getString("phone");
                            addContact(this.context, jsonName, jsonPhone);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("chat".equalsIgnoreCase(type)) {
                        // cid has the form mine-other, optionally followed by #… or :…; for
                        // example a-b#c gives myUserID a and chatUserID b. A missing cid leaves
                        // myUserID empty and chatUserID null.
                        String myUserID = "";
                        String chatUserID = null;
                        try {
                            String cid = dataObj.getString("cid");
                            myUserID = cid.split("-")[0];
                            if (cid.contains("#")) {
                                chatUserID = cid.split("-")[1].split("#")[0];
                            } else if (cid.contains(":")) {
                                chatUserID = cid.split("-")[1].split(":")[0];
                            } else {
                                chatUserID = cid.split("-")[1];
                            }
                        } catch (JSONException e) {
                            //silently skip exception
                        }
                        // Because && binds tighter than ||, a message is always shown when
                        // debugEnabled is false. Otherwise it is skipped when either id matches
                        // the chat that is currently open.
                        String myCurrentChatUserID = "";
                        if (OkuMessageActivity.chatEntity != null) {
                            myCurrentChatUserID = OkuMessageActivity.chatEntity.getUserId();
                        }
                        //handle chat message
                        if (!BroexApp.debugEnabled || !myUserID.equals(myCurrentChatUserID)
                                && !chatUserID.equals(myCurrentChatUserID)) {
                            try {
                                String msg = dataObj.getString("mesg");
                                // Messages are joined into chat_notif with ~~. The stored text
                                // starts empty, so the first split element is an empty string and
                                // events.length - 1 is the number of lines; for example "" becomes
                                // "~~Ann: hi", which splits into 2 elements. Once the stored text
                                // reaches 200 characters, nothing more is saved, but notifMsg
                                // still holds the new line for this notification.
                                String existingMsg = PrefDataHandler.getInstance().getPrefs().getString("chat_notif", "");
                                String notifMsg = existingMsg + "~~" + title + ": " + msg;
                                if (existingMsg.length() < 200) {
                                    PrefDataHandler.getInstance().getEditor().putString("chat_notif", notifMsg).commit();
                                }
                                // chat_no counts every chat message, including those past the
                                // 200-character cap, and drives the multi-message summary.
                                int no = PrefDataHandler.getInstance().getPrefs().getInt("chat_no", 0);
                                no += 1;
                                PrefDataHandler.getInstance().getEditor().putInt("chat_no", no).commit();

                                // thread turns false when a message comes from a different sender
                                // than the stored chat_id, and it stays false, because the else
                                // branch only rewrites true as true. When thread is unset it
                                // starts as true.
                                String existingChatid = PrefDataHandler.getInstance().getPrefs().getString("chat_id", "");
                                if (!TextUtils.isEmpty(existingChatid) && !existingChatid.equals(myUserID)) {
                                    PrefDataHandler.getInstance().getEditor().putBoolean("thread", false).commit();
                                } else {
                                    boolean isLocalThread = PrefDataHandler.getInstance().getPrefs().getBoolean("thread", true);
                                    if (isLocalThread) {
                                        PrefDataHandler.getInstance().getEditor().putBoolean("thread", true).commit();
                                    }
                                }
                                // The sender is stored after the comparison, so the next message
                                // is compared against this one.
                                PrefDataHandler.getInstance().getEditor().putString("chat_id", myUserID).commit();

                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                // While every message is from one sender, the tap opens the local
                                // chat thread for myUserID, then for chatUserID if one exists;
                                // otherwise it opens the general chat URI.
                                boolean isLocalThread = PrefDataHandler.getInstance().getPrefs().getBoolean("thread", false);
                                if (isLocalThread) {
                                    if (ChatDao.hasChat(this.context, myUserID)) {
                                        myIntent.setData(Uri.parse("bro.ec://localchatthread/" + myUserID));
                                    } else if (ChatDao.hasChat(this.context, chatUserID)) {
                                        myIntent.setData(Uri.parse("bro.ec://localchatthread/" + chatUserID));
                                    } else {
                                        myIntent.setData(Uri.parse("bro.ec://chat"));
                                    }
                                } else {
                                    myIntent.setData(Uri.parse("bro.ec://chat"));
                                }
                                PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                                // The leading empty element from the ~~ join is added as an inbox
                                // line too.
                                String[] events = notifMsg.split("~~");
                                for (String event : events)
                                    inboxStyle.addLine(event);
                                String summary = "";
                                // One stored line reads "1 new message". Otherwise the chat_no
                                // total is used, so the third message reads "3 new messages" even
                                // if the cap has stopped storing lines.
                                int eventNo = events.length - 1;
                                if (eventNo == 1) {
                                    summary = "1 new message";
                                } else {
                                    summary = no + " new messages";
                                }
                                inboxStyle.setSummaryText(summary);

                                // Picks whichever of the two ids is not the user's own stored
                                // phone number.
                                String userNo = resolveChatUserId(myUserID, chatUserID);

                                // Posted under id 0, so each chat message replaces the previous
                                // chat notification. For the same sender as last time, the cached
                                // avatar bitmap becomes the large icon.
                                showNotification(title, null, events, no, pendingIntent, inboxStyle, isRepeatNotifUser(userNo), null, 0);

                                // The first isRepeatNotifUser call has already cleared
                                // LastNotifUserNo on a mismatch. For a new sender with at most one
                                // stored line, the avatar is fetched in the background and posted
                                // again under id 0, with params [url, "0", userNo].
                                if (!isRepeatNotifUser(userNo) && (events.length <= 2)) {
                                    new ImageNotificationTask().execute(new String[]{context.getResources().getString(2131821069) + AppUtils.buildDpImagePath(userNo), String.valueOf(0), userNo});
                                }

                                BroexApp.ensureServices();
                            } catch (JSONException e) {
                                // Ignore if payload malformed
                                e.printStackTrace();
                            }
                        }
                    } else if ("notification".equalsIgnoreCase(type)) {
                        // With no dl, the deep link is null, so property updates are skipped and
                        // the tap target comes from notify_type.
                        handleNotification(this.context, title, dataObj, null);
                    }
                } else {
                    String deeplink = null;
                    try {
                        // A dl value that is not a string throws here and is reported; no
                        // notification is shown.
                        deeplink = dataObj.getString("dl");
                        handleNotification(this.context, title, dataObj, deeplink);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ErrorReporter.report(e);
                    }
                }
            }
        }
    }

    /**
     * With a non-empty bImgUrl, the work is handed to ImageNotificationTask with key bImgFlag.
     * That task posts under id 1 with a fixed title, so the title and NOTIFICATION_ID arguments go
     * unused. Without a bImgUrl, the notification is built and posted right away. The content text
     * is text if given, else the single line events[1], else for example "3 new chat messages".
     */
    private void showNotification(String title, String text, String[] events, int no, PendingIntent contentIntent, NotificationCompat.InboxStyle inboxStyle, boolean isRepeatNotification, String bImgUrl, int NOTIFICATION_ID) {
        if (!TextUtils.isEmpty(bImgUrl)) {
            String[] obj = {bImgUrl, "bImgFlag", text == null ? events[1] : text};
            new ImageNotificationTask(contentIntent).execute(obj);
        } else {
            // The cached avatar is decoded only when isRepeatNotification is true. It was written
            // by bitmapToBase64 and is read back with flag 0.
            String base64Bitmap = PrefDataHandler.getInstance().getPrefs().getString("UserNotifBitMap", "");
            notificationBuilder = new NotificationCompat.Builder(this, "1")
                    .setSmallIcon(getSmallIconResId())
                    .setLargeIcon(isRepeatNotification ? OkuRoundNetworkImage.getRoundedBitmap(BitmapFactory.decodeByteArray(Base64.decode(base64Bitmap, 0), 0, Base64.decode(base64Bitmap, 0).length), 120) : BitmapFactory.decodeResource(context.getResources(), 2131231155))
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setPriority(android.app.Notification.PRIORITY_HIGH)
                    .setContentIntent(contentIntent)
                    .setContentTitle(title)
                    .setContentText(text != null ? text : events.length - 1 == 1 ? events[1] : no + " new chat messages");
            // Non-empty text gets a big-text style. The chat path passes null text and keeps the
            // inbox lines.
            if (!TextUtils.isEmpty(text)) {
                notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            } else {
                notificationBuilder.setStyle(inboxStyle);
            }
            // The builder stays in the field, where a later avatar task reuses it to post the same
            // notification again.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }


    /**
     * Returns to when from equals the stored phone, else from; for example from 111, phone 111 and
     * to 222 gives 222.
     */
    private String resolveChatUserId(String from, String to) {
        if (from.equals(PrefDataHandler.getInstance().getPrefs().getString("phone", ""))) {
            return to;
        }
        return from;
    }

    /**
     * Copies the optional keys of dataObj into a NotificationEntity and applies property changes
     * for property deep links. When id, resource_id, notify_type and message are all non-empty,
     * and the record is new or unread, it increments the counter, posts refresh and add_entity
     * events, and shows a notification unless notify_type is contact_joined. Any exception, such
     * as a non-integer notify_type_id, is printed and the remaining steps are skipped.
     */
    private void handleNotification(Context context, String title, JSONObject dataObj, String deeplink) {
        try {
            NotificationEntity entity = new NotificationEntity();
            ArrayList<NotificationEntity> notificationEntityList = new ArrayList<>();

            String notificationID = null;
            if (dataObj.has("id")) {
                notificationID = dataObj.getString("id");
                entity.setId(notificationID);
            }
            String resourceID = null;
            if (dataObj.has("resource_id")) {
                resourceID = dataObj.getString("resource_id");
                entity.setResourceId(resourceID);
            }
            String notifyType = null;
            if (dataObj.has("notify_type")) {
                notifyType = dataObj.getString("notify_type");
                entity.setNotifyType(notifyType);
            }
            String messageText = null;
            if (dataObj.has("message")) {
                messageText = dataObj.getString("message");
                entity.setMessage(messageText);
            }

            // Stays 0 when absent and is sent as the notificationTypeID extra.
            int notifyTypeId = 0;
            if (dataObj.has("notify_type_id")) {
                notifyTypeId = dataObj.getInt("notify_type_id");
                entity.setNotifyTypeId(notifyTypeId);
            }

            String imagePath = null;
            if (dataObj.has("img")) {
                imagePath = dataObj.getString("img");
                entity.setImagePath(imagePath);
            }

            String deeplinkPath = null;
            if (dataObj.has("dl")) {
                deeplinkPath = dataObj.getString("dl");
                entity.setDeeplink(deeplinkPath);
            }

            String bImgUrl = null;
            if (dataObj.has("bimg")) {
                bImgUrl = dataObj.getString("bimg");
                entity.setBimgUrl(bImgUrl);

            }
            // The entity is only timestamped and added to the list when notify_type is non-empty.
            // The save below also requires that, so the list it saves is never empty.
            if (!TextUtils.isEmpty(notifyType)) {
                entity.setTimestamp(System.currentTimeMillis());
                notificationEntityList.add(entity);

                DeepLinkParser deepLinkParser = new DeepLinkParser();
                String propertyId = null;
                Uri uri = deeplink != null ? Uri.parse(deeplink) : null;
                String locationTag = null;
                // Property changes need both a deep link argument and a parser result of property.
                // The notify_type prefix picks save or delete, and any other prefix does nothing.
                if (uri != null && "property".equals(deepLinkParser.parseDeepLink(uri))) {
                    propertyId = deepLinkParser.targetId;
                    if (notifyType.startsWith("r_add_prop")) {
                        locationTag = deepLinkParser.typeTag;
                        PropertyDao.saveProperty(context, propertyId, locationTag);
                    } else if (notifyType.startsWith("r_edit_prop")) {
                        locationTag = deepLinkParser.typeTag;
                        PropertyDao.saveProperty(context, propertyId, locationTag);
                    } else if (notifyType.startsWith("r_delete_prop")) {
                        PropertyDao.deleteByPropId(context, propertyId);
                    }
                }
            }

            //Add into datbase if not already added
            if (!TextUtils.isEmpty(notificationID) && !TextUtils.isEmpty(resourceID) &&
                    !TextUtils.isEmpty(notifyType) & !TextUtils.isEmpty(messageText)) {
                //Check existence
                NotificationEntity existing = NotificationStore.getNotificationById(context, notificationID);
                // An unread existing record is not saved again, but the counter, events and
                // notification still repeat. A record already read does nothing at all.
                if (existing == null || existing.getIsRead() == 0) {
                    if (existing == null) {
                        NotificationStore.saveNotifications(context, notificationEntityList);
                    }
                    ConfigDao.incrementConfig(context, "notif_counter");
                    BroexApp.eventBus.post(new NotificationEvent("refresh"));
                    BroexApp.eventBus.post(new NotificationEvent("add_entity", entity));

                    // A deep link passed by the caller overrides the target chosen from
                    // notify_type.
                    String locationTag = deeplink;
                    if (!notifyType.equals("contact_joined")) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        if (TextUtils.isEmpty(locationTag)) {
                            // requirement and inventory open the property screen for resource_id
                            // with a matching mtype query. Other types open the notification list.
                            if (notifyType.equals("requirement")) {
                                myIntent.setData(Uri.parse("bro.ec://property/" + dataObj.getString("resource_id") + "?mtype=requirement"));
                                myIntent.putExtra("notificationId", notificationID);
                            } else if (notifyType.equals("inventory")) {
                                myIntent.setData(Uri.parse("bro.ec://property/" + dataObj.getString("resource_id") + "?mtype=inventory"));
                                myIntent.putExtra("notificationId", notificationID);
                            } else {
                                myIntent.setData(Uri.parse("bro.ec://notification"));
                            }
                        } else {
                            myIntent.setData(Uri.parse(locationTag));
                        }
                        // These extras are set for every target, deep links included.
                        myIntent.putExtra("isFromNotifBar", true);
                        myIntent.putExtra("notificationTypeID", notifyTypeId);
                        myIntent.putExtra("notificationId", notificationID);
                        myIntent.putExtra("sourceScreen", "notification");
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                        // messageText is non-empty here, so the null events array is never read.
                        // With a bimg value the image task posts the notification; without one it
                        // is posted under id 1.
                        showNotification(title, messageText, null, 0, pendingIntent, inboxStyle, false, bImgUrl, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a bitmap off the main thread, then posts the notification on completion. params are
     * [url, key, text]. Key bImgFlag builds a big-picture or big-text notification under id 1. Any
     * other key is parsed as a notification id, and the shared builder is posted again with the
     * image as a rounded large icon.
     */
    class ImageNotificationTask extends AsyncTask {
        private Bitmap picture;
        private String notifKey;
        private String contentText;
        private PendingIntent contentIntent;

        ImageNotificationTask() {
        }

        /**
         * Only the bImgFlag branch uses contentIntent. The no-argument form leaves it null and
         * serves the avatar repost, which keeps the builder's own intent.
         */
        ImageNotificationTask(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadImage((String[]) params);
        }

        /**
         * Stores its results in fields for the post-execute step and always returns null, so
         * showImageNotification always receives null.
         */
        protected String loadImage(String... params) {
            picture = null;
            notifKey = params[1];
            contentText = params[2];
            // If the load fails, picture stays null and both branches fall back to posting without
            // an image.
            picture = GlideImageLoader.INSTANCE.loadBitmap(FCMService.this, params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Void[]) values);
        }

        protected void updateProgress(Void... values) {
        }

        @Override
        protected void onPostExecute(Object obj) {
            showImageNotification((String) obj);
        }

        protected void showImageNotification(String result) {
            if ("bImgFlag".equals(notifKey)) {
                // Reuses the shared builder when one exists; each setting below replaces the value
                // from the earlier notification.
                if (notificationBuilder == null) {
                    notificationBuilder = new NotificationCompat.Builder(FCMService.this, "1");
                }
                notificationBuilder.setSmallIcon(getSmallIconResId());
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), 2131231155));
                notificationBuilder.setContentTitle(context.getResources().getString(2131820597));
                notificationBuilder.setContentText(contentText);

                notificationBuilder.setWhen(System.currentTimeMillis());
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setPriority(android.app.Notification.PRIORITY_MAX);
                notificationBuilder.setContentIntent(contentIntent);
                notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                if (picture != null) {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.bigPicture(picture);
                    bigPictureStyle.setSummaryText(contentText);
                    notificationBuilder.setStyle(bigPictureStyle);
                } else {
                    NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                    bigTextStyle.bigText(contentText);
                    notificationBuilder.setStyle(bigTextStyle);
                }

                notificationBuilder.build();
                notificationManager.notify(1, notificationBuilder.build());
            } else {
                // The shared builder still holds the chat notification built before the task
                // started. For chat, params[1] is "0", so the post replaces that notification.
                if (picture != null) {
                    notificationBuilder.setLargeIcon(OkuRoundNetworkImage.getRoundedBitmap(picture, 120));
                }

                notificationManager.notify(Integer.parseInt(notifKey), notificationBuilder.build());
                if (picture != null) {
                    // The avatar is cached as Base64 so the next message from the same sender can
                    // show it without a fetch. contentText holds userNo in this branch and is
                    // recorded as the last sender.
                    PrefDataHandler.getInstance().getEditor().putString("UserNotifBitMap", "" + bitmapToBase64(picture)).commit();
                }
                PrefDataHandler.getInstance().getEditor().putString("LastNotifUserNo", contentText).commit();
            }
        }
    }


    /**
     * Inserts a person named name through the old Contacts.People provider, then adds phone as a
     * mobile number under the returned URI. The same ContentValues, still holding label and name,
     * are reused for the second insert.
     */
    private void addContact(Context ctx, String name, String phone) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("number", phone);
        contentValues.put("type", 0);
        contentValues.put("label", name);
        contentValues.put("name", name);
        Uri insertUri = ctx.getContentResolver().insert(Contacts.People.CONTENT_URI, contentValues);
        Uri myPerson = Uri.withAppendedPath(insertUri, Contacts.People.Phones.CONTENT_DIRECTORY);
        contentValues.put("type", Contacts.People.TYPE_MOBILE);
        contentValues.put("number", phone);
        ctx.getContentResolver().insert(myPerson, contentValues);
    }

    private int getSmallIconResId() {
        // Lollipop and later use one small-icon resource; earlier versions use another.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? 2131231176 : 2131231184;
    }

    /**
     * Compresses to PNG, where the quality value has no effect, and encodes with Base64.DEFAULT,
     * which adds line breaks. showNotification decodes with flag 0, which equals DEFAULT.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Returns true when the id equals LastNotifUserNo. On a mismatch it also clears
     * LastNotifUserNo; for example stored 222 and argument 333 returns false and leaves the stored
     * value empty.
     */
    private boolean isRepeatNotifUser(String lastNotifUserNo) {
        String userNo = PrefDataHandler.getInstance().getPrefs().getString("LastNotifUserNo", "");
        if (lastNotifUserNo.equals(userNo)) {
            return true;
        } else {
            PrefDataHandler.getInstance().getEditor().putString("LastNotifUserNo", "").commit();
        }
        return false;
    }
}

/*
 * Builds outgoing XMPP chat stanzas from stored chat and message entities, starts the XMPP service
 * for login, and sends a call notice both over XMPP and as an API request. Each builder takes the
 * sender from the stored "phone" preference turned into a JID by toJid, and the receiver from the
 * chat's user id. It also uses the message id as the stanza id, puts the chat id with a default
 * ":1" suffix in the subject, and adds an "x" extension that holds the mime type and local
 * timestamp. The chat-id helpers split on ':' or '#' and work on the part that follows.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;
import in.oku.events.MessageEvent;
import in.oku.xmpp.OkuXmppService;

import java.util.UUID;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFactory {

    public static String toJid(String phone) {
        // Appends "@" and the server-name string resource to the phone with no checks, so "98765"
        // becomes "98765@" followed by the server name, and an empty phone gives a JID that begins
        // with "@".
        return phone + "@" + BroexApp.getAppContext().getResources().getString(R.string.server_name);
    }

    public static void startLogin(Context context, String user, String password) {

        Intent service = new Intent(context, OkuXmppService.class);
        // The intent carries event code 0 together with the credentials, for the service to read.
        service.putExtra("event", 0);
        service.putExtra("username", user);
        service.putExtra("password", password);

        // On Android O and later with no active session, the service is started as a foreground
        // service, because a plain startService from the background can be refused there. In every
        // other case startService is used.
        if (!BroexApp.isSessionActive() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BroexApp.getAppContext().startForegroundService(service);
        } else {
            BroexApp.getAppContext().startService(service);
        }


    }


    public static Message buildChatMessage(ChatEntity chat, MessageEntity msg) {

        Message m = new Message();
        // The sender phone defaults to "" when the preference is missing, which gives a sender JID
        // with nothing before "@".
        m.setFrom(MessageFactory.toJid(PrefDataHandler.getInstance().getPrefs().getString("phone", "")));
        m.setTo(MessageFactory.toJid(chat.getUserId()));
        m.setType(Message.Type.chat);
        m.setStanzaId(msg.getMessageId());


        // addDefaultSuffix turns "123" into "123:1" and passes "123:4" or "123#4" through
        // unchanged. On receipt, stripDeviceSuffix removes the ":1" again.
        m.setSubject(addDefaultSuffix(msg.getChatId()));
        m.setBody(msg.getMessage());

        // The "x" extension carries the message's mime type and its local timestamp as a decimal
        // string.
        MessageExtension xMessageExtension = new MessageExtension();
        xMessageExtension.setType("x");
        xMessageExtension.setMime(msg.getMime());
        xMessageExtension.setTimestamp(String.valueOf(msg.getLocalTs()));
        m.addExtension(xMessageExtension);

        return m;

    }

    public static Message buildShareMessage(ChatEntity chat, MessageEntity msg) {
        try {

            // chatKeyOf turns "55:7" into "i,7" and "55#7" into "r,7", and gives "" when the id
            // has neither separator. If the id ends in the separator, the array index throws and
            // this method returns null.
            String chatKey = chatKeyOf(msg.getChatId());

            Message m = new Message();
            m.setFrom(MessageFactory.toJid(PrefDataHandler.getInstance().getPrefs().getString("phone", "")));
            m.setTo(MessageFactory.toJid(chat.getUserId()));
            m.setType(Message.Type.chat);
            m.setStanzaId(msg.getMessageId());

            m.setSubject(addDefaultSuffix(msg.getChatId()));
            m.setBody(msg.getMessage());

            // The share extension carries the item key and the property description, and it is
            // added ahead of the "x" extension.
            MessageExtension shareListingAttachment = new MessageExtension();
            shareListingAttachment.setType("shareListingAttachment");
            shareListingAttachment.setItemIndex(chatKey);
            shareListingAttachment.setMessage(msg.getPropDesc());

            m.addExtension(shareListingAttachment);

            MessageExtension xMessageExtension = new MessageExtension();
            xMessageExtension.setType("x");
            xMessageExtension.setMime(msg.getMime());
            xMessageExtension.setTimestamp(String.valueOf(msg.getLocalTs()));
            m.addExtension(xMessageExtension);

            return m;

        } catch (Exception e) {
            return null;
        }
    }

    public static Message buildImageMessage(ChatEntity chat, MessageEntity msg) {
        try {
            Message m = new Message();
            m.setFrom(MessageFactory.toJid(PrefDataHandler.getInstance().getPrefs().getString("phone", "")));
            m.setTo(MessageFactory.toJid(chat.getUserId()));
            m.setType(Message.Type.chat);
            m.setStanzaId(msg.getMessageId());

            m.setSubject(addDefaultSuffix(msg.getChatId()));
            m.setBody(msg.getMessage());


            // The message data must be a JSON object with string keys "size", "uri" and "preview".
            // If the data is not JSON or a key is missing, getString throws and the method returns
            // null.
            JSONObject json = new JSONObject(msg.getData());

            MessageExtension imageAttached = new MessageExtension();
            imageAttached.setType("imageAttached");
            imageAttached.setSize(json.getString("size"));
            imageAttached.setUrl(json.getString("uri"));
            imageAttached.setPreview(json.getString("preview"));
            m.addExtension(imageAttached);

            MessageExtension xMessageExtension = new MessageExtension();
            xMessageExtension.setType("x");
            xMessageExtension.setMime(msg.getMime());
            xMessageExtension.setTimestamp(String.valueOf(msg.getLocalTs()));
            m.addExtension(xMessageExtension);

            return m;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Runs two independent steps. If an XMPP connection exists, it stores a call message and sends
     * it on a background thread. Then, if userId is not empty, it sends the call API request,
     * which happens even when there is no connection.
     */
    public static void sendCall(final Context context, String userId,
                                final String mime, final Bundle args, String propId, String prop_type, String prop_desc) {

        // sending the xmpp call initiation packet
        if (OkuXmppService.connection != null) {
            ChatManager chatManager = ChatManager.getInstanceFor(OkuXmppService.connection);
            final String phone = PrefDataHandler.getInstance().getPrefs().getString("phone", "");

            final String to = toJid(userId);
            // The chat id joins the two phones with a dash, so "111" calling "222" gives
            // "111-222", which the subject sends as "111-222:1".
            final String chatId = phone + "-" + userId;

            final Chat chat = chatManager.createChat(to);

            // One random UUID serves as the id of both the optional card message and the call
            // message.
            final String localId = UUID.randomUUID().toString();
            final String messageId = localId;

            // A card message is stored first, and only when propId is not empty and differs from
            // the latest stored prop id for this user.
            saveCardIfChanged(localId, userId, propId, prop_desc, prop_type, chatId, MessageEntity.SERVER_TO_CLIENT);

            final MessageEntity messageEntity = new MessageEntity(userId, messageId, mime, "call", "out", 0L, TimeUtils.now(), MessageEntity.SERVER_TO_CLIENT, "", propId, prop_type, prop_desc, chatId);

            final Message msg = new Message();
            msg.setFrom(toJid(phone));
            msg.setTo(to);
            msg.setType(Message.Type.chat);
            msg.setStanzaId(messageEntity.getMessageId());

            msg.setSubject(addDefaultSuffix(messageEntity.getChatId()));
            // The body holds the mime string itself rather than any message text.
            msg.setBody(mime);

            MessageExtension x = new MessageExtension();
            x.setType("x");
            x.setMime(messageEntity.getMime());
            x.setTimestamp(String.valueOf(messageEntity.getLocalTs()));
            msg.addExtension(x);

            // The call is saved locally before the send is attempted, so it stays stored even when
            // the send later fails.
            ChatMessageStore.saveMessage(context, messageEntity);

            // Sending runs on an AsyncTask because network calls are not allowed on Android's main
            // thread. A NotConnectedException is swallowed, and the debug-only event is posted
            // only after a successful send.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        chat.sendMessage(msg);
                        if (BroexApp.debugEnabled) {
                            BroexApp.eventBus.post(new MessageEvent(messageEntity, "message"));
                        }
                    } catch (SmackException.NotConnectedException e) {
                        return null;
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }
            }.execute();
        }
        // args must not be null, because it is read even when there is no connection.
        String source = args.getString("sourceScreen");
        String api_name = args.getString("api_name");
        if (!TextUtils.isEmpty(userId)) {

            try {
                // The request body is the auth parameters plus calleeId, propId and source, and
                // the endpoint name comes from the "api_name" extra.
                JSONObject jsonObject = BroexApp.getAuthParams();
                jsonObject.put("calleeId", userId);
                jsonObject.put("propId", propId);
                jsonObject.put("source", source);

                sendApiRequest(context, jsonObject, api_name);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private static void sendApiRequest(Context context, JSONObject jsonObject, String apiName) {
        // Pending requests under the same api name are cancelled first, using the name that is
        // also passed to sendRequest. The response and any failure are only logged.
        VolleyRequestManager.getInstance(context)
                .cancelRequests(apiName);
        ApiRequestSender apiRequestSender = new ApiRequestSender(context);
        apiRequestSender.sendRequest(apiName,
                jsonObject,
                null,
                apiName,
                Request.Priority.HIGH,
                "default",
                new ApiCallback() {
                    @Override
                    public <T> void onStart(ApiResponse<T> result) {

                    }

                    @Override
                    public <T> void onResponse(ApiResponse<T> result) {

                        Log.e("RESULT-----", "" + result.getResponseBody());
                    }

                    @Override
                    public <T> void onFailure(ApiResponse<T> result) {
                        Log.e("RESULT", "" + result.getResponseBody());
                    }
                });
    }


    /**
     * Removes the default ":1" suffix when the part after '#' or ':' is "1".
     *
     * @param msgId the chat id to check
     * @return the chat id without the default suffix
     */

    public static String stripDeviceSuffix(String msgId) {
        // The part after '#' is checked before ':'. When that part is exactly "1", every ":1"
        // substring is removed: "123:1" becomes "123", while "123:12" and "123#1" stay unchanged.
        // A null id, or an id that ends in the separator, throws.
        String device = "";
        if (msgId.contains("#")) {
            device = msgId.split("#")[1];
        } else if (msgId.contains(":")) {
            device = msgId.split(":")[1];
        }

        if (device.equals("1")) {
            msgId = msgId.replace(":1", "");
        }
        return msgId;
    }

    /**
     * Checks ':' before '#', the reverse of the order in stripDeviceSuffix, and keeps only the
     * second segment of the split.
     */
    private static String chatKeyOf(String chatId) {
        String ret = "";
        if (chatId.contains(":")) {
            ret = "i," + chatId.split(":")[1];
        } else if (chatId.contains("#")) {
            ret = "r," + chatId.split("#")[1];
        }
        return ret;
    }

    /**
     * "42" becomes "42:1", while any id that already contains ':' or '#' is returned as it is. A
     * null id throws inside the StringBuilder constructor.
     */
    public static String addDefaultSuffix(String chatId) {
        StringBuilder chatIdBuilder = new StringBuilder(chatId);
        if (chatIdBuilder.toString().contains(":") || chatIdBuilder.toString().contains("#")) {
            return chatId;
        }

        chatIdBuilder.append(":1");
        return chatIdBuilder.toString();
    }

    /**
     * Saves a property card message unless the latest stored card for this user
     * is already for the same property.
     *
     * @param messageId
     * @param userId
     * @param propId
     * @param propertyType
     * @param propertyDesc
     * @param chatID
     */
    public static void saveCardIfChanged(String messageId, String userId, String propId, String propertyType, String propertyDesc, String chatID, int status) {
        // A card is stored only when propId is not empty and no prop id is stored for the user or
        // the stored one differs, so repeated calls for the same property add no extra card. The
        // card reuses the given message id, has mime "card" and the current local time, and its
        // data is "" rather than null.
        if (!TextUtils.isEmpty(propId)) {
            String lastPropId = ChatMessageStore.getLatestPropId(BroexApp.getAppContext(), userId);
            if (!TextUtils.isEmpty(propId) && (lastPropId == null || !propId.equals(lastPropId))) {

                MessageEntity cardMessageEntity = new MessageEntity();
                cardMessageEntity.setUserId(userId);
                cardMessageEntity.setMessageId(messageId);
                cardMessageEntity.setMime("card");
                cardMessageEntity.setLocalTs(TimeUtils.now());
                cardMessageEntity.setStatus(status);
                cardMessageEntity.setPropId(propId);
                cardMessageEntity.setPropType(propertyType);
                cardMessageEntity.setChatId(chatID);
                cardMessageEntity.setPropDesc(propertyDesc);
                cardMessageEntity.setData("");

                ChatMessageStore.saveMessage(BroexApp.getAppContext(), cardMessageEntity);

            }
        }
    }
}

/*
 * Receives incoming XMPP stanzas and routes each kind. StanzaParser turns a message stanza into
 * either a status receipt or an incoming message. A receipt updates the stored message's delivery
 * status and posts UI events. An incoming message is answered with a "received" receipt and then
 * stored on a background thread, either directly when the sender's chat exists and the property is
 * known, or after a chat-info request to the server. While a session is active, subscribe
 * presences from other users are answered with an available presence. lastPropId is shared between
 * handleIncoming and the network callback under the handler's lock, and saveCardMessage compares
 * against it to decide whether to store a new property card.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import com.android.volley.Request;

import in.oku.broex.BroexApp;
import in.oku.broex.OkuMessageActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;
import in.oku.events.ChatEvent;
import in.oku.events.MessageEvent;
import in.oku.xmpp.OkuXmppService;

import java.util.HashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.json.JSONException;
import org.json.JSONObject;

public class StanzaHandler implements StanzaListener {

    /**
     * Latest stored prop id for the current sender. handleIncoming and the chat-info callback
     * refresh it before saveCardMessage compares against it.
     */
    private String lastPropId;

    //main method handle the message and the presence
    @Override
    public void processPacket(Stanza packet) {
        // The stanza is serialized to XML and parsed again by StanzaParser, instead of being read
        // through the Smack object.
        String msg = packet.toString();
        if (packet instanceof Message) {

            StanzaParser stanzaParser = new StanzaParser(msg);
            // A null result is ignored. Only StatusStanza and IncomingMessage are handled, and any
            // other parsed type falls through with no effect.
            ParsedStanza parsed = stanzaParser.getStanza();

            if (parsed != null) {
                if (parsed instanceof StatusStanza) {

                    StatusStanza messageStatusStanza = ((StatusStanza) parsed);

                    // The lookup uses the receipt's message id. Each status branch and the event
                    // post below check the result for null.
                    MessageEntity messageEntity = ChatMessageStore.
                            getMessageById(BroexApp.getAppContext(), messageStatusStanza.getMessageId());

                    // A read sets READ on this entity only and updates stored messages through
                    // markDeliveredMessages.
                    if (messageStatusStanza.isRead()) {
                        if (messageEntity != null) {
                            messageEntity.setStatus(MessageEntity.READ);
                            ChatMessageStore.markDeliveredMessages(BroexApp.getAppContext(), messageEntity.getUserId());
                        }
                    } else {
                        // The receipt type must not be null. "s2c" and "c2c" are compared ignoring
                        // case, and any other type leaves the stored status unchanged.
                        if (messageStatusStanza.getReceiptType().equalsIgnoreCase("s2c")) {
                            // Skipped when the status is already CLIENT_TO_CLIENT, so a late server
                            // receipt does not overwrite a client receipt.
                            if (messageEntity != null && messageEntity.getStatus() != MessageEntity.CLIENT_TO_CLIENT) {
                                messageEntity.setStatus(MessageEntity.SERVER_TO_CLIENT);
                                ChatMessageStore.updateMessageStatus(BroexApp.getAppContext(), messageEntity.getStatus(), messageEntity.getMessageId());
                                // Each applied server receipt starts the XMPP service with event
                                // code 2.
                                startChatService();
                            }
                        } else if (messageStatusStanza.getReceiptType().equalsIgnoreCase("c2c")) {

                            if (messageEntity != null) {
                                // Keeps a message already at READ from dropping back to
                                // CLIENT_TO_CLIENT.
                                if (messageEntity.getStatus() != MessageEntity.READ) {
                                    messageEntity.setStatus(MessageEntity.CLIENT_TO_CLIENT);
                                    ChatMessageStore.updateMessageStatus(BroexApp.getAppContext(), messageEntity.getStatus(), messageEntity.getMessageId());
                                }
                            }
                        }
                    }

                    // The status event reaches the open chat only while the searching flag is set
                    // and the message's user is the open chat's user. The "notify" chat event is
                    // posted for every receipt, even when no stored message matched.
                    if (OkuMessageActivity.chatEntity != null && messageEntity != null) {
                        if (AppState.isSearching && messageEntity.getUserId().equals(OkuMessageActivity.chatEntity.getUserId())) {
                            BroexApp.eventBus.post(new MessageEvent(messageEntity, "status"));
                        }
                    }
                    BroexApp.eventBus.post(new ChatEvent(null, false, "notify"));
                } else if (parsed instanceof IncomingMessage) {
                    IncomingMessage rawMessage = (IncomingMessage) parsed;
                    // The receipt is sent first, and storing the message happens in sendReceipt's
                    // background task.
                    sendReceipt(rawMessage);
                }
            }
        } else {
            if (packet instanceof Presence) {

                Presence presence = (Presence) packet;

                // Only while a session is active, a subscribe from any JID other than the user's
                // own triggers an available presence with argument 0.
                if (BroexApp.isSessionActive()) {
                    if (presence.getType().equals(Presence.Type.subscribe)) {
                        if (presence.getFrom() != null) {
                            if (!presence.getFrom().equals(MessageFactory.toJid(PrefDataHandler.getInstance().getPrefs().getString("phone", "")))) {
                                OkuXmppService.getInstance().sendAvailablePresence(0);
                            }
                        }
                    }
                }
            }
        }
    }

    private void startChatService() {

        // Uses the same foreground-or-plain start rule as login, but sends event code 2 and no
        // credentials.
        Intent service = new Intent(BroexApp.getAppContext(), OkuXmppService.class);
        service.putExtra("event", 2);

        if (!BroexApp.isSessionActive() && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            BroexApp.getAppContext().startForegroundService(service);
        } else {
            BroexApp.getAppContext().startService(service);
        }
    }


    /**
     * Sends a delivery receipt for the incoming message and then stores it.
     *
     * @param chatMessage the received message
     */
    public void sendReceipt(final IncomingMessage chatMessage) {

        if (OkuXmppService.connection != null) {
            ChatManager chatManager = ChatManager.getInstanceFor(OkuXmppService.connection);

            // The bare JID is everything before the first '/', so "222@server/phone" becomes
            // "222@server". getFrom must not be null.
            final Chat chat = chatManager
                    .createChat(chatMessage.getFrom().split("/")[0]);

            final Message msg = new Message();

            msg.setFrom(MessageFactory.toJid(PrefDataHandler.getInstance().getPrefs().getString("phone", "")));
            msg.setTo(chatMessage.getFrom().split("/")[0]);
            msg.setType(Message.Type.chat);
            // The receipt gets a fresh random stanza id, and its extension carries the incoming
            // message's id.
            msg.setStanzaId(java.util.UUID.randomUUID().toString());

            MessageExtension deliveryReceipt = new MessageExtension();
            deliveryReceipt.setType("received");
            deliveryReceipt.setId(chatMessage.getId());//delivery receipt id are one and same
            deliveryReceipt.setTimestamp(String.valueOf(TimeUtils.now()));

            msg.addExtension(deliveryReceipt);


            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // handleIncoming runs only after sendMessage returns. When the connection
                        // is lost, the message is neither acknowledged nor stored. Messages with
                        // mime "rate" are acknowledged but never stored.
                        chat.sendMessage(msg);

                        if (!"rate".equals(chatMessage.getMime())) {
                            handleIncoming(chatMessage);
                        }
                    } catch (SmackException.NotConnectedException e) {
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                }

            }.execute();
        }
    }

    /**
     * Runs on AsyncTask threads and locks the handler, which is the same lock the chat-info
     * callback takes around its lastPropId refresh and card save.
     */
    private synchronized void handleIncoming(final IncomingMessage rawMessage) {

        // The user id is the local part of the sender JID, so "222@server/phone" gives "222".
        // split never returns null here, so in the check below only msgId can be null.
        final String userId = rawMessage.getFrom().split("@")[0];

        String chatId = rawMessage.getSubject();
        // Subject "123:1" becomes chat id "123". The prop id and type come from that stripped id,
        // and "prop" messages replace them below.
        chatId = MessageFactory.stripDeviceSuffix(chatId);

        String propId = AppUtils.getEntityId(chatId);

        String propType = AppUtils.getEntityType(chatId);

        String msgId = rawMessage.getId();

        if (userId != null && msgId != null) {
            // When isIncomingMessage reports true for this user and message id, nothing is stored,
            // so a redelivered stanza gets a receipt but no second copy.
            if (!ChatMessageStore.isIncomingMessage(BroexApp.getAppContext(), userId, msgId)) {

                String mime = rawMessage.getMime();

                MessageEntity messageEntity = new MessageEntity();
                messageEntity.setUserId(userId);
                messageEntity.setMessageId(msgId);
                messageEntity.setMime(rawMessage.getMime());
                messageEntity.setDir("in");
                // The ts element must hold a decimal number. A missing or non-numeric value throws
                // NumberFormatException, and nothing in this method catches it.
                messageEntity.setServerTs(Long.parseLong(rawMessage.getTimestamp()));
                messageEntity.setChatId(chatId);
                // For "prop" messages, the prop id and type come from the item index element
                // through the AppUtils helpers, not from the chat id.
                if ("prop".equals(rawMessage.getMime())) {
                    String itemIndex = rawMessage.getItemIndex();
                    String secondPart = AppUtils.getCommaSecondPart(itemIndex);
                    propId = secondPart;
                    String entityTypeFromCode = AppUtils.getEntityTypeFromCode(itemIndex);
                    propType = entityTypeFromCode;
                }
                messageEntity.setPropId(propId);
                messageEntity.setPropType(propType);

                // READ only when debugEnabled and the sender is the open chat. Every other
                // incoming message starts at 5.
                if (BroexApp.debugEnabled && OkuMessageActivity.chatEntity != null && rawMessage.getFrom().split("@")[0].equals(OkuMessageActivity.chatEntity.getUserId())) {
                    messageEntity.setStatus(MessageEntity.READ);
                } else {
                    messageEntity.setStatus(5);
                }

                // handling the incoming message
                boolean isCall = false;

                // A null mime or "call" marks a call, and no message text is set. A call from a
                // sender whose chat exists passes the outer check below but is skipped by the
                // inner one, so it is not stored. A call from a sender with no chat goes to
                // fetchChatInfo.
                if (mime != null && !rawMessage.getMime().equals("call")) {
                    // Any mime that contains "img" is an image. Its data JSON uses the same keys,
                    // "uri", "preview" and "size", that buildImageMessage reads.
                    if (mime.contains("img")) {

                        messageEntity.setMessage("Image");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uri", rawMessage.getUrl());
                            jsonObject.put("preview", rawMessage.getPreview());
                            jsonObject.put("size", rawMessage.getSize());
                            messageEntity.setData(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("interest".equals(rawMessage.getMime())) {
                        messageEntity.setMessage(rawMessage.getBody());
                        messageEntity.setData("");
                    } else if ("text".equals(rawMessage.getMime())) {
                        messageEntity.setMessage(rawMessage.getBody());
                        messageEntity.setData("");
                    } else if ("rated".equals(rawMessage.getMime())) {
                        messageEntity.setMessage(rawMessage.getBody());
                        messageEntity.setData("");
                    } else if ("prop".equals(rawMessage.getMime())) {
                        messageEntity.setMessage(rawMessage.getBody());
                        messageEntity.setData("");
                    } else return;
                } else {
                    isCall = true;
                }


                String propDesc = "";

                // Non-"prop" messages take their description from AppUtils by prop id, and the
                // entity's own propDesc is not set here. "prop" messages keep the "m" text only
                // when it parses as JSON holding project, short_description and price; otherwise
                // the description stays "".
                if (!"prop".equals(rawMessage.getMime())) {
                    propDesc = AppUtils.getPropertyDescription(messageEntity.getPropId());
                } else {
                    String messageKind = "";
                    messageKind = rawMessage.getMessageKind() == null ? "" : rawMessage.getMessageKind();

                    try {
                        JSONObject messageKindInJson = new JSONObject(messageKind);
                        if (messageKindInJson.has("project")
                                && messageKindInJson.has("short_description")
                                && messageKindInJson.has("price")) {
                            propDesc = messageKind;
                            messageEntity.setPropDesc(propDesc);
                        }
                    } catch (JSONException e) {
                        propDesc = "";
                    }
                }


                // Each new non-empty prop id is added to the selected filters once.
                if (AppState.selectedFilters != null) {
                    if (!AppState.selectedFilters.contains(propId)) {
                        if (!propId.equals("")) {
                            AppState.selectedFilters.add(propId);
                        }
                    }
                }

                // Refreshed under this method's lock, right before both the check below and
                // saveCardMessage read it.
                lastPropId = ChatMessageStore.getLatestPropId(BroexApp.getAppContext(), messageEntity.getUserId());

                // Example: the chat exists, the message's prop is "7", the latest stored prop is
                // "7" and there is no description, so the message is stored here without a card.
                // With prop "8" and an empty description, it goes to fetchChatInfo instead, as
                // does every message from a sender with no chat.
                if (ChatDao.hasChat(BroexApp.getAppContext(), messageEntity.getUserId())
                        &&
                        //-- the chat is already present and the property is known locally; otherwise the chat info is requested from the server
                        ((!TextUtils.isEmpty(propDesc)
                                || TextUtils.isEmpty(messageEntity.getPropId())
                                || messageEntity.getPropId().equals(lastPropId)) || isCall)) {

                    if (ChatDao.hasChat(BroexApp.getAppContext(), messageEntity.getUserId()) && !isCall) {

                        // The card is saved before the message's local time is taken, so its
                        // timestamp is not later than the message's.
                        saveCardMessage(messageEntity, propDesc);

                        messageEntity.setLocalTs(TimeUtils.now());
                        ChatMessageStore.
                                saveMessage(BroexApp.getAppContext(), messageEntity);
                        // Updates the existing chat row with this message's text, direction and
                        // time, then reloads the row for the chat event.
                        ChatDao.addMessage(BroexApp.getAppContext(), messageEntity.getUserId(),
                                messageEntity.getLocalTs(),
                                messageEntity.getMessage(),
                                messageEntity.getDir());

                        ChatEntity chatEntityObj = ChatDao.getChat(
                                BroexApp.getAppContext(),
                                messageEntity.getUserId());

                        BroexApp.eventBus.post(new ChatEvent(chatEntityObj, false, ""));

                        // The message event is posted only while searching and when the sender is
                        // the open chat.
                        if (AppState.isSearching && messageEntity.getUserId().equals(OkuMessageActivity.chatEntity.getUserId())) {
                            BroexApp.eventBus.post(new MessageEvent(messageEntity, "message"));
                        }
                    }
                } else {

                    fetchChatInfo(messageEntity);

                }
            }
        }
    }

    /**
     * Requests /chat/getinfo for the message's chat id and stores the message only on onResponse.
     * On failure nothing is stored.
     */
    private void fetchChatInfo(final MessageEntity messageEntity) {
        final HashMap<String, String> params = new HashMap<String, String>();
        JSONObject jsonObject = BroexApp.getAuthParams();
        try {
            // The request carries the auth parameters plus "cid" set to the chat id with the ":1"
            // suffix removed.
            jsonObject.put("cid", messageEntity.getChatId());

            ApiRequestSender apiRequestSender = new ApiRequestSender(BroexApp.getAppContext());
            apiRequestSender.sendRequest("/chat/getinfo",
                    jsonObject,
                    null,
                    null,
                    Request.Priority.IMMEDIATE,
                    "default",
                    new ApiCallback() {
                        @Override
                        public <T> void onStart(ApiResponse<T> result) {

                        }

                        @Override
                        public <T> void onResponse(ApiResponse<T> result) {
                            try {
                                JSONObject responseObject = new JSONObject(result.getResponseBody());
                                JSONObject responseObj = new JSONObject();
                                String name = "";

                                // Only a "success" status reads the desc object and username. On
                                // any other status, the card and the "prop" description receive
                                // "{}" and a new chat gets the name "". A success response without
                                // "username" throws, and nothing is stored.
                                if (result.getEndpoint().equals("/chat/getinfo")) {
                                    if ("success".equals(responseObject.getString("status"))) {
                                        JSONObject resp = responseObject.getJSONObject("resp");
                                        if (resp.has("desc")) {
                                            responseObj = resp.getJSONObject("desc");
                                        }
                                        name = resp.getString("username");
                                    }
                                    // Takes the same lock as handleIncoming, so the refresh and
                                    // the card comparison cannot interleave with a background
                                    // handleIncoming.
                                    synchronized (StanzaHandler.this) {
                                        lastPropId = ChatMessageStore.getLatestPropId(BroexApp.getAppContext(), messageEntity.getUserId());
                                        saveCardMessage(messageEntity, responseObj.toString());
                                    }
                                    messageEntity.setLocalTs(TimeUtils.now());

                                    ChatEntity chatEntityObj = null;
                                    // A sender with no chat gets a new chat row with unread count
                                    // 1 and the name from the response. setChatTimestamp is called
                                    // twice, and the local time set second is the value kept.
                                    if (!ChatDao.hasChat(BroexApp.getAppContext(), messageEntity.getUserId())) {
                                        ChatEntity chatEntity = new ChatEntity();
                                        chatEntity.setUserId(messageEntity.getUserId());
                                        chatEntity.setUserName(name);
                                        chatEntity.setChatTimestamp(messageEntity.getServerTs());
                                        chatEntity.setUnRead(1);
                                        chatEntity.setMessage(messageEntity.getMessage());
                                        chatEntity.setDir("in");
                                        chatEntity.setChatTimestamp(messageEntity.getLocalTs());

                                        ChatDao.insertChat(BroexApp.getAppContext(), chatEntity);
                                        chatEntityObj = chatEntity;
                                    } else {
                                        ChatDao.addMessage(BroexApp.getAppContext(), messageEntity.getUserId(),
                                                messageEntity.getLocalTs(),
                                                messageEntity.getMessage(),
                                                messageEntity.getDir());
                                        chatEntityObj = ChatDao.getChat(BroexApp.getAppContext(), messageEntity.getUserId());

                                    }
                                    BroexApp.eventBus.post(new ChatEvent(chatEntityObj, false, ""));
                                    // For "prop" messages, the stored description is replaced by
                                    // the server's desc, even when that is "{}".
                                    if ("prop".equals(messageEntity.getMime())) {
                                        messageEntity.setPropDesc(responseObj.toString());
                                    }
                                    // The message is saved only after the chat row is written and
                                    // the chat event is posted, so a failure before this line
                                    // leaves the message unstored.
                                    ChatMessageStore.saveMessage(BroexApp.getAppContext(), messageEntity);

                                    if (AppState.isSearching && messageEntity.getUserId().equals(OkuMessageActivity.chatEntity.getUserId())) {
                                        BroexApp.eventBus.post(new MessageEvent(messageEntity, "message"));
                                    }
                                }
                            } catch (Exception exp) {
                                // Parse errors and missing keys are printed and reported, and
                                // steps after the failing one do not run.
                                exp.printStackTrace();
                                ErrorReporter.logException(exp);
                            }
                        }

                        @Override
                        public <T> void onFailure(ApiResponse<T> result) {
                        }
                    });
        } catch (Exception e) {
            // Only failures while building or sending the request reach this catch, and the
            // message is not stored.
            e.printStackTrace();
            ErrorReporter.logException(e);
        }
    }


    /**
     * Stores a "card" only for non-"prop" messages whose prop id is not empty and differs from
     * lastPropId, or when lastPropId is null. With lastPropId "7", a message for "8" stores a card
     * and one for "7" does not. The card copies the message id, status, prop id and type, and chat
     * id, takes the current local time, and uses propDesc as its description. Both callers refresh
     * lastPropId under the handler's lock before calling.
     */
    public void saveCardMessage(MessageEntity messageEntity, String propDesc) {


        if (!TextUtils.isEmpty(messageEntity.getPropId())) {
            if (!"prop".equals(messageEntity.getMime())) {

                if (!TextUtils.isEmpty(messageEntity.getPropId()) && (lastPropId == null || !messageEntity.getPropId().equals(lastPropId))) {

                    MessageEntity cardMessageEntity = new MessageEntity();
                    cardMessageEntity.setUserId(messageEntity.getUserId());
                    cardMessageEntity.setMessageId(messageEntity.getMessageId());
                    cardMessageEntity.setMime("card");
                    cardMessageEntity.setLocalTs(TimeUtils.now());
                    cardMessageEntity.setStatus(messageEntity.getStatus());
                    cardMessageEntity.setPropId(messageEntity.getPropId());
                    cardMessageEntity.setPropType(messageEntity.getPropType());
                    cardMessageEntity.setChatId(messageEntity.getChatId());
                    cardMessageEntity.setPropDesc(propDesc);
                    cardMessageEntity.setData("");

                    ChatMessageStore.saveMessage(BroexApp.getAppContext(), cardMessageEntity);
                    // The card event reaches the UI only while searching and when the sender is
                    // the open chat.
                    if (AppState.isSearching && messageEntity.getUserId().equals(OkuMessageActivity.chatEntity.getUserId())) {
                        BroexApp.eventBus.post(new MessageEvent(cardMessageEntity, "card"));
                    }
                }
            }
        }
    }
}

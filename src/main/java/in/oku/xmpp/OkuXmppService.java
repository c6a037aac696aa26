/*
 * Started service driven by the "event" int extra: 0 connects with the given username and
 * password, 2 retries a failed chat message, and any other value, including a missing extra,
 * disconnects and stops. The XMPP connection and the keep-alive timer are static and shared across
 * service instances. A connection is built per user, then connected and logged in on a background
 * thread under a class lock. After login, fixed-delay reconnection is enabled and an available
 * presence (priority 100 or 50) is sent, which starts a 30-second keep-alive; then one pending
 * message is resent. A successful reconnection repeats the login step, while stopping cancels the
 * notification and timer, sends unavailable presence and disconnects in the background.
 */
package in.oku.xmpp;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import in.oku.broex.BroexApp;
import in.oku.broex.HomeActivity;
import in.oku.entity.ChatEntity;
import in.oku.entity.MessageEntity;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import unnamed.ChatDao;
import unnamed.ChatMessageStore;
import unnamed.MessageFactory;
import unnamed.StanzaHandler;

/**
 * Service for initiating connection to the XMPP server. Listeners for
 * connection and reconnection are registered. Also resends pending chat
 * messages.
 */
public class OkuXmppService extends Service {

    /**
     * Static, so it outlives any single service instance. It is null until the first connect, and
     * later connects for the same user reuse it.
     */
    public static XMPPTCPConnection connection;
    /**
     * Username the static connection was built for; connectAndLogin compares against it to decide
     * whether the connection can be reused.
     */
    private static String connectionUser;
    /**
     * The one listener currently registered on the connection; it is removed before a new one is
     * added, so repeated connects do not stack listeners.
     */
    private static ConnectionListener connectionListener;
    /**
     * Read from a string resource when the class loads, and used as both the service name and the
     * host.
     */
    protected static final String serverName = BroexApp.getAppContext().getResources().getString(2131821280);
    private final String syncTag = "sync";
    private static OkuXmppService instance;
    private static Timer timer;
    private boolean connected =false;
    private boolean sendingMessage = false;
    /**
     * True while the last priority-bearing available presence was 50; it picks the priority of the
     * unavailable presence sent on stop.
     */
    private boolean lowPriority = false;
    private final IBinder binder = new OkuXmppService.LocalBinder();
    /**
     * Id of the last message handed off for sending; it is cleared after each login so the same
     * pending message can be tried again.
     */
    private String lastMessageId;
    /**
     * Set to false by a failure in loginAndReconnect and set back to true once the stop has been
     * started, so the next login starts clean.
     */
    private boolean healthy = true;

    /**
     * Returns the instance recorded by onCreate, or else creates one with new and keeps it.
     */
    public static OkuXmppService getInstance() {
        if (instance == null) {
            instance = new OkuXmppService();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The foreground notification uses id 2 on channel "1", only on Android O or later and
        // only when no session is active; disconnectAndStop cancels that same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !BroexApp.isSessionActive())
            startForeground(2, new NotificationCompat.Builder(this, "1")
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle(getString(2131821107))
                    .setContentText(getString(2131821226))
                    .setProgress(0,0, true)
                    .setContentIntent(createLaunchIntent(this))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setAutoCancel(true).build());

        handleIntent(intent);
        // With START_STICKY the system may restart the service with a null intent, and
        // handleIntent ignores a null intent.
        return START_STICKY;
    }

    private PendingIntent createLaunchIntent(
            Context context) {

        Intent intent = new Intent(context, HomeActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? 2131231176 : 2131231184;
    }

    protected void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // A missing extra reads as 1, which falls to the default branch, so an intent without
        // "event" stops the service.
        switch (intent.getIntExtra("event", 1)) {
            case 0:
                String userName = intent.getStringExtra("username");
                String password = intent.getStringExtra("password");
                // If either credential is missing nothing happens, and the service keeps running.
                if (userName != null && password != null)
                    connect(userName, password);

                break;
            case 2:
                requestSync(syncTag);
                break;
            default:
                disconnectAndStop();
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Runs on a new thread because connect and login block on the network. The configuration and
     * credentials are fixed by the call that creates the connection; another user replaces it. Starts that come in
     * while one is connecting wait for it, so they share its connection and login.
     */
    private void connect(final String username, final String password) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (OkuXmppService.class) {
                    connectAndLogin(username, password);
                }
            }
        }).start();
    }

    private void connectAndLogin(final String username, final String password) {
        // A different user drops the old connection after turning off its automatic reconnection,
        // while the same user keeps the existing connection and its login.
        if (connection != null && !username.equals(connectionUser)) {
            ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
            if (connection.isConnected())
                connection.disconnect();
            connection = null;
        }

        if (connection == null) {
            XMPPTCPConnectionConfiguration.Builder configBuilder =
                    XMPPTCPConnectionConfiguration.builder();
            configBuilder.setUsernameAndPassword(username, password);
            configBuilder.setServiceName(serverName);
            configBuilder.setHost(serverName);
            // No presence goes out on login by itself; loginAndReconnect sends one explicitly with
            // a priority.
            configBuilder.setSendPresence(false);
            connection = new XMPPTCPConnection(configBuilder.build());
            connectionUser = username;
            // The stanza listener is added only when a connection object is created, so a reused
            // connection does not get a second handler.
            registerSyncListener();
        }

        if (connectionListener != null)
            connection.removeConnectionListener(connectionListener);
        connectionListener = new ConnectionEvents();
        connection.addConnectionListener(connectionListener);

        try {
            // An already connected connection skips connect; any exception from connecting or the
            // follow-up steps stops the whole service.
            if (!connection.isConnected())
                connection.connect();
            connected = true;
            loginAndReconnect();
        } catch (Exception e) {
            e.printStackTrace();
            disconnectAndStop();
        }
    }

    private void loginAndReconnect() {
        try {
            // Login is skipped when the connection is already authenticated, for example when it
            // is reused or reached through reconnectionSuccessful.
            if (!connection.isAuthenticated())
                connection.login();

            ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
            reconnectionManager.setReconnectionPolicy(ReconnectionManager.ReconnectionPolicy.FIXED_DELAY);
            reconnectionManager.enableAutomaticReconnection();


            // An active session sends priority 100 and otherwise 50; either way
            // sendAvailablePresence also restarts the keep-alive timer.
            if (BroexApp.isSessionActive()) {
                lowPriority = false;
                sendAvailablePresence(100);
            } else {
                lowPriority = true;
                sendAvailablePresence(50);
            }

        } catch (Exception e) {
            e.printStackTrace();
            healthy = false;
        }

        // After a failure the service is stopped and the flag is reset; after success the pending
        // message is retried.
        if (!healthy) {
            disconnectAndStop();
            healthy = true;
        } else {
            lastMessageId = "";
            requestSync(syncTag);
        }
    }

    private void registerSyncListener() {
        if (connection != null) {
            // The filter accepts every stanza, so StanzaHandler sees all incoming traffic on this
            // connection.
            connection.addSyncStanzaListener(new StanzaHandler(), new StanzaFilter() {
                @Override
                public boolean accept(Stanza stanza) {
                    return true;
                }
            });
        }
    }

    private void disconnectAndStop() {
        NotificationManager mNotificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the foreground notification posted in onStartCommand under the same id 2.
        mNotificationManager.cancel(2);
        cancelKeepAlive();

        // Priority 50 is set when the last presence was low priority; 0 leaves the presence
        // without a priority.
        if (lowPriority)
            sendUnavailablePresence(50);
        else
            sendUnavailablePresence(0);

        // Disconnecting blocks on the network, so it runs in the background, and the service stops
        // itself only after that.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if (connection != null) {
                    ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();

                    if (connection.isConnected())
                        connection.disconnect();
                }

                if ( OkuXmppService.this != null)
                    OkuXmppService.this.stopSelf();

                return null;
            }

        }.execute();
    }

    /**
     * Only the close events and successful reconnection act: closes stop the keep-alive timer, and
     * a successful reconnection repeats login, presence and sync.
     */
    class ConnectionEvents implements ConnectionListener {

        @Override
        public void authenticated(XMPPConnection xmppConnection, boolean resumed) {

        }

        @Override
        public void connected(XMPPConnection xmppConnection) {

        }

        @Override
        public void connectionClosed() {
            cancelKeepAlive();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            cancelKeepAlive();
        }

        @Override
        public void reconnectingIn(int seconds) {

        }

        @Override
        public void reconnectionFailed(Exception e) {

        }

        @Override
        public void reconnectionSuccessful()
        {
            loginAndReconnect();
        }
    }

    /**
     * cancelKeepAlive always leaves timer null, so every call creates a new timer whose first run
     * is 30 seconds later.
     */
    public void startKeepAlive() {
        cancelKeepAlive();

        if (timer ==null) {
            timer = new Timer();
            // Each tick either stops the service when no session is active, or sends presence with
            // priority 0; that goes through sendAvailablePresence, which replaces this timer with
            // a fresh one.
            timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {

                    if (connection != null) {
                        if (BroexApp.isSessionActive()) {
                            sendAvailablePresence(0);
                        } else {
                            disconnectAndStop();
                        }
                    } else if (!BroexApp.isSessionActive()) {
                        disconnectAndStop();
                    }
                }

            }, 30000, 30000);
        }
    }

    /**
     * A priority of 0 or less sends the presence without one; a not-connected error is only
     * printed.
     */
    public static void sendUnavailablePresence(int priority) {

        if (connection != null && connection.isConnected()) {
            try {
                Presence presence = new Presence(Presence.Type.unavailable);
                if (priority > 0)
                    presence.setPriority(priority);
                connection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public void sendAvailablePresence(int priority) {

        if (connection != null && connection.isConnected()) {
            try {
                Presence presence = new Presence(Presence.Type.available);
                if (priority > 0)
                    presence.setPriority(priority);
                connection.sendStanza(presence);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }

        // Only 100 and 50 change lowPriority, so the priority-0 presence from keep-alive leaves it
        // as it was.
        if (priority == 100)
            lowPriority = false;
        else if (priority == 50)
            lowPriority = true;

        startKeepAlive();
    }

    /**
     * Does the same presence and disconnect work as disconnectAndStop, but without cancelling the
     * notification or calling stopSelf; instance is cleared only if it still points here.
     */
    @Override
    public void onDestroy() {
        cancelKeepAlive();

        if (lowPriority)
            sendUnavailablePresence(50);
        else
            sendUnavailablePresence(0);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                if (connection != null) {
                    ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();

                    if (connection.isConnected())
                        connection.disconnect();
                }

                return null;
            }

        }.execute();

        if (instance == this)
            instance = null;

        super.onDestroy();
    }

    /**
     * Acts only when the connection is authenticated and the tag is "sync", which is the value
     * both callers pass.
     */
    public void requestSync(String syncTag) {

        if (connection != null && connection.isAuthenticated()) {
            if (syncTag.equals("sync"))
                processPendingMessage();
        }
    }

    /**
     * Synchronized on the service, and handles at most one failed message per call; a message with
     * no mime, or the same id as the last one handed off, is skipped.
     */
    private synchronized void processPendingMessage() {
        MessageEntity message = ChatMessageStore.getFailedMessage(this);

        if (message != null && message.getMime() != null && !message.getMessageId().equals(lastMessageId)) {
            sendingMessage = true;
            // Recorded before the send is handed to a background task, so a second request that
            // comes in before that task ran does not send the same message again.
            lastMessageId = message.getMessageId();

            // "text", "interest" and "rated" go out as chat text, any mime containing "img" as an
            // image, and "prop" as a share; any other mime sends nothing but still records its id.
            if (message.getMime().equals("text") || message.getMime().equals("interest") || message.getMime().equals("rated")) {
                sendTextMessage(message);

            } else if (message.getMime().contains("img")) {
                sendImageMessage(message);

            } else if (message.getMime().equals("prop")) {
                sendPropMessage(message);

            }
        } else
            sendingMessage = false;
    }

    private void sendTextMessage(final MessageEntity message) {
        ChatEntity chatEntity = ChatDao.getChat(this, message.getUserId());
        ChatManager chatManager;
        Chat chat = null;

        // Without a stored chat for the message's user, the message gets status -3; with a chat
        // but no connection, only sendingMessage is reset and the message stays as it was.
        if (connection != null && chatEntity != null) {
            chatManager = ChatManager.getInstanceFor(connection);
            chat = chatManager.createChat(MessageFactory.toJid(chatEntity.getUserId()));

            Message mMessage;

            mMessage = MessageFactory.buildChatMessage(chatEntity, message);

            Chat finalChat = chat;
            final Message finalMMessage = mMessage;

            // The send runs in the background, and a not-connected error returns false;
            // onPostExecute does nothing with the result.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        if (connection != null) {
                            finalChat.sendMessage(finalMMessage);
                            return true;
                        }
                    } catch (SmackException.NotConnectedException ignore) {
                        return false;
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean feed) {
                    super.onPostExecute(feed);
                }

            }.execute();

        } else if (chatEntity == null)
            ChatMessageStore.updateMessageStatus(this, -3, message.getMessageId());
        else
            sendingMessage = false;
    }

    private void sendPropMessage(final MessageEntity message) {
        ChatEntity chatEntity = ChatDao.getChat(this, message.getUserId());
        ChatManager chatManager;
        Chat chat = null;

        // Branches the same way as sendTextMessage: a missing chat gives status -3, and a missing
        // connection only resets sendingMessage.
        if (connection != null && chatEntity != null) {
            chatManager = ChatManager.getInstanceFor(connection);

            chat = chatManager.createChat(MessageFactory.toJid(chatEntity.getUserId()));
            final Message shareMessage = MessageFactory.buildShareMessage(chatEntity, message);

            Chat finalChat = chat;

            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        if (connection != null) {
                            finalChat.sendMessage(shareMessage);
                            return true;
                        }
                    } catch (SmackException.NotConnectedException e) {
                        return false;
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean feed) {
                    super.onPostExecute(feed);
                }

            }.execute();
        } else if (chatEntity == null)
            ChatMessageStore.updateMessageStatus(this, -3, message.getMessageId());
        else
            sendingMessage = false;
    }

    private void sendImageMessage(final MessageEntity message) {
        ChatEntity chatEntity = ChatDao.getChat(this, message.getUserId());
        ChatManager chatManager= null;
        Chat chat = null;

        if (connection != null)
            chatManager = ChatManager.getInstanceFor(connection);

        final Message mMessage = MessageFactory.buildImageMessage(chatEntity, message);
        // The message is built before the checks, so a message that cannot be built also gets
        // status -3, as does a missing chat; when both exist but there is no connection, only
        // sendingMessage is reset.
        if (mMessage != null && chatManager != null && chatEntity != null) {
            chat = chatManager.createChat(MessageFactory.toJid(chatEntity.getUserId()));

            Chat finalChat = chat;
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {

                    try {
                        if (connection != null) {
                            finalChat.sendMessage(mMessage);
                            return true;
                        }
                    } catch (SmackException.NotConnectedException e) {
                        return false;
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean feed) {
                    super.onPostExecute(feed);
                }

            }.execute();
        } else if (mMessage != null && chatEntity != null)
            sendingMessage = false;
        else
            ChatMessageStore.updateMessageStatus(this, -3, message.getMessageId());
    }

    /**
     * Cancels the shared timer and sets it to null, which lets startKeepAlive create a new one.
     */
    private void cancelKeepAlive() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public class LocalBinder extends Binder {
    }
}

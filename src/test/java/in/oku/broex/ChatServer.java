package in.oku.broex;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;

import backend.Backend;
import backend.ChatApi;
import backend.Prosody;

import com.google.gson.JsonObject;

import in.oku.xmpp.OkuXmppService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.MessageExtension;

/**
 * The chat side of a test: the backend stand-in and prosody (stubs/xmpp), the app's OkuXmppService run as Android
 * runs the intents the app starts it with, and a second broker (PEER) on a plain Smack connection of his own.
 */
public final class ChatServer {
    public static final String PEER = "919822233344";
    public static final String PEER_NAME = "Rohit Sharma";

    public final Backend backend;
    private final Prosody prosody;
    private ServiceController<OkuXmppService> service;
    private XMPPTCPConnection peer;
    /** Chat messages the peer received (receipts left out). */
    public final List<Message> peerInbox = new CopyOnWriteArrayList<>();

    public ChatServer() throws Exception {
        backend = NewUser.startBackend();
        prosody = Prosody.start(backend.baseUrl);
        JsonObject user = new JsonObject();
        user.addProperty("id", PEER);
        user.addProperty("name", PEER_NAME);
        user.addProperty("city", "Gurgaon");
        user.addProperty("password", "secret-of-rohit");
        backend.store.put("users", PEER, user);
    }

    /**
     * Android's part: each OkuXmppService start the app asked for is delivered to the (one) running service, which
     * ActivityManager then lists as running.
     */
    public void runServiceStarts() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(OkuXmppService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(OkuXmppService.class, intent).create();
                    ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
                    running.service = intent.getComponent();
                    shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(List.of(running));
                }
                service.withIntent(intent).startCommand(0, 1);
            }
        }
    }

    /** Whether the running OkuXmppService stopped itself (as it does when its login fails). */
    public boolean serviceStoppedItself() {
        return service != null && shadowOf(service.get()).isStoppedBySelf();
    }

    /** The app's chat login after BroexApp.startSession (as an activity's onResume does it). */
    public void appLogsIn() {
        BroexApp.startSession();
        TestApp.waitFor("the app's chat login", () -> {
            runServiceStarts();
            return OkuXmppService.connection != null && OkuXmppService.connection.isAuthenticated();
        });
    }

    /** The peer's own Smack login, with the XMPP password the backend derives from his secret. */
    public void peerLogsIn() throws Exception {
        peer = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost").setHost("localhost")
                .setUsernameAndPassword(PEER, ChatApi.xmppPassword(backend, PEER)).build());
        peer.addSyncStanzaListener(stanza -> peerInbox.add((Message) stanza),
                stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
        peer.connect().login();
    }

    /** The peer sends a text as the app does (subject = chat id, <x> with ts and mime). */
    public void peerSends(String to, String text) throws Exception {
        Message message = new Message(to + "@localhost", text);
        message.setType(Message.Type.chat);
        message.setSubject(to + "-" + PEER + ":1");
        MessageExtension x = new MessageExtension();
        x.setType("x");
        x.setMime("text");
        x.setTimestamp(String.valueOf(System.currentTimeMillis()));
        message.addExtension(x);
        ChatManager.getInstanceFor(peer).createChat(to + "@localhost").sendMessage(message);
    }

    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
        }
        if (OkuXmppService.connection != null) {
            OkuXmppService.connection.disconnect();
            OkuXmppService.connection = null;
        }
        if (peer != null) {
            peer.disconnect();
        }
        BroexApp.endSession();
        prosody.stop();
        backend.stop();
    }
}

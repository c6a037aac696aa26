package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in backend: the HTTP side of chat and what the XMPP side needs from the
 * backend: the message archive fed by {@link #archive} / {@link #receipt}, and the check of a user's
 * XMPP password ({@link #xmppPasswordValid}). Tables: "chat_messages" (by stanza id), "chat_ratings"
 * (by rater:peer); uploaded chat images live in store.files under "chat-<id>.jpg".
 */
public class ChatApi implements Backend.Api {
    /** R.string.client_pwd_salt of the app (override with -Dbackend.clientPwdSalt). */
    public static final String CLIENT_PWD_SALT = System.getProperty("backend.clientPwdSalt", "change-me-chat-salt");
    static final String MESSAGES = "chat_messages";
    static final String RATINGS = "chat_ratings";
    /** The backend this area was last registered with; the static XMPP hooks act on its store. */
    private static volatile Backend current;

    @Override
    public void register(Backend backend) {
        current = backend;
        backend.on("/chat/sync/v2", this::syncChats);
        backend.on("/chat/syncmessage/v2", this::syncMessages);
        backend.on("/chat/getinfo", this::getInfo);
        backend.on("/chat/setrating/v1", this::setRating);
        backend.on("/chat/upload", this::upload);
        backend.onPrefix("/chat/file/", this::file);
        backend.on("/xmpp/auth", this::xmppAuth);
        backend.on("/xmpp/archive", this::xmppArchive);
    }

    // ---- XMPP hooks -------------------------------------------------------------------------------

    /**
     * Records a routed chat message. from/to: user ids or JIDs. message: the archive item keys (id = chat id,
     * mid = stanza id, mesg, mime, i, m, cts) or the stanza names (subject, body, ts) for the same values.
     * call/rate messages are not kept (the app does not store them either).
     */
    public static void archive(String from, String to, JsonObject message) {
        archive(current, from, to, message);
    }

    public static void archive(Backend backend, String from, String to, JsonObject message) {
        String mime = text(message, "mime", "text");
        if (mime.equals("call") || mime.equals("rate")) {
            return;
        }
        String a = local(from), b = local(to);
        boolean stanza = message.has("subject") || message.has("body");
        String mid = text(message, "mid", stanza ? text(message, "id", "") : "");
        if (mid.isEmpty()) {
            mid = backend.store.newId();
        }
        String chatId = text(message, stanza ? "subject" : "id", "");
        String i = text(message, "i", "");
        if (mime.equals("prop") && !i.matches("[ir],\\d+")) {
            mime = "text"; // the app needs "i,<id>"/"r,<id>" to restore a listing share
        }
        JsonObject row = new JsonObject();
        row.addProperty("from", a);
        row.addProperty("to", b);
        row.addProperty("id", chatId.isEmpty() ? a + "-" + b + ":1" : chatId);
        row.addProperty("mid", mid);
        row.addProperty("mesg", text(message, "mesg", text(message, "body", "")));
        row.addProperty("mime", mime);
        if (mime.equals("prop")) {
            row.addProperty("i", i);
            row.addProperty("m", text(message, "m", "{}"));
        }
        row.addProperty("cts", number(message, "cts", number(message, "ts", System.currentTimeMillis())));
        backend.store.put(MESSAGES, mid, row);
    }

    /**
     * Records a receipt the recipient of message mid sent: type "c2c" (delivered → dts) or "read" (→ rts,
     * and dts if missing). Receipts from anyone but the message's recipient are ignored.
     */
    public static void receipt(String from, String mid, String type, long ts) {
        receipt(current, from, mid, type, ts);
    }

    public static void receipt(Backend backend, String from, String mid, String type, long ts) {
        JsonObject row = backend.store.get(MESSAGES, mid);
        if (row == null || !row.get("to").getAsString().equals(local(from))) {
            return;
        }
        if ("read".equals(type)) {
            row.addProperty("rts", ts);
        }
        if (("read".equals(type) || "c2c".equals(type)) && !row.has("dts")) {
            row.addProperty("dts", ts);
        }
    }

    /** The XMPP password the app logs in with: B64(SHA-256(secret + "::" + client_pwd_salt)); null without a user. */
    public static String xmppPassword(Backend backend, String userId) {
        JsonObject user = backend.store.get("users", local(userId));
        if (user == null || !user.has("password")) {
            return null;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((user.get("password").getAsString() + "::" + CLIENT_PWD_SALT).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether password is the XMPP password of this user (user id or JID), per the user's current secret. */
    public static boolean xmppPasswordValid(String userId, String password) {
        return xmppPasswordValid(current, userId, password);
    }

    public static boolean xmppPasswordValid(Backend backend, String userId, String password) {
        String expected = xmppPassword(backend, userId);
        return expected != null && password != null && expected.equals(password.trim());
    }

    /** The chat server's check of a login (stubs/xmpp/mod_auth_backend.lua): {user, password}. */
    private Object xmppAuth(Backend.Call call) {
        return xmppPasswordValid(call.backend, call.str("user"), call.str("password"))
                ? Backend.success("ok") : Backend.fail("not_authorize", "Wrong password");
    }

    /** What the chat server reports (stubs/xmpp/mod_oku_chat.lua): {from, to, message} or {receipt, from, mid, ts}. */
    private Object xmppArchive(Backend.Call call) {
        if (call.json.has("receipt")) {
            receipt(call.backend, call.str("from"), call.str("mid"), call.str("receipt"), number(call.json, "ts", System.currentTimeMillis()));
        } else {
            archive(call.backend, call.str("from"), call.str("to"), call.json.getAsJsonObject("message"));
        }
        return Backend.success("ok");
    }

    // ---- HTTP endpoints ---------------------------------------------------------------------------

    /** One row per peer the caller exchanged messages with: {pid, un, ts of the last message}. */
    private Object syncChats(Backend.Call call) throws Exception {
        String me = call.user();
        Map<String, Long> last = new LinkedHashMap<>();
        for (JsonObject row : conversation(call.backend, me, null)) {
            String peer = row.get("from").getAsString().equals(me) ? row.get("to").getAsString() : row.get("from").getAsString();
            last.putIfAbsent(peer, row.get("cts").getAsLong());
        }
        JsonArray out = new JsonArray();
        last.forEach((peer, ts) -> {
            JsonObject chat = new JsonObject();
            chat.addProperty("pid", peer);
            chat.addProperty("un", name(call.backend, peer));
            chat.addProperty("ts", ts);
            out.add(chat);
        });
        return Backend.success(out);
    }

    /** The history with peer pid, newest first, in the archive item shape. */
    private Object syncMessages(Backend.Call call) throws Exception {
        String me = call.user();
        String peer = call.str("pid");
        long after = call.str("ts").matches("\\d+") ? Long.parseLong(call.str("ts")) : 0;
        JsonArray out = new JsonArray();
        for (JsonObject row : conversation(call.backend, me, peer)) {
            if (row.get("cts").getAsLong() <= after) {
                continue;
            }
            JsonObject item = row.deepCopy();
            item.remove("from");
            item.remove("to");
            item.addProperty("dir", row.get("from").getAsString().equals(me));
            out.add(item);
        }
        return Backend.success(out);
    }

    /** For chat id "A-B:prop" / "A-B#prop": the listing's description and the other party's name. */
    private Object getInfo(Backend.Call call) throws Exception {
        String me = call.user();
        String cid = call.str("cid");
        String[] split = cid.split("[:#]", 2);
        String[] parties = split[0].split("-");
        if (parties.length != 2) {
            return Backend.fail("bad_cid", "Unknown chat");
        }
        String other = parties[0].equals(me) ? parties[1] : parties[0];
        JsonObject resp = new JsonObject();
        resp.addProperty("username", name(call.backend, other));
        JsonObject listing = split.length == 2 ? listing(call.backend, split[1]) : null;
        if (listing != null) {
            resp.add("desc", describe(listing));
        }
        return Backend.success(resp);
    }

    /** Stores the caller's rating (1-5) and comment of a peer; a later rating replaces it. */
    private Object setRating(Backend.Call call) throws Exception {
        String me = call.user();
        String peer = call.str("user_id").isEmpty() ? call.str("cid") : call.str("user_id");
        int r = call.integer("r", 0);
        if (r < 1 || r > 5 || peer.isEmpty() || peer.equals(me)) {
            return Backend.fail("bad_rating", "Invalid rating");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", me + ":" + peer);
        row.addProperty("rater", me);
        row.addProperty("user_id", peer);
        row.addProperty("r", r);
        row.addProperty("t", call.str("t"));
        row.addProperty("timestamp", System.currentTimeMillis());
        call.backend.store.put(RATINGS, me + ":" + peer, row);
        return Backend.success("Rating saved");
    }

    /** Multipart chat image (any file part) → {"status":"success","file_url":absolute URL}. */
    private Object upload(Backend.Call call) throws Exception {
        call.user();
        if (call.files.isEmpty()) {
            return Backend.fail("no_file", "No file received");
        }
        String name = "chat-" + call.backend.store.newId() + ".jpg";
        call.backend.store.files.put(name, call.files.values().iterator().next());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("file_url", host(call) + "/chat/file/" + name);
        return reply;
    }

    /** GET of an uploaded chat image (no auth, as the app sends none). */
    private Object file(Backend.Call call) {
        byte[] bytes = call.backend.store.files.get(call.path.substring("/chat/file/".length()));
        return bytes != null ? bytes : Backend.fail("not_found", "No such file");
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Archived messages of me (with peer, or with anyone when peer is null), newest first. */
    private static List<JsonObject> conversation(Backend backend, String me, String peer) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : backend.store.table(MESSAGES).values()) {
            String from = row.get("from").getAsString(), to = row.get("to").getAsString();
            boolean mine = from.equals(me) || to.equals(me);
            if (mine && (peer == null || from.equals(peer) || to.equals(peer))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("cts").getAsLong()).reversed());
        return rows;
    }

    /** A listing by prop_id, from the property area's tables. */
    static JsonObject listing(Backend backend, String propId) {
        for (String table : new String[]{"listings", "properties"}) {
            JsonObject row = backend.store.get(table, propId);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** {project, short_description, price} of a listing (its short_desc object if it has one). */
    static JsonObject describe(JsonObject listing) {
        JsonElement shortDesc = listing.get("short_desc");
        JsonObject source = shortDesc != null && shortDesc.isJsonObject() ? shortDesc.getAsJsonObject() : listing;
        JsonObject tags = listing.has("tags") && listing.get("tags").isJsonObject() ? listing.getAsJsonObject("tags") : new JsonObject();
        JsonObject desc = new JsonObject();
        desc.addProperty("project", text(source, "project", text(listing, "project", "")));
        desc.addProperty("short_description", text(source, "short_description",
                text(listing, "short_description", shortDesc != null && shortDesc.isJsonPrimitive() ? shortDesc.getAsString() : "")));
        desc.addProperty("price", text(source, "price", text(tags, "price", "")));
        return desc;
    }

    private static String name(Backend backend, String userId) {
        JsonObject user = backend.store.get("users", userId);
        return user != null && user.has("name") && !user.get("name").isJsonNull() ? user.get("name").getAsString() : "";
    }

    /** The base URL the caller reached us at (Host header), for absolute file URLs. */
    static String host(Backend.Call call) {
        String host = call.headers.get("host");
        return host == null || host.isEmpty() ? call.backend.baseUrl : "http://" + host;
    }

    /** user id from a JID "user@domain/resource" (or the id itself). */
    private static String local(String jid) {
        String s = jid == null ? "" : jid;
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s.contains("/") ? s.substring(0, s.indexOf('/')) : s;
    }

    private static String text(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long number(JsonObject o, String key, long fallback) {
        try {
            return Long.parseLong(text(o, key, "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static backend.UserApi.degree;
import static backend.UserApi.list;
import static backend.UserApi.name;
import static backend.UserApi.o;
import static backend.UserApi.recognitions;
import static backend.UserApi.s;
import static backend.UserApi.slice;
import static backend.UserApi.split;

/**
 * Part of the stand-in backend: listings (inventory / requirement) and what is done with them — CRUD and actions,
 * photos, search, similar/matching lists, the feed, the shortlist and secondary leads.
 * Listings live in the table "listings" keyed by prop_id; tags are kept exactly as the app sent them.
 */
class PropertyApi implements Backend.Api {
    /** Feed-filter category ids (residential 11-18, commercial 31-40) of the template's categories. */
    private static final Map<String, String> CATEGORY_IDS = Map.of("11", "apartment", "12", "apartment",
            "13", "apartment", "14", "apartment", "16", "plot", "32", "shop", "33", "office");

    /** src/main/res/raw/dtype_template.json, the names the app itself uses for its short descriptions. */
    private static final JsonObject TEMPLATE = template();
    private static final String DOT = " %E2%80%A2 ";
    private static final int PAGE = 10;
    private static final long DAY = 86_400_000L;

    @Override
    public void register(Backend b) {
        for (JsonObject l : b.store.all("listings")) {   // seed listings give their age instead of a timestamp
            if (!l.has("timestamp")) {
                l.addProperty("timestamp", System.currentTimeMillis() - l.get("age_hours").getAsLong() * 3_600_000L);
            }
            l.addProperty("short_desc", shortDesc(l));   // kept on the record for the chat area (/chat/getinfo)
        }
        b.on("/property/add", this::add);
        b.on("/property/edit", this::edit);
        b.on("/property/getone/v2", this::getOne);
        b.on("/property/sync/v2", this::sync);
        b.on("/property/resync/v2", this::resync);
        b.on("/property/settitle", this::setTitle);
        b.on("/property/counts/v2", this::counts);
        b.on("/property/refresh", this::refresh);
        b.on("/v2/property/refresh", this::refreshBulk);
        b.on("/property/remove", this::remove);
        b.on("/property/removebulk", this::removeBulk);
        b.on("/feed/addcelebcard/v1", this::addCelebCard);
        b.on("/property/flag", this::flag);
        b.on("/property/copyshare/v1", this::copyShare);
        b.on("/property/wmesg", this::whatsappText);
        b.on("/v1/property/getMyListing", this::myListings);
        b.on("/property/upload", this::upload);
        b.on("/property/addres/v1", this::addImages);
        b.on("/property/delres/v1", this::deleteImages);
        b.on("/property/getresurl/v1", this::imageUrls);
        b.on("/property/getrescount/v1", this::imageCounts);
        b.onPrefix("/property/img/", c -> {
            byte[] bytes = c.backend.store.files.get(c.path);
            return bytes != null ? bytes : Backend.fail("not_found", "No such image");
        });
        b.on("/property/search/v3", this::search);
        b.on("/property/simcomp/v1", this::similar);
        b.on("/property/getcustomlist", this::customList);
        b.on("/property/getlist/new", this::brokerListings);
        b.on("/property/getsv/v1", this::viewers);
        b.on("/property/suggestions", this::suggestions);
        b.on("/project/search", this::projectSearch);
        b.on("/v3/getFeeds/", this::feed);
        b.on("/sortlist/add", this::shortlistAdd);
        b.on("/sortlist/remove", this::shortlistRemove);
        b.on("/sortlist/sync/v2", this::shortlistSync);
        b.on("/secondary/broex/lead/list", this::leads);
        b.on("/secondary/broex/lead/detail", this::leadDetail);
        b.on("/secondary/broex/lead/interest", this::leadInterest);
    }

    // ---- CRUD and actions ----

    /** /property/add {mtype, prop_data:"{id, dtype, ptype, category, city, project, project_id, landmark, tags}"}. */
    private Object add(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = UserApi.me(c);
        Store store = c.backend.store;
        String mtype = c.str("mtype");
        JsonElement parsed = c.parsed("prop_data");
        if (!mtype.equals("inventory") && !mtype.equals("requirement") || parsed == null || !parsed.isJsonObject()) {
            return Backend.fail("Invalid listing, please try again", "bad mtype or prop_data");
        }
        JsonObject data = parsed.getAsJsonObject();
        if (s(data, "dtype").isEmpty() || s(data, "city").isEmpty()) {
            return Backend.fail("Please fill in the deal type and city", "missing fields");
        }
        String localId = s(data, "id");
        for (JsonObject l : store.all("listings")) {
            if (s(me, "id").equals(s(l, "user_id")) && !localId.isEmpty() && localId.equals(s(l, "local_id"))
                    && mtype.equals(s(l, "mtype"))) {
                return Backend.success(o("prop_id", s(l, "id")));   // a resent add of the same row
            }
        }
        long projectId = UserApi.parseLong(s(data, "project_id"));
        if (projectId == 0) {
            for (JsonObject p : store.all("projects")) {
                if (s(p, "name").equalsIgnoreCase(s(data, "project")) && s(p, "city").equalsIgnoreCase(s(data, "city"))) {
                    projectId = p.get("id").getAsLong();
                }
            }
        }
        JsonElement tags = data.get("tags");
        if (tags != null && tags.isJsonPrimitive()) {
            tags = JsonParser.parseString(tags.getAsString());
        }
        String id = store.newId();
        JsonObject l = o("id", id, "mtype", mtype, "user_id", s(me, "id"), "dtype", s(data, "dtype"),
                "ptype", s(data, "ptype"), "category", s(data, "category"), "city", s(data, "city"),
                "project", s(data, "project"), "project_id", projectId, "landmark", s(data, "landmark"),
                "tags", tags != null && tags.isJsonObject() ? tags : new JsonObject(), "title", "no title",
                "timestamp", System.currentTimeMillis(), "is_active", true, "local_id", localId);
        l.addProperty("short_desc", shortDesc(l));
        store.put("listings", id, l);
        for (JsonObject u : store.all("users")) {
            if (UserApi.contacts(u).has(s(me, "id"))) {
                UserApi.notify(store, s(u, "id"), mtype, id, name(store, s(me, "id")) + " added a new " + mtype
                        + " in " + place(l), "", UserApi.dpImage(s(me, "id")));
            }
        }
        return Backend.success(o("prop_id", id));
    }

    /** /property/edit {prop_id, mtype, tags:"{…}"}: replaces the tags. */
    private Object edit(Backend.Call c) throws Backend.NoAuth {
        JsonObject l = owned(c, c.str("prop_id"));
        JsonElement tags = c.parsed("tags");
        if (l == null || tags == null || !tags.isJsonObject()) {
            return Backend.fail("not_found", "Listing not found");
        }
        l.add("tags", tags);
        l.addProperty("short_desc", shortDesc(l));
        return Backend.success("Listing updated");
    }

    /** /property/getone/v2 {prop_id, mtype, source}: the full listing; counts the view. */
    private Object getOne(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject l = store.get("listings", c.str("prop_id"));
        if (l == null) {
            return Backend.fail("not_found", "This listing is no longer available");
        }
        if (!me.equals(s(l, "user_id")) && isPrivate(l) && degree(store, me, s(l, "user_id")) != 1) {
            return Backend.fail("private", "This listing is shared only with the broker's network");
        }
        if (!me.equals(s(l, "user_id"))) {
            addOnce(l, "views", me);
        }
        JsonObject owner = store.get("users", s(l, "user_id"));
        JsonObject out = o("tags", l.get("tags"), "prop_id", s(l, "id"), "mtype", s(l, "mtype"),
                "user_id", s(l, "user_id"), "user_name", name(store, s(l, "user_id")), "dtype", s(l, "dtype"),
                "ptype", s(l, "ptype"), "category", s(l, "category"), "short_description", shortDesc(l),
                "title", s(l, "title"), "landmark", s(l, "landmark"), "city", s(l, "city"),
                "isBt", me.equals(s(l, "user_id")), "project", s(l, "project"), "timestamp", l.get("timestamp").getAsLong(),
                "is_active", active(l), "level", s(owner, "level"), "degree", degree(store, me, s(l, "user_id")),
                "recognised_by", recognitions(store, s(l, "user_id")));
        if ("inventory".equals(s(l, "mtype"))) {
            out.addProperty("is_private", isPrivate(l));
        }
        return Backend.success(out);
    }

    /** /property/sync/v2 {mtype}: all the caller's active listings of that mtype. */
    private Object sync(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        JsonArray out = new JsonArray();
        mine(c.backend.store, me, c.str("mtype")).forEach(l -> out.add(property(c.backend.store, l)));
        return Backend.success(out);
    }

    /** /property/resync/v2 {mtype, prop_ids:"[…]"}: the caller's active listings the app does not hold. */
    private Object resync(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Set<String> known = new HashSet<>(list(c.parsed("prop_ids")));
        JsonArray out = new JsonArray();
        mine(c.backend.store, me, c.str("mtype")).stream().filter(l -> !known.contains(s(l, "id")))
                .forEach(l -> out.add(property(c.backend.store, l)));
        return Backend.success(out);
    }

    private Object setTitle(Backend.Call c) throws Backend.NoAuth {
        JsonObject l = owned(c, c.str("prop_id"));
        if (l == null || c.str("title").trim().isEmpty()) {
            return Backend.fail("invalid", "Listing not found or empty title");
        }
        l.addProperty("title", c.str("title").trim());
        return Backend.success("Title saved");
    }

    /** /property/counts/v2 {prop_id}: how many brokers opened the listing. */
    private Object counts(Backend.Call c) throws Backend.NoAuth {
        c.user();
        JsonObject l = c.backend.store.get("listings", c.str("prop_id"));
        if (l == null) {
            return Backend.fail("not_found", "Listing not found");
        }
        int n = l.has("views") ? l.getAsJsonArray("views").size() : 0;
        return Backend.success(o("count", n, "txt", n == 1 ? "1 broker viewed this listing" : n + " brokers viewed this listing"));
    }

    /** /property/refresh {prop_id}: bumps the timestamp (lease after 3 days, others after 6, as the app checks). */
    private Object refresh(Backend.Call c) throws Backend.NoAuth {
        JsonObject l = owned(c, c.str("prop_id"));
        if (l == null || !active(l)) {
            return Backend.fail("not_found", "Listing not found");
        }
        long wait = ("lease".equals(s(l, "dtype")) ? 3 : 6) * DAY;
        if (l.get("timestamp").getAsLong() > System.currentTimeMillis() - wait) {
            return Backend.fail("too_soon", "Please wait, this listing was refreshed recently");
        }
        l.addProperty("timestamp", System.currentTimeMillis());
        return Backend.success("Listing refreshed");
    }

    /** /v2/property/refresh {mtype, propIdList:"[…]", allSelected}: bumps several (or all) listings. */
    private Object refreshBulk(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        List<JsonObject> chosen = selected(c, me, "propIdList");
        chosen.forEach(l -> l.addProperty("timestamp", System.currentTimeMillis()));
        return Backend.success(chosen.size() + " listings refreshed");
    }

    /** /property/remove {prop_id, mtype, fb:"{c, f}"}: deactivates and keeps the feedback. */
    private Object remove(Backend.Call c) throws Backend.NoAuth {
        JsonObject l = owned(c, c.str("prop_id"));
        if (l == null) {
            return Backend.fail("not_found", "Listing not found");
        }
        l.addProperty("is_active", false);
        l.add("feedback", c.json.has("fb") ? c.parsed("fb") : new JsonObject());
        return Backend.success("Listing removed");
    }

    /** /property/removebulk {mtype, prop_id_list:"[…]" or {}, allSelected}: resp.prop_ids = the removed ids. */
    private Object removeBulk(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        JsonArray ids = new JsonArray();
        for (JsonObject l : selected(c, me, "prop_id_list")) {
            l.addProperty("is_active", false);
            ids.add(s(l, "id"));
        }
        return Backend.success(o("prop_ids", ids));
    }

    /** The caller's active listings of mtype named by a list field, or all of them when allSelected. */
    private List<JsonObject> selected(Backend.Call c, String me, String field) {
        Set<String> ids = new HashSet<>(list(c.parsed(field)));
        boolean all = "true".equals(c.str("allSelected"));
        return mine(c.backend.store, me, c.str("mtype")).stream().filter(l -> all || ids.contains(s(l, "id")))
                .collect(Collectors.toList());
    }

    /** /feed/addcelebcard/v1 {m, p}: a deal-celebration card shown to the caller's network. */
    private Object addCelebCard(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = UserApi.me(c);
        Store store = c.backend.store;
        JsonObject l = store.get("listings", c.str("p"));
        if (l == null || !s(me, "id").equals(s(l, "user_id"))) {
            return Backend.fail("not_found", "Listing not found");
        }
        if (l.has("celeb_card")) {
            return Backend.fail("exists", "This deal has already been shared with your network");
        }
        String id = store.newId();
        String who = s(me, "id");
        store.put("celeb_cards", id, o("type", "1", "l1", "Congratulations on closing a deal!", "loc", place(l),
                "u", who, "t2", name(store, who), "t1", s(me, "company").isEmpty() ? "Broker" : s(me, "company"),
                "rat", UserApi.rating(store, me), "t4", s(l, "city"),
                "cong", "Congratulations on closing the deal in " + s(l, "project") + "!"));
        l.addProperty("celeb_card", id);
        int told = 0;
        for (JsonObject u : store.all("users")) {
            if (!s(u, "id").equals(who) && degree(store, who, s(u, "id")) == 1) {
                UserApi.notify(store, s(u, "id"), "deal", id, name(store, who) + " closed a deal in " + place(l),
                        "bro.ec://deal/" + id, UserApi.dpImage(who));
                told++;
            }
        }
        return Backend.success("Your deal has been shared with " + told + " brokers in your network");
    }

    /** /property/flag {prop_id, mesg}: a spam report, once per broker. */
    private Object flag(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        JsonObject l = c.backend.store.get("listings", c.str("prop_id"));
        if (l == null) {
            return Backend.fail("not_found", "Listing not found");
        }
        if (!l.has("flags")) {
            l.add("flags", new JsonObject());
        }
        if (l.getAsJsonObject("flags").has(me)) {
            return Backend.fail("exists", "You have already reported this listing");
        }
        l.getAsJsonObject("flags").addProperty(me, c.str("mesg"));
        return Backend.success("Thanks, we will review this listing");
    }

    /** /property/copyshare/v1 {mtype, prop_id}: text to copy. */
    private Object copyShare(Backend.Call c) throws Backend.NoAuth {
        c.user();
        JsonObject l = c.backend.store.get("listings", c.str("prop_id"));
        return l == null ? Backend.fail("not_found", "Listing not found") : Backend.success(shareText(c.backend.store, l));
    }

    /** /property/wmesg: {mtype, prop_id} or {mtype, prop_ids:"[…]"}: WhatsApp text for one or more listings. */
    private Object whatsappText(Backend.Call c) throws Backend.NoAuth {
        c.user();
        Store store = c.backend.store;
        List<String> ids = c.str("prop_id").isEmpty() ? list(c.parsed("prop_ids")) : List.of(c.str("prop_id"));
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            JsonObject l = store.get("listings", id);
            if (l != null) {
                text.append(text.length() > 0 ? "\n\n" : "").append(shareText(store, l));
            }
        }
        return text.length() == 0 ? Backend.fail("not_found", "Listing not found") : Backend.success(text.toString());
    }

    private static String shareText(Store store, JsonObject l) {
        StringBuilder text = new StringBuilder("*" + decode(shortDesc(l)) + "*\n" + place(l));
        if (!s(l, "landmark").isEmpty()) {
            text.append(" (").append(s(l, "landmark")).append(")");
        }
        if (!price(l).isEmpty()) {
            text.append("\nPrice: ").append(decode(price(l)));
        }
        String about = s(l.getAsJsonObject("tags"), "description");
        if (!about.isEmpty()) {
            text.append("\n").append(about);
        }
        return text.append("\nContact ").append(name(store, s(l, "user_id"))).append(": +").append(s(l, "user_id"))
                .append("\nhttps://listings.example/p/").append(s(l, "id")).toString();
    }

    /** /v1/property/getMyListing {mtype, skip}: top-level list (feed-style items) and totalCount. */
    private Object myListings(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        List<JsonObject> rows = mine(store, me, c.str("mtype"));
        JsonArray items = new JsonArray();
        slice(rows, c.integer("skip", 0), PAGE).forEach(l -> items.add(feedItem(store, l)));
        return o("status", "success", "list", items, "totalCount", rows.size());
    }

    // ---- photos ----

    /** Multipart image_media_url upload (part DATA_PART, no auth): HTTP 200 {"filename"}. */
    private Object upload(Backend.Call c) {
        if (c.files.isEmpty()) {
            return Backend.fail("no_file", "No image received");
        }
        String name = "img" + c.backend.store.newId() + ".jpg";
        byte[] bytes = c.files.containsKey("DATA_PART") ? c.files.get("DATA_PART") : c.files.values().iterator().next();
        c.backend.store.files.put("/property/img/" + name, bytes);
        return o("status", "success", "filename", name);
    }

    /** /property/addres/v1 (form) {p, fn_list:'{"img":[filename]}'}: attaches uploads; resp.img {filename: id}. */
    private Object addImages(Backend.Call c) throws Backend.NoAuth {
        Store store = c.backend.store;
        JsonObject l = owned(c, c.str("p"));
        JsonElement fnList = c.parsed("fn_list");
        if (l == null || fnList == null || !fnList.isJsonObject()) {
            return Backend.fail("Listing not found", "bad p or fn_list");
        }
        JsonObject ids = new JsonObject();
        for (String file : list(fnList.getAsJsonObject().get("img"))) {
            if (!store.files.containsKey("/property/img/" + file)) {
                return Backend.fail("Image " + file + " was not uploaded", "unknown file");
            }
            String id = store.newId();
            store.put("listing_images", id, o("id", id, "prop_id", s(l, "id"), "filename", file));
            ids.addProperty(file, id);
        }
        l.addProperty("timestamp", System.currentTimeMillis());
        return Backend.success(o("img", ids));
    }

    /** /property/delres/v1 (form or JSON) {p, i:'{"img":[id]}'}: deletes the caller's images by id. */
    private Object deleteImages(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonElement sent = c.parsed("i");
        if (sent == null || !sent.isJsonObject()) {
            return Backend.fail("invalid", "No images named");
        }
        for (String id : list(sent.getAsJsonObject().get("img"))) {
            JsonObject img = store.get("listing_images", id);
            JsonObject l = img == null ? null : store.get("listings", s(img, "prop_id"));
            if (l != null && me.equals(s(l, "user_id"))) {
                store.table("listing_images").remove(id);
                store.files.remove("/property/img/" + s(img, "filename"));
            }
        }
        return Backend.success("Images deleted");
    }

    /** /property/getresurl/v1 {pl:"[ids]"}: resp.<prop_id>.img [{u: absolute URL, i: id}]. */
    private Object imageUrls(Backend.Call c) throws Backend.NoAuth {
        c.user();
        JsonObject out = new JsonObject();
        for (String id : list(c.parsed("pl"))) {
            JsonArray imgs = new JsonArray();
            images(c.backend.store, id).forEach(img -> imgs.add(o("u", c.backend.baseUrl + "/property/img/" + s(img, "filename"),
                    "i", s(img, "id"))));
            out.add(id, o("img", imgs));
        }
        return Backend.success(out);
    }

    /** /property/getrescount/v1 {pl:"[ids]"}: resp.<prop_id>.img {c: count, s: shown (inventory), v: has photos}. */
    private Object imageCounts(Backend.Call c) throws Backend.NoAuth {
        c.user();
        JsonObject out = new JsonObject();
        for (String id : list(c.parsed("pl"))) {
            JsonObject l = c.backend.store.get("listings", id);
            int n = images(c.backend.store, id).size();
            out.add(id, o("img", o("c", n, "s", l == null || "inventory".equals(s(l, "mtype")), "v", n > 0)));
        }
        return Backend.success(out);
    }

    private static List<JsonObject> images(Store store, String propId) {
        return store.all("listing_images").stream().filter(i -> propId.equals(s(i, "prop_id"))).collect(Collectors.toList());
    }

    // ---- lists, search, suggestions, feed ----

    /**
     * /property/search/v3 {start, prop_data:"{ptype, dtype, project, city, mtype?, category?, bhk?, min_/max_price,
     * min_/max_floorsize, min_/max_plotsize}", cc, universe}: listings matching the filters whose project, landmark or
     * city contains the text ("exact"), then, with universe 1 ("include nearby"), the other matches of the city. The
     * text is "project" as typed or, for a project suggestion's "n" (JSON text {c, p}), its "p".
     */
    private Object search(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonElement parsed = c.parsed("prop_data");
        JsonObject q = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        String project = s(q, "project").trim();
        String text = (project.startsWith("{") ? s(JsonParser.parseString(project).getAsJsonObject(), "p") : project)
                .toLowerCase(Locale.ROOT);
        List<JsonObject> hits = visible(store, me, l -> filters(l, q));
        List<JsonObject> rows = new ArrayList<>();
        hits.stream().filter(l -> containsText(l, text)).forEach(l -> rows.add(card(store, l, me, "true")));
        if (c.integer("universe", 0) == 1) {
            hits.stream().filter(l -> !containsText(l, text)).forEach(l -> rows.add(card(store, l, me, "false")));
        }
        JsonArray page = Store.page(rows, c.integer("start", 0), PAGE);
        return Backend.success(o("cc", page.size(), "l", page));
    }

    private static boolean containsText(JsonObject l, String text) {
        return (s(l, "project") + " " + s(l, "landmark") + " " + s(l, "city")).toLowerCase(Locale.ROOT).contains(text);
    }

    /** Whether a listing meets the search filters (absent or empty filters match everything). */
    static boolean filters(JsonObject l, JsonObject q) {
        JsonObject tags = l.getAsJsonObject("tags");
        if (!oneOf(q, "ptype", s(l, "ptype")) || !oneOf(q, "dtype", s(l, "dtype")) || !oneOf(q, "city", s(l, "city"))
                || !oneOf(q, "mtype", s(l, "mtype")) || !oneOf(q, "category", s(l, "category"))) {
            return false;
        }
        if (!s(q, "bhk").isEmpty()) {
            int bhk = (int) number(s(tags, "bhk"));
            if (list(q.get("bhk")).stream().noneMatch(b -> b.contains("+") ? bhk >= number(b) : bhk == (int) number(b))) {
                return false;
            }
        }
        return within(q, "price", amount(s(tags, "price"))) && within(q, "floorsize", area(s(tags, "floorsize")))
                && within(q, "plotsize", area(s(tags, "plotsize")));
    }

    private static boolean oneOf(JsonObject q, String key, String value) {
        List<String> allowed = list(q.get(key));
        return allowed.isEmpty() || allowed.stream().anyMatch(a -> a.equalsIgnoreCase(value));
    }

    /** min_<key> ≤ value ≤ max_<key> (sizes in square feet); a listing without the value fails a set bound. */
    private static boolean within(JsonObject q, String key, double value) {
        String min = s(q, "min_" + key);
        String max = s(q, "max_" + key);
        boolean size = !key.equals("price");
        return (min.isEmpty() || value >= 0 && value >= (size ? area(min) : amount(min)))
                && (max.isEmpty() || value >= 0 && value <= (size ? area(max) : amount(max)));
    }

    /** A price as the app writes it ("2.5 Lacs", "1.5 Cr", "50000.0", "2 K") in rupees; -1 if none. */
    static double amount(String text) {
        if (text.trim().isEmpty()) {
            return -1;
        }
        String t = text.toLowerCase(Locale.ROOT);
        double n = number(t);
        return t.contains("cr") ? n * 1e7 : t.matches(".*\\d\\s*l.*|.*lac.*|.*lakh.*") ? n * 1e5
                : t.matches(".*\\d\\s*k.*") ? n * 1e3 : n;
    }

    /** A size such as "2000.0 sqyd" or "1200 Sq.Ft." in square feet; -1 if none. */
    static double area(String text) {
        if (text.trim().isEmpty()) {
            return -1;
        }
        String t = text.toLowerCase(Locale.ROOT).replace(".", "").replace(" ", "");
        double n = number(text) * (text.toLowerCase(Locale.ROOT).matches(".*\\d\\s*k\\s.*") ? 1000 : 1);
        return t.contains("sqyd") || t.contains("yard") ? n * 9 : t.contains("sqm") ? n * 10.764
                : t.contains("acre") ? n * 43560 : n;
    }

    private static double number(String text) {
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(text);
        return m.find() ? Double.parseDouble(m.group()) : -1;
    }

    /** /property/simcomp/v1 {sc:"s" similar else matching, p, m, start}: listings like (or answering) this one. */
    private Object similar(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject base = store.get("listings", c.str("p"));
        if (base == null) {
            return Backend.fail("not_found", "Listing not found");
        }
        boolean same = "s".equals(c.str("sc"));
        String mtype = same ? s(base, "mtype") : "inventory".equals(s(base, "mtype")) ? "requirement" : "inventory";
        List<JsonObject> rows = visible(store, me, l -> !s(l, "id").equals(s(base, "id")) && mtype.equals(s(l, "mtype"))
                && s(l, "city").equalsIgnoreCase(s(base, "city")) && s(l, "category").equals(s(base, "category"))
                && (same || dealKind(l).equals(dealKind(base))));
        rows.sort(Comparator.comparing((JsonObject l) -> !s(l, "project").equalsIgnoreCase(s(base, "project"))));
        JsonArray page = new JsonArray();
        slice(rows, c.integer("start", 0), PAGE).forEach(l -> page.add(card(store, l, me, null)));
        return Backend.success(o("t", (same ? "Similar " : "Matching ") + (mtype.equals("inventory") ? "inventories" : "requirements"),
                "l", page));
    }

    private static String dealKind(JsonObject l) {
        return "lease".equals(s(l, "dtype")) ? "lease" : "sale";
    }

    /** /property/getcustomlist {skip, id}: a server-defined listing list (seed custom_prop_lists). */
    private Object customList(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject list = store.get("custom_prop_lists", c.str("id"));
        if (list == null) {
            return Backend.fail("not_found", "This list is no longer available");
        }
        Set<String> ids = new HashSet<>(list(list.get("prop_ids")));
        JsonArray page = new JsonArray();
        slice(visible(store, me, l -> ids.contains(s(l, "id"))), c.integer("skip", 0), PAGE)
                .forEach(l -> page.add(card(store, l, me, null)));
        return Backend.success(o("t", s(list, "t"), "l", page));
    }

    /** /property/getlist/new {skip, mtype, user_id}: a broker's active listings (short_desc as an object). */
    private Object brokerListings(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        String owner = c.str("user_id");
        JsonObject u = store.get("users", owner);
        JsonArray out = new JsonArray();
        for (JsonObject l : slice(visible(store, me, l -> owner.equals(s(l, "user_id")) && c.str("mtype").equals(s(l, "mtype"))),
                c.integer("skip", 0), PAGE)) {
            JsonObject item = o("prop_id", s(l, "id"), "mtype", s(l, "mtype"), "user_id", owner, "user_name", name(store, owner),
                    "level", s(u, "level"), "recognised_by", recognitions(store, owner), "degree", degree(store, me, owner),
                    "timestamp", l.get("timestamp").getAsLong(), "title", s(l, "title"), "short_desc", description(l));
            if ("inventory".equals(s(l, "mtype"))) {
                item.addProperty("is_private", isPrivate(l));
            }
            out.add(item);
        }
        return Backend.success(out);
    }

    /** /property/getsv/v1 {skip, prop_id}: brokers who opened or shortlisted the caller's listing. */
    private Object viewers(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject l = store.get("listings", c.str("prop_id"));
        if (l == null || !me.equals(s(l, "user_id"))) {
            return Backend.fail("not_found", "Listing not found");
        }
        Map<String, String> who = new LinkedHashMap<>();
        for (JsonObject sl : store.table("shortlists").values()) {
            if (s(l, "id").equals(s(sl, "prop_id"))) {
                who.put(s(sl, "user_id"), "Shortlisted your listing");
            }
        }
        if (l.has("views")) {
            l.getAsJsonArray("views").forEach(v -> who.putIfAbsent(v.getAsString(), "Viewed your listing"));
        }
        List<JsonObject> rows = new ArrayList<>();
        who.forEach((id, what) -> {
            JsonObject u = store.get("users", id);
            if (u != null) {
                rows.add(UserApi.brokerItem(store, me, u, what));
            }
        });
        return Backend.success(o("t", "Brokers interested in " + place(l), "l", Store.page(rows, c.integer("skip", 0), PAGE)));
    }

    /**
     * /property/suggestions {city, search_str} (JSON body with phone/token or x-auth-token): projects by name; "n" is JSON
     * text {c: city, p: project}, which the search screen keeps as the search's location and sends back as its project.
     */
    private Object suggestions(Backend.Call c) throws Backend.NoAuth {
        c.user();
        String text = c.str("search_str").trim().toLowerCase(Locale.ROOT);
        List<String> cities = split(c.str("city"));
        JsonArray out = new JsonArray();
        c.backend.store.all("projects").stream()
                .filter(p -> (cities.isEmpty() || cities.stream().anyMatch(x -> x.equalsIgnoreCase(s(p, "city"))))
                        && s(p, "name").toLowerCase(Locale.ROOT).contains(text))
                .limit(10).forEach(p -> out.add(o("pId", p.get("id").getAsInt(), "n", o("c", s(p, "city"), "p", s(p, "name")).toString(),
                        "dn", s(p, "name") + ", " + s(p, "city"), "formattedDN", "<b>" + s(p, "name") + "</b>, " + s(p, "city"),
                        "subText", s(p, "ptype"))));
        return Backend.success(out);
    }

    /** /project/search {city, skip, project_name, ptype?}: projects by name in the city (or cities "A,B"). */
    private Object projectSearch(Backend.Call c) throws Backend.NoAuth {
        c.user();
        String text = c.str("project_name").trim().toLowerCase(Locale.ROOT);
        List<String> cities = split(c.str("city"));
        List<JsonObject> rows = c.backend.store.all("projects").stream()
                .filter(p -> (cities.isEmpty() || cities.stream().anyMatch(x -> x.equalsIgnoreCase(s(p, "city"))))
                        && (c.str("ptype").isEmpty() || c.str("ptype").equalsIgnoreCase(s(p, "ptype")))
                        && s(p, "name").toLowerCase(Locale.ROOT).contains(text))
                .map(UserApi::project).collect(Collectors.toList());
        return Backend.success(Store.page(rows, c.integer("skip", 0), 20));
    }

    /**
     * /v3/getFeeds/ {feedSortType, filter?:"{category, property, projectIds}", stoken?}: active listings of the
     * caller's cities; "recent" = newest first, otherwise the caller's own projects and closest brokers first.
     * stoken is the offset of the next page.
     */
    private Object feed(Backend.Call c) throws Backend.NoAuth {
        JsonObject meUser = UserApi.me(c);
        String me = s(meUser, "id");
        Store store = c.backend.store;
        List<String> cities = split(s(meUser, "city"));
        JsonElement f = c.str("filter").trim().startsWith("{") ? c.parsed("filter") : null;
        JsonObject filter = f != null && f.isJsonObject() ? f.getAsJsonObject() : new JsonObject();
        // the feed filter names categories by id (CommonUtils.getPropertyTypeName), listings by template key
        List<String> categories = list(filter.get("category")).stream().map(id -> CATEGORY_IDS.getOrDefault(id, id))
                .collect(Collectors.toList());
        List<String> kinds = list(filter.get("property"));
        Set<String> projectIds = new HashSet<>(list(filter.get("projectIds")));
        List<JsonObject> rows = visible(store, me, l -> (cities.isEmpty()
                || cities.stream().anyMatch(x -> x.equalsIgnoreCase(s(l, "city"))))
                && (categories.isEmpty() || categories.contains(s(l, "category")))
                && group(kinds, l, "mtype", "inventory", "requirement") && group(kinds, l, "ptype", "residential", "commercial")
                && group(kinds, l, "dtype", "sale", "lease", "originalbooking")
                && (projectIds.isEmpty() || projectIds.contains(s(l, "project_id"))));
        if (!"recent".equalsIgnoreCase(c.str("feedSortType"))) {
            Set<String> mine = new HashSet<>(list(meUser.get("selectedProjects")));
            rows.sort(Comparator.comparing((JsonObject l) -> !mine.contains(s(l, "project_id")))
                    .thenComparing(l -> degree(store, me, s(l, "user_id"))));
        }
        int start = (int) UserApi.parseLong(c.str("stoken"));
        JsonArray page = new JsonArray();
        slice(rows, start, PAGE).forEach(l -> page.add(feedItem(store, l)));
        return Backend.success(o("stoken", String.valueOf(start + page.size()), "feed", page));
    }

    /** A feed filter group (e.g. inventory/requirement): matches if none of its values is chosen, or the listing's is. */
    private static boolean group(List<String> chosen, JsonObject l, String key, String... values) {
        List<String> inGroup = new ArrayList<>(List.of(values));
        inGroup.retainAll(chosen);
        return inGroup.isEmpty() || inGroup.contains(s(l, key));
    }

    // ---- shortlist ----

    private Object shortlistAdd(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject l = store.get("listings", c.str("prop_id"));
        if (l == null || !active(l)) {
            return Backend.fail("not_found", "Listing not found");
        }
        String key = me + ":" + s(l, "id");
        if (store.get("shortlists", key) == null) {
            store.put("shortlists", key, o("id", key, "user_id", me, "prop_id", s(l, "id"), "mtype", s(l, "mtype"),
                    "ts", System.currentTimeMillis()));
            if (!me.equals(s(l, "user_id"))) {
                UserApi.notify(store, s(l, "user_id"), s(l, "mtype"), s(l, "id"),
                        name(store, me) + " shortlisted your listing in " + place(l), "", UserApi.dpImage(me));
            }
        }
        return Backend.success("Shortlisted");
    }

    private Object shortlistRemove(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        c.backend.store.table("shortlists").remove(me + ":" + c.str("prop_id"));
        return Backend.success("Removed from shortlist");
    }

    /** /sortlist/sync/v2: the caller's shortlisted active listings, latest first. */
    private Object shortlistSync(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        List<JsonObject> mine = store.table("shortlists").values().stream().filter(x -> me.equals(s(x, "user_id")))
                .sorted(Comparator.comparingLong((JsonObject x) -> x.get("ts").getAsLong()).reversed()).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        for (JsonObject x : mine) {
            JsonObject l = store.get("listings", s(x, "prop_id"));
            if (l != null && active(l)) {
                String owner = s(l, "user_id");
                out.add(o("resource_id", s(l, "id"), "mtype", s(l, "mtype"), "user_id", owner, "user_name", name(store, owner),
                        "level", s(store.get("users", owner), "level"), "recognised_by", recognitions(store, owner),
                        "degree", degree(store, me, owner), "timestamp", l.get("timestamp").getAsLong(), "description", description(l)));
            }
        }
        return Backend.success(out);
    }

    // ---- secondary leads ----

    /** /secondary/broex/lead/list {skip}: leads of the caller's cities (seed secondary_leads). */
    private Object leads(Backend.Call c) throws Backend.NoAuth {
        List<String> cities = split(s(UserApi.me(c), "city"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject lead : c.backend.store.all("secondary_leads")) {
            if (cities.isEmpty() || cities.stream().anyMatch(x -> x.equalsIgnoreCase(s(lead, "city")))) {
                JsonObject item = lead.deepCopy();
                item.remove("requirement");
                item.remove("interested");
                rows.add(item);
            }
        }
        return Backend.success(Store.page(rows, c.integer("skip", 0), PAGE));
    }

    private Object leadDetail(Backend.Call c) throws Backend.NoAuth {
        c.user();
        JsonObject lead = c.backend.store.get("secondary_leads", c.str("lead_id"));
        if (lead == null) {
            return Backend.fail("This lead is no longer available", "not found");
        }
        JsonObject out = lead.deepCopy();
        out.remove("interested");
        return Backend.success(out);
    }

    /** /secondary/broex/lead/interest {lead_id}: records the caller's interest once. */
    private Object leadInterest(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        JsonObject lead = c.backend.store.get("secondary_leads", c.str("lead_id"));
        if (lead == null) {
            return Backend.fail("This lead is no longer available", "not found");
        }
        if (!lead.has("interested")) {
            lead.add("interested", new JsonArray());
        }
        if (!addOnce(lead, "interested", me)) {
            return Backend.fail("You have already shown interest in this lead", "exists");
        }
        return Backend.success("Thanks! The customer's details will be shared with you shortly.");
    }

    // ---- listing helpers ----

    private static boolean active(JsonObject l) {
        return l.get("is_active").getAsBoolean();
    }

    static boolean isPrivate(JsonObject l) {
        return "inventory".equals(s(l, "mtype")) && "true".equalsIgnoreCase(s(l.getAsJsonObject("tags"), "is_private"));
    }

    /** Active listings the viewer may see (private inventory only by its owner's direct contacts), newest first. */
    private static List<JsonObject> visible(Store store, String viewer, Predicate<JsonObject> keep) {
        return store.all("listings").stream()
                .filter(l -> active(l) && keep.test(l) && (!isPrivate(l) || viewer.equals(s(l, "user_id"))
                        || degree(store, viewer, s(l, "user_id")) == 1))
                .sorted(Comparator.comparingLong((JsonObject l) -> l.get("timestamp").getAsLong()).reversed())
                .collect(Collectors.toList());
    }

    private static List<JsonObject> mine(Store store, String me, String mtype) {
        return visible(store, me, l -> me.equals(s(l, "user_id")) && mtype.equals(s(l, "mtype")));
    }

    /** The caller's listing of that id, or null. */
    private static JsonObject owned(Backend.Call c, String propId) throws Backend.NoAuth {
        JsonObject l = c.backend.store.get("listings", propId);
        return l != null && c.user().equals(s(l, "user_id")) ? l : null;
    }

    /** Adds a value to an array field unless present; false if it was there. */
    private static boolean addOnce(JsonObject o, String field, String value) {
        if (!o.has(field)) {
            o.add(field, new JsonArray());
        }
        for (JsonElement e : o.getAsJsonArray(field)) {
            if (e.getAsString().equals(value)) {
                return false;
            }
        }
        o.getAsJsonArray(field).add(value);
        return true;
    }

    private static String place(JsonObject l) {
        return s(l, "project").isEmpty() ? s(l, "city") : s(l, "project") + ", " + s(l, "city");
    }

    /** A property as the sync/resync items show it. */
    private static JsonObject property(Store store, JsonObject l) {
        JsonObject out = o("prop_id", s(l, "id"), "mtype", s(l, "mtype"), "tags", l.get("tags"), "user_id", s(l, "user_id"),
                "user_name", name(store, s(l, "user_id")), "ptype", s(l, "ptype"), "dtype", s(l, "dtype"),
                "category", s(l, "category"), "city", s(l, "city"), "project", s(l, "project"),
                "project_id", l.get("project_id").getAsLong(), "landmark", s(l, "landmark"), "short_desc", shortDesc(l),
                "title", s(l, "title"), "timestamp", l.get("timestamp").getAsLong());
        if ("inventory".equals(s(l, "mtype"))) {
            out.addProperty("is_private", isPrivate(l));
        }
        return out;
    }

    /** A property card (search, similar, custom lists); isExact only for search. */
    private static JsonObject card(Store store, JsonObject l, String viewer, String isExact) {
        String owner = s(l, "user_id");
        JsonObject u = store.get("users", owner);
        JsonObject out = o("type", "property", "prop_id", s(l, "id"), "mtype", s(l, "mtype"), "user_id", owner,
                "user_name", name(store, owner), "level", s(u, "level"), "degree", degree(store, viewer, owner),
                "recognised_by", recognitions(store, owner), "timestamp", l.get("timestamp").getAsLong(),
                "title", s(l, "title"), "rating", u == null ? "-1" : UserApi.rating(store, u), "description", description(l));
        if ("inventory".equals(s(l, "mtype"))) {
            out.addProperty("is_private", isPrivate(l));
        }
        if (isExact != null) {
            out.addProperty("is_exact", isExact);
        }
        return out;
    }

    /** FeedEntity / DemoPropertyEntity (Gson, camelCase). */
    private static JsonObject feedItem(Store store, JsonObject l) {
        String owner = s(l, "user_id");
        String name = name(store, owner);
        return o("resourceId", s(l, "id"), "feedType", s(l, "mtype"), "userId", owner, "name", name,
                "shortName", name.split(" ")[0], "timestamp", l.get("timestamp").getAsLong(),
                "description", o("project", s(l, "project"), "shortDescription", shortDesc(l), "price", price(l)),
                "city", s(l, "city"));
    }

    static JsonObject description(JsonObject l) {
        return o("project", s(l, "project"), "landmark", s(l, "landmark"), "short_description", shortDesc(l), "price", price(l));
    }

    /** The app's PropertyEntity.generateShortDesc: deal label • category • bhk (• servant room) • sizes • floor… */
    static String shortDesc(JsonObject l) {
        JsonObject tags = l.getAsJsonObject("tags");
        String dtype = s(l, "dtype");
        boolean inv = "inventory".equals(s(l, "mtype"));
        StringBuilder out = new StringBuilder("sale".equalsIgnoreCase(dtype) ? (inv ? "For Sale" : "To Buy")
                : "lease".equalsIgnoreCase(dtype) ? (inv ? "For Rent" : "To Rent")
                : "originalbooking".equalsIgnoreCase(dtype) ? "Original Booking" : "");
        out.append(DOT).append(label(null, s(l, "category")));
        if (tags.has("bhk")) {
            out.append(DOT).append(TEMPLATE.has("options") ? label("bhk", s(tags, "bhk")) : s(tags, "bhk").toUpperCase(Locale.ROOT));
            if (tags.has("servantqtr") && !"off".equalsIgnoreCase(s(tags, "servantqtr"))) {
                out.append(DOT).append("Servant Room");
            }
        }
        for (String key : new String[]{"plotsize", "floorsize", "floor", "vaastu", "facing"}) {
            if (tags.has(key)) {
                out.append(DOT).append(key.endsWith("size") ? s(tags, key) : label(key, s(tags, key)));
            }
        }
        return out.toString();
    }

    /** A display name from the template: names[value] (option null) or options[option][value]; else the value. */
    private static String label(String option, String value) {
        JsonObject names = option == null ? TEMPLATE.getAsJsonObject("names")
                : TEMPLATE.has("options") ? TEMPLATE.getAsJsonObject("options").getAsJsonObject(option) : null;
        String name = s(names, value);
        return name.isEmpty() ? (option == null || !"bhk".equals(option) ? value : value.toUpperCase(Locale.ROOT)) : name;
    }

    /** The app's getPriceAndRateLabel: "%E2%82%B9 <price>" and " • <rate>/<unit>". */
    static String price(JsonObject l) {
        JsonObject tags = l.getAsJsonObject("tags");
        String[] size = (tags.has("plotsize") ? s(tags, "plotsize") : s(tags, "floorsize")).split(" ");
        StringBuilder out = new StringBuilder();
        if (!s(tags, "price").isEmpty()) {
            out.append("%E2%82%B9 ").append(s(tags, "price"));
        }
        if (!s(tags, "rate").isEmpty()) {
            out.append(DOT).append(s(tags, "rate")).append("/").append(size.length > 1 ? size[1] : "");
        }
        return out.toString();
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text.replace("%E2%80%A2", "•").replace("%E2%82%B9", "₹");
        }
    }

    private static JsonObject template() {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.res", "src/main/res"),
                    "raw", "dtype_template.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return o("names", new JsonObject());
        }
    }
}

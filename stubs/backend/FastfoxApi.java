package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Part of the stand-in backend: the FastFox partner screens.
 * Tables (seed-other.json): "ff_inventories" (status available | post_token | closed | rented_out, is_stale,
 * rent for closures), "ff_customers", "ff_visits" (inventory_id, lead_id, time, reason = issue, rating,
 * audio_url, status planned | done), "ff_partners" (pbrm_did), "ff_complaints" (written here).
 * A record's "partner" is the user_id it belongs to; an empty partner marks the demo partner's data,
 * which every caller sees.
 */
class FastfoxApi implements Backend.Api {
    private static final String P = "/secondary/broex/fastfox/";
    private static final int PAGE = 10;

    @Override
    public void register(Backend backend) {
        backend.on(P + "dashboard/v1", this::dashboard);
        backend.on(P + "log_activity/v1", this::logActivity);
        backend.on(P + "inventory/list/v1", this::inventoryList);
        backend.on(P + "inventory/detail/v1", this::inventoryDetail);
        backend.on(P + "inventory/update/v1", this::inventoryUpdate);
        backend.on(P + "customer/list/v1", this::customerList);
        backend.on(P + "closures/list/v1", this::closures);
        backend.on(P + "post_token/list/v1", this::postTokens);
        backend.on(P + "uptime/v1", this::uptime);
        backend.on(P + "upcoming/v1", this::upcoming);
        backend.on(P + "complaint/create/v1", this::complaint);
        backend.on(P + "complaint/upload", this::upload);
        backend.onPrefix(P + "complaint/file/", this::file);
    }

    /** Counts of the caller's inventories and visits; uptime = share of visits without an issue. */
    private Object dashboard(Backend.Call call) throws Exception {
        String me = call.user();
        List<JsonObject> visits = rows(call, "ff_visits", me, v -> true);
        long issues = visits.stream().filter(v -> !s(v, "reason").isEmpty()).count();
        int uptime = visits.isEmpty() ? 100 : (int) Math.round(100.0 * (visits.size() - issues) / visits.size());
        JsonObject partner = call.backend.store.get("ff_partners", me);
        if (partner == null) {
            partner = call.backend.store.get("ff_partners", "demo");
        }
        JsonObject resp = new JsonObject();
        resp.addProperty("inv_count", String.valueOf(inventories(call, me, "available", "").size()));
        resp.addProperty("uptime", uptime + "%");
        resp.addProperty("uptime_color", uptime >= 90 ? "#4CAF50" : uptime >= 75 ? "#FF9800" : "#F44336");
        resp.addProperty("upcoming_count", String.valueOf(visits.stream().filter(v -> "planned".equals(s(v, "status"))).count()));
        resp.addProperty("shifting_due_count", String.valueOf(inventories(call, me, "post_token", "").size()));
        resp.addProperty("pbrm_did", partner == null ? "" : s(partner, "pbrm_did"));
        return Backend.success(resp);
    }

    private Object logActivity(Backend.Call call) throws Exception {
        call.user();
        return Backend.success("ok");
    }

    /**
     * Available inventories matching q, paged by skip, with their total count; action "stale" lists only stale
     * ones, with their count also as stalecount.
     */
    private Object inventoryList(Backend.Call call) throws Exception {
        String me = call.user();
        List<JsonObject> all = inventories(call, me, "available", call.str("q"));
        boolean stale = "stale".equals(call.str("action"));
        if (stale) {
            all.removeIf(inv -> !inv.has("is_stale") || !inv.get("is_stale").getAsBoolean());
        }
        JsonObject resp = new JsonObject();
        resp.add("list", page(all, call.integer("skip", 0), this::inventoryEntity));
        resp.addProperty("totalcount", all.size());
        if (stale) {
            resp.addProperty("stalecount", String.valueOf(all.size()));
        }
        return Backend.success(resp);
    }

    /** InventoryDetailEntity of one of the caller's inventories, with its visits and their average rating. */
    private Object inventoryDetail(Backend.Call call) throws Exception {
        String me = call.user();
        JsonObject inv = own(call, me, call.str("inventory_id"));
        if (inv == null) {
            return Backend.fail("not_found", "Inventory not found");
        }
        JsonObject detail = new JsonObject();
        for (String key : new String[]{"address", "bhk", "furnishing", "price", "key_availability", "key_details",
                "owner_vicinity", "owner_details", "extra_info", "parking", "power_backup", "top_floor", "floor_size",
                "flooring", "construction_year", "male_bachelors", "female_bachelors", "businessman", "family",
                "non_vegeterian", "pets", "ews"}) {
            detail.addProperty(key, s(inv, key));
        }
        detail.add("images", inv.has("images") ? inv.get("images") : new JsonArray());
        String id = s(inv, "inventory_id");
        JsonArray visits = visits(call, me, v -> s(v, "inventory_id").equals(id));
        double sum = 0;
        int rated = 0;
        for (JsonElement v : visits) {
            String r = s(v.getAsJsonObject(), "rating");
            if (!r.isEmpty()) {
                sum += Double.parseDouble(r);
                rated++;
            }
        }
        detail.addProperty("avg_cust_rating", rated == 0 ? "" : String.format(Locale.US, "%.1f", sum / rated));
        detail.add("visits", visits);
        return Backend.success(detail);
    }

    /** "refresh" clears is_stale; "rented_out" (with a reason) takes the inventory off the available list. */
    private Object inventoryUpdate(Backend.Call call) throws Exception {
        String me = call.user();
        JsonObject inv = own(call, me, call.str("inv_id"));
        if (inv == null || !"available".equals(s(inv, "status"))) {
            return Backend.fail("not_found", "Inventory not found");
        }
        switch (call.str("action")) {
            case "refresh":
                inv.addProperty("is_stale", false);
                inv.addProperty("refreshed_at", System.currentTimeMillis());
                break;
            case "rented_out":
                inv.addProperty("status", "rented_out");
                inv.addProperty("reason", call.integer("reason", 0));
                break;
            default:
                return Backend.fail("bad_action", "Unknown action");
        }
        return Backend.success("Updated");
    }

    /** The caller's customers matching q (name or phone), each with their visits. */
    private Object customerList(Backend.Call call) throws Exception {
        String me = call.user();
        List<JsonObject> customers = rows(call, "ff_customers", me, c -> matches(c, call.str("q"), "cust_name", "phone", "lead_id"));
        return Backend.success(page(customers, call.integer("skip", 0), c -> {
            JsonObject out = new JsonObject();
            out.addProperty("cust_name", s(c, "cust_name"));
            out.addProperty("cust_pic_url", s(c, "cust_pic_url"));
            out.addProperty("lead_id", s(c, "lead_id"));
            out.add("visits", visits(call, me, v -> s(v, "lead_id").equals(s(c, "lead_id"))));
            return out;
        }));
    }

    /** Closed deals matching q, paged, with the total rent of all of them. */
    private Object closures(Backend.Call call) throws Exception {
        String me = call.user();
        List<JsonObject> closed = inventories(call, me, "closed", call.str("q"));
        long total = closed.stream().mapToLong(inv -> inv.has("rent") ? inv.get("rent").getAsLong() : 0).sum();
        JsonObject resp = new JsonObject();
        resp.addProperty("total_rental", closed.isEmpty() ? "" : String.format(Locale.US, "\u20b9 %,d / month", total));
        resp.add("closures", page(closed, call.integer("skip", 0), this::inventoryEntity));
        return Backend.success(resp);
    }

    /** Inventories with a token paid whose tenants are due to shift (not paged). */
    private Object postTokens(Backend.Call call) throws Exception {
        String me = call.user();
        List<JsonObject> due = inventories(call, me, "post_token", call.str("q"));
        return Backend.success(page(due, 0, due.size(), this::inventoryEntity));
    }

    /** Available inventories with at least one visit issue: planned visit count and the issue visits. */
    private Object uptime(Backend.Call call) throws Exception {
        String me = call.user();
        return withVisits(call, me, v -> !s(v, "reason").isEmpty(), "cover_pic", (inv, out) -> out.addProperty(
                "total_planned", visits(call, me, v -> s(v, "inventory_id").equals(s(inv, "inventory_id"))).size()));
    }

    /** Available inventories matching q with planned site visits (UpcomingListEntity), each with those visits. */
    private Object upcoming(Backend.Call call) throws Exception {
        return withVisits(call, call.user(), v -> "planned".equals(s(v, "status")), "cover_pic_url", (inv, out) -> { });
    }

    /**
     * A page of the available inventories matching q that have visits passing the filter, each with its price,
     * address, cover picture (under coverKey) and those visits; more adds the list's other fields.
     */
    private static JsonObject withVisits(Backend.Call call, String me, Predicate<JsonObject> filter, String coverKey,
            BiConsumer<JsonObject, JsonObject> more) {
        Function<JsonObject, JsonArray> visitsOf = inv -> visits(call, me,
                v -> s(v, "inventory_id").equals(s(inv, "inventory_id")) && filter.test(v));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject inv : inventories(call, me, "available", call.str("q"))) {
            if (visitsOf.apply(inv).size() > 0) {
                found.add(inv);
            }
        }
        return Backend.success(page(found, call.integer("skip", 0), inv -> {
            JsonObject out = new JsonObject();
            out.addProperty("inventory_id", inv.get("inventory_id").getAsInt());
            out.addProperty("price", s(inv, "price"));
            out.addProperty("address", s(inv, "address"));
            out.addProperty(coverKey, s(inv, "cover_pic_url"));
            out.add("visits", visitsOf.apply(inv));
            more.accept(inv, out);
            return out;
        }));
    }

    /** Records a voice complaint whose recording was uploaded here before. */
    private Object complaint(Backend.Call call) throws Exception {
        String me = call.user();
        String url = call.str("voice_url");
        if (url.isEmpty()) {
            return Backend.fail("no_voice", "No recording");
        }
        JsonObject row = new JsonObject();
        String id = call.backend.store.newId();
        row.addProperty("id", id);
        row.addProperty("partner", me);
        row.addProperty("voice_url", url);
        row.addProperty("timestamp", System.currentTimeMillis());
        call.backend.store.put("ff_complaints", id, row);
        return Backend.success("Complaint registered");
    }

    /** Multipart voice recording (any file part) → {"status":"success","file_url":absolute URL}. */
    private Object upload(Backend.Call call) throws Exception {
        call.user();
        if (call.files.isEmpty()) {
            return Backend.fail("no_file", "No file received");
        }
        String name = "complaint-" + call.backend.store.newId() + ".mp3";
        call.backend.store.files.put(name, call.files.values().iterator().next());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "success");
        reply.addProperty("file_url", ChatApi.host(call) + P + "complaint/file/" + name);
        return reply;
    }

    private Object file(Backend.Call call) {
        byte[] bytes = call.backend.store.files.get(call.path.substring((P + "complaint/file/").length()));
        return bytes != null ? bytes : Backend.fail("not_found", "No such file");
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** Rows of a table that belong to the caller (or to the demo partner) and pass the filter, oldest first. */
    private static List<JsonObject> rows(Backend.Call call, String table, String me, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : call.backend.store.all(table)) {
            String partner = s(row, "partner");
            if ((partner.isEmpty() || partner.equals(me)) && filter.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    private static List<JsonObject> inventories(Backend.Call call, String me, String status, String q) {
        return rows(call, "ff_inventories", me, inv -> status.equals(s(inv, "status"))
                && matches(inv, q, "address", "bhk", "cust_name", "phone", "inventory_id"));
    }

    private static JsonObject own(Backend.Call call, String me, String inventoryId) {
        JsonObject inv = call.backend.store.get("ff_inventories", inventoryId);
        return inv != null && (s(inv, "partner").isEmpty() || s(inv, "partner").equals(me)) ? inv : null;
    }

    /** SiteVisitEntity items: the visit, its inventory's address and its customer's name and phone. */
    private static JsonArray visits(Backend.Call call, String me, Predicate<JsonObject> filter) {
        JsonArray out = new JsonArray();
        for (JsonObject v : rows(call, "ff_visits", me, filter)) {
            JsonObject inv = call.backend.store.get("ff_inventories", s(v, "inventory_id"));
            JsonObject cust = null;
            for (JsonObject c : call.backend.store.all("ff_customers")) {
                if (s(c, "lead_id").equals(s(v, "lead_id"))) {
                    cust = c;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("inventory_id", v.get("inventory_id").getAsInt());
            item.addProperty("address", inv == null ? "" : s(inv, "address"));
            item.addProperty("phone", cust == null ? "" : s(cust, "phone"));
            item.addProperty("cust_name", cust == null ? "" : s(cust, "cust_name"));
            for (String key : new String[]{"time", "reason", "rating", "audio_url"}) {
                item.addProperty(key, s(v, key));
            }
            out.add(item);
        }
        return out;
    }

    private JsonObject inventoryEntity(JsonObject inv) {
        JsonObject out = new JsonObject();
        out.addProperty("inventory_id", inv.get("inventory_id").getAsInt());
        for (String key : new String[]{"price", "address", "cust_name", "shifting_on", "shifted_on", "to_do",
                "cover_pic_url", "phone", "furnishing", "bhk"}) {
            out.addProperty(key, s(inv, key));
        }
        out.addProperty("is_stale", inv.has("is_stale") && inv.get("is_stale").getAsBoolean());
        return out;
    }

    private static JsonArray page(List<JsonObject> rows, int skip, Function<JsonObject, JsonObject> shape) {
        return page(rows, skip, PAGE, shape);
    }

    private static JsonArray page(List<JsonObject> rows, int skip, int size, Function<JsonObject, JsonObject> shape) {
        JsonArray out = new JsonArray();
        for (JsonElement row : Store.page(rows, skip, size)) {
            out.add(shape.apply(row.getAsJsonObject()));
        }
        return out;
    }

    /** Whether q is empty or found (case-insensitive) in one of the keys. */
    private static boolean matches(JsonObject row, String q, String... keys) {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        String needle = q.trim().toLowerCase(Locale.ROOT);
        for (String key : keys) {
            if (s(row, key).toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}

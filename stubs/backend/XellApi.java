package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Part of the stand-in backend: the Xell sub-app. All Path C with x-auth-token; replies are
 * plain top-level JSON. Seed tables (seed-other.json): "xell_cities" {id, name}, "xell_localities"
 * {id, name, cityId}, "xell_projects", "xell_notifications" (user_id "" = everyone), "xell_support",
 * "xell_leads" {phone, cityId}. The user's business area is kept in "xell_users" (by user_id:
 * cities [{id,name}], localities [{locId,locName,cityId}]). Project detail extras (description, overview,
 * configuration, banks, amenities, brokerage structure, gallery…) come from "xell_project_details" (seed-extra.json,
 * id = project id); brokerage requests are kept in "xell_brokerage_requests" (id = user_id:projectId).
 */
class XellApi implements Backend.Api {
    private static final int PAGE = 10;

    @Override
    public void register(Backend backend) {
        backend.on("/v1/user", call -> "PUT".equals(call.method) ? putUser(call) : getUser(call));
        Backend.Handler area = call -> "DELETE".equals(call.method) ? deleteArea(call) : postArea(call);
        backend.on("/v1/user/businessArea/", area);
        backend.on("/v1/user/businessArea", area);
        backend.on("/v1/locality/search", this::localitySearch);
        backend.on("/v1/search", this::search);
        backend.on("/v1/search/typeahead", this::typeahead);
        backend.on("/v1/user/notification", this::notifications);
        backend.on("/v1/lead/ownershipStatus", this::ownershipStatus);
        backend.on("/v1/feed", this::feed);
        backend.on("/v1/project/detail", this::projectDetail);
        backend.on("/v1/project/brokerage", this::requestBrokerage);
    }

    /** Profile as {key,label,value} lists: personal (users table), demographic (business area), support (seed). */
    private Object getUser(Backend.Call call) throws Exception {
        String me = call.user();
        JsonObject user = call.backend.store.get("users", me);
        JsonObject xell = area(call, me);
        JsonArray personal = new JsonArray();
        personal.add(field("name", "Name", user == null ? "" : s(user, "name")));
        personal.add(field("phone", "Mobile number", "+" + me));
        personal.add(field("email", "Email", user == null ? "" : s(user, "email")));
        JsonArray demographic = new JsonArray();
        demographic.add(field("cities", "Cities", names(xell.getAsJsonArray("cities"), "name")));
        demographic.add(field("localities", "Localities", names(xell.getAsJsonArray("localities"), "locName")));
        JsonArray support = new JsonArray();
        for (JsonObject row : call.backend.store.all("xell_support")) {
            support.add(field(s(row, "key"), s(row, "label"), s(row, "value")));
        }
        JsonObject reply = new JsonObject();
        reply.add("personalDetails", personal);
        reply.add("demographicDetails", demographic);
        reply.add("supportDetails", support);
        return reply;
    }

    /** Replaces the business area: {cities:[{id,name}], localities:[LocalityModel]}. */
    private Object putUser(Backend.Call call) throws Exception {
        JsonObject xell = area(call, call.user());
        xell.add("cities", new JsonArray());
        xell.add("localities", new JsonArray());
        add(xell, call.json);
        return xell;
    }

    /** Adds {cities:[{id,name}]} or {localities:[LocalityModel]} to the business area. */
    private Object postArea(Backend.Call call) throws Exception {
        JsonObject xell = area(call, call.user());
        add(xell, call.json);
        return xell;
    }

    /** Removes {cities:[ids]} (with their localities) or {localities:[ids]} from the business area. */
    private Object deleteArea(Backend.Call call) throws Exception {
        JsonObject xell = area(call, call.user());
        Set<Integer> cities = ids(call.json.get("cities"));
        Set<Integer> localities = ids(call.json.get("localities"));
        xell.add("cities", without(xell.getAsJsonArray("cities"), c -> cities.contains(c.get("id").getAsInt())));
        xell.add("localities", without(xell.getAsJsonArray("localities"),
                l -> localities.contains(l.get("locId").getAsInt()) || cities.contains(l.get("cityId").getAsInt())));
        return xell;
    }

    /** Localities whose name contains inputStr, in the cities listed ("3,7"; all when empty). */
    private Object localitySearch(Backend.Call call) throws Exception {
        call.user();
        String q = call.query.getOrDefault("inputStr", "").trim().toLowerCase(Locale.ROOT);
        Set<Integer> cities = new HashSet<>();
        for (String id : call.query.getOrDefault("cities", "").split(",")) {
            if (id.trim().matches("\\d+")) {
                cities.add(Integer.parseInt(id.trim()));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject loc : call.backend.store.all("xell_localities")) {
            if ((cities.isEmpty() || cities.contains(loc.get("cityId").getAsInt()))
                    && s(loc, "name").toLowerCase(Locale.ROOT).contains(q)) {
                out.add(locality(loc));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("localities", out);
        return reply;
    }

    /** Projects of a city / locality / project (entityType, entityId), sorted by sortType, paged by cursor. */
    private Object search(Backend.Call call) throws Exception {
        String me = call.user();
        String type = call.query.getOrDefault("entityType", "").toUpperCase(Locale.ROOT);
        String entityId = call.query.getOrDefault("entityId", "");
        String key = type.equals("CITY") ? "cityId" : type.equals("LOCALITY") ? "localityId" : type.equals("PROJECT") ? "id" : null;
        Set<Integer> myCities = ids(names(area(call, me).getAsJsonArray("cities"), "id"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : call.backend.store.all("xell_projects")) {
            if (key != null ? s(p, key).equals(entityId) : myCities.isEmpty() || myCities.contains(p.get("cityId").getAsInt())) {
                found.add(p);
            }
        }
        switch (call.query.getOrDefault("sortType", "relevant")) {
            case "price_asc":
                found.sort(Comparator.comparingLong(p -> p.get("price").getAsLong()));
                break;
            case "rent_asc":
                found.sort(Comparator.comparingLong(p -> p.get("rent").getAsLong()));
                break;
            case "rent_desc":
                found.sort(Comparator.comparingLong((JsonObject p) -> p.get("rent").getAsLong()).reversed());
                break;
            case "verified":
                found.sort(Comparator.comparing((JsonObject p) -> !p.get("verified").getAsBoolean()));
                break;
            default:
                break;
        }
        return results(call, found);
    }

    /**
     * The caller's feed: projects of their business area (in a city where localities are chosen, only those
     * localities; else the whole city), newest first, paged by cursor like /v1/search.
     */
    private Object feed(Backend.Call call) throws Exception {
        JsonObject xell = area(call, call.user());
        Set<Integer> cities = ids(names(xell.getAsJsonArray("cities"), "id"));
        Set<Integer> localities = new HashSet<>();
        Set<Integer> narrowed = new HashSet<>();
        for (JsonElement e : xell.getAsJsonArray("localities")) {
            localities.add(e.getAsJsonObject().get("locId").getAsInt());
            narrowed.add(e.getAsJsonObject().get("cityId").getAsInt());
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : call.backend.store.all("xell_projects")) {
            int city = p.get("cityId").getAsInt();
            if (narrowed.contains(city) ? localities.contains(p.get("localityId").getAsInt()) : cities.contains(city)) {
                found.add(p);
            }
        }
        java.util.Collections.reverse(found);
        return results(call, found);
    }

    /** DetailEntity of a project (every field present, strings never null); brokerage.requested is the caller's. */
    private Object projectDetail(Backend.Call call) throws Exception {
        String me = call.user();
        String id = call.query.getOrDefault("projectId", "");
        JsonObject p = call.backend.store.get("xell_projects", id);
        if (p == null) {
            throw new Backend.HttpError(404, "Project not found");
        }
        JsonObject x = call.backend.store.get("xell_project_details", id);
        if (x == null) {
            x = new JsonObject();
        }
        JsonObject d = new JsonObject();
        d.addProperty("projectId", id);
        d.addProperty("name", s(p, "name"));
        d.addProperty("description", s(x, "description"));
        d.addProperty("coverImage", x.has("coverImage") ? s(x, "coverImage") : s(p, "image"));
        d.addProperty("latitude", s(p, "latitude"));
        d.addProperty("longitude", s(p, "longitude"));
        JsonArray overview = new JsonArray();
        JsonObject loc = call.backend.store.get("xell_localities", s(p, "localityId"));
        overview.add(labelled("Locality", (loc == null ? "" : s(loc, "name") + ", ") + cityName(call, p)));
        overview.add(labelled("Configurations", s(p, "unitType")));
        overview.add(labelled("Status", s(p, "projectStatus")));
        list(x, "overview").forEach(overview::add);
        d.add("overview", overview);
        d.add("configuration", list(x, "configuration"));
        JsonObject builder = new JsonObject();
        builder.addProperty("name", s(p, "builder"));
        builder.addProperty("description", s(x, "builderDescription"));
        builder.addProperty("priceRange", s(p, "priceRange"));
        d.add("builder", builder);
        d.addProperty("priceRange", s(p, "priceRange"));
        d.add("tags", p.has("tags") ? p.get("tags") : new JsonArray());
        d.addProperty("address", s(p, "address"));
        d.add("loanProviderBanks", list(x, "loanProviderBanks"));
        d.add("projectAmenities", list(x, "projectAmenities"));
        JsonObject brokerage = new JsonObject();
        brokerage.addProperty("requested", call.backend.store.get("xell_brokerage_requests", me + ":" + id) != null);
        brokerage.add("structure", list(x, "brokerageStructure"));
        brokerage.addProperty("validity", s(x, "brokerageValidity"));
        brokerage.addProperty("displayText", s(x, "brokerageText"));
        d.add("brokerage", brokerage);
        d.add("gallery", list(x, "gallery"));
        d.addProperty("priceLabel", x.has("priceLabel") ? s(x, "priceLabel") : "Price range");
        return d;
    }

    /** Records the caller's brokerage request for a project {projectId} (once per user and project). */
    private Object requestBrokerage(Backend.Call call) throws Exception {
        String me = call.user();
        String id = call.str("projectId");
        if (call.backend.store.get("xell_projects", id) == null) {
            return Backend.fail("not_found", "Project not found");
        }
        JsonObject row = call.backend.store.get("xell_brokerage_requests", me + ":" + id);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("id", me + ":" + id);
            row.addProperty("user_id", me);
            row.addProperty("projectId", id);
            row.addProperty("timestamp", System.currentTimeMillis());
            call.backend.store.put("xell_brokerage_requests", me + ":" + id, row);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("projectId", id);
        reply.addProperty("requested", true);
        return reply;
    }

    /** Cities, localities and projects whose name contains inputStr. */
    private Object typeahead(Backend.Call call) throws Exception {
        call.user();
        String q = call.query.getOrDefault("inputStr", "").trim().toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonObject c : call.backend.store.all("xell_cities")) {
            if (!q.isEmpty() && s(c, "name").toLowerCase(Locale.ROOT).contains(q)) {
                out.add(suggestion(c.get("id").getAsInt(), s(c, "name"), "City", "City", "CITY", now));
            }
        }
        for (JsonObject l : call.backend.store.all("xell_localities")) {
            if (!q.isEmpty() && s(l, "name").toLowerCase(Locale.ROOT).contains(q)) {
                out.add(suggestion(l.get("id").getAsInt(), s(l, "name"), cityName(call, l), "Locality", "LOCALITY", now));
            }
        }
        for (JsonObject p : call.backend.store.all("xell_projects")) {
            if (!q.isEmpty() && (s(p, "name").toLowerCase(Locale.ROOT).contains(q) || s(p, "builder").toLowerCase(Locale.ROOT).contains(q))) {
                out.add(suggestion(p.get("id").getAsInt(), s(p, "name"), s(p, "address"), "Project", "PROJECT", now));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("result", out);
        return reply;
    }

    /** The caller's notifications (and those for everyone), newest first; with notificationId, those older than it. */
    private Object notifications(Backend.Call call) throws Exception {
        String me = call.user();
        String before = call.query.getOrDefault("notificationId", "");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject n : call.backend.store.all("xell_notifications")) {
            boolean mine = s(n, "user_id").isEmpty() || s(n, "user_id").equals(me);
            if (mine && (!before.matches("\\d+") || n.get("id").getAsLong() < Long.parseLong(before))) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject n) -> n.get("timestamp").getAsLong()).reversed());
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.ENGLISH);
        JsonArray list = new JsonArray();
        for (JsonObject n : rows) {
            JsonObject out = new JsonObject();
            out.addProperty("id", n.get("id").getAsInt());
            out.addProperty("title", s(n, "title"));
            out.addProperty("body", s(n, "body"));
            out.addProperty("imgUrl", s(n, "img"));
            out.addProperty("bimgUrl", s(n, "bimg"));
            out.addProperty("deepLink", s(n, "dl"));
            out.addProperty("timestamp", n.get("timestamp").getAsLong());
            out.addProperty("displayTimestamp", format.format(new Date(n.get("timestamp").getAsLong())));
            out.addProperty("isRead", n.has("isRead") && n.get("isRead").getAsBoolean());
            out.addProperty("typeId", n.has("typeId") ? n.get("typeId").getAsInt() : 0);
            out.addProperty("type", s(n, "type"));
            list.add(out);
        }
        JsonObject reply = new JsonObject();
        reply.add("notificationList", list);
        return reply;
    }

    /** "registered" when a lead with a phone ending in lastDigits is already registered in cityId. */
    private Object ownershipStatus(Backend.Call call) throws Exception {
        call.user();
        String digits = call.query.getOrDefault("lastDigits", "");
        String city = call.query.getOrDefault("cityId", "");
        boolean registered = false;
        for (JsonObject lead : call.backend.store.all("xell_leads")) {
            registered |= !digits.isEmpty() && s(lead, "phone").endsWith(digits) && s(lead, "cityId").equals(city);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ownershipStatus", registered ? "registered" : "not_registered");
        return reply;
    }

    // ---- helpers ----------------------------------------------------------------------------------

    /** The caller's Xell record, created empty on first use. */
    private static JsonObject area(Backend.Call call, String me) {
        JsonObject xell = call.backend.store.get("xell_users", me);
        if (xell == null) {
            xell = new JsonObject();
            xell.addProperty("id", me);
            xell.add("cities", new JsonArray());
            xell.add("localities", new JsonArray());
            call.backend.store.put("xell_users", me, xell);
        }
        return xell;
    }

    /** Merges the cities / localities of a request body into the area (by id, the last one wins). */
    private static void add(JsonObject xell, JsonObject body) {
        if (body.has("cities") && body.get("cities").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("cities")) {
                JsonObject c = e.getAsJsonObject();
                int id = c.get("id").getAsInt();
                JsonArray kept = without(xell.getAsJsonArray("cities"), old -> old.get("id").getAsInt() == id);
                JsonObject city = new JsonObject();
                city.addProperty("id", id);
                city.addProperty("name", s(c, "name"));
                kept.add(city);
                xell.add("cities", kept);
            }
        }
        if (body.has("localities") && body.get("localities").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("localities")) {
                JsonObject l = e.getAsJsonObject();
                int id = (l.has("locId") ? l.get("locId") : l.get("id")).getAsInt();
                JsonArray kept = without(xell.getAsJsonArray("localities"), old -> old.get("locId").getAsInt() == id);
                JsonObject loc = new JsonObject();
                loc.addProperty("locId", id);
                loc.addProperty("locName", l.has("locName") ? s(l, "locName") : s(l, "name"));
                loc.addProperty("cityId", l.has("cityId") ? l.get("cityId").getAsInt() : 0);
                kept.add(loc);
                xell.add("localities", kept);
            }
        }
    }

    private static JsonArray without(JsonArray rows, java.util.function.Predicate<JsonObject> drop) {
        JsonArray out = new JsonArray();
        for (JsonElement e : rows) {
            if (!drop.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    /** Integer ids from a JSON array of numbers (or a comma list). */
    private static Set<Integer> ids(Object source) {
        Set<Integer> out = new HashSet<>();
        if (source instanceof JsonArray) {
            for (JsonElement e : (JsonArray) source) {
                out.add(e.getAsInt());
            }
        } else if (source instanceof String) {
            for (String id : ((String) source).split(",\\s*")) {
                if (id.matches("\\d+")) {
                    out.add(Integer.parseInt(id));
                }
            }
        }
        return out;
    }

    private static String names(JsonArray rows, String key) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : rows) {
            out.add(s(e.getAsJsonObject(), key));
        }
        return String.join(", ", out);
    }

    private static JsonObject field(String key, String label, String value) {
        JsonObject f = new JsonObject();
        f.addProperty("key", key);
        f.addProperty("label", label);
        f.addProperty("value", value);
        return f;
    }

    private static JsonObject locality(JsonObject loc) {
        JsonObject out = new JsonObject();
        out.addProperty("locId", loc.get("id").getAsInt());
        out.addProperty("locName", s(loc, "name"));
        out.addProperty("cityId", loc.get("cityId").getAsInt());
        return out;
    }

    private static String cityName(Backend.Call call, JsonObject row) {
        JsonObject city = call.backend.store.get("xell_cities", s(row, "cityId"));
        return city == null ? "" : s(city, "name");
    }

    /** One page of projects (from the cursor offset) as {results:[{type, details}], cursor: next offset or ""}. */
    private static JsonObject results(Backend.Call call, List<JsonObject> found) {
        int skip = call.query.getOrDefault("cursor", "").matches("\\d+") ? Integer.parseInt(call.query.get("cursor")) : 0;
        JsonArray results = new JsonArray();
        for (JsonElement p : Store.page(found, skip, PAGE)) {
            results.add(projectItem(call, p.getAsJsonObject()));
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        reply.addProperty("cursor", skip + PAGE < found.size() ? String.valueOf(skip + PAGE) : "");
        return reply;
    }

    private static JsonObject labelled(String label, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("label", label);
        o.addProperty("value", value);
        return o;
    }

    /** A copy of an array field of a record ([] when absent). */
    private static JsonArray list(JsonObject row, String key) {
        return row.has(key) && row.get(key).isJsonArray() ? row.getAsJsonArray(key).deepCopy() : new JsonArray();
    }

    /** A /v1/search result item: {type:"project", details:{…}}. */
    private static JsonObject projectItem(Backend.Call call, JsonObject p) {
        JsonObject d = new JsonObject();
        d.addProperty("projectId", s(p, "id"));
        JsonObject builder = new JsonObject();
        builder.addProperty("name", s(p, "builder"));
        d.add("builder", builder);
        d.add("tags", p.has("tags") ? p.get("tags") : new JsonArray());
        JsonObject loc = call.backend.store.get("xell_localities", s(p, "localityId"));
        d.addProperty("displayText", (loc == null ? "" : s(loc, "name") + ", ") + cityName(call, p));
        for (String key : new String[]{"latitude", "longitude", "name", "address", "priceRange", "unitType", "projectStatus"}) {
            d.addProperty(key, s(p, key));
        }
        if (p.has("image")) {
            d.addProperty("image", s(p, "image"));
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", "project");
        item.add("details", d);
        return item;
    }

    private static JsonObject suggestion(int id, String text, String sub, String tag, String type, long ts) {
        JsonObject s = new JsonObject();
        s.addProperty("entityId", id);
        s.addProperty("displayText", text);
        s.addProperty("subText", sub);
        s.addProperty("tag", tag);
        s.addProperty("entityType", type);
        s.addProperty("timestamp", ts);
        return s;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}

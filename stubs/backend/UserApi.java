/*
 * Serves the user side of the app's HTTP API by registering a handler per path on a Backend. Each
 * handler reads fields from the Call, reads and changes user, OTP, project, notification, log and
 * association records kept in the Store, and answers with Backend.success or Backend.fail, or a
 * JsonObject it builds itself. Sign-in runs in order: /v1/otp checks the x-auth-rtoken header and
 * keeps a six-digit code for ten minutes, printing it to standard output. /v1/otp/validate then
 * creates or loads the user and returns its random secret, and /user/login takes a SHA-256 hash of
 * that secret and the salt and returns a new token. Every handler except the OTP, login and file
 * ones first calls c.user() or me(c). The salts are read from the app's string resources when the
 * class loads, or fall back to fixed text.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Part of the stand-in backend: registration (OTP), login, user profiles, contacts and network, cards,
 * notifications, logs, city/project master data, associations and avatars.
 * Users live in the table "users" keyed by user_id (country code + phone), with their secret "password".
 */
class UserApi implements Backend.Api {
    /** R.string.password_salt (src/main/res/values), used in the login hash. */
    static final String PASSWORD_SALT = resource("password_salt", "change-me-login-salt");
    /** R.string.salt (src/main/res/values), used in the x-auth-rtoken hash. */
    static final String SALT = resource("salt", "CHANGE_ME_SALT");
    static final int CITY_JSON_VERSION = 1;
    static final int XELL_CITY_JSON_VERSION = 1;
    static final int PAGE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public void register(Backend b) {
        b.on("/v1/otp", this::sendOtp);
        b.on("/v1/otp/validate", this::validateOtp);
        b.on("/user/login", this::login);
        b.on("/user/updatedetail", this::updateDetail);
        b.on("/user/uploaddp", this::uploadDp);
        b.on("/user/uploadcard", this::uploadCard);
        b.on("/user/verifyrequest", this::verifyRequest);
        b.on("/user/upgrade/app", this::upgradeApp);
        b.on("/user/getdetail/new", this::getDetail);
        b.on("/v1/user/editProfile", this::editProfile);
        b.on("/v1/user/submitProject", this::submitProject);
        b.on("/v1/project/getRecommend", this::recommendProjects);
        b.on("/user/search", this::searchUsers);
        b.on("/v1/getMyNetwork", this::myNetwork);
        b.on("/update/contacts", this::updateContacts);
        b.on("/user/topconnections", this::topConnections);
        b.on("/v1/getInviteMessage", this::inviteMessage);
        b.on("/user/practions/v1", this::ratedCards);
        b.on("/user/getcelebcard/v1", this::celebCard);
        b.on("/user/getcustomlist", this::customBrokerList);
        b.on("/getnotifications", this::notifications);
        b.on("/v1/logAppPermission", c -> log(c, "permission"));
        b.on("/v1/logCall", c -> log(c, "call"));
        b.on("/v1/logActivity", this::logActivity);
        b.on("/sync/projects/new", this::syncProjects);
        b.on("/city/json", this::cityJson);
        b.on("/city/projects", this::cityProjects);
        b.on("/user/getassociation", this::associations);
        b.on("/association/getdetails", this::associationDetails);
        b.on("/association/join_association", this::joinAssociation);
        b.onPrefix("/dp/", c -> file(c, c.path));
        b.onPrefix("/images/", c -> file(c, c.path.substring("/images".length())));
    }

    // ---- registration / session ----

    /** POST /v1/otp: checks x-auth-rtoken, makes a fresh 6-digit code and "sends" it (logged). */
    private Object sendOtp(Backend.Call c) {
        String phone = rtokenPhone(c);
        if (phone == null) {
            return Backend.fail("Invalid request, please try again", "bad x-auth-rtoken");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        c.backend.store.put("otps", phone, o("id", phone, "code", code, "expires", System.currentTimeMillis() + 600_000L));
        String app = "xell".equals(c.str("flow")) ? "XELL" : "BroEx";
        System.out.println("SMS to +" + phone + ": <#> " + code + " is your " + app
                + " verification code. It is valid for 10 minutes. Do not share it with anyone.");
        JsonObject reply = o("status", "success", "city_json_version", CITY_JSON_VERSION,
                "cities", cities(c.backend.store), "xellCityJsonVersion", XELL_CITY_JSON_VERSION);
        List<JsonObject> xell = c.backend.store.all("xell_cities");
        if (!xell.isEmpty()) {
            JsonArray list = new JsonArray();
            xell.forEach(x -> list.add(o("id", x.get("id").getAsInt(), "name", s(x, "name"))));
            reply.add("xellCities", list);
        }
        return reply;
    }

    /** POST /v1/otp/validate: checks the code, creates or loads the user and hands out its secret. */
    private Object validateOtp(Backend.Call c) throws Backend.HttpError {
        String phone = rtokenPhone(c);
        if (phone == null) {
            return Backend.fail("Invalid request, please try again", "bad x-auth-rtoken");
        }
        Store store = c.backend.store;
        JsonObject otp = store.get("otps", phone);
        if (otp == null || otp.get("expires").getAsLong() < System.currentTimeMillis()) {
            return Backend.fail("OTP expired, please request a new one", "expired");
        }
        if (!otp.get("code").getAsString().equals(c.str("code").trim())) {
            throw new Backend.HttpError(400, "code_mismatch", "Incorrect OTP, please try again");
        }
        store.table("otps").remove(phone);
        JsonObject user = store.get("users", phone);
        if (user == null) {
            user = o("id", phone, "t_id", Integer.parseInt(store.newId()), "name", "", "city", "", "email", "",
                    "company", "", "level", "1", "rating", "-1", "xell_status", "NO", "svr", false,
                    "password", Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()));
            user.add("selectedProjects", new JsonArray());
            user.add("contacts", new JsonObject());
            store.put("users", phone, user);
        }
        if (!c.str("push_id").isEmpty()) {
            user.addProperty("push_id", c.str("push_id"));
        }
        if ("xell".equals(c.str("flow")) && "NO".equals(s(user, "xell_status"))) {
            user.addProperty("xell_status", "REGISTERED");
        }
        if (!c.str("referrer").isEmpty()) {
            user.addProperty("referrer", c.str("referrer"));
        }
        JsonObject xell = o("status", s(user, "xell_status"));
        if (!"NO".equals(s(user, "xell_status"))) {
            xell.addProperty("name", s(user, "name"));
            xell.addProperty("email", s(user, "email"));
        }
        JsonArray areas = projects(store, user.getAsJsonArray("selectedProjects"));
        return o("status", "success", "password", s(user, "password"),
                "pushIdRegistered", s(user, "push_id").isEmpty() ? "no" : "yes",
                "user_t_id", user.get("t_id").getAsInt(), "user_id", phone, "name", s(user, "name"),
                "city", s(user, "city"), "email", s(user, "email"), "svr", user.get("svr").getAsBoolean(),
                "areaOfOperationSelection", areas.size() == 0 ? "MUST" : "DONE", "areaOfOperations", areas,
                "xellUser", xell);
    }

    /** The phone of a valid x-auth-rtoken header: B64(phone + ":" + B64(SHA256(interleave(phone, salt)))). */
    static String rtokenPhone(Backend.Call c) {
        try {
            String[] parts = new String(Base64.getMimeDecoder().decode(c.headers.getOrDefault("x-auth-rtoken", "")),
                    StandardCharsets.UTF_8).split(":", 2);
            StringBuilder mixed = new StringBuilder();
            for (int i = 0; i < parts[0].length(); i++) {
                mixed.append(parts[0].charAt(i)).append(SALT.charAt(i));
            }
            return parts.length == 2 && parts[0].matches("\\d{6,15}") && b64sha(mixed.toString()).equals(parts[1].trim())
                    ? parts[0] : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** POST /user/login: {phone, password: B64(SHA256(secret + "::" + password_salt))} → a fresh token. */
    private Object login(Backend.Call c) {
        JsonObject user = c.backend.store.get("users", c.str("phone"));
        if (user == null || !b64sha(s(user, "password") + "::" + PASSWORD_SALT).equals(c.str("password").trim())) {
            return Backend.fail("not_authorize", "Wrong phone or password");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        c.backend.store.tokens.put(token, c.str("phone"));
        return Backend.success(o("token", token));
    }

    static String b64sha(String text) {
        try {
            return Base64.getEncoder().encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- profile ----

    /** /user/updatedetail: registration save (name, city, email) or a new push id. */
    private Object updateDetail(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = me(c);
        if ("y".equals(c.str("is_register")) && c.str("name").trim().isEmpty()) {
            return Backend.fail("invalid", "Please enter your name");
        }
        for (String key : new String[]{"name", "city", "email", "push_id"}) {
            if (c.json.has(key)) {
                user.addProperty(key, c.str(key).trim());
            }
        }
        if ("y".equals(c.str("is_register")) && !user.has("joined")) {
            user.addProperty("joined", System.currentTimeMillis());
            for (JsonObject other : c.backend.store.all("users")) {
                if (contacts(other).has(s(user, "id"))) {
                    notify(c.backend.store, s(other, "id"), "contact_joined", s(user, "id"),
                            s(user, "name") + " has joined BroEx", "", dpImage(s(user, "id")));
                }
            }
        }
        return Backend.success(o("push_id", s(user, "push_id").isEmpty() ? "no" : "yes", "city", s(user, "city"),
                "level", s(user, "level"), "email", s(user, "email")));
    }

    /** Multipart avatar upload (image_server_url / bx_host + /user/uploaddp), served at /dp/<letters>.png. */
    private Object uploadDp(Backend.Call c) throws Backend.NoAuth {
        String id = c.user();
        if (c.files.isEmpty()) {
            return Backend.fail("no_file", "No image received");
        }
        c.backend.store.files.put(dpPath(id), c.files.values().iterator().next());
        return Backend.success("Profile picture updated");
    }

    /** Multipart visiting-card photo (URL_BEFORE_UPLOAD_DESIGN): top-level filename. */
    private Object uploadCard(Backend.Call c) throws Backend.NoAuth {
        c.user();
        if (c.files.isEmpty()) {
            return Backend.fail("no_file", "No image received");
        }
        String name = "card_" + c.backend.store.newId() + ".jpeg";
        c.backend.store.files.put("/user/card/" + name, c.files.values().iterator().next());
        JsonObject reply = Backend.success("uploaded");
        reply.addProperty("filename", name);
        return reply;
    }

    /** /user/verifyrequest {i: filename}: records the visiting card for verification. */
    private Object verifyRequest(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = me(c);
        if (!c.backend.store.files.containsKey("/user/card/" + c.str("i"))) {
            return Backend.fail("no_file", "Visiting card not found, please upload again");
        }
        user.addProperty("visiting_card", c.str("i"));
        user.addProperty("svr", true);
        return Backend.success("Visiting card submitted");
    }

    private Object upgradeApp(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = me(c);
        user.addProperty("app_version", c.str("app_version"));
        return Backend.success(o("level", s(user, "level")));
    }

    /** /user/getdetail/new {user_id}: any broker's profile, with degree relative to the caller. */
    private Object getDetail(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject user = store.get("users", c.str("user_id"));
        if (user == null) {
            return Backend.fail("not_found", "This broker is not on BroEx");
        }
        String id = s(user, "id");
        return Backend.success(o("phone", id, "name", s(user, "name"), "city", s(user, "city"),
                "company", s(user, "company"), "email", s(user, "email"),
                "selectedProjects", projects(store, user.getAsJsonArray("selectedProjects")),
                "degree", String.valueOf(degree(store, me, id)), "rating", rating(store, user),
                "recognised_by", String.valueOf(recognitions(store, id)), "userRating", rating(store, user)));
    }

    /** POST /v1/user/editProfile {name, city, company, email, selectedProjects:"[ids]"}. */
    private Object editProfile(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = me(c);
        if (c.str("name").trim().isEmpty() || c.str("city").trim().isEmpty()) {
            return Backend.fail("invalid", "Name and city are required");
        }
        for (String key : new String[]{"name", "city", "company", "email"}) {
            user.addProperty(key, c.str(key).trim());
        }
        user.add("selectedProjects", projectIds(c.backend.store, c.parsed("selectedProjects")));
        return Backend.success("Profile updated");
    }

    /** /v1/user/submitProject {selectedProjects:"[ids]"}: the area of operation. */
    private Object submitProject(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = me(c);
        JsonArray ids = projectIds(c.backend.store, c.parsed("selectedProjects"));
        if (ids.size() == 0) {
            return Backend.fail("Please select at least one project", "no projects");
        }
        user.add("selectedProjects", ids);
        return Backend.success("Area of operation saved");
    }

    /** /v1/project/getRecommend: other projects of the selected projects' cities, busiest first. */
    private Object recommendProjects(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = me(c);
        Store store = c.backend.store;
        JsonArray chosen = projectIds(store, c.parsed("selectedProjects"));
        Set<String> cities = new HashSet<>();
        Set<String> chosenIds = new HashSet<>();
        for (JsonElement id : chosen) {
            chosenIds.add(id.getAsString());
            cities.add(s(store.get("projects", id.getAsString()), "city"));
        }
        if (cities.isEmpty()) {
            cities.addAll(split(s(user, "city")));
        }
        List<JsonObject> picks = store.all("projects").stream()
                .filter(p -> cities.contains(s(p, "city")) && !chosenIds.contains(s(p, "id")))
                .sorted((a, b) -> Long.compare(listingCount(store, s(b, "id")), listingCount(store, s(a, "id"))))
                .limit(5).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        picks.forEach(p -> out.add(project(p)));
        return Backend.success(out);
    }

    // ---- network ----

    /** /user/search {name_phone, skip, search_param?}: brokers by name/phone, or by city with "location". */
    private Object searchUsers(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        String q = c.str("name_phone").trim().toLowerCase(Locale.ROOT);
        boolean byLocation = "location".equals(c.str("search_param"));
        List<JsonObject> found = store.all("users").stream()
                .filter(u -> !s(u, "id").equals(me) && !s(u, "name").isEmpty())
                .filter(u -> byLocation ? s(u, "city").toLowerCase(Locale.ROOT).contains(q)
                        : s(u, "name").toLowerCase(Locale.ROOT).contains(q) || s(u, "id").contains(q))
                .sorted((a, b) -> Integer.compare(degree(store, me, s(a, "id")), degree(store, me, s(b, "id"))))
                .collect(Collectors.toList());
        JsonArray users = new JsonArray();
        for (JsonObject u : slice(found, c.integer("skip", 0), PAGE)) {
            String id = s(u, "id");
            users.add(o("phone", id, "name", s(u, "name"), "city", s(u, "city"), "level", s(u, "level"),
                    "recognised_by", String.valueOf(recognitions(store, id)),
                    "degree", String.valueOf(degree(store, me, id)), "rating", rating(store, u), "company", s(u, "company")));
        }
        return o("status", "success", "users", users);
    }

    /** /v1/getMyNetwork {skip, namePhone?}: the caller's phone-book contacts who are brokers here. */
    private Object myNetwork(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = me(c);
        Store store = c.backend.store;
        String q = c.str("namePhone").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (String phone : contacts(me).keySet()) {
            JsonObject u = store.get("users", phone);
            if (u != null && (s(u, "name").toLowerCase(Locale.ROOT).contains(q) || phone.contains(q))) {
                found.add(o("phone", phone, "name", s(u, "name"), "city", s(u, "city")));
            }
        }
        found.sort((a, b) -> s(a, "name").compareToIgnoreCase(s(b, "name")));
        return Backend.success(Store.page(found, c.integer("skip", 0), 20));
    }

    /** /update/contacts {contacts:"[{phone,name}]", deactivateOldContacts}: stores the caller's phone book. */
    private Object updateContacts(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = me(c);
        JsonObject book = "true".equals(c.str("deactivateOldContacts")) ? new JsonObject() : contacts(me);
        JsonElement list = c.parsed("contacts");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                String phone = s(e.getAsJsonObject(), "phone");
                if (!phone.isEmpty() && !phone.equals(s(me, "id"))) {
                    book.addProperty(phone, s(e.getAsJsonObject(), "name"));
                }
            }
        }
        me.add("contacts", book);
        return Backend.success(o("count", book.size()));
    }

    /** /user/topconnections: the caller's contacts who are brokers, most active listers first. */
    private Object topConnections(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = me(c);
        Store store = c.backend.store;
        List<String> ids = contacts(me).keySet().stream().filter(p -> store.get("users", p) != null)
                .sorted((a, b) -> Long.compare(listerCount(store, b), listerCount(store, a)))
                .limit(20).collect(Collectors.toList());
        JsonArray out = new JsonArray();
        ids.forEach(id -> out.add(o("id", id)));
        return Backend.success(out);
    }

    private Object inviteMessage(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = me(c);
        return Backend.success("Hi, I am " + s(me, "name") + ". I share my property listings with brokers on BroEx. "
                + "Join my network and see my listings: https://listings.example/invite/" + s(me, "id"));
    }

    // ---- cards ----

    /** /user/practions/v1: "get rated" action cards (seed rated_cards; {user_id} is the caller, i a path). */
    private Object ratedCards(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        JsonArray cards = new JsonArray();
        for (JsonObject card : c.backend.store.all("rated_cards")) {
            cards.add(o("t", s(card, "t"), "bt", s(card, "bt"),
                    "i", c.backend.baseUrl + s(card, "i").replace("{dp}", dpPath(me)),
                    "dl", s(card, "dl").replace("{user_id}", me)));
        }
        return Backend.success(o("cards", cards));
    }

    /** /user/getcelebcard/v1 {id}: a deal-celebration card (made by /feed/addcelebcard/v1). */
    private Object celebCard(Backend.Call c) throws Backend.NoAuth {
        c.user();
        JsonObject card = c.backend.store.get("celeb_cards", c.str("id"));
        return card == null ? Backend.fail("not_found", "This card is no longer available") : Backend.success(card);
    }

    /** /user/getcustomlist {skip, id}: a server-defined broker list (seed custom_broker_lists). */
    private Object customBrokerList(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject list = store.get("custom_broker_lists", c.str("id"));
        if (list == null) {
            return Backend.fail("not_found", "This list is no longer available");
        }
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement id : list.getAsJsonArray("members")) {
            JsonObject u = store.get("users", id.getAsString());
            if (u != null) {
                members.add(brokerItem(store, me, u, s(list, "custom")));
            }
        }
        return Backend.success(o("t", s(list, "t"), "l", Store.page(members, c.integer("skip", 0), PAGE)));
    }

    /** A broker item (custom lists, viewers of a listing). */
    static JsonObject brokerItem(Store store, String viewer, JsonObject u, String custom) {
        String id = s(u, "id");
        return o("name", s(u, "name"), "phone", id, "level", s(u, "level"), "recognised_by", recognitions(store, id),
                "degree", degree(store, viewer, id), "custom", custom, "dl", "bro.ec://brokerprofile/" + id,
                "rating", rating(store, u));
    }

    // ---- notifications and logs ----

    /** /getnotifications {after}: the caller's notifications newer than id "after", newest first. */
    private Object notifications(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        long after = parseLong(c.str("after"));
        List<JsonObject> mine = c.backend.store.all("notifications").stream()
                .filter(n -> me.equals(s(n, "to")) && parseLong(s(n, "id")) > after).collect(Collectors.toList());
        Collections.reverse(mine);
        JsonArray out = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject item = n.deepCopy();
            item.remove("to");
            out.add(item);
        }
        return Backend.success(out);
    }

    /** Adds a notification for user "to" (read by /getnotifications). */
    static void notify(Store store, String to, String type, String resourceId, String message, String dl, String img) {
        String id = store.newId();
        store.put("notifications", id, o("id", id, "to", to, "notify_type", type, "resource_id", resourceId,
                "message", message, "img", img, "dl", dl, "timestamp", System.currentTimeMillis(), "is_read", 0));
    }

    private Object log(Backend.Call c, String kind) throws Backend.NoAuth {
        String me = c.user();
        JsonObject entry = c.json.deepCopy();
        entry.remove("token");
        String id = c.backend.store.newId();
        entry.addProperty("id", id);
        entry.addProperty("user_id", me);
        entry.addProperty("kind", kind);
        entry.addProperty("ts", System.currentTimeMillis());
        c.backend.store.put("logs", id, entry);
        return Backend.success("logged");
    }

    /** POST /v1/logActivity (x-auth-token): logged; the reply marks a known user verified, says whether a partner and
     *  gives the rating (-1: none), with the published app versions (table app, row versions: soft, hard) if any. */
    private Object logActivity(Backend.Call c) throws Backend.NoAuth {
        log(c, "activity");
        JsonObject me = me(c);
        JsonObject reply = o("status", "success", "is_verified", true, "part", me.has("part") && me.get("part").getAsBoolean(),
                "rating", Double.parseDouble(rating(c.backend.store, me)));
        JsonObject versions = c.backend.store.get("app", "versions");
        if (versions != null) {
            versions.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
        }
        return reply;
    }

    // ---- cities and projects ----

    /** /sync/projects/new {city?}: projects of the caller's cities (pref city may be "A,B"). */
    private Object syncProjects(Backend.Call c) throws Backend.NoAuth {
        JsonObject me = me(c);
        Store store = c.backend.store;
        List<String> cities = split(c.str("city").isEmpty() ? s(me, "city") : c.str("city"));
        JsonArray projects = new JsonArray();
        JsonObject versions = new JsonObject();
        for (String city : cities) {
            store.all("projects").stream().filter(p -> city.equalsIgnoreCase(s(p, "city"))).forEach(p -> projects.add(project(p)));
            versions.addProperty(city, projectVersion(store, city));
        }
        return Backend.success(o("projects", projects, "project_versions", versions));
    }

    private Object cityJson(Backend.Call c) throws Backend.NoAuth {
        c.user();
        return Backend.success(o("cities", cities(c.backend.store), "city_json_version", CITY_JSON_VERSION));
    }

    private Object cityProjects(Backend.Call c) throws Backend.NoAuth {
        c.user();
        String city = c.str("city");
        JsonArray projects = new JsonArray();
        c.backend.store.all("projects").stream().filter(p -> city.equalsIgnoreCase(s(p, "city"))).forEach(p -> projects.add(project(p)));
        return Backend.success(o("project_version", projectVersion(c.backend.store, city), "projects", projects));
    }

    /** {CityName: "subarea1,subarea2"} from the seed table cities. */
    static JsonObject cities(Store store) {
        JsonObject cities = new JsonObject();
        store.all("cities").forEach(city -> cities.addProperty(s(city, "name"), s(city, "subareas")));
        return cities;
    }

    private static int projectVersion(Store store, String city) {
        for (JsonObject row : store.all("cities")) {
            if (s(row, "name").equalsIgnoreCase(city)) {
                return row.get("project_version").getAsInt();
            }
        }
        return 1;
    }

    /** Project as the app reads it: {id:int, name, ptype, city} (+ projectName for ProjectEntity). */
    static JsonObject project(JsonObject p) {
        return o("id", p.get("id").getAsInt(), "name", s(p, "name"), "projectName", s(p, "name"),
                "ptype", s(p, "ptype"), "city", s(p, "city"));
    }

    static JsonArray projects(Store store, JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject p = store.get("projects", id.getAsString());
            if (p != null) {
                out.add(project(p));
            }
        }
        return out;
    }

    /** The known project ids of a list sent as "[ids]" (text or array). */
    private static JsonArray projectIds(Store store, JsonElement sent) {
        JsonArray ids = new JsonArray();
        for (String id : list(sent)) {
            if (store.get("projects", id) != null) {
                ids.add(Integer.parseInt(id));
            }
        }
        return ids;
    }

    // ---- associations ----

    /** /user/getassociation {user_id}: associations that user belongs to (status = that user's status). */
    private Object associations(Backend.Call c) throws Backend.NoAuth {
        c.user();
        String who = c.str("user_id");
        JsonArray out = new JsonArray();
        for (JsonObject a : c.backend.store.all("associations")) {
            JsonObject member = a.getAsJsonObject("members").getAsJsonObject(who);
            if (member != null) {
                out.add(o("id", a.get("id").getAsLong(), "name", s(a, "name"), "description", s(a, "description"),
                        "image", dpPath(s(a, "id")).substring(1), "address", s(a, "address"), "status", s(member, "status")));
            }
        }
        return Backend.success(out);
    }

    /** /association/getdetails {association_id, skip}: header, caller's join status and joined members. */
    private Object associationDetails(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        Store store = c.backend.store;
        JsonObject a = store.get("associations", c.str("association_id"));
        if (a == null) {
            return Backend.fail("not_found", "Association not found");
        }
        JsonObject mine = a.getAsJsonObject("members").getAsJsonObject(me);
        List<JsonObject> members = new ArrayList<>();
        for (Map.Entry<String, JsonElement> m : a.getAsJsonObject("members").entrySet()) {
            JsonObject u = store.get("users", m.getKey());
            JsonObject status = m.getValue().getAsJsonObject();
            if (u != null && "2".equals(s(status, "status"))) {
                members.add(o("user_id", Long.parseLong(m.getKey()), "name", s(u, "name"),
                        "degree", String.valueOf(degree(store, me, m.getKey())), "level", s(u, "level"),
                        "joined_at", s(status, "joined_at"), "recognised_by", String.valueOf(recognitions(store, m.getKey())),
                        "rating", rating(store, u)));
            }
        }
        return Backend.success(o("image", dpPath(s(a, "id")).substring(1), "name", s(a, "name"),
                "description", s(a, "description"), "status", mine == null ? "0" : s(mine, "status"),
                "members", Store.page(members, c.integer("skip", 0), 20)));
    }

    /** /association/join_association {association_id}: a join request (status "1"). */
    private Object joinAssociation(Backend.Call c) throws Backend.NoAuth {
        String me = c.user();
        JsonObject a = c.backend.store.get("associations", c.str("association_id"));
        if (a == null) {
            return Backend.fail("not_found", "Association not found");
        }
        if (!a.getAsJsonObject("members").has(me)) {
            a.getAsJsonObject("members").add(me, o("status", "1", "joined_at", ""));
        }
        return Backend.success("Request sent");
    }

    // ---- files ----

    /** GET of an uploaded file by path (avatars /dp/<letters>.png, also under /images). */
    private Object file(Backend.Call c, String path) {
        byte[] bytes = c.backend.store.files.get(path);
        return bytes != null ? bytes : Backend.fail("not_found", "No such file: " + path);
    }

    /** AppUtils.buildDpImagePath: digits reversed, 0..9 → a..j: "123" → /dp/dcb.png. */
    static String dpPath(String id) {
        StringBuilder out = new StringBuilder();
        for (int i = id.length() - 1; i >= 0; i--) {
            out.append((char) ('a' + id.charAt(i) - '0'));
        }
        return "/dp/" + out + ".png";
    }

    /** A notification image (str_endpoint_img_download + "/" + img) showing a user's avatar. */
    static String dpImage(String id) {
        return dpPath(id).substring(1);
    }

    // ---- shared helpers ----

    /** The caller's user record (NoAuth if the token is wrong or the user is unknown). */
    static JsonObject me(Backend.Call c) throws Backend.NoAuth {
        JsonObject user = c.backend.store.get("users", c.user());
        if (user == null) {
            throw new Backend.NoAuth();
        }
        return user;
    }

    static JsonObject contacts(JsonObject user) {
        if (user == null) {
            return new JsonObject();
        }
        if (!user.has("contacts")) {
            user.add("contacts", new JsonObject());
        }
        return user.getAsJsonObject("contacts");
    }

    /** Network distance: 0 self, 1 either has the other in contacts, 2 a common contact, else 3. */
    static int degree(Store store, String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        Set<String> na = neighbours(store, a);
        if (na.contains(b)) {
            return 1;
        }
        na.retainAll(neighbours(store, b));
        return na.isEmpty() ? 3 : 2;
    }

    private static Set<String> neighbours(Store store, String id) {
        Set<String> out = new HashSet<>(contacts(store.get("users", id)).keySet());
        for (JsonObject u : store.all("users")) {
            if (contacts(u).has(id)) {
                out.add(s(u, "id"));
            }
        }
        return out;
    }

    /** Recognitions: how many brokers here have this user in their phone book. */
    static int recognitions(Store store, String id) {
        return (int) store.all("users").stream().filter(u -> contacts(u).has(id)).count();
    }

    /** Average of the ratings given in chat (table chat_ratings, r "1"-"5"), else the stored one, "-1" = none. */
    static String rating(Store store, JsonObject u) {
        double[] rs = store.table("chat_ratings").values().stream().filter(r -> s(u, "id").equals(s(r, "user_id")))
                .mapToDouble(r -> parseLong(s(r, "r"))).filter(r -> r > 0).toArray();
        if (rs.length == 0) {
            return s(u, "rating").isEmpty() ? "-1" : s(u, "rating");
        }
        return String.valueOf(Math.round(java.util.Arrays.stream(rs).average().orElse(0) * 10) / 10.0);
    }

    static String name(Store store, String id) {
        JsonObject u = store.get("users", id);
        return u == null || s(u, "name").isEmpty() ? "+" + id : s(u, "name");
    }

    private static long listingCount(Store store, String projectId) {
        return store.all("listings").stream().filter(l -> l.get("is_active").getAsBoolean()
                && projectId.equals(s(l, "project_id"))).count();
    }

    private static long listerCount(Store store, String userId) {
        return store.all("listings").stream().filter(l -> l.get("is_active").getAsBoolean()
                && userId.equals(s(l, "user_id"))).count();
    }

    /** A field as text ("" when absent or null). */
    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A JSON object of key/value pairs. */
    static JsonObject o(Object... kv) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            out.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return out;
    }

    /** The items of a list sent as a JSON array, as JSON text of one, or as comma-separated text. */
    static List<String> list(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonPrimitive()) {
            String text = e.getAsString().trim();
            if (text.startsWith("[")) {
                e = JsonParser.parseString(text);
            } else {
                return split(text);
            }
        }
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> out.add(x.isJsonPrimitive() ? x.getAsString() : x.toString()));
        }
        return out;
    }

    /** One page of a list: from offset skip, at most size items. */
    static <T> List<T> slice(List<T> rows, int skip, int size) {
        int from = Math.min(Math.max(skip, 0), rows.size());
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    static List<String> split(String text) {
        List<String> out = new ArrayList<>();
        for (String part : text.split(",")) {
            if (!part.trim().isEmpty()) {
                out.add(part.trim());
            }
        }
        return out;
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A string resource of the app (src/main/res/values/*.xml, or -Dbackend.res), else the fallback. */
    static String resource(String name, String fallback) {
        Path dir = Paths.get(System.getProperty("backend.res", "src/main/res"), "values");
        Pattern p = Pattern.compile("<string name=\"" + Pattern.quote(name) + "\"[^>]*>([^<]*)</string>");
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                Matcher m = p.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                if (m.find()) {
                    return m.group(1).replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">")
                            .replace("\\'", "'").replace("\\\"", "\"");
                }
            }
        } catch (Exception e) {
            // not run from the project directory: the fallback holds the same value
        }
        return fallback;
    }
}

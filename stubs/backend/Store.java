package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The stand-in backend's data, kept in memory for the life of the process. */
public class Store {
    /** The seed data file, as read. */
    public final JsonObject seed;
    /** Issued tokens: token → user_id. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Named tables of records, each keyed by its id. */
    private final Map<String, Map<String, JsonObject>> tables = new ConcurrentHashMap<>();
    /** Uploaded files, by the name they are served under. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);

    Store(JsonObject seed) {
        this.seed = seed;
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            if (table.getValue().isJsonArray()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    JsonObject record = row.getAsJsonObject();
                    put(table.getKey(), record.has("id") ? record.get("id").getAsString() : newId(), record);
                }
            }
        }
    }

    /** A fresh numeric id, as text (ids start above 1000). */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    public Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ConcurrentHashMap<>());
    }

    public JsonObject get(String table, String id) {
        return table(table).get(id);
    }

    public void put(String table, String id, JsonObject record) {
        table(table).put(id, record);
    }

    /** The records of a table, oldest id first. */
    public List<JsonObject> all(String table) {
        List<JsonObject> rows = new ArrayList<>(table(table).values());
        rows.sort((a, b) -> Long.compare(num(a), num(b)));
        return rows;
    }

    private static long num(JsonObject row) {
        try {
            return row.has("id") ? Long.parseLong(row.get("id").getAsString()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One page of rows: from offset skip, at most size rows. */
    public static JsonArray page(List<JsonObject> rows, int skip, int size) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(skip, 0); i < rows.size() && i < skip + size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }
}

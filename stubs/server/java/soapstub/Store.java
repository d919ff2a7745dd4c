/*
 * The in-memory data of the SOAP stand-in (see SoapServer), seeded from seed.json, with the small
 * helpers the method classes share.
 */
package soapstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public class Store {

    private final JsonObject data;
    private final Path fileDir;

    Store(Path fileDir) {
        this.fileDir = fileDir;
        data = JsonParser.parseReader(new InputStreamReader(
                Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The data, for a look at what the calls changed. */
    public JsonObject data() {
        return data;
    }

    public Path fileDir() {
        return fileDir;
    }

    public JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    static JsonObject params(String json) {
        return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
    }

    static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", message);
        return o.toString();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key, int fallback) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The first object of the array whose key equals the value (ignoring case). */
    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Items [index * size, index * size + size) of the array. */
    static JsonArray page(JsonArray all, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = index * size; i < all.size() && i < (index + 1) * size; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** The user as the client sees it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        return copy;
    }
}

/*
 * The SOAP methods of the server stand-in (see SoapServer). Each public method takes the call's
 * JSON parameter and the base URL of the served files, and returns the reply text. The data lives
 * in memory, seeded from seed.json; every call is serialised by the server.
 */
package soapstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

public class Methods {

    private final JsonObject data;
    private final Path fileDir;

    Methods(Path fileDir) {
        this.fileDir = fileDir;
        data = JsonParser.parseReader(new InputStreamReader(
                Methods.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    Path fileDir() {
        return fileDir;
    }

    /** The store, for a look at what the calls changed. */
    public JsonObject data() {
        return data;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Error", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private JsonObject findUser(String key, String value) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user as the client sees it: everything but the password. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        return copy;
    }

    /** {customername, customerpwd} → the user with a new SId, or {Error}. */
    public String AppCustomerLogin(String json, String files) {
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        JsonObject user = findUser("UserName", str(p, "customername"));
        if (user == null || !str(user, "Password").equals(str(p, "customerpwd"))) {
            return error("用户名或密码错误").toString();
        }
        user.addProperty("SId", UUID.randomUUID().toString());
        return publicUser(user).toString();
    }

    /** {customername, customerpwd, customeremail} → "1" missing field, "2" name taken, "3" e-mail taken, else the new user id. */
    public String AppCustomerRegister(String json, String files) {
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        String name = str(p, "customername"), pwd = str(p, "customerpwd"), email = str(p, "customeremail");
        if (name.isEmpty() || pwd.isEmpty() || email.isEmpty()) {
            return "1";
        }
        if (findUser("UserName", name) != null) {
            return "2";
        }
        if (findUser("Email", email) != null) {
            return "3";
        }
        JsonObject enterprise = data.getAsJsonObject("enterprise");
        int id = data.get("nextUserId").getAsInt();
        data.addProperty("nextUserId", id + 1);
        JsonObject user = new JsonObject();
        user.addProperty("UserId", String.valueOf(id));
        user.addProperty("UserName", name);
        user.addProperty("TrueName", name);
        user.addProperty("Password", pwd);
        user.addProperty("Email", email);
        user.addProperty("UserState", "1");
        user.addProperty("Integral", "0");
        user.addProperty("Balance", "0");
        user.addProperty("Enterpriseid", str(enterprise, "Enterpriseid"));
        user.addProperty("EpsName", str(enterprise, "EpsName"));
        data.getAsJsonArray("users").add(user);
        return String.valueOf(id);
    }

    /** {clientid} → {Version, URL} of the newest client, the URL pointing at the served files. */
    public String AppGetClientInfoForDS(String json, String files) {
        JsonObject client = data.getAsJsonObject("client");
        JsonObject reply = new JsonObject();
        reply.addProperty("Version", str(client, "Version"));
        reply.addProperty("URL", files + str(client, "File"));
        return reply.toString();
    }

    /** {userid, sid, content} → "success", kept in feedbacks; empty content → {Error}. */
    public String AppAddFeedBack(String json, String files) {
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        if (str(p, "content").trim().isEmpty()) {
            return error("反馈内容不能为空").toString();
        }
        data.getAsJsonArray("feedbacks").add(p);
        return "success";
    }
}

/*
 * SOAP stand-in methods (see SoapServer): log in, register, the client version, feedback.
 */
package soapstub;

import static soapstub.Store.error;
import static soapstub.Store.find;
import static soapstub.Store.params;
import static soapstub.Store.str;

import com.google.gson.JsonObject;

import java.util.UUID;

public class AccountMethods {

    private final Store store;

    AccountMethods(Store store) {
        this.store = store;
    }

    /** {customername, customerpwd} → the user with a new SId, or {Error}. */
    public String AppCustomerLogin(String json, String files) {
        JsonObject p = params(json);
        JsonObject user = find(store.array("users"), "UserName", str(p, "customername"));
        if (user == null || !str(user, "Password").equals(str(p, "customerpwd"))) {
            return error("用户名或密码错误");
        }
        user.addProperty("SId", UUID.randomUUID().toString());
        return Store.publicUser(user).toString();
    }

    /** {customername, customerpwd, customeremail} → "1" missing field, "2" name taken, "3" e-mail taken, else the new user id. */
    public String AppCustomerRegister(String json, String files) {
        JsonObject p = params(json);
        String name = str(p, "customername"), pwd = str(p, "customerpwd"), email = str(p, "customeremail");
        if (name.isEmpty() || pwd.isEmpty() || email.isEmpty()) {
            return "1";
        }
        if (find(store.array("users"), "UserName", name) != null) {
            return "2";
        }
        if (find(store.array("users"), "Email", email) != null) {
            return "3";
        }
        JsonObject enterprise = store.data().getAsJsonObject("enterprise");
        int id = store.data().get("nextUserId").getAsInt();
        store.data().addProperty("nextUserId", id + 1);
        JsonObject user = new JsonObject();
        user.addProperty("UserId", String.valueOf(id));
        user.addProperty("UserName", name);
        user.addProperty("TrueName", name);
        user.addProperty("Password", pwd);
        user.addProperty("Email", email);
        user.addProperty("UserState", "1");
        user.addProperty("Integral", "0");
        user.addProperty("Balance", "0");
        user.addProperty("Enterpriseid", str(enterprise, "EnterpriseId"));
        user.addProperty("EpsName", str(enterprise, "EpsName"));
        user.addProperty("UpdateTime", java.time.LocalDate.now().toString());
        store.array("users").add(user);
        return String.valueOf(id);
    }

    /** {clientid} → {Version, URL} of the newest client, the URL pointing at the served files. */
    public String AppGetClientInfoForDS(String json, String files) {
        JsonObject client = store.data().getAsJsonObject("client");
        JsonObject reply = new JsonObject();
        reply.addProperty("Version", str(client, "Version"));
        reply.addProperty("URL", files + str(client, "File"));
        return reply.toString();
    }

    /** {userid, sid, content} → "success", kept in feedbacks; empty content → {Error}. */
    public String AppAddFeedBack(String json, String files) {
        JsonObject p = params(json);
        if (str(p, "content").trim().isEmpty()) {
            return error("反馈内容不能为空");
        }
        store.array("feedbacks").add(p);
        return "success";
    }

    /** {enterpriseid, userid, sid} → the enterprise's settings with its tabs. */
    public String AppGetEnterpriseSetting(String json, String files) {
        return store.data().getAsJsonObject("enterprise").toString();
    }

    /** {userid, sid, oldpwd, newpwd} → "success", the user's state becomes "1"; a wrong old password → {Error}. */
    public String AppChangePassword(String json, String files) {
        JsonObject p = params(json);
        JsonObject user = find(store.array("users"), "UserId", str(p, "userid"));
        if (user == null || !str(user, "Password").equals(str(p, "oldpwd"))) {
            return error("原密码错误");
        }
        user.addProperty("Password", str(p, "newpwd"));
        user.addProperty("UserState", "1");
        return "success";
    }
}

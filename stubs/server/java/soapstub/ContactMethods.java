/*
 * SOAP stand-in methods (see SoapServer): the address book and one person's details.
 */
package soapstub;

import static soapstub.Store.error;
import static soapstub.Store.find;
import static soapstub.Store.params;
import static soapstub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ContactMethods {

    private final Store store;

    ContactMethods(Store store) {
        this.store = store;
    }

    /** {userid, sid, updatetime "yyyy-MM-dd", enterpriseid} → the enterprise's people changed on or after that day. */
    public String AppGetCustomerByUpdateTime(String json, String files) {
        JsonObject p = params(json);
        JsonArray changed = new JsonArray();
        for (JsonElement e : store.array("users")) {
            JsonObject user = e.getAsJsonObject();
            if (str(user, "Enterpriseid").equals(str(p, "enterpriseid"))
                    && str(user, "UpdateTime").compareTo(str(p, "updatetime")) >= 0) {
                changed.add(Store.publicUser(user));
            }
        }
        return changed.toString();
    }

    /** {userid, sid, customerid} → [the person], or {Error} for an unknown id. */
    public String AppGetCustomerMessage(String json, String files) {
        JsonObject user = find(store.array("users"), "UserId", str(params(json), "customerid"));
        if (user == null) {
            return error("没有该用户");
        }
        JsonArray reply = new JsonArray();
        reply.add(Store.publicUser(user));
        return reply.toString();
    }
}

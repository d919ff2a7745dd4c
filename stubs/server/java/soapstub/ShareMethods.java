/*
 * SOAP stand-in methods (see SoapServer): the shares (in-school "0", out-of-school "-1", course
 * questions under a product id) with their replies, up-votes and pictures.
 *
 * Stored in seed.json as "shares" {Id, ProductId, UserId, ShareTitle, ShareContent, CreateTime,
 * SolveState, Pictures: [file name]}, "shareReplies" {Id, ShareId, UserId, ShareContent,
 * CreateTime, BestAnswer} and "shareVotes" {ShareId, UserId}; shares and replies take their ids
 * from one counter, "nextShareId". Both lists are kept newest first (new items go first).
 * CreateTime is "yyyy/MM/dd hh:mm:ss AM|PM", the text the app's adapters cut up by position.
 * A picture is a file name, either one of the classpath files/ or an upload in the Store's
 * fileDir(); the reply turns it into files + name.
 */
package soapstub;

import static soapstub.Store.error;
import static soapstub.Store.find;
import static soapstub.Store.num;
import static soapstub.Store.params;
import static soapstub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ShareMethods {

    /** The date text the app reads: chars 0-9 the date, 11-12 the hour, 14-15 the minutes, then AM/PM. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd hh:mm:ss a", Locale.US);

    private final Store store;

    ShareMethods(Store store) {
        this.store = store;
    }

    // ---- the feeds ----

    /**
     * {customerid, sid, enterpriseid, productid "0", sharepage (from 1), replyCount, replypage,
     * sharecount} → the enterprise's in-school shares, newest first, sharecount a page, each with
     * its replies page replypage of replyCount (newest first) in Reviewcontent, and Shareisupvote
     * for customerid.
     */
    public String AppGetPageProductShare(String json, String files) {
        return feed(params(json), "0", files);
    }

    /** The same keys as AppGetPageProductShare → the enterprise's out-of-school shares (productid "-1"). */
    public String AppGetPageEducation(String json, String files) {
        return feed(params(json), "-1", files);
    }

    /** {userid, sid, page (from 1)} → that user's in-school shares, ten a page, shaped as the feed. */
    public String AppGetShareByUserIdForMicroShare(String json, String files) {
        return mine(params(json), "0", files);
    }

    /** {userid, sid, page (from 1)} → that user's out-of-school shares, ten a page, shaped as the feed. */
    public String AppGetShareByUserIdForEducation(String json, String files) {
        return mine(params(json), "-1", files);
    }

    /**
     * {userid, sid, productshareid, page (from 1)} → that share's replies, ten a page, newest
     * first, IsMyReview "1" on userid's own; an unknown share → {Error}.
     */
    public String AppGetPageSubProductShareByShareId(String json, String files) {
        JsonObject p = params(json);
        if (find(store.array("shares"), "Id", str(p, "productshareid")) == null) {
            return error("该分享已不存在");
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(repliesOf(str(p, "productshareid")), num(p, "page", 1) - 1, 10)) {
            page.add(reply(e.getAsJsonObject(), str(p, "userid")));
        }
        return page.toString();
    }

    // ---- changes ----

    /**
     * {productid, fathershareid, sharecontent, userid, sid} → {"Result":"success"}, the reply by
     * userid going first among the share's replies; empty text, an unknown share or user → {Error}.
     */
    public String AppAddProductShareReview(String json, String files) {
        JsonObject p = params(json);
        JsonObject user = find(store.array("users"), "UserId", str(p, "userid"));
        if (user == null || find(store.array("shares"), "Id", str(p, "fathershareid")) == null) {
            return error("该分享已不存在");
        }
        if (str(p, "sharecontent").trim().isEmpty()) {
            return error("回复内容不能为空");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("Id", nextId());
        reply.addProperty("ShareId", str(p, "fathershareid"));
        reply.addProperty("UserId", str(user, "UserId"));
        reply.addProperty("ShareContent", str(p, "sharecontent"));
        reply.addProperty("CreateTime", LocalDateTime.now().format(TIME));
        reply.addProperty("BestAnswer", "0");
        putFirst("shareReplies", reply);
        return success();
    }

    /**
     * {userid, sid, shareid} → {"Message":"True"} when the vote is counted; {"Message":"False"}
     * when that user has voted on the share already, or the share or user is unknown.
     */
    public String AppUpVoteForShare(String json, String files) {
        JsonObject p = params(json);
        String userId = str(p, "userid"), shareId = str(p, "shareid");
        if (find(store.array("users"), "UserId", userId) == null
                || find(store.array("shares"), "Id", shareId) == null || voted(shareId, userId)) {
            return message(false);
        }
        JsonObject vote = new JsonObject();
        vote.addProperty("ShareId", shareId);
        vote.addProperty("UserId", userId);
        store.array("shareVotes").add(vote);
        return message(true);
    }

    /**
     * {shareid, userid, sid} → {"Message":"True"} when the reply (or the share, with its replies
     * and votes) with that id belonged to userid and is gone; else {"Message":"False"}.
     */
    public String AppDeleteShare(String json, String files) {
        JsonObject p = params(json);
        String id = str(p, "shareid"), userId = str(p, "userid");
        JsonObject reply = find(store.array("shareReplies"), "Id", id);
        if (reply != null) {
            if (id.isEmpty() || !str(reply, "UserId").equals(userId)) {
                return message(false);
            }
            store.array("shareReplies").remove(reply);
            return message(true);
        }
        JsonObject share = find(store.array("shares"), "Id", id);
        if (share == null || id.isEmpty() || !str(share, "UserId").equals(userId)) {
            return message(false);
        }
        store.array("shares").remove(share);
        removeAll("shareReplies", "ShareId", id);
        removeAll("shareVotes", "ShareId", id);
        return message(true);
    }

    /**
     * The whole ShareContent: {sharetitle, sharecontent, productid ("0" in-school, "-1"
     * out-of-school, else a course question on that product), pictures [{picturename "/x.jpg",
     * picture (the bytes as Base64)}], customerid, sid} → {"Result":"success"}, the share going
     * first, each picture saved under a new name in fileDir(); empty content, an unknown user or a
     * picture that is not Base64 → {Error}.
     */
    public String AppAddProductShare(String json, String files) {
        JsonObject p = params(json);
        JsonObject user = find(store.array("users"), "UserId", str(p, "customerid"));
        if (user == null) {
            return error("没有该用户");
        }
        if (str(p, "sharecontent").trim().isEmpty()) {
            return error("分享内容不能为空");
        }
        JsonArray pictures = p.has("pictures") && p.get("pictures").isJsonArray()
                ? p.getAsJsonArray("pictures") : new JsonArray();
        List<byte[]> contents = new ArrayList<>();
        for (JsonElement e : pictures) {
            byte[] data;
            try {
                data = Base64.getDecoder().decode(str(e.getAsJsonObject(), "picture").replaceAll("\\s", ""));
            } catch (IllegalArgumentException bad) {
                data = new byte[0];
            }
            if (data.length == 0) {
                return error("图片格式错误");
            }
            contents.add(data);
        }
        JsonArray names = new JsonArray();
        for (int i = 0; i < contents.size(); i++) {
            String name = UUID.randomUUID() + "-" + cleanName(str(pictures.get(i).getAsJsonObject(), "picturename"));
            try {
                Files.write(store.fileDir().resolve(name), contents.get(i));
            } catch (IOException failed) {
                return error("图片保存失败");
            }
            names.add(name);
        }
        JsonObject share = new JsonObject();
        share.addProperty("Id", nextId());
        share.addProperty("ProductId", str(p, "productid").isEmpty() ? "0" : str(p, "productid"));
        share.addProperty("UserId", str(user, "UserId"));
        share.addProperty("ShareTitle", str(p, "sharetitle"));
        share.addProperty("ShareContent", str(p, "sharecontent"));
        share.addProperty("CreateTime", LocalDateTime.now().format(TIME));
        share.addProperty("SolveState", "0");
        share.add("Pictures", names);
        putFirst("shares", share);
        return success();
    }

    // ---- helpers ----

    private String feed(JsonObject p, String productId, String files) {
        String enterpriseId = str(p, "enterpriseid");
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("shares")) {
            JsonObject share = e.getAsJsonObject();
            JsonObject author = find(store.array("users"), "UserId", str(share, "UserId"));
            if (str(share, "ProductId").equals(productId) && author != null
                    && str(author, "Enterpriseid").equals(enterpriseId)) {
                all.add(share);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(all, num(p, "sharepage", 1) - 1, num(p, "sharecount", 10))) {
            page.add(share(e.getAsJsonObject(), str(p, "customerid"),
                    num(p, "replypage", 1) - 1, num(p, "replyCount", 6), files));
        }
        return page.toString();
    }

    private String mine(JsonObject p, String productId, String files) {
        String userId = str(p, "userid");
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("shares")) {
            JsonObject share = e.getAsJsonObject();
            if (str(share, "ProductId").equals(productId) && str(share, "UserId").equals(userId)) {
                all.add(share);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(all, num(p, "page", 1) - 1, 10)) {
            page.add(share(e.getAsJsonObject(), userId, 0, 6, files));
        }
        return page.toString();
    }

    /** A stored share as the app's Share reads it, for the asking user. */
    JsonObject share(JsonObject share, String askingUserId, int replyPage, int replyCount, String files) {
        String id = str(share, "Id");
        JsonObject author = find(store.array("users"), "UserId", str(share, "UserId"));
        JsonObject out = new JsonObject();
        out.addProperty("Id", id);
        out.addProperty("Customerid", str(share, "UserId"));
        out.addProperty("ShareByUserName", author == null ? "" : str(author, "TrueName"));
        out.addProperty("ShareByUserNameUrl", author == null ? "" : str(author, "UserUrl"));
        out.addProperty("ShareContent", str(share, "ShareContent"));
        out.addProperty("CreateTime", str(share, "CreateTime"));
        int votes = 0;
        for (JsonElement e : store.array("shareVotes")) {
            if (str(e.getAsJsonObject(), "ShareId").equals(id)) {
                votes++;
            }
        }
        out.addProperty("Upvote", String.valueOf(votes));
        out.addProperty("Shareisupvote", voted(id, askingUserId) ? "1" : "0");
        out.addProperty("SolveState", str(share, "SolveState"));
        JsonArray replies = repliesOf(id);
        out.addProperty("SubShareReviewCount", replies.size());
        JsonArray pictures = new JsonArray();
        if (share.has("Pictures")) {
            for (JsonElement e : share.getAsJsonArray("Pictures")) {
                JsonObject picture = new JsonObject();
                picture.addProperty("Picture", files + e.getAsString());
                picture.addProperty("DefaultPicture", files + e.getAsString());
                pictures.add(picture);
            }
        }
        out.add("SharePictures", pictures);
        JsonArray shown = new JsonArray();
        for (JsonElement e : Store.page(replies, replyPage, replyCount)) {
            shown.add(reply(e.getAsJsonObject(), askingUserId));
        }
        out.add("Reviewcontent", shown);
        return out;
    }

    /** A stored reply as the app's ShareReply reads it, for the asking user. */
    private JsonObject reply(JsonObject reply, String askingUserId) {
        JsonObject author = find(store.array("users"), "UserId", str(reply, "UserId"));
        JsonObject out = new JsonObject();
        out.addProperty("Id", str(reply, "Id"));
        out.addProperty("Customerid", str(reply, "UserId"));
        out.addProperty("ShareByUserName", author == null ? "" : str(author, "TrueName"));
        out.addProperty("UserImageUrl", author == null ? "" : str(author, "UserUrl"));
        out.addProperty("ShareContent", str(reply, "ShareContent"));
        out.addProperty("CreateTime", str(reply, "CreateTime"));
        out.addProperty("IsMyReview", str(reply, "UserId").equals(askingUserId) ? "1" : "0");
        out.addProperty("BestAnswer", str(reply, "BestAnswer").isEmpty() ? "0" : str(reply, "BestAnswer"));
        return out;
    }

    private JsonArray repliesOf(String shareId) {
        JsonArray replies = new JsonArray();
        for (JsonElement e : store.array("shareReplies")) {
            if (str(e.getAsJsonObject(), "ShareId").equals(shareId)) {
                replies.add(e);
            }
        }
        return replies;
    }

    private boolean voted(String shareId, String userId) {
        for (JsonElement e : store.array("shareVotes")) {
            JsonObject vote = e.getAsJsonObject();
            if (str(vote, "ShareId").equals(shareId) && str(vote, "UserId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private String nextId() {
        int id = store.data().get("nextShareId").getAsInt();
        store.data().addProperty("nextShareId", id + 1);
        return String.valueOf(id);
    }

    void putFirst(String name, JsonObject item) {
        JsonArray updated = new JsonArray();
        updated.add(item);
        updated.addAll(store.array(name));
        store.data().add(name, updated);
    }

    private void removeAll(String name, String key, String value) {
        JsonArray kept = new JsonArray();
        for (JsonElement e : store.array(name)) {
            if (!str(e.getAsJsonObject(), key).equals(value)) {
                kept.add(e);
            }
        }
        store.data().add(name, kept);
    }

    /** The last part of the uploaded name, with only letters, digits, '.', '_' and '-' kept. */
    private static String cleanName(String name) {
        String last = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        while (last.startsWith(".")) {
            last = last.substring(1);
        }
        return last.isEmpty() ? "picture.jpg" : last;
    }

    static String success() {
        JsonObject o = new JsonObject();
        o.addProperty("Result", "success");
        return o.toString();
    }

    static String message(boolean ok) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", ok ? "True" : "False");
        return o.toString();
    }
}

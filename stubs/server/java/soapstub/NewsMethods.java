/*
 * SOAP stand-in methods (see SoapServer): the enterprise news with their comments, and the
 * micro-interaction list.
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

import java.time.LocalDate;

public class NewsMethods {

    private final Store store;

    NewsMethods(Store store) {
        this.store = store;
    }

    private JsonArray reviewsOf(String newsId) {
        JsonArray reviews = new JsonArray();
        for (JsonElement e : store.array("newsReviews")) {
            if (str(e.getAsJsonObject(), "NewsId").equals(newsId)) {
                reviews.add(e);
            }
        }
        return reviews;
    }

    /** A news item with its current comment count. */
    private JsonObject withCount(JsonObject news) {
        JsonObject copy = news.deepCopy();
        copy.addProperty("ReviewCount", reviewsOf(str(news, "Id")).size());
        return copy;
    }

    /** {userid, sid, enterpriseid, page (from 1)} → ten news a page, newest first. */
    public String AppGetNews(String json, String files) {
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(store.array("news"), num(params(json), "page", 1) - 1, 10)) {
            page.add(withCount(e.getAsJsonObject()));
        }
        return page.toString();
    }

    /** {userid, sid, newid} → the news item, or {Error}. */
    public String AppGetOneNewInfoTwo(String json, String files) {
        JsonObject news = find(store.array("news"), "Id", str(params(json), "newid"));
        return news == null ? error("没有该资讯") : withCount(news).toString();
    }

    /** {userid, sid, newid, page (from 1)} → ten comments a page, newest first. */
    public String AppGetNewReview(String json, String files) {
        JsonObject p = params(json);
        return Store.page(reviewsOf(str(p, "newid")), num(p, "page", 1) - 1, 10).toString();
    }

    /** {userid, sid, newid, reviewtxt} → "success"; the comment goes first. */
    public String AppAddNewReiview(String json, String files) {
        JsonObject p = params(json);
        JsonObject user = find(store.array("users"), "UserId", str(p, "userid"));
        if (user == null || find(store.array("news"), "Id", str(p, "newid")) == null) {
            return error("无法评论");
        }
        if (str(p, "reviewtxt").trim().isEmpty()) {
            return error("评论内容不能为空");
        }
        JsonObject review = new JsonObject();
        review.addProperty("NewsId", str(p, "newid"));
        review.addProperty("UserId", str(user, "UserId"));
        review.addProperty("CustomerId", str(user, "UserId"));
        review.addProperty("TrueName", str(user, "TrueName"));
        review.addProperty("UserImgUrl", str(user, "UserUrl"));
        review.addProperty("CommentText", str(p, "reviewtxt"));
        review.addProperty("CreateTime", LocalDate.now().toString());
        JsonArray reviews = store.array("newsReviews");
        JsonArray updated = new JsonArray();
        updated.add(review);
        updated.addAll(reviews);
        store.data().add("newsReviews", updated);
        return "success";
    }

    /** {enterpriseid, customerid, pageindex (from 0), sid, pagesize} → a page of interaction items. */
    public String GetGameList(String json, String files) {
        JsonObject p = params(json);
        return Store.page(store.array("games"), num(p, "pageindex", 0), num(p, "pagesize", 10)).toString();
    }
}

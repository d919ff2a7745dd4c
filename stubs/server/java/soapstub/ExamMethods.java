/*
 * Part of the stand-in for the app's SOAP web service (see SoapServer): the exams to take and the
 * exams taken, the surveys to fill and the surveys filled, the exam reports, one exam's current
 * state, and the user's own course comments and course questions (asked, and replied to).
 *
 * The exams and surveys themselves are web pages (see WebPages, which hands them in). Stored
 * in seed.json as "examPapers" {ReportId, Type ("exam" | "survey"), Title,
 * StartDate, EndDate ("yyyy-MM-dd HH:mm"), Timelong (e.g. "60分钟"), Begining (false: not begun
 * yet, the app refuses to open it)} and "examResults", one per user and paper: {ResultId (unique
 * over all users), ReportId, UserId, State ("open": still to take or fill; "done": taken, absent
 * or filled)}; a done exam also has SubmitDate ("" when absent), Pass ("true" | "false"), Status
 * ("1" sat, "0" absent), FullScore ("true" | "false") and Score (1-3 digits, "0" when absent); a
 * filled survey has SubmitDate. Lists keep the order of "examResults" ("examPapers" for the
 * reports). An exam item, as the app's Examination reads it, is the paper's fields without Type
 * plus the result's fields without UserId, State and Answers (see WebPages).
 *
 * The comments are CourseMethods' "courseComments", the questions ShareMethods' "shares" under a
 * course (a ProductId other than "0" and "-1") with their "shareReplies".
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
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExamMethods {

    /** Items a page of the comments and questions lists, whose pages count from 1. */
    static final int PAGE = 10;

    private final Store store;
    private final ShareMethods shares;
    private final CourseMethods courses;

    ExamMethods(Store store, CourseMethods courses) {
        this.store = store;
        this.shares = new ShareMethods(store);
        this.courses = courses;
    }

    // ---- exams and surveys ----

    /**
     * {userid, sid, title (part of the title, ignoring case; empty = all), pageindex (from 0),
     * pagesize (default 10)} → that page of the exams userid can take: [{ReportId, ResultId,
     * Title, StartDate, EndDate, Timelong, Begining}]; an unknown userid → {Error}.
     */
    public String AppGetExamination(String json, String files) {
        return list(params(json), "exam", "open");
    }

    /**
     * The same keys as AppGetExamination → that page of the exams userid has taken (or missed):
     * [{ReportId, ResultId, Title, StartDate, EndDate, Timelong, Begining, SubmitDate, Pass,
     * Status, FullScore, Score}].
     */
    public String AppGetLookExamination(String json, String files) {
        return list(params(json), "exam", "done");
    }

    /**
     * The same keys as AppGetExamination → that page of the surveys userid is to fill: [{ReportId,
     * ResultId, Title, StartDate, EndDate, Timelong, Begining}].
     */
    public String AppGetQuestionNaire(String json, String files) {
        return list(params(json), "survey", "open");
    }

    /** The same keys as AppGetExamination → that page of the surveys userid filled, each also with SubmitDate. */
    public String AppGetLookQuestionNaire(String json, String files) {
        return list(params(json), "survey", "done");
    }

    /**
     * {userid, sid, title (as AppGetExamination), pageindex (from 0), pagesize (default 10)} →
     * that page of the exam reports: the exam papers that someone has taken or missed, in paper
     * order, for any user: [{ReportId, Title, StartDate, EndDate, Timelong, Begining}].
     */
    public String AppGetReportTest(String json, String files) {
        JsonObject p = params(json);
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("examPapers")) {
            JsonObject paper = e.getAsJsonObject();
            if (str(paper, "Type").equals("exam") && titled(paper, str(p, "title")) && reported(paper)) {
                JsonObject report = paper.deepCopy();
                report.remove("Type");
                all.add(report);
            }
        }
        return Store.page(all, Math.max(0, num(p, "pageindex", 0)), num(p, "pagesize", 10)).toString();
    }

    /**
     * {userid, sid, resultid} → that exam or survey of userid as the lists show it, once handed in
     * (done); one still open, or a result id that is unknown or another user's → {Error}.
     */
    public String AppGetExamByResultId(String json, String files) {
        JsonObject p = params(json);
        JsonObject result = find(store.array("examResults"), "ResultId", str(p, "resultid"));
        if (result == null || str(p, "resultid").isEmpty() || !str(result, "UserId").equals(str(p, "userid"))
                || !str(result, "State").equals("done")) {
            return error("该考试不存在");
        }
        JsonObject item = item(result);
        return item == null ? error("该考试不存在") : item.toString();
    }

    // ---- my comments and questions ----

    /**
     * {userid, sid, page (from 1)} → userid's course comments, newest first, ten a page, each as
     * CourseMethods.AppGetProductReviewById shows it: [{Customerid, UserName, UserImage,
     * ReviewText, Rating, CreateTime}]; none → [].
     */
    public String AppGetReviewByUserId(String json, String files) {
        JsonObject p = params(json);
        String userId = str(p, "userid");
        // The k-th comment of a course in "courseComments" is item k of that course's comment
        // pages, so each of the user's comments is taken, shaped, from CourseMethods' own reply.
        Map<String, JsonArray> shaped = new HashMap<>();
        Map<String, Integer> seen = new HashMap<>();
        JsonArray mine = new JsonArray();
        for (JsonElement e : store.array("courseComments")) {
            JsonObject comment = e.getAsJsonObject();
            String productId = str(comment, "ProductId");
            int k = seen.merge(productId, 1, Integer::sum) - 1;
            if (str(comment, "UserId").equals(userId)) {
                JsonArray ofCourse = shaped.computeIfAbsent(productId, id -> courseComments(id, files));
                if (k < ofCourse.size()) {
                    mine.add(ofCourse.get(k));
                }
            }
        }
        return Store.page(mine, Math.max(1, num(p, "page", 1)) - 1, PAGE).toString();
    }

    /**
     * {userid, sid, page (from 1)} → the course questions userid asked, newest first, ten a page,
     * shaped as ShareMethods' feed items (Shareisupvote for userid, the first six replies).
     */
    public String AppGetPageEducationShareByProductId(String json, String files) {
        JsonObject p = params(json);
        String userId = str(p, "userid");
        JsonArray asked = new JsonArray();
        for (JsonElement e : store.array("shares")) {
            JsonObject share = e.getAsJsonObject();
            if (courseQuestion(share) && str(share, "UserId").equals(userId)) {
                asked.add(share);
            }
        }
        return feed(asked, userId, num(p, "page", 1), files);
    }

    /**
     * {sid, userid, page (from 1; a JSON number or text)} → the course questions userid replied
     * to, each once, newest first, ten a page, shaped as AppGetPageEducationShareByProductId's.
     */
    public String AppMyReview(String json, String files) {
        JsonObject p = params(json);
        String userId = str(p, "userid");
        JsonArray replied = new JsonArray();
        for (JsonElement e : store.array("shares")) {
            JsonObject share = e.getAsJsonObject();
            if (courseQuestion(share) && repliedBy(str(share, "Id"), userId)) {
                replied.add(share);
            }
        }
        return feed(replied, userId, num(p, "page", 1), files);
    }

    // ---- helpers ----

    /** Page pageindex of userid's results of that type in that state, as items. */
    private String list(JsonObject p, String type, String state) {
        if (find(store.array("users"), "UserId", str(p, "userid")) == null) {
            return error("用户不存在");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("examResults")) {
            JsonObject result = e.getAsJsonObject();
            if (!str(result, "UserId").equals(str(p, "userid")) || !str(result, "State").equals(state)) {
                continue;
            }
            JsonObject paper = find(store.array("examPapers"), "ReportId", str(result, "ReportId"));
            if (paper != null && str(paper, "Type").equals(type) && titled(paper, str(p, "title"))) {
                all.add(item(result));
            }
        }
        return Store.page(all, Math.max(0, num(p, "pageindex", 0)), num(p, "pagesize", 10)).toString();
    }

    /** A result joined with its paper, as the app's Examination reads it; null without a paper. */
    private JsonObject item(JsonObject result) {
        JsonObject paper = find(store.array("examPapers"), "ReportId", str(result, "ReportId"));
        if (paper == null) {
            return null;
        }
        JsonObject out = paper.deepCopy();
        out.remove("Type");
        for (Map.Entry<String, JsonElement> field : result.entrySet()) {
            if (!field.getKey().equals("UserId") && !field.getKey().equals("State") && !field.getKey().equals("Answers")) {
                out.add(field.getKey(), field.getValue().deepCopy());
            }
        }
        return out;
    }

    private static boolean titled(JsonObject paper, String title) {
        return str(paper, "Title").toLowerCase(Locale.ROOT).contains(title.toLowerCase(Locale.ROOT));
    }

    /** Whether some user has taken or missed the paper. */
    private boolean reported(JsonObject paper) {
        for (JsonElement e : store.array("examResults")) {
            JsonObject result = e.getAsJsonObject();
            if (str(result, "ReportId").equals(str(paper, "ReportId")) && str(result, "State").equals("done")) {
                return true;
            }
        }
        return false;
    }

    /** All the course's comments as AppGetProductReviewById pages them; an unknown course → []. */
    private JsonArray courseComments(String productId, String files) {
        JsonArray all = new JsonArray();
        for (int page = 1; ; page++) {
            JsonObject ask = new JsonObject();
            ask.addProperty("productid", productId);
            ask.addProperty("page", String.valueOf(page));
            JsonElement reply = JsonParser.parseString(courses.AppGetProductReviewById(ask.toString(), files));
            if (!reply.isJsonArray()) {
                return all;
            }
            all.addAll(reply.getAsJsonArray());
            if (reply.getAsJsonArray().size() < 10) { // its pages hold ten; a shorter one is the last
                return all;
            }
        }
    }

    private static boolean courseQuestion(JsonObject share) {
        String productId = str(share, "ProductId");
        return !productId.isEmpty() && !productId.equals("0") && !productId.equals("-1");
    }

    private boolean repliedBy(String shareId, String userId) {
        for (JsonElement e : store.array("shareReplies")) {
            JsonObject reply = e.getAsJsonObject();
            if (str(reply, "ShareId").equals(shareId) && str(reply, "UserId").equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Page (from 1; below 1 is read as 1) of the stored shares, as feed items for userId. */
    private String feed(JsonArray stored, String userId, int page, String files) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Store.page(stored, Math.max(1, page) - 1, PAGE)) {
            out.add(shares.share(e.getAsJsonObject(), userId, 0, 6, files));
        }
        return out.toString();
    }
}

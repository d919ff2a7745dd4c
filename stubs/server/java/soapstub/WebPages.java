/*
 * Part of the stand-in for the app's server (see SoapServer): the web pages that the app opens in
 * its WebViews, as plain UTF-8 HTML built from the Store for the ids in the address. <eps> is the
 * enterprise's EpsName, <sid>/<uid> a logged-in user's SId and UserId; anything unknown → 404.
 *
 *   /<eps>/appLogin/<sid>/<uid>/<ReportId>/<ResultId>/<0 exam|1 survey>   the paper to take, with a
 *       ShowList() script and a hand-in form; its POST hands the paper in
 *   /<eps>/appLoginpreview/<sid>/<uid>/<ReportId>/<ResultId>/<0|1>        the handed-in paper
 *   /<eps>/apploginstudy/<sid>/<uid>/<0 clicks|1 score|2 comments>       the courses as a table
 *   /<eps>/apploginreport/<sid>/<uid>/<ReportId>/0                       who took that exam
 *   /appLogin/<sid>/<uid>/<practiceId>/0/2                               a course practice item
 *   [/<eps>]/appLogin/news/appwebnews/<id>                               a news article
 *   /download/logo.png                                                   the logo handed to sharing
 *
 * The questions are seed.json's "examQuestions" [{Id, Papers (the ReportIds that hold it), Text,
 * Options, Answer (the right option's letter, A for the first; none in a survey)}]. Handing in
 * keeps the answers given in the result's "Answers" {Id: letter}, its SubmitDate and State "done";
 * an exam also gets Status "1", Score (the percentage of right answers, rounded), FullScore, and
 * Pass ("true" from PASS_SCORE).
 */
package soapstub;

import static soapstub.Store.find;
import static soapstub.Store.num;
import static soapstub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class WebPages {

    static final int PASS_SCORE = 60;

    private static final String[] STUDY_TITLES = {"热门课程统计", "最佳评价", "最多评论"};
    private static final String[] STUDY_KEYS = {"ClickCount", "Score", "ReviewCount"};

    private final Store store;

    WebPages(Store store) {
        this.store = store;
    }

    void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(1).split("/");
        byte[] body;
        String type = "text/html; charset=utf-8";
        if (String.join("/", path).equals("download/logo.png")) {
            try (InputStream in = WebPages.class.getResourceAsStream("logo.png")) {
                body = in.readAllBytes();
            }
            type = "image/png";
        } else {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (store) {
                String page = page(path, ex.getRequestMethod().equals("POST") ? form : null);
                body = page == null ? null : page.getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The page at that path, after handing in the form when one is posted; null when unknown. */
    private String page(String[] path, String form) {
        if (path.length == 4 && path[0].equals("appLogin") && path[1].equals("news") && path[2].equals("appwebnews")) {
            return news(path[3]);
        }
        if (path.length == 6 && path[0].equals("appLogin") && path[4].equals("0") && path[5].equals("2")) {
            return user(path[1], path[2]) == null ? null : practice(path[3]);
        }
        if (path.length < 2 || !path[0].equals(str(store.data().getAsJsonObject("enterprise"), "EpsName"))) {
            return null;
        }
        if (path.length == 5 && path[1].equals("appLogin") && path[2].equals("news") && path[3].equals("appwebnews")) {
            return news(path[4]);
        }
        JsonObject user = path.length < 4 ? null : user(path[2], path[3]);
        if (user == null) {
            return null;
        }
        switch (path[1] + "/" + path.length) {
            case "appLogin/7":
                return form == null ? paper(user, path[4], path[5], path[6], true) : handIn(user, path[4], path[5], path[6], form);
            case "appLoginpreview/7":
                return paper(user, path[4], path[5], path[6], false);
            case "apploginstudy/5":
                return study(path[4]);
            case "apploginreport/6":
                return path[5].equals("0") ? report(path[4]) : null;
            default:
                return null;
        }
    }

    /** The logged-in user with that SId and UserId, or null. */
    private JsonObject user(String sid, String uid) {
        JsonObject user = find(store.array("users"), "UserId", uid);
        return user != null && !sid.isEmpty() && str(user, "SId").equals(sid) ? user : null;
    }

    private String news(String id) {
        JsonObject news = find(store.array("news"), "Id", id);
        return news == null ? null : html(str(news, "Title"),
                "<p>" + esc(str(news, "CreateTime")) + "</p><div>" + esc(str(news, "Body")) + "</div>");
    }

    private String practice(String id) {
        JsonObject item = find(store.array("coursePractices"), "Id", id);
        if (item == null) {
            return null;
        }
        JsonObject course = find(store.array("courses"), "ProductId", str(item, "ProductId"));
        return html(str(item, "Title"), "<p>" + esc(course == null ? "" : str(course, "ProductName"))
                + "</p><p>" + esc(str(item, "CreateTime")) + "</p>");
    }

    /** The user's result of that paper, when the type (0 exam, 1 survey) is the paper's. */
    private JsonObject result(JsonObject user, String reportId, String resultId, String type) {
        JsonObject result = find(store.array("examResults"), "ResultId", resultId);
        JsonObject paper = find(store.array("examPapers"), "ReportId", reportId);
        if (result == null || paper == null || !str(result, "UserId").equals(str(user, "UserId"))
                || !str(result, "ReportId").equals(reportId)
                || !type.equals(str(paper, "Type").equals("exam") ? "0" : "1")) {
            return null;
        }
        return result;
    }

    private List<JsonObject> questions(String reportId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : store.array("examQuestions")) {
            if (e.getAsJsonObject().getAsJsonArray("Papers").contains(new JsonPrimitive(reportId))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** The paper to take, or the handed-in paper read-only; each says so when the paper is in the other state. */
    private String paper(JsonObject user, String reportId, String resultId, String type, boolean take) {
        JsonObject result = result(user, reportId, resultId, type);
        if (result == null) {
            return null;
        }
        JsonObject paper = find(store.array("examPapers"), "ReportId", reportId);
        if (str(result, "State").equals("open") != take) {
            return html(str(paper, "Title"), take ? handedIn(result, type) : "<p>尚未交卷</p>");
        }
        JsonObject answers = result.has("Answers") ? result.getAsJsonObject("Answers") : new JsonObject();
        List<JsonObject> questions = questions(reportId);
        StringBuilder b = new StringBuilder();
        if (take) {
            b.append("<div id=\"list\" style=\"display:none\">");
            for (int i = 1; i <= questions.size(); i++) {
                b.append("<a href=\"#q").append(i).append("\">").append(i).append("</a> ");
            }
            b.append("</div><script>function ShowList(){var l=document.getElementById('list');"
                    + "l.style.display=l.style.display=='none'?'block':'none';}</script><form method=\"post\">");
        } else {
            b.append(handedIn(result, type));
        }
        int n = 0;
        for (JsonObject q : questions) {
            b.append("<div id=\"q").append(++n).append("\"><p>").append(n).append(". ").append(esc(str(q, "Text"))).append("</p>");
            JsonArray options = q.getAsJsonArray("Options");
            for (int i = 0; i < options.size(); i++) {
                String letter = String.valueOf((char) ('A' + i));
                b.append("<label><input type=\"radio\" name=\"").append(esc(str(q, "Id"))).append("\" value=\"")
                        .append(letter).append('"')
                        .append(take ? "" : " disabled" + (letter.equals(str(answers, str(q, "Id"))) ? " checked" : ""))
                        .append(">").append(letter).append(". ").append(esc(options.get(i).getAsString())).append("</label><br>");
            }
            if (!take && q.has("Answer")) {
                b.append("<p>正确答案：").append(esc(str(q, "Answer"))).append("</p>");
            }
            b.append("</div>");
        }
        if (take) {
            b.append("<input type=\"submit\" value=\"交卷\"></form>");
        }
        return html(str(paper, "Title"), b.toString());
    }

    /** Hands in an open paper from the posted form, and answers a short page saying so. */
    private String handIn(JsonObject user, String reportId, String resultId, String type, String form) {
        JsonObject result = result(user, reportId, resultId, type);
        if (result == null) {
            return null;
        }
        String title = str(find(store.array("examPapers"), "ReportId", reportId), "Title");
        if (!str(result, "State").equals("open")) {
            return html(title, handedIn(result, type));
        }
        JsonObject answers = new JsonObject();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                answers.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        int right = 0, scored = 0;
        for (JsonObject q : questions(reportId)) {
            if (q.has("Answer")) {
                scored++;
                right += str(q, "Answer").equals(str(answers, str(q, "Id"))) ? 1 : 0;
            }
        }
        result.add("Answers", answers);
        result.addProperty("State", "done");
        result.addProperty("SubmitDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
        if (type.equals("0")) {
            int score = scored == 0 ? 0 : Math.round(100f * right / scored);
            result.addProperty("Status", "1");
            result.addProperty("Score", String.valueOf(score));
            result.addProperty("FullScore", String.valueOf(right == scored));
            result.addProperty("Pass", String.valueOf(score >= PASS_SCORE));
        }
        return html(title, handedIn(result, type));
    }

    /** Says that the paper is handed in, with an exam's score and pass state. */
    private static String handedIn(JsonObject result, String type) {
        return "<p>已交卷：" + esc(str(result, "SubmitDate")) + "</p>"
                + (type.equals("0") ? "<p>成绩：" + esc(str(result, "Score")) + "分 " + passText(result) + "</p>" : "");
    }

    private static String passText(JsonObject result) {
        return str(result, "Status").equals("0") ? "缺考" : str(result, "Pass").equals("true") ? "通过" : "未通过";
    }

    /** The courses by clicks (0), score (1) or comment count (2), highest first. */
    private String study(String kind) {
        int k = Arrays.asList("0", "1", "2").indexOf(kind);
        if (k < 0) {
            return null;
        }
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement e : store.array("courses")) {
            courses.add(e.getAsJsonObject());
        }
        courses.sort(Comparator.<JsonObject>comparingInt(c -> num(c, STUDY_KEYS[k], 0)).reversed());
        StringBuilder b = new StringBuilder("<table><tr><th>课程</th><th>讲师</th><th>点击</th><th>评分</th><th>评论</th></tr>");
        for (JsonObject c : courses) {
            b.append("<tr><td>").append(esc(str(c, "ProductName"))).append("</td><td>").append(esc(str(c, "Author")))
                    .append("</td><td>").append(esc(str(c, "ClickCount"))).append("</td><td>").append(esc(str(c, "Score")))
                    .append("</td><td>").append(esc(str(c, "ReviewCount"))).append("</td></tr>");
        }
        return html(STUDY_TITLES[k], b.append("</table>").toString());
    }

    /** Who took or missed that exam, with their scores and pass states. */
    private String report(String reportId) {
        JsonObject paper = find(store.array("examPapers"), "ReportId", reportId);
        if (paper == null || !str(paper, "Type").equals("exam")) {
            return null;
        }
        StringBuilder b = new StringBuilder("<table><tr><th>姓名</th><th>交卷时间</th><th>成绩</th><th>结果</th></tr>");
        for (JsonElement e : store.array("examResults")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "ReportId").equals(reportId) && str(r, "State").equals("done")) {
                JsonObject user = find(store.array("users"), "UserId", str(r, "UserId"));
                b.append("<tr><td>").append(esc(user == null ? "" : str(user, "TrueName"))).append("</td><td>")
                        .append(esc(str(r, "SubmitDate"))).append("</td><td>").append(esc(str(r, "Score")))
                        .append("</td><td>").append(passText(r)).append("</td></tr>");
            }
        }
        return html(str(paper, "Title"), b.append("</table>").toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

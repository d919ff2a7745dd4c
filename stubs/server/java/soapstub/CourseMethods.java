/*
 * Part of the stand-in for the app's SOAP web service (see SoapServer): the course methods —
 * course detail with its chapters, comments and ratings, the course's Q&A shares (stored and
 * shaped by ShareMethods) with the best answer, practice items, chapter up-votes and browse
 * counts, and the download of a chapter's lesson package.
 *
 * Stored in seed.json as "courses" {ProductId, ProductName, Author, PictureUrl (a served file
 * name), ProductShortContent, AuthorShortContent, Score ("0".."5", the rounded average rating),
 * ReviewCount, ClickCount (text), IsSerialize (0/1), CategoryId (see CatalogMethods)},
 * "chapters" {ChapterId, ProductId, ChapterName, BrowseNumber}, "chapterVotes" {ChapterId,
 * UserId}, "courseComments" {ProductId, UserId, ReviewText, Rating (1-5), CreateTime}, kept
 * newest first, and "coursePractices" {Id, ProductId, Title, CreateTime}. A course's questions
 * are "shares" whose ProductId is the course id, with their "shareReplies" (see ShareMethods).
 *
 * The lesson package. Every chapter downloads the same package, packed when the server starts
 * from the readable parts in the classpath folder soapstub/lesson/ into fileDir()/lesson.jgc and
 * served as files + "lesson.jgc". Its layout:
 *   bytes 0 .. 65535: the index, the UTF-8 text of a JSON object
 *       {"Files":[{"Name":"content.json","Length":n},{"Name":"tree.json","Length":n},
 *                 {"Name":"picture.png","Length":n},{"Name":"sound.wav","Length":n}]}
 *     padded with NUL bytes to exactly 65536 bytes (the text ends at the first NUL);
 *   then the files' bytes one after another, in index order, each exactly Length bytes long.
 * The files: content.json, a JSON array of pages {"PageId", "Width", "Height", "Background"
 * ("#RRGGBB"), "SaveItemList": [{"AssetType" ("Movie" | "Sound"), "AssetPath", "Thumbnails",
 * "X", "Y", "Width", "Height", "ScaleX", "ScaleY", "IsDescPt" (false: not encrypted)}]}, asset
 * names relative to the package's folder; tree.json, the table of contents [{"Title", "PageId"}]
 * one entry per page in reading order; picture.png (a movie thumbnail); sound.wav (1 s, 8 kHz,
 * 8-bit mono PCM).
 */
package soapstub;

import static soapstub.ShareMethods.message;
import static soapstub.ShareMethods.success;
import static soapstub.Store.error;
import static soapstub.Store.find;
import static soapstub.Store.num;
import static soapstub.Store.params;
import static soapstub.Store.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Locale;

public class CourseMethods {

    /** The lesson package's file name in fileDir(), and its parts in packing order. */
    static final String LESSON = "lesson.jgc";
    static final String[] LESSON_PARTS = {"content.json", "tree.json", "picture.png", "sound.wav"};
    static final int INDEX_SIZE = 64 * 1024;

    private final Store store;
    private final ShareMethods shares;
    private final String lessonSize;

    CourseMethods(Store store) throws IOException {
        this.store = store;
        this.shares = new ShareMethods(store);
        this.lessonSize = String.format(Locale.US, "%.2fM", packLesson() / 1048576.0);
    }

    // ---- the course ----

    /**
     * {productid, userid, sid} → the course: ProductId, ProductName, Author, PictureUrl (files +
     * picture), ProductShortContent, AuthorShortContent, Score, ReviewCount, ClickCount,
     * IsSerialize, and "Chapters": [{ChapterId, ChapterName, ChapterType "jgc", FileSize (the
     * lesson package's size, e.g. "0.07M"), Status 0}]; an unknown id → {Error}.
     */
    public String AppGetProductInfoTwoById(String json, String files) {
        JsonObject course = find(store.array("courses"), "ProductId", str(params(json), "productid"));
        if (course == null) {
            return error("该课程不存在");
        }
        JsonObject out = book(course, files);
        JsonArray chapters = new JsonArray();
        for (JsonElement e : store.array("chapters")) {
            JsonObject chapter = e.getAsJsonObject();
            if (str(chapter, "ProductId").equals(str(course, "ProductId"))) {
                JsonObject c = new JsonObject();
                c.addProperty("ChapterId", str(chapter, "ChapterId"));
                c.addProperty("ChapterName", str(chapter, "ChapterName"));
                c.addProperty("ChapterType", "jgc");
                c.addProperty("FileSize", lessonSize);
                c.addProperty("Status", 0);
                chapters.add(c);
            }
        }
        out.add("Chapters", chapters);
        return out.toString();
    }

    // ---- comments ----

    /**
     * {productid, page (from 1), userid, sid} → the course's comments, ten a page, newest first:
     * [{Customerid (the user id), UserName (TrueName), UserImage, ReviewText, Rating (number
     * 1-5), CreateTime "yyyy/MM/dd hh:mm:ss AM|PM"}]; an unknown course → {Error}.
     */
    public String AppGetProductReviewById(String json, String files) {
        JsonObject p = params(json);
        String productId = str(p, "productid");
        if (find(store.array("courses"), "ProductId", productId) == null) {
            return error("该课程不存在");
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(commentsOf(productId), num(p, "page", 1) - 1, 10)) {
            JsonObject comment = e.getAsJsonObject();
            JsonObject user = find(store.array("users"), "UserId", str(comment, "UserId"));
            JsonObject out = new JsonObject();
            out.addProperty("Customerid", str(comment, "UserId"));
            out.addProperty("UserName", user == null ? "" : str(user, "TrueName"));
            out.addProperty("UserImage", user == null ? "" : str(user, "UserUrl"));
            out.addProperty("ReviewText", str(comment, "ReviewText"));
            out.add("Rating", comment.get("Rating"));
            out.addProperty("CreateTime", str(comment, "CreateTime"));
            page.add(out);
        }
        return page.toString();
    }

    /**
     * {userid, sid (optional), productid, rating (1-5), review} → {"Result":"success"}: the
     * comment goes first, the course's ReviewCount becomes its number of comments and Score their
     * rounded average ("1".."5"); empty text, a rating outside 1-5, an unknown course or user →
     * {Error}.
     */
    public String AppInsertProductReview(String json, String files) {
        JsonObject p = params(json);
        JsonObject course = find(store.array("courses"), "ProductId", str(p, "productid"));
        JsonObject user = find(store.array("users"), "UserId", str(p, "userid"));
        if (course == null || user == null) {
            return error("无法评论该课程");
        }
        if (str(p, "review").trim().isEmpty()) {
            return error("评论内容不能为空");
        }
        long rating;
        try {
            rating = Math.round(Double.parseDouble(str(p, "rating")));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            return error("请给课程评分");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("ProductId", str(course, "ProductId"));
        comment.addProperty("UserId", str(user, "UserId"));
        comment.addProperty("ReviewText", str(p, "review"));
        comment.addProperty("Rating", rating);
        comment.addProperty("CreateTime", LocalDateTime.now().format(ShareMethods.TIME));
        shares.putFirst("courseComments", comment);
        JsonArray all = commentsOf(str(course, "ProductId"));
        double sum = 0;
        for (JsonElement e : all) {
            sum += e.getAsJsonObject().get("Rating").getAsDouble();
        }
        course.addProperty("ReviewCount", String.valueOf(all.size()));
        course.addProperty("Score", String.valueOf(Math.round(sum / all.size())));
        return success();
    }

    // ---- questions ----

    /**
     * {userid, sid, page (from 1), productid} → the shares whose ProductId is productid (a
     * course's questions; "0" gives the in-school shares), ten a page, newest first, shaped as
     * ShareMethods' feed items (Id, Customerid, ShareByUserName, ShareByUserNameUrl, ShareContent,
     * CreateTime, Upvote, Shareisupvote for userid, SolveState "0" unsolved / "1" solved,
     * SubShareReviewCount, SharePictures, Reviewcontent: the first six replies); an unknown
     * course → {Error}.
     */
    public String AppGetPageProductShareByProductId(String json, String files) {
        JsonObject p = params(json);
        if (!str(p, "productid").equals("0") && find(store.array("courses"), "ProductId", str(p, "productid")) == null) {
            return error("该课程不存在");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("shares")) {
            if (str(e.getAsJsonObject(), "ProductId").equals(str(p, "productid"))) {
                all.add(e);
            }
        }
        JsonArray page = new JsonArray();
        for (JsonElement e : Store.page(all, num(p, "page", 1) - 1, 10)) {
            page.add(shares.share(e.getAsJsonObject(), str(p, "userid"), 0, 6, files));
        }
        return page.toString();
    }

    /**
     * {userid, sid, shareid, sharereveiwid (spelled so)} → {"Result":"success"}: that reply's
     * BestAnswer becomes "1" and the share's SolveState "1". Only the share's asker may mark, once,
     * a reply to that share; otherwise → {Error}.
     */
    public String AppSetBestProductShareReview(String json, String files) {
        JsonObject p = params(json);
        JsonObject share = find(store.array("shares"), "Id", str(p, "shareid"));
        JsonObject reply = find(store.array("shareReplies"), "Id", str(p, "sharereveiwid"));
        if (share == null || reply == null || !str(reply, "ShareId").equals(str(share, "Id"))) {
            return error("该回复已不存在");
        }
        if (!str(share, "UserId").equals(str(p, "userid"))) {
            return error("只有提问者可以设置最佳答案");
        }
        if ("1".equals(str(share, "SolveState"))) {
            return error("该问题已有最佳答案");
        }
        reply.addProperty("BestAnswer", "1");
        share.addProperty("SolveState", "1");
        return success();
    }

    // ---- practice ----

    /**
     * {pageindex (from 0), pagesize (default 10), pid (the course id), enterpriseid, userid, sid}
     * → that page of the course's practice items, newest first: [{Id, Title, CreateTime
     * "yyyy-MM-dd HH:mm"}]; an unknown course → {Error}.
     */
    public String GetTestList(String json, String files) {
        JsonObject p = params(json);
        String productId = str(p, "pid");
        if (find(store.array("courses"), "ProductId", productId) == null) {
            return error("该课程不存在");
        }
        JsonArray all = new JsonArray();
        for (JsonElement e : store.array("coursePractices")) {
            if (str(e.getAsJsonObject(), "ProductId").equals(productId)) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.remove("ProductId");
                all.add(item);
            }
        }
        return Store.page(all, num(p, "pageindex", 0), num(p, "pagesize", 10)).toString();
    }

    // ---- chapters ----

    /** {chapterid, userid, sid, ostype} → {"url": files + "lesson.jgc"} for a known chapter, else {Error}. */
    public String AppGetDownUrlByChapterId(String json, String files) {
        if (find(store.array("chapters"), "ChapterId", str(params(json), "chapterid")) == null) {
            return error("该章节不存在");
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", files + LESSON);
        return out.toString();
    }

    /**
     * {chapterid, userid, sid} → {"Message":"True"}, the user's up-vote counted in chapterVotes;
     * {"Message":"False"} when the user voted on that chapter already, or the chapter or user is
     * unknown.
     */
    public String AppUpVote(String json, String files) {
        JsonObject p = params(json);
        String chapterId = str(p, "chapterid"), userId = str(p, "userid");
        if (find(store.array("chapters"), "ChapterId", chapterId) == null
                || find(store.array("users"), "UserId", userId) == null) {
            return message(false);
        }
        for (JsonElement e : store.array("chapterVotes")) {
            JsonObject vote = e.getAsJsonObject();
            if (str(vote, "ChapterId").equals(chapterId) && str(vote, "UserId").equals(userId)) {
                return message(false);
            }
        }
        JsonObject vote = new JsonObject();
        vote.addProperty("ChapterId", chapterId);
        vote.addProperty("UserId", userId);
        store.array("chapterVotes").add(vote);
        return message(true);
    }

    /** {chapterid, userid, sid} → {"Message":"True"}, the chapter's BrowseNumber one up; an unknown chapter → {"Message":"False"}. */
    public String AppAddBrowseNumber(String json, String files) {
        JsonObject chapter = find(store.array("chapters"), "ChapterId", str(params(json), "chapterid"));
        if (chapter == null) {
            return message(false);
        }
        chapter.addProperty("BrowseNumber", num(chapter, "BrowseNumber", 0) + 1);
        return message(true);
    }

    // ---- helpers ----

    /**
     * A stored course as the app's Book reads it, without its chapters: the stored fields, with
     * PictureUrl made files + picture (an empty one stays empty). CatalogMethods' lists use it too.
     */
    static JsonObject book(JsonObject course, String files) {
        JsonObject out = course.deepCopy();
        out.addProperty("PictureUrl", str(course, "PictureUrl").isEmpty() ? "" : files + str(course, "PictureUrl"));
        return out;
    }

    private JsonArray commentsOf(String productId) {
        JsonArray comments = new JsonArray();
        for (JsonElement e : store.array("courseComments")) {
            if (str(e.getAsJsonObject(), "ProductId").equals(productId)) {
                comments.add(e);
            }
        }
        return comments;
    }

    /** Packs the lesson parts into fileDir()/lesson.jgc (format above); returns its length. */
    private long packLesson() throws IOException {
        JsonArray index = new JsonArray();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String name : LESSON_PARTS) {
            try (InputStream in = CourseMethods.class.getResourceAsStream("lesson/" + name)) {
                byte[] data = in.readAllBytes();
                JsonObject entry = new JsonObject();
                entry.addProperty("Name", name);
                entry.addProperty("Length", data.length);
                index.add(entry);
                body.write(data);
            }
        }
        JsonObject head = new JsonObject();
        head.add("Files", index);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Arrays.copyOf(head.toString().getBytes(StandardCharsets.UTF_8), INDEX_SIZE));
        body.writeTo(out);
        Files.write(store.fileDir().resolve(LESSON), out.toByteArray());
        return out.size();
    }
}

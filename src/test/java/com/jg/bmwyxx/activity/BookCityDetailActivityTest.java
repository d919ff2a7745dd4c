/*
 * Exercises the course detail screen against the SOAP server. It covers the header fields and
 * network toasts, a chapter download that lands on the shelf, and the author, comment, question
 * and practice tabs with their paging, pull-to-refresh, posting and login flows. setUp logs in and
 * stores the enterprise settings first, and open() then waits for the loading panel to hide. The
 * store behind TestServer.get() is shared by all tests, so tests that edit its JSON arrays copy
 * them first and put them back in finally. Background work is awaited with waitFor, awaitPosted
 * and joinStarted rather than fixed sleeps.
 */
package com.jg.bmwyxx.activity;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.CoursePractice;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.CourseLessonToolFactory.ChapterHelper;
import com.jg.zz.Download.DownloadService;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.MicroShare.ShareCommentActivity;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookCityDetailActivityTest {

    /**
     * This is the screen under test. open() and some tests assign it, and text() and tab() read
     * from it.
     */
    private BookCityDetailActivity detail;

    @Before
    public void setUp() {
        // The first call also starts the server. The returned user is stored the way LoginActivity
        // stores it, so each screen starts logged in.
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        // As the home tab does: the enterprise settings come from the server and are kept.
        EnterPriseManager enterprise = new EnterPriseManager(RuntimeEnvironment.getApplication());
        enterprise.setAppRuntimeEnterpriseModel(enterprise.getEnterPriseModelFromServer());
    }

    /** Opens course 1 as the course lists do, and waits for its detail. */
    private void open() {
        open("1");
    }

    /**
     * The screen takes its course from the id extra. The loading panel going to GONE is the sign
     * that the detail reply has been applied.
     */
    private void open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCityDetailActivity.class)
                .putExtra("id", id).putExtra("ReviewCount", "3").putExtra("isSerialize", 0);
        detail = Robolectric.buildActivity(BookCityDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.progress_loading_layout).getVisibility() == View.GONE);
    }

    /**
     * Finds course 1 in the server's store, so expected values come from the same data the screen
     * received. It throws if no course has ProductId 1.
     */
    private JsonObject course() {
        for (JsonElement e : TestServer.get().store().array("courses")) {
            if (e.getAsJsonObject().get("ProductId").getAsString().equals("1")) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Once headers or footers are added, the list wraps its adapter in a HeaderViewListAdapter.
     * Unwrapping it gives counts and items without those rows: ten comments plus a footer count as
     * 10, not 11.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /**
     * executePendingTransactions attaches the tab's fragment right away, so its views can be found
     * as soon as the click returns.
     */
    private void tab(int button) {
        detail.findViewById(button).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void detailShowsTheCourseAndWarnsAboutTheNetwork() {
        open();
        assertEquals(course().get("ProductName").getAsString(), text(R.id.activity_book_detail_bookname));
        assertEquals(course().get("Author").getAsString(), text(R.id.activity_bookdetail_bookauthor));
        assertEquals("简介: " + course().get("ProductShortContent").getAsString(), text(R.id.activity_shelf_detail_content));
        // Score is only checked to be at least 1. The first star image is expected to be drawn
        // from bg_star_01.
        int score = Integer.parseInt(course().get("Score").getAsString());
        assertEquals(R.drawable.bg_star_01, shadowOf(((android.widget.ImageView) detail.findViewById(
                R.id.activity_bookdetail_imageView1)).getDrawable()).getCreatedFromResId());
        assertTrue(score >= 1);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With an active mobile network, creating the screen shows the non-WiFi toast. A second
        // activity is built from the same intent, so the check runs again and detail is left
        // alone.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        Robolectric.buildActivity(BookCityDetailActivity.class, detail.getIntent()).create();
        assertEquals("当前处于非WIFI环境下，请谨慎使用数据流量", ShadowToast.getTextOfLatestToast());
        // With no active network, a fresh screen toasts no_network_signal instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(BookCityDetailActivity.class, detail.getIntent()).create();
        assertEquals(detail.getString(R.string.no_network_signal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aChapterIsDownloadedToItsLessonPathAndTheCourseJoinsTheShelf() throws Exception {
        open();
        ListView chapters = (ListView) detail.findViewById(R.id.fragment_book_city_listview);
        // Items and the row view come from the unwrapped adapter, so index 0 is the first chapter
        // and not a header.
        Chapter first = (Chapter) rows(chapters).getItem(0);
        rows(chapters).getView(0, null, chapters).findViewById(R.id.book_city_chapter_btn).performClick();

        // The click only records a service start. The test builds DownloadService from that intent
        // and delivers the start command itself.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        // A Chapter with the same book, chapter id and type jgc lets ChapterHelper compute the
        // path the lesson file is written to.
        Chapter lesson = new Chapter();
        lesson.setBookId("1");
        lesson.setChapterId(first.getChapterId());
        lesson.setChapterType("jgc");
        File file = new File(ChapterHelper.getHelper().getCourseLessonTargetPath(lesson));
        // The wait ends only when the file grows past 65536 bytes, which shows that content
        // arrived rather than an empty file.
        waitFor(() -> file.length() > 65536);

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The chapter's database row reaches STATUS_DOWNLOADED only after the download has been
        // recorded. Only then is the shelf checked for course 1.
        waitFor(() -> {
            Chapter row = app.getDbUtils().findById(Chapter.class, first.getChapterId());
            return row != null && row.getStatus() == Chapter.STATUS_DOWNLOADED;
        });
        List<Book> shelf = app.getDbUtils().findAll(Selector.from(Book.class).where("downloadUserId", "=", "1001"));
        assertEquals("1", shelf.get(0).getProductId());
    }

    @Test
    public void aDetailThatArrivesWhileThePageIsAwayShowsOnReturn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookCityDetailActivity.class).putExtra("id", "1");
        // The screen is paused straight after its first resume, so the detail reply arrives while
        // it is away.
        org.robolectric.android.controller.ActivityController<BookCityDetailActivity> page =
                Robolectric.buildActivity(BookCityDetailActivity.class, intent).create().start().resume().pause();
        detail = page.get();
        // awaitPosted waits, without running the looper, until the reply's message is queued. idle
        // then delivers it while the screen is paused.
        TestServer.awaitPosted(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The panel is expected to stay VISIBLE after that message ran. The detail is expected to
        // show only after resume.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progress_loading_layout).getVisibility());
        page.resume();
        waitFor(() -> detail.findViewById(R.id.progress_loading_layout).getVisibility() == View.GONE);
        assertEquals(course().get("ProductName").getAsString(), text(R.id.activity_book_detail_bookname));
    }

    @Test
    public void aSharesFullTextButtonShowsTheTextAndCollapseHidesIt() {
        java.util.ArrayList<String> texts = new java.util.ArrayList<String>();
        texts.add("试驾路线要提前规划好");
        // The adapter is tested alone, with a null parent. Its content starts GONE, and the button
        // toggles the content and its own label between two texts.
        android.widget.BaseAdapter adapter = new com.jg.bmwyxx.adapter.DetailShareAdapter(RuntimeEnvironment.getApplication(), texts);
        View row = adapter.getView(0, null, null);
        TextView content = (TextView) row.findViewById(R.id.fragment_share_tv_item_content);
        TextView button = (TextView) row.findViewById(R.id.fragment_share_tv_holearticle);
        assertEquals("试驾路线要提前规划好", content.getText().toString());
        assertEquals(View.GONE, content.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("收起", button.getText().toString());
        button.performClick();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("全文", button.getText().toString());
    }

    @Test
    public void authorTabShowsTheAuthorsIntroduction() {
        open();
        tab(R.id.activity_bookdetail_intro_btn);
        assertEquals(course().get("AuthorShortContent").getAsString(), text(R.id.fragment_author_intro_content));
    }

    @Test
    public void commentsArePagedAndANewOneIsStoredShownAndReported() {
        open();
        tab(R.id.activity_bookdetail_commen_btn);
        // The header shows the ReviewCount from the course record, not the number of rows loaded.
        assertEquals("商品评论  (共" + course().get("ReviewCount").getAsString() + "条)", text(R.id.fragment_comment_commentcount));
        ListView list = (ListView) detail.findViewById(R.id.fragment_comment_listView);
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.share_img_comment).getVisibility());
        // Counts the store's comments for course 1. A single extra page is expected to show all of
        // them, so 13 comments would give 10 rows and then 13.
        int all = 0;
        for (JsonElement e : TestServer.get().store().array("courseComments")) {
            all += e.getAsJsonObject().get("ProductId").getAsString().equals("1") ? 1 : 0;
        }
        // Copied into an effectively final local so the lambdas can read it.
        int shown = all;
        // Lays the list out after the next page has arrived but before the main looper handles it,
        // as a list being drawn at that moment would.
        TestServer.loadMoreWhileDrawn(list);
        waitFor(() -> rows(list).getCount() == shown);

        detail.findViewById(R.id.fragment_comment_question).performClick();
        // The write button starts BookCommentSendActivity for a result, and the sender is built
        // from that recorded intent.
        Intent write = shadowOf(detail).getNextStartedActivityForResult().intent;
        BookCommentSendActivity send = Robolectric.buildActivity(BookCommentSendActivity.class, write).setup().get();
        ((RatingBar) send.findViewById(R.id.activity_comment_send_rating)).setRating(4);
        ((EditText) send.findViewById(R.id.activity_comment_send_content)).setText("讲解清楚，案例实用");
        send.findViewById(R.id.activity_comment_send_confirm).performClick();
        waitFor(() -> send.isFinishing());
        // The new comment reaches the server's store.
        assertTrue(TestServer.get().store().array("courseComments").toString().contains("讲解清楚，案例实用"));

        // After the post the list reloads, and the test expects the new comment in row 0.
        waitFor(() -> "讲解清楚，案例实用".equals(((com.jg.bmwyxx.model.Comment) rows(list).getItem(0)).getReviewText()));
        assertEquals(10, rows(list).getCount()); // the first page again, and the rest loads on
        TestServer.loadMore(list);
        // The store now holds one more comment, so the next page brings shown + 1 rows.
        waitFor(() -> rows(list).getCount() == shown + 1);
        // Results are not passed between activities built separately, so the sender's code and
        // intent are handed to the detail screen by hand.
        shadowOf(detail).receiveResult(write, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        // Going back sets result code 111 with isComment true and commentNum 1 for the caller.
        detail.findViewById(R.id.activity_book_detail_back).performClick();
        assertEquals(111, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isComment", false));
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("commentNum", 0));
    }

    /**
     * Builds a new array holding each element whose ProductId differs, and leaves the input
     * unchanged. The tests store this array to make the next page request fail.
     */
    private static com.google.gson.JsonArray without(com.google.gson.JsonArray all, String productId) {
        com.google.gson.JsonArray rest = new com.google.gson.JsonArray();
        for (JsonElement e : all) {
            if (!e.getAsJsonObject().get("ProductId").getAsString().equals(productId)) {
                rest.add(e);
            }
        }
        return rest;
    }

    @Test
    public void commentsOfACourseWithoutAnyShowOnAPullAndAFailedPageAddsNoRow() {
        com.google.gson.JsonObject data = TestServer.get().store().data();
        com.google.gson.JsonArray courses = data.getAsJsonArray("courses");
        // courses is kept as the same object so it can be put back. courseComments is deep-copied
        // because comments are added to it.
        com.google.gson.JsonArray saved = data.getAsJsonArray("courseComments").deepCopy();
        try {
            // Course 13 has no comments at first, so the tab shows its failure message.
            open("13");
            tab(R.id.activity_bookdetail_commen_btn);
            ListView list = (ListView) detail.findViewById(R.id.fragment_comment_listView);
            View panel = ((View) list.getParent()).findViewById(R.id.progress_loading_layout);
            waitFor(() -> panel.findViewById(R.id.msg_get_fail_lin).getVisibility() == View.VISIBLE);
            // Eleven copies of the first saved comment fill a page of ten and leave one for the
            // next page.
            for (int i = 0; i < 11; i++) {
                JsonObject comment = saved.get(0).getAsJsonObject().deepCopy();
                comment.addProperty("ProductId", "13");
                data.getAsJsonArray("courseComments").add(comment);
            }
            // Dragging down from y 20 to 600 pulls the list to refresh.
            TestServer.drag(list, 20, 600);
            waitFor(() -> {
                // Each round moves the clock on by 100 ms, so delayed posts from the refresh also
                // run.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return rows(list).getCount() == 10;
            });
            // Once rows show, the whole loading panel is hidden, including the failure message.
            assertEquals(View.GONE, panel.getVisibility());

            data.add("courses", without(courses, "13")); // the next page fails
            // joinStarted waits for the loader thread that the footer tap starts. Its failed
            // answer is then queued before idle runs it, and the row count must stay at ten.
            TestServer.joinStarted(() -> TestServer.loadMore(list));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(10, rows(list).getCount());
            data.add("courses", courses);
            // With the course back, the same footer loads the eleventh comment. A failed page must
            // not stop paging on.
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == 11);
        } finally {
            data.add("courses", courses);
            data.add("courseComments", saved);
        }
    }

    /** Runs the step with network use banned on the main thread, as a device bans it. */
    private static void offTheMainThreadOnly(Runnable step) {
        // This is the main looper's thread, which the manager compares by identity.
        Thread main = android.os.Looper.getMainLooper().getThread();
        SecurityManager before = System.getSecurityManager();
        // The manager allows every permission. checkConnect runs for socket connections, so a
        // request made on the main thread throws there, and a request from any other thread
        // passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkConnect(String host, int port) {
                if (Thread.currentThread() == main) {
                    throw new SecurityException("network on the main thread");
                }
            }
        });
        try {
            step.run();
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void questionsOfACourseWithoutAnyShowOnAPullMadeOffTheMainThread() {
        // This is the live array inside the store, changed in place. saved holds the copy that is
        // put back.
        com.google.gson.JsonArray shares = TestServer.get().store().array("shares");
        com.google.gson.JsonArray saved = shares.deepCopy();
        try {
            open("3");
            tab(R.id.activity_bookdetail_share_btn);
            ListView list = (ListView) detail.findViewById(R.id.fragment_bookshare_listView);
            View panel = ((View) list.getParent()).findViewById(R.id.progress_loading_layout);
            waitFor(() -> panel.findViewById(R.id.msg_get_fail_lin).getVisibility() == View.VISIBLE);
            JsonObject question = shares.get(0).getAsJsonObject().deepCopy();
            // A fresh Id keeps the copy apart from the question it was copied from.
            question.addProperty("Id", "9900");
            question.addProperty("ProductId", "3");
            shares.add(question);
            // The pull and the wait both run under the manager, so any request the refresh makes
            // on the main thread fails.
            offTheMainThreadOnly(() -> {
                TestServer.drag(list, 20, 600);
                waitFor(() -> {
                    shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    // Course 3 had no questions, so the one added gives exactly one row.
                    return rows(list).getCount() == 1;
                });
            });
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void questionsPageWhileDrawnAndPageOnAfterAReplyOrAFailedPage() {
        com.google.gson.JsonObject data = TestServer.get().store().data();
        com.google.gson.JsonArray courses = data.getAsJsonArray("courses");
        com.google.gson.JsonArray saved = data.getAsJsonArray("shares").deepCopy();
        com.google.gson.JsonArray replies = data.getAsJsonArray("shareReplies").deepCopy();
        try {
            // Ten more questions for course 1, with Ids 9800 to 9809, make sure there is more than
            // one page.
            for (int i = 0; i < 10; i++) {
                JsonObject question = saved.get(0).getAsJsonObject().deepCopy();
                question.addProperty("Id", "980" + i);
                question.addProperty("ProductId", "1");
                data.getAsJsonArray("shares").add(question);
            }
            // Counts course 1's questions as all shares minus those of other courses.
            int all = data.getAsJsonArray("shares").size() - without(data.getAsJsonArray("shares"), "1").size();
            open();
            tab(R.id.activity_bookdetail_share_btn);
            ListView list = (ListView) detail.findViewById(R.id.fragment_bookshare_listView);
            waitFor(() -> rows(list).getCount() == 10);
            TestServer.loadMoreWhileDrawn(list);
            waitFor(() -> rows(list).getCount() == all);

            // performItemClick takes positions in the list's own adapter, header rows included.
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
            SharedDetailActivity shared = Robolectric.buildActivity(SharedDetailActivity.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            ((EditText) shared.findViewById(R.id.shared_detail_reply_edit)).setText("先看第二章");
            shared.findViewById(R.id.shared_detail_reply_btn).performClick();
            // The reply makes the question list reload, and the test waits for the first page of
            // ten.
            waitFor(() -> rows(list).getCount() == 10); // the reload shows the first page

            data.add("courses", without(courses, "1")); // the next page fails
            // As with comments, removing the course makes the next page fail. The thread is joined
            // so the failure is handled before the count is checked.
            TestServer.joinStarted(() -> TestServer.loadMore(list));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(10, rows(list).getCount());
            data.add("courses", courses);
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == all);
        } finally {
            data.add("courses", courses);
            data.add("shares", saved);
            data.add("shareReplies", replies);
        }
    }

    @Test
    public void questionsArePagedAskedAnsweredAndSolved() {
        open();
        tab(R.id.activity_bookdetail_share_btn);
        ListView list = (ListView) detail.findViewById(R.id.fragment_bookshare_listView);
        // Course 1 starts with three questions in the store.
        waitFor(() -> rows(list).getCount() == 3);

        detail.findViewById(R.id.share_img_comment).performClick();
        Intent ask = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ShareCommentActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("1", ask.getStringExtra("productId"));
        ShareCommentActivity post = Robolectric.buildActivity(ShareCommentActivity.class, ask).setup().get();
        ((EditText) post.findViewById(R.id.activity_share_comment_comment_content)).setText("考试范围包括哪些章节？");
        post.findViewById(R.id.activity_share_comment_top_finish).performClick();
        waitFor(() -> post.isFinishing());
        // RESULT_OK is delivered by hand. The list is then expected to reload with the new
        // question at the top.
        shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, null);
        waitFor(() -> rows(list).getCount() == 4);
        assertEquals("考试范围包括哪些章节？", ((Share) rows(list).getItem(0)).getShareContent());

        // Finds the row of question 2303, keeping the last match, or -1 if there is none.
        int own = -1;
        for (int i = 0; i < rows(list).getCount(); i++) {
            own = "2303".equals(((Share) rows(list).getItem(i)).getId()) ? i : own;
        }
        Share asked = (Share) rows(list).getItem(own);
        int replies = asked.getSubShareReviewCount();
        // own + 1 moves from the unwrapped rows to the list's adapter, whose position 0 is the
        // header.
        list.performItemClick(list.getAdapter().getView(own + 1, null, list), own + 1, own + 1);
        Intent open = shadowOf(detail).getNextStartedActivity();
        SharedDetailActivity shared = Robolectric.buildActivity(SharedDetailActivity.class, open).setup().get();
        ListView answers = (ListView) shared.findViewById(R.id.shared_detail_listview);
        // The answer list must show as many replies as the question's SubShareReviewCount.
        waitFor(() -> answers.getAdapter().getCount() == replies);

        ((EditText) shared.findViewById(R.id.shared_detail_reply_edit)).setText("先看第二章");
        shared.findViewById(R.id.shared_detail_reply_btn).performClick();
        waitFor(() -> answers.getAdapter().getCount() == replies + 1);
        // The question's row label tracks the new count: with 2 replies before, it must read
        // 评论(3).
        waitFor(() -> {
            for (int i = 0; i < rows(list).getCount(); i++) {
                Share share = (Share) rows(list).getItem(i);
                if ("2303".equals(share.getId())) {
                    return ((TextView) rows(list).getView(i, null, list).findViewById(R.id.fragment_share_tv_comment))
                            .getText().toString().equals("评论(" + (replies + 1) + ")");
                }
            }
            return false;
        });

        // Picks a reply by customer 1006, keeping the last one found. Its row index in the answer
        // list is then looked up by Id.
        String otherReply = null;
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            ShareReply reply = (ShareReply) answers.getAdapter().getItem(i);
            otherReply = "1006".equals(reply.getCustomerid()) ? reply.getId() : otherReply;
        }
        int index = -1;
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            index = ((ShareReply) answers.getAdapter().getItem(i)).getId().equals(otherReply) ? i : index;
        }
        // Tapping item_test_btnbegin in that reply's row is expected to set the status text and to
        // mark the stored reply with BestAnswer 1.
        answers.getAdapter().getView(index, null, answers).findViewById(R.id.item_test_btnbegin).performClick();
        waitFor(() -> "已解决".equals(((TextView) shared.findViewById(R.id.shared_detail_status)).getText().toString()));
        String best = otherReply;
        JsonObject stored = null;
        for (JsonElement e : TestServer.get().store().array("shareReplies")) {
            stored = e.getAsJsonObject().get("Id").getAsString().equals(best) ? e.getAsJsonObject() : stored;
        }
        assertEquals("1", stored.get("BestAnswer").getAsString());
    }

    @Test
    public void practiceItemsArePagedAndOpenTheirPage() {
        open();
        tab(R.id.activity_bookdetail_course_practice_btn);
        ListView list = (ListView) detail.findViewById(R.id.fragment_course_practice_listView);
        // The practice tab also pages by ten.
        waitFor(() -> rows(list).getCount() == 10);

        CoursePractice first = (CoursePractice) rows(list).getItem(0);
        // A null view is enough here, and position 1 maps to rows item 0 because of the header.
        list.performItemClick(null, 1, 1);
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(first.getId(), page.getStringExtra("id"));
        WebCoursePracticeActivity web = Robolectric.buildActivity(WebCoursePracticeActivity.class, page).setup().get();
        String url = shadowOf((WebView) web.findViewById(R.id.course_practice_web_view)).getLastLoadedUrl();
        GetUserInfo user = GetUserInfo.getInstance(web);
        // The page URL ends with getSId, getUId, the item id, 0 and 2, separated by slashes.
        assertTrue(url.endsWith("/" + user.getSId() + "/" + user.getUId() + "/" + first.getId() + "/0/2"));

        TestServer.loadMoreWhileDrawn(list);
        // The second page adds two rows, for twelve in all.
        waitFor(() -> rows(list).getCount() == 12);
        TestServer.loadMore(list); // past the last page: the rows stay and still open
        // Paging past the last page removes the footer, and the rows stay as they were.
        waitFor(() -> list.getFooterViewsCount() == 0);
        CoursePractice last = (CoursePractice) rows(list).getItem(11);
        // Position 12 maps to rows item 11, the last practice item.
        list.performItemClick(null, 12, 12);
        assertEquals(last.getId(), shadowOf(detail).getNextStartedActivity().getStringExtra("id"));

        TestServer.drag(list, 20, 600); // a refresh starts again from the first page
        // The refresh replaces the twelve rows with a first page of ten that starts with the same
        // item.
        waitFor(() -> rows(list).getCount() == 10);
        assertEquals(first.getId(), ((CoursePractice) rows(list).getItem(0)).getId());
    }

    @Test
    public void moreQuestionsLoadAfterOneIsAsked() {
        com.google.gson.JsonArray shares = TestServer.get().store().array("shares");
        com.google.gson.JsonArray saved = shares.deepCopy();
        try {
            // Ten more questions for course 1 give it more than one page before one is asked.
            for (int i = 0; i < 10; i++) {
                JsonObject question = shares.get(0).getAsJsonObject().deepCopy();
                question.addProperty("Id", "990" + i);
                question.addProperty("ProductId", "1");
                shares.add(question);
            }
            open();
            tab(R.id.activity_bookdetail_share_btn);
            ListView list = (ListView) detail.findViewById(R.id.fragment_bookshare_listView);
            waitFor(() -> rows(list).getCount() == 10);
            detail.findViewById(R.id.share_img_comment).performClick();
            Intent ask = shadowOf(detail).getNextStartedActivityForResult().intent;
            ShareCommentActivity post = Robolectric.buildActivity(ShareCommentActivity.class, ask).setup().get();
            ((EditText) post.findViewById(R.id.activity_share_comment_comment_content)).setText("第三章有练习吗？");
            post.findViewById(R.id.activity_share_comment_top_finish).performClick();
            waitFor(() -> post.isFinishing());
            shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, null);
            // The question just asked must show first once the reload is done.
            waitFor(() -> "第三章有练习吗？".equals(((Share) rows(list).getItem(0)).getShareContent()));

            // After asking, the next page must still bring the rest. The total counts every course
            // 1 question, the new one included.
            int all = 0;
            for (JsonElement e : TestServer.get().store().array("shares")) {
                all += e.getAsJsonObject().get("ProductId").getAsString().equals("1") ? 1 : 0;
            }
            int expected = all;
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == expected);
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void theIntroOpensTheWholeText() {
        open();
        // Tapping the intro opens BookCityContentActivity, which must show the full
        // ProductShortContent.
        detail.findViewById(R.id.activity_book_detail_Content_ll).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        BookCityContentActivity content = Robolectric.buildActivity(BookCityContentActivity.class, next).setup().get();
        assertEquals(course().get("ProductShortContent").getAsString(),
                ((TextView) content.findViewById(R.id.activity_bookcity_content_content)).getText().toString());
    }

    @Test
    public void withoutLoginTheAddButtonAsksToLogInAndThenGoesOn() {
        // An empty UserInfo stands for a logged-out user during this test.
        GetUserInfo.getInstance(RuntimeEnvironment.getApplication()).setUserInfo(new com.jg.bmwyxx.model.UserInfo());
        open();
        tab(R.id.activity_bookdetail_commen_btn);
        detail.findViewById(R.id.share_img_comment).performClick();
        // On the comments tab, the add button toasts and starts LoginActivity for a result instead
        // of the writer.
        assertEquals("您尚未登录，不能进行评论", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) loginActivity.findViewById(R.id.activity_login_name)).setText("zhangwei");
        ((EditText) loginActivity.findViewById(R.id.activity_login_psw)).setText("123456");
        loginActivity.findViewById(R.id.activity_login_confirm).performClick();
        waitFor(() -> loginActivity.isFinishing());
        // Passing LoginActivity's result code back lets the screen go on to the comment writer
        // without a second tap.
        shadowOf(detail).receiveResult(login, shadowOf(loginActivity).getResultCode(), null);

        Intent write = shadowOf(detail).getNextStartedActivity();
        assertEquals(BookCommentSendActivity.class.getName(), write.getComponent().getClassName());
        // The writer receives the course as the serializable book extra.
        assertNotNull(write.getSerializableExtra("book"));
    }
}

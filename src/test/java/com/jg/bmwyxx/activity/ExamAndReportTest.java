/*
 * Robolectric tests drive the exam and survey hubs, the report screens and the my-comments and
 * my-questions lists against TestServer, whose JSON store some tests edit to force failures or add
 * rows. Helpers find a hub's pager pages and their list views, fake pull-up and pull-down gestures
 * on the refresh view, and build the URLs each detail page is expected to load. Each test logs in
 * first, because base() and userPath() read the logged-in user. Loads are asynchronous, so tests
 * alternate TestServer.awaitRequests, idling the main looper and waitFor polling. Tests that edit
 * a store array keep a deep copy and put it back in a finally block, so later tests see the
 * original data.
 */
package com.jg.bmwyxx.activity;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.model.Comment;
import com.jg.bmwyxx.model.Examination;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.utils.GetUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExamAndReportTest {

    private static String base() {
        GetUserInfo user = GetUserInfo.getInstance(RuntimeEnvironment.getApplication());
        return com.jg.zz.WEBURL.ZZWebUrlStringFactory.BaseInfo.BaseUrl.replace("www", user.getUserInfo().getEpsName());
    }

    /**
     * Joins SId and UId with a slash; for example, SId "5" and UId "1001" give "5/1001". The
     * expected URLs put this right after the route segment and before the report and result ids.
     */
    private static String userPath() {
        GetUserInfo user = GetUserInfo.getInstance(RuntimeEnvironment.getApplication());
        return user.getSId() + "/" + user.getUId();
    }

    private static String urlOf(android.app.Activity activity, int webView) {
        // Reads the last URL the shadow WebView recorded, which is whatever the activity loaded
        // during setup(). The cast fails if the id is not a WebView.
        return shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
    }

    /** A page of a two-page hub, as its pager holds it. */
    private static View page(android.support.v4.app.FragmentActivity hub, int index) {
        ViewPager pager = (ViewPager) hub.findViewById(R.id.pager);
        // The pager's adapter must be a FragmentPagerAdapter; index 0 and 1 are the two lists of a
        // hub.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        // Fragment.getView is null until the fragment has built its view, so callers ask for pages
        // only after the activity's setup().
        return fragment.getView();
    }

    private static ListView list(View page) {
        // The same list id is used by both hub pages and by the report test list.
        return (ListView) page.findViewById(R.id.fragment_test_popular_listview);
    }

    private static void pullUp(View refresh) {
        // The refresh view's child at index 1 must be the ScrollView; scrolling it far past its
        // end (ScrollView clamps to the maximum) puts the content at the bottom, so the drag
        // counts as a pull from the end.
        ScrollView scroll = (ScrollView) ((android.view.ViewGroup) refresh).getChildAt(1);
        scroll.scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // The gesture goes down at y=600, moves up 100 px every 10 ms to 500, 400, 300, 200 and
        // 100, then lifts at 100: a 500-px upward drag over 60 ms.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 600, 0));
        for (int i = 1; i <= 5; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 600 - i * 100, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
    }

    private static void pullDown(View refresh) {
        ((ScrollView) ((android.view.ViewGroup) refresh).getChildAt(1)).scrollTo(0, 0);
        TestServer.drag(refresh, 100, 600);
    }

    private static void pull(View[] pages, boolean up) {
        for (View page : pages) {
            if (up) {
                // Each page's refresh view has the id fragment_test_xlistview; a true flag means a
                // pull-up on every page given.
                pullUp(page.findViewById(R.id.fragment_test_xlistview));
            } else {
                pullDown(page.findViewById(R.id.fragment_test_xlistview));
            }
        }
    }

    private static int count(View page) {
        // Counts the rows the page's adapter holds now; callers poll it with waitFor, because rows
        // arrive after network replies.
        return list(page).getAdapter().getCount();
    }

    /**
     * The two hub types that share the paging behaviour; the paging tests run each check once per
     * type.
     */
    private static final java.util.List<Class<? extends android.support.v4.app.FragmentActivity>> HUBS =
            java.util.Arrays.asList(OnlineTestActivity.class, QuestionNaireActivity.class);

    /** Opens an exam or survey hub and lets the loads it starts come back. */
    private static ActivityController<? extends android.support.v4.app.FragmentActivity> open(
            Class<? extends android.support.v4.app.FragmentActivity> type) {
        // setup() runs the lifecycle to resumed, which starts the hub's loads. awaitRequests then
        // waits for the replies, and idling the looper runs the callbacks posted to the main
        // thread. If the looper were idled before the replies came back, the lists would stay
        // unfilled.
        ActivityController<? extends android.support.v4.app.FragmentActivity> hub = Robolectric.buildActivity(type).setup();
        TestServer.awaitRequests();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    /** Gives zhangwei twelve surveys to fill and twelve filled, as many as his exams; returns the results as they were. */
    private static com.google.gson.JsonArray twelveSurveys() {
        // results is the live store array, so rows added to it are served by the server. The deep
        // copy is both what the loops read, which avoids reading an array while appending to it,
        // and what is returned for the restore.
        com.google.gson.JsonArray results = TestServer.get().store().array("examResults");
        com.google.gson.JsonArray saved = results.deepCopy();
        // Round 0 copies every row of user 1001 whose ResultId starts with "92". Round 1 copies
        // only those whose State is done. Done rows therefore end up three times and others twice,
        // so six open and four done rows would become twelve of each.
        for (int round = 0; round < 2; round++) {
            for (com.google.gson.JsonElement e : saved) {
                com.google.gson.JsonObject result = e.getAsJsonObject();
                String id = result.get("ResultId").getAsString();
                if (result.get("UserId").getAsString().equals("1001") && id.startsWith("92")
                        && (round == 0 || result.get("State").getAsString().equals("done"))) {
                    com.google.gson.JsonObject copy = result.deepCopy();
                    // The copy keeps the id's tail under a new prefix: for example, "9205" becomes
                    // "9305" in round 0 and "9405" in round 1, so no copy collides with an
                    // original id.
                    copy.addProperty("ResultId", "9" + (3 + round) + id.substring(2));
                    results.add(copy);
                }
            }
        }
        // Callers pass this back to store.add; Gson's JsonObject.add replaces the existing member
        // of that name, which restores the original rows.
        return saved;
    }

    @Test
    public void aListWhoseFirstLoadFailedShowsThePulledPageWithoutTheFailurePanel() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        com.google.gson.JsonObject store = TestServer.get().store().data();
        com.google.gson.JsonArray saved = twelveSurveys();
        // Kept as a reference to the twelve-row array, so it can be put back after the store
        // member is removed.
        com.google.gson.JsonArray twelve = store.getAsJsonArray("examResults");
        try {
            for (Class<? extends android.support.v4.app.FragmentActivity> type : HUBS) {
                // up picks which page gets pulled up (0 or 1); the other page gets pulled down, so
                // both orders are covered for each hub.
                for (int up = 0; up < 2; up++) {
                    store.remove("examResults"); // the server fails: no list comes back
                    ActivityController<? extends android.support.v4.app.FragmentActivity> hub = open(type);
                    // Restored only after open(), so just the first loads fail and the pulls that
                    // follow succeed.
                    store.add("examResults", twelve);
                    View pulledUp = page(hub.get(), up);
                    View pulledDown = page(hub.get(), 1 - up);
                    pull(new View[] {pulledUp}, true);
                    pull(new View[] {pulledDown}, false);
                    // Each poll advances the main looper by 100 ms, so delayed main-thread work
                    // can run. A pull-up after a failed first load must show only the second page
                    // (12 − 10 = 2 rows), while a pull-down reloads the first page (10 rows).
                    waitFor(() -> {
                        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                        return count(pulledUp) == 2 && count(pulledDown) == 10;
                    });
                    // Neither page may keep showing the loading/failure panel once its pulled rows
                    // are in.
                    assertEquals(View.GONE, pulledUp.findViewById(R.id.progress_loading_layout).getVisibility());
                    assertEquals(View.GONE, pulledDown.findViewById(R.id.progress_loading_layout).getVisibility());
                }
            }
        } finally {
            // Runs even when an assertion fails, so the other tests get the original examResults.
            store.add("examResults", saved);
        }
    }

    @Test
    public void aPageThatFailedToComeIsAskedForAgainAndAReturnStartsFromTheFirstPage() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        com.google.gson.JsonObject store = TestServer.get().store().data();
        com.google.gson.JsonArray saved = twelveSurveys();
        com.google.gson.JsonArray twelve = store.getAsJsonArray("examResults");
        try {
            for (Class<? extends android.support.v4.app.FragmentActivity> type : HUBS) {
                ActivityController<? extends android.support.v4.app.FragmentActivity> hub = open(type);
                // Both pages start full at 10 rows, since the store still holds twelve rows when
                // the hub opens.
                View[] pages = {page(hub.get(), 0), page(hub.get(), 1)};
                store.remove("examResults");
                // With the array removed, the pull-up for page two fails; awaiting and idling
                // ensures that failure is handled before the data comes back.
                pull(pages, true);
                TestServer.awaitRequests();
                shadowOf(Looper.getMainLooper()).idle();
                store.add("examResults", twelve);
                // A second pull must ask again for the page that failed rather than skip past it,
                // giving 10 + 2 = 12 rows on each page.
                pull(pages, true);
                waitFor(() -> count(pages[0]) == 12 && count(pages[1]) == 12);
                // pause().resume() makes the hub reload, and the list must drop back to the first
                // page's 10 rows.
                hub.pause().resume();
                waitFor(() -> count(pages[0]) == 10);
            }
        } finally {
            store.add("examResults", saved);
        }
    }

    @Test
    public void anErrorReplyIsShownAsItsTextAndNeverAsARow() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        GetUserInfo user = GetUserInfo.getInstance(RuntimeEnvironment.getApplication());
        com.google.gson.JsonArray saved = twelveSurveys();
        try {
            for (Class<? extends android.support.v4.app.FragmentActivity> type : HUBS) {
                // UId is switched only around open(), so the initial loads get the error reply; it
                // is set back before the pulls.
                user.setUId("9999"); // a user the server does not know: every list answers with an error
                ActivityController<? extends android.support.v4.app.FragmentActivity> hub = open(type);
                user.setUId("1001");
                View[] pages = {page(hub.get(), 0), page(hub.get(), 1)};
                pull(pages, true);
                // Only the pulled second page, two rows each, appears after the failed first load.
                waitFor(() -> count(pages[0]) == 2 && count(pages[1]) == 2);

                // The lookup fails again for a pull-up, a pull-down and the reload on resume. The
                // 3-second idle lets delayed main-thread work finish before the resume.
                user.setUId("9999");
                pull(pages, true);
                TestServer.awaitRequests();
                shadowOf(Looper.getMainLooper()).idle();
                pull(pages, false);
                TestServer.awaitRequests();
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
                hub.pause().resume(); // the done list loads again
                TestServer.awaitRequests();
                shadowOf(Looper.getMainLooper()).idle();
                user.setUId("1001");
                // The error reply's text must reach the user as a toast. Meanwhile, both lists
                // keep their two rows rather than gaining a row built from the error.
                assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
                assertEquals(2, count(pages[0]));
                assertEquals(2, count(pages[1]));
                Examination shown = (Examination) list(pages[0]).getAdapter().getItem(0);
                // The surviving row still opens its own result: the started intent carries its
                // ResultId.
                list(pages[0]).performItemClick(null, 0, 0);
                assertEquals(shown.getResultId(), shadowOf(hub.get()).getNextStartedActivity().getStringExtra("ResultId"));
            }
        } finally {
            TestServer.get().store().data().add("examResults", saved);
        }
    }

    @Test
    public void examsToTakeArePagedOpenTheExamPageAndKeepTheirRowWhenNotHandedIn() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OnlineTestActivity.class).putExtra("TitleTxt", "微考试");
        OnlineTestActivity hub = Robolectric.buildActivity(OnlineTestActivity.class, intent).setup().get();
        // The exam hub opens on pager item 1, the list of exams to take.
        assertEquals(1, ((ViewPager) hub.findViewById(R.id.pager)).getCurrentItem());
        View exams = page(hub, 1);
        ListView list = list(exams);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Idling after the first page lands lets the refresh view settle before the pull-up asks
        // for rows 11 and 12.
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(exams.findViewById(R.id.fragment_test_xlistview));
        waitFor(() -> list.getAdapter().getCount() == 12);

        int notBegun = -1, begun = -1;
        // Finds the first not-begun row and the first begun row. Each ternary keeps an index once
        // it is set, and -1 means none was found yet.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            boolean started = ((Examination) list.getAdapter().getItem(i)).getBegining();
            notBegun = !started && notBegun < 0 ? i : notBegun;
            begun = started && begun < 0 ? i : begun;
        }
        // A row view is built directly from the adapter. A bare ACTION_DOWN at (5, 5) on a
        // not-begun row must already raise the not-started toast, without any click.
        View closed = list.getAdapter().getView(notBegun, null, list);
        long t = SystemClock.uptimeMillis();
        closed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals("该考试还未开始", ShadowToast.getTextOfLatestToast());

        Examination exam = (Examination) list.getAdapter().getItem(begun);
        // A begun row starts the detail page for a result. Its URL is the appLogin route, then the
        // ids, then "/0", the flag the exam hub uses (surveys use "/1").
        list.performItemClick(null, begun, begun);
        Intent open = shadowOf(hub).getNextStartedActivityForResult().intent;
        OnlineTestDetailActivity detail = Robolectric.buildActivity(OnlineTestDetailActivity.class, open).setup().get();
        assertEquals(base() + "/appLogin/" + userPath() + "/" + exam.getReportId() + "/" + exam.getResultId() + "/0",
                urlOf(detail, R.id.activity_testdetail_webview));

        // doClick(null) leaves the page without handing in. It ends with RESULT_CANCELED, and
        // feeding that to the hub must leave all 12 rows in place.
        detail.doClick(null);
        waitFor(() -> detail.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
        shadowOf(hub).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Opens row 0 of the hub's to-do list, hands it in on its page with these answers and goes back. */
    private static Examination handIn(ActivityController<? extends android.support.v4.app.FragmentActivity> hub,
                                      ListView toDo, String answers) {
        // The row is read before the click because the hand-in removes it from this list.
        Examination paper = (Examination) toDo.getAdapter().getItem(0);
        toDo.performItemClick(null, 0, 0);
        Intent open = shadowOf(hub.get()).getNextStartedActivityForResult().intent;
        OnlineTestDetailActivity detail = Robolectric.buildActivity(OnlineTestDetailActivity.class, open).setup().get();
        String url = urlOf(detail, R.id.activity_testdetail_webview);
        // TestServer.page without answers must return the question form; with the answer string it
        // must return the handed-in text.
        assertTrue(TestServer.page(url, null).contains("<form method=\"post\">"));
        assertTrue(TestServer.page(url, answers).contains("已交卷"));
        detail.doClick(null);
        waitFor(() -> detail.isFinishing());
        // After a hand-in, the detail page finishes with result code 2, unlike RESULT_CANCELED
        // when nothing was handed in. That code is delivered to the hub as its activity result.
        assertEquals(2, shadowOf(detail).getResultCode());
        shadowOf(hub.get()).receiveResult(open, 2, shadowOf(detail).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The resume makes the hub reload its lists so the handed-in paper shows up in the done
        // list.
        hub.pause().resume();
        return paper;
    }

    @Test
    public void aPaperHandedInOnItsPageMovesToTheTakenListWithItsResult() {
        // The copy is taken before login, because handIn changes the stored results through the
        // server.
        com.google.gson.JsonArray saved = TestServer.get().store().array("examResults").deepCopy();
        try {
            TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
            ActivityController<OnlineTestActivity> exams = Robolectric.buildActivity(OnlineTestActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), OnlineTestActivity.class).putExtra("TitleTxt", "微考试")).setup();
            ListView toTake = list(page(exams.get(), 1));
            ListView taken = list(page(exams.get(), 0));
            waitFor(() -> toTake.getAdapter().getCount() == 10 && taken.getAdapter().getCount() == 10);
            // Two of three answers right gives 2/3 × 100 = 66.7, shown as 67 points, which counts
            // as a pass below.
            Examination exam = handIn(exams, toTake, "1=B&2=C&3=A"); // two of three right
            // The handed-in paper leaves the to-take list at once (10 → 9), while the taken list
            // needs a reload, hence the waitFor.
            assertEquals(9, toTake.getAdapter().getCount());
            waitFor(() -> exam.getResultId().equals(((Examination) taken.getAdapter().getItem(0)).getResultId()));
            assertEquals("通过", ((TextView) taken.getAdapter().getView(0, null, taken).findViewById(R.id.passanwser)).getText().toString());
            taken.performItemClick(null, 0, 0);
            OnlineTestDetailActivity look = Robolectric.buildActivity(OnlineTestDetailActivity.class,
                    shadowOf(exams.get()).getNextStartedActivity()).setup().get();
            // Opening the taken row loads a page whose content shows the 67-point pass.
            assertTrue(TestServer.page(urlOf(look, R.id.activity_testdetail_webview), null).contains("成绩：67分 通过"));

            ActivityController<QuestionNaireActivity> surveys = Robolectric.buildActivity(QuestionNaireActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), QuestionNaireActivity.class).putExtra("TitleTxt", "微调查")).setup();
            ListView toFill = list(page(surveys.get(), 1));
            ListView filled = list(page(surveys.get(), 0));
            // The survey hub starts with six surveys to fill and four filled; one hand-in moves a
            // row across, giving 5 and 5.
            waitFor(() -> toFill.getAdapter().getCount() == 6 && filled.getAdapter().getCount() == 4);
            Examination survey = handIn(surveys, toFill, "10=A&11=B");
            assertEquals(5, toFill.getAdapter().getCount());
            waitFor(() -> filled.getAdapter().getCount() == 5);
            assertEquals(survey.getResultId(), ((Examination) filled.getAdapter().getItem(0)).getResultId());
        } finally {
            TestServer.get().store().data().add("examResults", saved);
        }
    }

    @Test
    public void takenExamsShowTheirResultsAndOpenTheReadOnlyPageAfterAPullUpAndAReturn() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        ActivityController<OnlineTestActivity> exams = Robolectric.buildActivity(OnlineTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineTestActivity.class).putExtra("TitleTxt", "微考试")).setup();
        OnlineTestActivity hub = exams.get();
        ListView list = list(page(hub, 0));
        waitFor(() -> list.getAdapter().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        // The pull-up takes the taken list to 12 rows; the resume must then reset it to the first
        // page's 10.
        pullUp(page(hub, 0).findViewById(R.id.fragment_test_xlistview));
        waitFor(() -> list.getAdapter().getCount() == 12);
        exams.pause().resume();
        waitFor(() -> list.getAdapter().getCount() == 10);
        boolean failed = false, absent = false;
        // Rows are rendered through the adapter so the check reads the result label each row
        // shows. The first page must hold at least one failed exam and one absent exam.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String result = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.passanwser)).getText().toString();
            failed |= result.equals("未通过");
            absent |= result.equals("缺考");
        }
        assertTrue(failed && absent);

        Examination taken = (Examination) list.getAdapter().getItem(0);
        list.performItemClick(null, 0, 0);
        OnlineTestDetailActivity detail = Robolectric.buildActivity(OnlineTestDetailActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // Taken exams open the read-only appLoginpreview route with the same id layout as the take
        // page.
        assertEquals(base() + "/appLoginpreview/" + userPath() + "/" + taken.getReportId() + "/" + taken.getResultId() + "/0",
                urlOf(detail, R.id.activity_testdetail_webview));
    }

    @Test
    public void surveysToFillAndFilledOpenTheSurveyPage() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        QuestionNaireActivity hub = Robolectric.buildActivity(QuestionNaireActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QuestionNaireActivity.class).putExtra("TitleTxt", "微调查")).setup().get();
        ListView toFill = list(page(hub, 1));
        ListView filled = list(page(hub, 0));
        waitFor(() -> toFill.getAdapter().getCount() == 6 && filled.getAdapter().getCount() == 4);

        Examination survey = (Examination) toFill.getAdapter().getItem(0);
        toFill.performItemClick(null, 0, 0);
        OnlineTestDetailActivity detail = Robolectric.buildActivity(OnlineTestDetailActivity.class,
                shadowOf(hub).getNextStartedActivityForResult().intent).setup().get();
        // Surveys to fill open the appLogin route with "/1" and are started for a result, so the
        // intent comes from the for-result queue.
        assertEquals(base() + "/appLogin/" + userPath() + "/" + survey.getReportId() + "/" + survey.getResultId() + "/1",
                urlOf(detail, R.id.activity_testdetail_webview));

        Examination done = (Examination) filled.getAdapter().getItem(0);
        filled.performItemClick(null, 0, 0);
        OnlineTestDetailActivity look = Robolectric.buildActivity(OnlineTestDetailActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // Filled surveys open the preview route, also with "/1".
        assertEquals(base() + "/appLoginpreview/" + userPath() + "/" + done.getReportId() + "/" + done.getResultId() + "/1",
                urlOf(look, R.id.activity_testdetail_webview));
    }

    @Test
    public void reportRowsOpenTheStatisticsAndTheExamReportsForThoseAllowed() {
        TestServer.login(RuntimeEnvironment.getApplication(), "lina", "123456");
        ReportActivity hidden = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("TitleTxt", "微报表")).setup().get();
        // The exam-report row is GONE for the first login and VISIBLE for the second, as the next
        // check shows.
        assertEquals(View.GONE, hidden.findViewById(R.id.rel_reporttest).getVisibility());

        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        ReportActivity reports = Robolectric.buildActivity(ReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).putExtra("TitleTxt", "微报表")).setup().get();
        assertEquals(View.VISIBLE, reports.findViewById(R.id.rel_reporttest).getVisibility());

        reports.findViewById(R.id.rel_report).performClick();
        ReportStudyActivity study = Robolectric.buildActivity(ReportStudyActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        // The three study reports share one route and differ only in the last segment: /0, /1 and
        // /2.
        assertEquals(base() + "/apploginstudy/" + userPath() + "/0", urlOf(study, R.id.activity_reportstudy_webview));
        reports.findViewById(R.id.goodreport).performClick();
        ReportGoodActivity good = Robolectric.buildActivity(ReportGoodActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        assertEquals(base() + "/apploginstudy/" + userPath() + "/1", urlOf(good, R.id.activity_reportgood_webview));
        assertLoadedWithoutSpinner(good, R.id.activity_reportgood_webview);
        reports.findViewById(R.id.hotreport).performClick();
        ReportHotActivity hot = Robolectric.buildActivity(ReportHotActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        assertEquals(base() + "/apploginstudy/" + userPath() + "/2", urlOf(hot, R.id.activity_reporthot_webview));
        assertLoadedWithoutSpinner(hot, R.id.activity_reporthot_webview);

        reports.findViewById(R.id.rel_reporttest).performClick();
        // The exam-report list pages like the hubs: 10 rows, then 12 after a pull-up.
        ReportTestActivity list = Robolectric.buildActivity(ReportTestActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.fragment_test_popular_listview);
        waitFor(() -> rows.getAdapter().getCount() == 10);
        shadowOf(Looper.getMainLooper()).idle();
        pullUp(list.findViewById(R.id.fragment_test_xlistview));
        waitFor(() -> rows.getAdapter().getCount() == 12);
        Examination report = (Examination) rows.getAdapter().getItem(0);
        rows.performItemClick(null, 0, 0);
        ReportStudyActivity page = Robolectric.buildActivity(ReportStudyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // A report row opens the study screen on the apploginreport route with only the report id
        // and "/0", with no result id.
        assertEquals(base() + "/apploginreport/" + userPath() + "/" + report.getReportId() + "/0",
                urlOf(page, R.id.activity_reportstudy_webview));
    }

    /** Once the web view has finished its page, the loading panel is gone. */
    private static void assertLoadedWithoutSpinner(android.app.Activity screen, int webView) {
        WebView web = (WebView) screen.findViewById(webView);
        // The panel must be visible before the page finishes. The test calls the activity's own
        // WebViewClient.onPageFinished with the loaded URL, and the panel must be gone after.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress_loading_layout).getVisibility());
        shadowOf(web).getWebViewClient().onPageFinished(web, urlOf(screen, webView));
        assertEquals(View.GONE, screen.findViewById(R.id.progress_loading_layout).getVisibility());
    }

    /** Adds count comments of that user on course 2 to the server and returns the comments as they were. */
    private static com.google.gson.JsonArray addComments(String userId, int count) {
        // New rows go into the live store array; the deep copy returned is the state before the
        // additions.
        com.google.gson.JsonArray comments = TestServer.get().store().array("courseComments");
        com.google.gson.JsonArray saved = comments.deepCopy();
        for (int i = 0; i < count; i++) {
            // Each new comment clones the first stored comment, so the array must not be empty.
            // Only product 2, the user and a rating of 2 are overwritten.
            com.google.gson.JsonObject comment = comments.get(0).getAsJsonObject().deepCopy();
            comment.addProperty("ProductId", "2");
            comment.addProperty("UserId", userId);
            comment.addProperty("Rating", 2);
            comments.add(comment);
        }
        return saved;
    }

    @Test
    public void myCommentsLoadTheNextPageWhileDrawnAndShowTheirOwnStars() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        com.google.gson.JsonArray saved = addComments("1001", 10);
        try {
            MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
            ListView list = (ListView) mine.findViewById(R.id.fragment_comment_listView);
            // The list wraps its adapter in a HeaderViewListAdapter, so counts and items are read
            // from the wrapped adapter, which holds data rows only.
            android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            waitFor(() -> rows.getCount() == 10);
            // The first page is 10 rows; with the ten added comments there is more to fetch, so
            // the count must grow past 10.
            TestServer.loadMoreWhileDrawn(list);
            waitFor(() -> rows.getCount() > 10);

            int five = -1, two = -1;
            for (int i = 0; i < rows.getCount(); i++) {
                float rating = ((Comment) rows.getItem(i)).getRating();
                five = rating == 5 && five < 0 ? i : five;
                two = rating == 2 && two < 0 ? i : two;
            }
            // The two-star row is drawn into the view first filled for a five-star row. Star 2
            // must show and stars 3 and 5 must be hidden, so a recycled row resets stars left over
            // from its earlier rating.
            View row = rows.getView(five, null, list);
            rows.getView(two, row, list);
            assertEquals(View.VISIBLE, row.findViewById(R.id.comment_comment_imageView2).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.comment_comment_imageView3).getVisibility());
            assertEquals(View.GONE, row.findViewById(R.id.comment_comment_imageView5).getVisibility());
        } finally {
            TestServer.get().store().data().add("courseComments", saved);
        }
    }

    @Test
    public void myCommentsAreListedOrReportedMissingAndARefreshThenShowsNewOnes() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        MyCommentActivity mine = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        ListView list = (ListView) mine.findViewById(R.id.fragment_comment_listView);
        android.widget.ListAdapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int own = 0;
        for (com.google.gson.JsonElement e : TestServer.get().store().array("courseComments")) {
            own += e.getAsJsonObject().get("UserId").getAsString().equals("1001") ? 1 : 0;
        }
        // Pages hold at most 10 rows, so, for example, 3 own comments show 3 and 15 show 10.
        int expected = Math.min(10, own);
        waitFor(() -> rows.getCount() == expected);
        assertEquals("1001", ((Comment) rows.getItem(0)).getCustomerid());

        TestServer.login(RuntimeEnvironment.getApplication(), "xuqing", "123456");
        MyCommentActivity none = Robolectric.buildActivity(MyCommentActivity.class).setup().get();
        // A user without comments gets the no-comments message in the failure-reason view instead
        // of rows.
        waitFor(() -> "目前，您未对相关课程做出评论".equals(
                ((TextView) none.findViewById(R.id.msg_get_fail_reason)).getText().toString()));
        com.google.gson.JsonArray saved = addComments("1000", 1);
        try {
            ListView noneList = (ListView) none.findViewById(R.id.fragment_comment_listView);
            // After one comment is added, a drag on the list must refresh it to one row. Each poll
            // advances the looper 100 ms so delayed work runs, and the loading panel must end up
            // hidden.
            TestServer.drag(noneList, 20, 600);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return ((android.widget.HeaderViewListAdapter) noneList.getAdapter()).getWrappedAdapter().getCount() == 1;
            });
            assertEquals(View.GONE, none.findViewById(R.id.progress_loading_layout).getVisibility());
        } finally {
            TestServer.get().store().data().add("courseComments", saved);
        }
    }

    @Test
    public void myQuestionsShowAskedAndAnsweredQuestionsAndLoadTheNextPage() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        MyQuestionActivity mine = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        ListView askedList = (ListView) page(mine, 0).findViewById(R.id.my_question_listview);
        ListView answeredList = (ListView) page(mine, 1).findViewById(R.id.my_question_listview);
        android.widget.ListAdapter asked = ((android.widget.HeaderViewListAdapter) askedList.getAdapter()).getWrappedAdapter();
        android.widget.ListAdapter answered = ((android.widget.HeaderViewListAdapter) answeredList.getAdapter()).getWrappedAdapter();
        // The asked-questions page fills its first 10 rows; the answered page only needs some
        // rows.
        waitFor(() -> asked.getCount() == 10 && answered.getCount() > 0);
        TestServer.loadMore(askedList);
        waitFor(() -> asked.getCount() > 10);
        for (int i = 0; i < asked.getCount(); i++) {
            // Every asked question, including those from the next page, belongs to user 1001.
            assertEquals("1001", ((Share) asked.getItem(i)).getCustomerid());
        }
        boolean repliedTo2301 = false;
        for (int i = 0; i < answered.getCount(); i++) {
            repliedTo2301 |= "2301".equals(((Share) answered.getItem(i)).getId());
        }
        assertTrue(repliedTo2301);

        // The button switches the pager to the answered page, and a click on an answered row opens
        // SharedDetailActivity.
        mine.findViewById(R.id.fragment_questionpage_btnd).performClick();
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem());
        answeredList.performItemClick(null, 1, 1);
        assertEquals(SharedDetailActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }
}

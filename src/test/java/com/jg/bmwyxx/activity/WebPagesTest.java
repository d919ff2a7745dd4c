/*
 * Checks that each web-view screen loads a page the test server renders from its store. shown
 * builds a screen from the given extras, reads the URL its WebView last loaded and asks
 * TestServer.page for that URL's content. stored and assertRanked read the expected titles and
 * orderings from the same store, so the assertions follow whatever data the store holds.
 */
package com.jg.bmwyxx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.information.activity.WebInfoDetailActivity;
import com.jg.zz.information.inter_and_impl.NewsInfoServiceImpl;
import com.jg.zz.information.model.NewsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * setClass makes the passed intent explicit for the screen and returns it, so callers give a
     * bare Intent holding only extras; the passed intent is changed in place.
     */
    private static <T extends Activity> String shown(Class<T> screen, Intent extras, int webView) {
        T activity = Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
        String url = shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
        return TestServer.page(url, null);
    }

    /**
     * Scans the named store array for the entry whose key equals id and returns its field as a
     * string. When none matches it throws an AssertionError carrying the id, so the test fails
     * naming the missing entry.
     */
    private static String stored(String array, String key, String id, String field) {
        for (JsonElement e : TestServer.get().store().array(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(id)) {
                return e.getAsJsonObject().get(field).getAsString();
            }
        }
        throw new AssertionError(id);
    }

    /** The page has that heading, and the course highest by that key comes before the lowest. */
    private static void assertRanked(String page, String heading, String key) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement e : TestServer.get().store().array("courses")) {
            courses.add(e.getAsJsonObject());
        }
        // Sorts in descending order by negating the key's integer: values 30, 5 and 12 become -30,
        // -5 and -12 and sort as 30, 12, 5, so top is the course with 30 and bottom the one with
        // 5.
        courses.sort(Comparator.comparingInt(c -> -Integer.parseInt(c.get(key).getAsString())));
        String top = courses.get(0).get("ProductName").getAsString();
        String bottom = courses.get(courses.size() - 1).get("ProductName").getAsString();
        // indexOf finds the first occurrence of each name, so top must appear before bottom's
        // first mention; if both names are equal the check fails.
        assertTrue(page.contains("<h1>" + heading + "</h1>") && page.contains(top) && page.indexOf(top) < page.indexOf(bottom));
    }

    @Test
    public void eachWebScreenShowsItsItemsPageFromTheServer() {
        // Logs in first; the news lookup below reads the user, session and enterprise from
        // GetUserInfo.
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        Intent paper = new Intent().putExtra("ReportId", "601").putExtra("ResultId", "9001").putExtra("name", "考试")
                .putExtra("urlLastParam", "0").putExtra("exam", "exam");
        String exam = shown(OnlineTestDetailActivity.class, paper, R.id.activity_testdetail_webview);
        assertTrue(exam.contains(stored("examPapers", "ReportId", "601", "Title")) && exam.contains("function ShowList()"));
        // putExtra changes paper in place, so any later use of it would carry result 9013; for
        // this result page must return null.
        assertNull(shown(OnlineTestDetailActivity.class, paper.putExtra("ResultId", "9013"), R.id.activity_testdetail_webview));
        // With "look" in the exam extra, result 9102 of paper 502 must show the paper's title and
        // the score line.
        String preview = shown(OnlineTestDetailActivity.class, new Intent().putExtra("ReportId", "502").putExtra("ResultId", "9102")
                .putExtra("name", "考试").putExtra("urlLastParam", "0").putExtra("exam", "look"), R.id.activity_testdetail_webview);
        assertTrue(preview.contains(stored("examPapers", "ReportId", "502", "Title")) && preview.contains("成绩：85分 通过"));

        assertRanked(shown(ReportStudyActivity.class, new Intent().putExtra("test", "study"), R.id.activity_reportstudy_webview),
                "热门课程统计", "ClickCount");
        assertRanked(shown(ReportGoodActivity.class, new Intent().putExtra("good", "good"), R.id.activity_reportgood_webview),
                "最佳评价", "Score");
        assertRanked(shown(ReportHotActivity.class, new Intent().putExtra("hot", "hot"), R.id.activity_reporthot_webview),
                "最多评论", "ReviewCount");
        // The same report screen with "test" in place of "study" renders paper 502's result table,
        // which must contain the expected row.
        String report = shown(ReportStudyActivity.class, new Intent().putExtra("ReportId", "502").putExtra("type", "0")
                .putExtra("test", "test"), R.id.activity_reportstudy_webview);
        assertTrue(report.contains(stored("examPapers", "ReportId", "502", "Title")) && report.contains("<td>李娜</td><td>2015-03-03 14:30</td><td>45</td><td>未通过</td>"));

        String practice = shown(WebCoursePracticeActivity.class, new Intent().putExtra("id", "512"), R.id.course_practice_web_view);
        assertTrue(practice.contains(stored("coursePractices", "Id", "512", "Title")));

        UserInfo user = GetUserInfo.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
        // Takes the first news item of the enterprise's list; its page must contain the stored
        // title and equal the page at the share URL built from the enterprise name and the news
        // id.
        NewsInfo news = NewsInfoServiceImpl.getServiceInstance()
                .getAllNewsInfo(user.getUserId(), user.getSId(), user.getEnterpriseid(), "1").get(0);
        String body = shown(WebInfoDetailActivity.class, new Intent().putExtra("newsinfo", news), R.id.web_detail_message);
        assertTrue(body.contains(stored("news", "Id", String.valueOf(news.getId()), "Title")));
        assertEquals(body, TestServer.page(com.jg.bmwyxx.utils.AllShareUrl.getShareNewInfo(user.getEpsName(), news.getId()), null));
    }
}

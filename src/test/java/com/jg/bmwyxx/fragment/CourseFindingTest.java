/*
 * Robolectric tests walk the course screens against TestServer: the paged online list on the
 * course home, the hot and newest lists, a category tree and its course list, course search with
 * its history, and question search. Each test logs in and installs the enterprise model first.
 * Later screens are built from the intents that earlier screens started, so the navigation between
 * them is checked too. List contents are checked through waitFor rather than right after a screen
 * is built or clicked. Tests that enlarge or empty the store's courses or shares arrays put the
 * saved copy back in a finally block, keeping the fixed data other tests count on.
 */
package com.jg.bmwyxx.fragment;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.activity.BookCityDetailActivity;
import com.jg.bmwyxx.activity.BookSearchResultActivity;
import com.jg.bmwyxx.activity.BookShareFragmentActivity;
import com.jg.bmwyxx.activity.CategoryActivity;
import com.jg.bmwyxx.activity.MyQuestionActivity;
import com.jg.bmwyxx.activity.DetailGoodActivity;
import com.jg.bmwyxx.activity.PopularActivity;
import com.jg.bmwyxx.activity.SharedDetailActivity;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Share;
import com.jg.zz.EnterpriseControl.EnterPriseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CourseFindingTest {

    @Before
    public void setUp() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        // Fetches the enterprise model from the server and installs it as the app's runtime model
        // before any screen is built; in each setUp this runs after login.
        EnterPriseManager enterprise = new EnterPriseManager(RuntimeEnvironment.getApplication());
        enterprise.setAppRuntimeEnterpriseModel(enterprise.getEnterPriseModelFromServer());
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter once header or footer views are added,
     * and that wrapper counts them too; unwrapping leaves only the data rows. With four courses
     * and a load-more footer, list.getAdapter().getCount() gives 5 while this gives 4. A list
     * without the wrapper is returned as it is.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /**
     * The paging test loads until the list holds this many courses. The newest-list test expects
     * the first row's ProductId to equal this count, so the store's ids are taken to run up to it.
     */
    private static int courseCount() {
        return TestServer.get().store().array("courses").size();
    }

    /** The online page of the course home, which shows it first. */
    private static BookOnLineFragment onlinePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageFragment.class).putExtra("TitleTxt", "微课程");
        // setup() runs the activity through create, start and resume, so the page's view exists
        // when the tests read it.
        HomePageFragment home = Robolectric.buildActivity(HomePageFragment.class, intent).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        return (BookOnLineFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
    }

    @Test
    public void onlineListPagesRefreshesAndUpdatesARowFromItsDetail() {
        BookOnLineFragment page = onlinePage();
        FragmentActivity host = page.getActivity();
        ListView list = (ListView) page.getView().findViewById(R.id.fragment_book_popular_listview);
        // The first page holds four courses, and the later checks depend on that page size.
        waitFor(() -> rows(list).getCount() == 4);

        // For the position after the last data row, the wrapping adapter returns the footer view
        // itself. This is the load-more footer, and the same view is clicked on every pass of the
        // loop.
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Each click must grow the list before the next one. With, say, 10 courses the loop clicks
        // at 4 and at 8 and stops at 10. After the last page, the latest toast must be the
        // last-page message.
        while (rows(list).getCount() < courseCount()) {
            // Copied into a local on each pass so the lambda below can capture it.
            int before = rows(list).getCount();
            more.performClick();
            waitFor(() -> rows(list).getCount() > before);
        }
        assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());

        // Runs the main looper's pending tasks so nothing left over from the paging runs after the
        // pull-down drag, which must bring the list back to its first four rows.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.drag(page.getView().findViewById(R.id.fragment_book_scrollview), 20, 600);
        waitFor(() -> rows(list).getCount() == 4);

        // Counts are kept as strings on the Book, so they are parsed here and compared as strings
        // below.
        Book first = (Book) rows(list).getItem(0);
        int reviews = Integer.parseInt(first.getReviewCount());
        int clicks = Integer.parseInt(first.getClickCount());
        // The row click must start the detail screen for a result, carrying the row's ProductId as
        // its id extra.
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BookCityDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getProductId(), detail.getStringExtra("id"));
        // Feeds back the detail screen's result with a viewed flag and two new comments. The same
        // Book object in the list must then be updated in place: a review count of 5 becomes 7,
        // and the click count goes up by one.
        shadowOf(host).receiveResult(detail, 111, new Intent().putExtra("isLook", true)
                .putExtra("isComment", true).putExtra("commentNum", 2));
        assertEquals(String.valueOf(reviews + 2), first.getReviewCount());
        assertEquals(String.valueOf(clicks + 1), first.getClickCount());
    }

    @Test
    public void theOnlineListLoadsMoreAfterAFailedFirstLoad() {
        // remove returns the element it took out. That element is kept so the finally block can
        // put the same array back under its key. Without courses, the first load fails and the
        // failure view shows.
        JsonElement courses = TestServer.get().store().data().remove("courses");
        BookOnLineFragment page;
        try {
            page = onlinePage();
            waitFor(() -> page.getView().findViewById(R.id.msg_get_fail_lin).getVisibility() == View.VISIBLE);
        } finally {
            TestServer.get().store().data().add("courses", courses);
        }
        ListView list = (ListView) page.getView().findViewById(R.id.fragment_book_popular_listview);
        // After the failed first load, the load-more footer must fetch a full first page of four
        // rows.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        waitFor(() -> rows(list).getCount() == 4);
    }

    @Test
    public void twoQuickTapsOnTheOnlineListsFooterLoadTwoPages() {
        BookOnLineFragment page = onlinePage();
        ListView list = (ListView) page.getView().findViewById(R.id.fragment_book_popular_listview);
        waitFor(() -> rows(list).getCount() == 4);
        View more = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Both taps are made before either page arrives. The list must end with 4 + 4 + 4 = 12
        // rows and 12 distinct ProductIds, so the second tap asks for page three instead of
        // repeating page two.
        TestServer.joinStarted(() -> {
            more.performClick();
            more.performClick();
        });
        waitFor(() -> rows(list).getCount() == 12);
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (int i = 0; i < 12; i++) {
            ids.add(((Book) rows(list).getItem(i)).getProductId());
        }
        assertEquals(12, ids.size());
    }

    @Test
    public void hotAndNewListsShowTheServersCourses() {
        BookOnLineFragment page = onlinePage();
        FragmentActivity host = page.getActivity();

        // The hot button starts PopularActivity, which is built from that intent. Its first row
        // must carry the highest ClickCount in the store, and its title must be the hot label.
        page.getView().findViewById(R.id.fragment_book_popular_btn).performClick();
        PopularActivity hot = Robolectric.buildActivity(PopularActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView hotList = (ListView) hot.findViewById(R.id.activity_popular_listview);
        waitFor(() -> hotList.getAdapter().getCount() > 0);
        // Finds the largest ClickCount among the stored courses; the JSON holds these values as
        // strings, so they are parsed before comparing.
        int most = 0;
        for (JsonElement e : TestServer.get().store().array("courses")) {
            most = Math.max(most, Integer.parseInt(e.getAsJsonObject().get("ClickCount").getAsString()));
        }
        assertEquals(String.valueOf(most), ((Book) hotList.getAdapter().getItem(0)).getClickCount());
        assertEquals("热门", ((TextView) hot.findViewById(R.id.activity_popular_title)).getText().toString());

        page.getView().findViewById(R.id.fragment_book_new_btn).performClick();
        PopularActivity fresh = Robolectric.buildActivity(PopularActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView newList = (ListView) fresh.findViewById(R.id.activity_popular_listview);
        waitFor(() -> newList.getAdapter().getCount() > 0);
        // The newest list must start with the course whose ProductId equals the course count, the
        // highest id in the store.
        assertEquals(String.valueOf(courseCount()), ((Book) newList.getAdapter().getItem(0)).getProductId());

        // Tapping that row must start a screen with the same id extra.
        newList.performItemClick(null, 0, 0);
        assertEquals(String.valueOf(courseCount()), shadowOf(fresh).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aSubCategoryOpensItsCourses() {
        DetailGoodActivity tree = Robolectric.buildActivity(DetailGoodActivity.class).setup().get();
        ExpandableListView groups = (ExpandableListView) tree.findViewById(R.id.activity_book_detailgood_listview);
        // All three groups must be loaded before a group is expanded. Idling after the expand then
        // lays out its children.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 3);
        groups.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With only group 0 expanded, child 1 of group 0 sits at flat position 2: group 0 is at 0
        // and its child 0 at 1. getChildAt takes that position as a view index because the list
        // starts at the top.
        int flat = groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        groups.performItemClick(groups.getChildAt(flat), flat, 0);

        Intent open = shadowOf(tree).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), open.getComponent().getClassName());
        // Sub-category 102 carries its title into CategoryActivity, and its four courses are
        // checked below.
        assertEquals("102", open.getStringExtra("id"));
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class, open).setup().get();
        assertEquals("销售技巧", ((TextView) category.findViewById(R.id.category_title_txt)).getText().toString());
        ListView courses = (ListView) category.findViewById(R.id.activity_category_xlistview);
        waitFor(() -> rows(courses).getCount() == 4);
        for (int i = 0; i < 4; i++) {
            // A contains check on the string 2345 accepts each single id 2, 3, 4 or 5.
            assertTrue("2345".contains(((Book) rows(courses).getItem(i)).getProductId()));
        }
    }

    @Test
    public void aCategoryOfMoreThanTwoPagesLoadsToItsEnd() {
        com.google.gson.JsonArray courses = TestServer.get().store().array("courses");
        // deepCopy is needed because the loop below changes the store's own array in place.
        com.google.gson.JsonArray saved = courses.deepCopy();
        try {
            // Adds 61 copies of the first course, filed under category 201, with ids 1000 to 1060.
            // Pages of 30 give 30, then 60, then 62, so one other course of 201 is counted besides
            // the copies.
            for (int i = 0; i < 61; i++) {
                com.google.gson.JsonObject course = courses.get(0).getAsJsonObject().deepCopy();
                course.addProperty("ProductId", String.valueOf(1000 + i));
                course.addProperty("CategoryId", "201");
                courses.add(course);
            }
            CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("id", "201")).setup().get();
            ListView list = (ListView) category.findViewById(R.id.activity_category_xlistview);
            waitFor(() -> rows(list).getCount() == 30);
            // The second page is asked for through loadMoreWhileDrawn and the third through
            // loadMore. The third is the last, short page of 2.
            TestServer.loadMoreWhileDrawn(list);
            waitFor(() -> rows(list).getCount() == 60);
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == 62);
        } finally {
            TestServer.get().store().data().add("courses", saved);
        }
    }

    /**
     * An empty Share extra searches courses and Share searches questions, as the result screens
     * reached in the tests below show.
     */
    private static SearchFragment search(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFragment.class).putExtra("Share", mode);
        return Robolectric.buildActivity(SearchFragment.class, intent).setup().get();
    }

    /**
     * Sets the text and fires the keyboard's search action, the path a user takes without the
     * search button.
     */
    private static void submit(SearchFragment screen, String text) {
        EditText edit = (EditText) screen.findViewById(R.id.fragment_search_edit_search);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void courseSearchKeepsHistoryShowsResultsAndReplacesThemOnANewTerm() {
        SearchFragment screen = search("");
        // Text made only of blanks counts as empty and is refused with a toast.
        submit(screen, "  ");
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        submit(screen, "接待");
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookSearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("接待", results.getStringExtra("searchKey"));
        // A second search screen must list the term just searched as its one history entry.
        SearchFragment again = search("");
        ListView history = (ListView) again.findViewById(R.id.fragment_search_listview);
        waitFor(() -> history.getAdapter().getCount() == 1);

        BookSearchResultActivity found = Robolectric.buildActivity(BookSearchResultActivity.class, results).setup().get();
        ListView list = (ListView) found.findViewById(R.id.activity_category_xlistview);
        waitFor(() -> rows(list).getCount() == 2);
        // The first row's size label states the total, here two results.
        assertEquals("共2条", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.search_result_size)).getText().toString());

        ((EditText) found.findViewById(R.id.fragment_search_edit_search)).setText("管理");
        found.findViewById(R.id.fragment_search_btn_search).performClick();
        waitFor(() -> rows(list).getCount() == 2 && ((Book) rows(list).getItem(0)).getProductId().equals("8"));

        // Clearing history must empty the open screen's list and a freshly opened screen's list
        // too, so the stored history is cleared and not just the adapter.
        again.findViewById(R.id.fragment_search_btn_cleanhistory).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, history.getAdapter().getCount());
        assertEquals(0, search("").<ListView>findViewById(R.id.fragment_search_listview).getAdapter().getCount());
    }

    @Test
    public void bothSearchesShowTheirHistoryFromTheMainThread() {
        submit(search("Share"), "新款车型");
        for (String mode : new String[] {"Share", ""}) { // a question asked before; no course searched yet
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFragment.class).putExtra("Share", mode);
            // Each screen is only created, not resumed. Until the main looper runs, its history
            // stays empty and the result view visible, so the history reaches the views through a
            // task posted to the main thread. Afterwards question mode shows its one entry, while
            // course mode hides the view.
            SearchFragment screen = Robolectric.buildActivity(SearchFragment.class, intent).create().get();
            ListView history = (ListView) screen.findViewById(R.id.fragment_search_listview);
            View shown = screen.findViewById(R.id.fragment_serarch_result_yes);
            TestServer.awaitPosted(1);
            assertEquals(0, history.getAdapter().getCount());
            assertEquals(View.VISIBLE, shown.getVisibility());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode.isEmpty() ? 0 : 1, history.getAdapter().getCount());
            assertEquals(mode.isEmpty() ? View.GONE : View.VISIBLE, shown.getVisibility());
        }
    }

    /** That many more copies of the thirteenth course, whose name holds 与; returns the courses as they were. */
    private static com.google.gson.JsonArray moreCoursesMatchingTheSearch(int count) {
        // The copies share course 12's fields, so each matches the same search. The caller must
        // put the returned array back.
        com.google.gson.JsonArray courses = TestServer.get().store().array("courses");
        com.google.gson.JsonArray saved = courses.deepCopy();
        for (int i = 0; i < count; i++) {
            com.google.gson.JsonObject course = courses.get(12).getAsJsonObject().deepCopy();
            course.addProperty("ProductId", String.valueOf(1000 + i));
            courses.add(course);
        }
        return saved;
    }

    @Test
    public void courseSearchPagesWhileDrawnPagesAgainOnANewTermAndRecyclesRowsWithoutPictures() {
        // Eleven copies plus four stored matches give 15 hits for 与: a first page of 10, then 5
        // more.
        com.google.gson.JsonArray saved = moreCoursesMatchingTheSearch(11);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchResultActivity.class).putExtra("searchKey", "与");
            BookSearchResultActivity found = Robolectric.buildActivity(BookSearchResultActivity.class, intent).setup().get();
            ListView list = (ListView) found.findViewById(R.id.activity_category_xlistview);
            waitFor(() -> rows(list).getCount() == 10);

            // Row 0 is drawn into a fresh view, and the test waits until its picture replaces the
            // default icon.
            View row = rows(list).getView(0, null, list);
            android.widget.ImageView picture = (android.widget.ImageView) row.findViewById(R.id.item_popular_book_img);
            waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.default_icon);
            assertEquals("", ((Book) rows(list).getItem(3)).getPictureUrl());
            // Row 3 has no picture URL and is drawn into row 0's view as the recycled convertView.
            // The default icon must come back instead of row 0's picture staying.
            rows(list).getView(3, row, list);
            assertEquals(R.drawable.default_icon, shadowOf(picture.getDrawable()).getCreatedFromResId());

            TestServer.loadMoreWhileDrawn(list);
            waitFor(() -> rows(list).getCount() == 15);
            ((EditText) found.findViewById(R.id.fragment_search_edit_search)).setText("职业");
            found.findViewById(R.id.fragment_search_btn_search).performClick();
            waitFor(() -> rows(list).getCount() == 10);
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == 12);
        } finally {
            TestServer.get().store().data().add("courses", saved);
        }
    }

    @Test
    public void aCourseSearchRefreshedWhileAPageLoadsPagesOnFromItsSecondPage() {
        // 21 copies give 25 hits in all for 与, split into pages of 10, 10 and 5.
        com.google.gson.JsonArray saved = moreCoursesMatchingTheSearch(21);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookSearchResultActivity.class).putExtra("searchKey", "与");
            BookSearchResultActivity found = Robolectric.buildActivity(BookSearchResultActivity.class, intent).setup().get();
            com.jg.bmwyxx.widget.xlistview.XListView list = (com.jg.bmwyxx.widget.xlistview.XListView) found.findViewById(R.id.activity_category_xlistview);
            waitFor(() -> rows(list).getCount() == 10);

            // The refreshed first page is shown two seconds after it came, when page 2 is in.
            TestServer.joinStarted(list::update);
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == 20);
            // Advancing the clock two seconds lets the delayed refresh land, which drops the list
            // back to 10 rows.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2000));
            assertEquals(10, rows(list).getCount());
            // After the refresh, the next load must fetch page 2 again. Twenty rows with 20
            // distinct ids prove it: a repeated page 1 would duplicate ids, and page 3 holds only
            // 5.
            TestServer.loadMore(list);
            waitFor(() -> rows(list).getCount() == 20);
            java.util.Set<String> ids = new java.util.HashSet<String>();
            for (int i = 0; i < 20; i++) {
                ids.add(((Book) rows(list).getItem(i)).getProductId());
            }
            assertEquals(20, ids.size());
        } finally {
            TestServer.get().store().data().add("courses", saved);
        }
    }

    @Test
    public void questionSearchReplacesItsRowsPagesOnAfterAnEndedSearchAndRefreshesToNone() {
        com.google.gson.JsonArray shares = TestServer.get().store().array("shares");
        com.google.gson.JsonArray saved = shares.deepCopy();
        try {
            // Ten questions with ids 9801 to 9810, each titled with 补充, make that term match
            // exactly one page of 10.
            for (int i = 1; i <= 10; i++) {
                com.google.gson.JsonObject question = shares.get(0).getAsJsonObject().deepCopy();
                question.addProperty("Id", String.valueOf(9800 + i));
                question.addProperty("ProductId", "1");
                question.addProperty("ShareTitle", "补充问题" + i);
                question.addProperty("ShareContent", "第" + i + "个补充问题");
                shares.add(question);
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookShareFragmentActivity.class)
                    .putExtra("searchKey", "补充").putExtra("Share", "Share");
            BookShareFragmentActivity found = Robolectric.buildActivity(BookShareFragmentActivity.class, intent).setup().get();
            ListView list = (ListView) found.findViewById(R.id.fragment_bookshare_listView);
            waitFor(() -> rows(list).getCount() == 10);
            TestServer.loadMore(list); // an empty second page ends this search
            // The footer sits after the data rows in the wrapping adapter. Its text must switch to
            // the no-more hint once the empty page comes in.
            TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.tx);
            waitFor(() -> footer.getText().toString().equals(found.getString(R.string.xlistview_footer_hint_nomore)));

            EditText edit = (EditText) found.findViewById(R.id.fragment_search_edit_search);
            edit.setText("问题");
            found.findViewById(R.id.fragment_search_btn_search).performClick();
            // A new term after the ended search replaces the rows and must page again: 问题 fills 10
            // rows, then 20.
            waitFor(() -> rows(list).getCount() > 0 && ((Share) rows(list).getItem(0)).getShareContent().contains("接待"));
            assertEquals(10, rows(list).getCount());
            TestServer.loadMoreWhileDrawn(list);
            waitFor(() -> rows(list).getCount() == 20);

            edit.setText("补充");
            found.findViewById(R.id.fragment_search_btn_search).performClick();
            waitFor(() -> rows(list).getCount() == 10);
            // The store gets back its original questions, none of which match 补充, so the pull-down
            // refresh must empty the list.
            TestServer.get().store().data().add("shares", saved.deepCopy());
            TestServer.drag(list, 20, 600);
            waitFor(() -> {
                // Each poll advances the main looper by 100 ms so delayed main-thread work from
                // the refresh can run.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return rows(list).getCount() == 0;
            });
            // shares still names the enlarged array that the previous add replaced in the store.
            // Its last element is question 9810, the single match put back.
            TestServer.get().store().array("shares").add(shares.get(shares.size() - 1)); // one matches again
            TestServer.drag(list, 20, 600);
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return rows(list).getCount() == 1;
            });
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void questionSearchIsReachedFromMyQuestionsFindsQuestionsAndOpensOne() {
        MyQuestionActivity mine = Robolectric.buildActivity(MyQuestionActivity.class).setup().get();
        mine.findViewById(R.id.fragment_questionpage_btnsearch).performClick();
        // The search screen is built from the intent MyQuestionActivity started, so it runs in
        // question mode and its results open BookShareFragmentActivity.
        SearchFragment screen = Robolectric.buildActivity(SearchFragment.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        submit(screen, "新款车型");
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(BookShareFragmentActivity.class.getName(), results.getComponent().getClassName());

        BookShareFragmentActivity found = Robolectric.buildActivity(BookShareFragmentActivity.class, results).setup().get();
        ListView list = (ListView) found.findViewById(R.id.fragment_bookshare_listView);
        waitFor(() -> rows(list).getCount() == 2);
        Share first = (Share) rows(list).getItem(0);
        assertTrue(first.getShareContent().contains("新款车型"));

        // Position 1 reaches data row 0, so the list holds one header before its rows. The started
        // detail screen must carry the clicked Share.
        list.performItemClick(rows(list).getView(0, null, list), 1, 1);
        Intent open = shadowOf(found).getNextStartedActivity();
        assertEquals(SharedDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(first.getId(), ((Share) open.getSerializableExtra("share")).getId());
    }
}

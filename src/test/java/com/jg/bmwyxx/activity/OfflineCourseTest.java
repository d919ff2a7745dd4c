/*
 * Exercises the offline course flow under Robolectric. setUp logs a fixture user in and installs
 * that enterprise's model from the server. download fetches a course's first chapter through the
 * detail screen and DownloadService, waiting until its database row is marked downloaded. The
 * tests then walk the course home, the shelf list, the offline detail tabs, the lesson player and
 * its error paths. State passes between steps through the app's DbUtils database, files on
 * external storage and the intents each screen starts; the tests pick up those intents via
 * shadowOf and build the next activity or service from them.
 */
package com.jg.bmwyxx.activity;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.fragment.HomePageFragment;
import com.jg.bmwyxx.fragment.SearchFragment;
import com.jg.bmwyxx.model.Book;
import com.jg.bmwyxx.model.Chapter;
import com.jg.bmwyxx.model.SaveItemList;
import com.jg.bmwyxx.utils.MusicService;
import com.jg.zz.Download.DownloadService;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OfflineCourseTest {

    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Every test starts logged in as the same fixture user. The enterprise model fetched from
        // the server is then stored as the runtime one for the screens built below.
        TestServer.login(app, "zhangwei", "123456");
        EnterPriseManager enterprise = new EnterPriseManager(app);
        enterprise.setAppRuntimeEnterpriseModel(enterprise.getEnterPriseModelFromServer());
    }

    /**
     * A list with header or footer views wraps its adapter in HeaderViewListAdapter; unwrapping
     * returns the data rows, so getItem(0) is the first course or chapter rather than a header.
     */
    private static ListAdapter rows(ListView list) {
        return list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
    }

    /** Downloads a course's first chapter the way the course detail's chapter tab does. */
    private Chapter download(String courseId) throws Exception {
        // The course id travels in the "id" extra. The wait covers both the list view being
        // present and its rows having arrived.
        Intent intent = new Intent(app, BookCityDetailActivity.class).putExtra("id", courseId);
        BookCityDetailActivity detail = Robolectric.buildActivity(BookCityDetailActivity.class, intent).setup().get();
        waitFor(() -> detail.findViewById(R.id.fragment_book_city_listview) != null
                && rows((ListView) detail.findViewById(R.id.fragment_book_city_listview)).getCount() > 0);
        ListView chapters = (ListView) detail.findViewById(R.id.fragment_book_city_listview);
        Chapter first = (Chapter) rows(chapters).getItem(0);
        // Clicking the row's button leaves a started-service intent; Robolectric does not run it,
        // so the next line builds DownloadService from that intent and calls startCommand by hand.
        rows(chapters).getView(0, null, chapters).findViewById(R.id.book_city_chapter_btn).performClick();
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The chapter counts as downloaded only once its database row exists with
        // STATUS_DOWNLOADED; a null row means nothing has been saved yet.
        waitFor(() -> {
            Chapter row = app.getDbUtils().findById(Chapter.class, first.getChapterId());
            return row != null && row.getStatus() == Chapter.STATUS_DOWNLOADED;
        });
        // Read again from the database, so the caller gets the saved row, including its file size,
        // rather than the list item taken before the download.
        return app.getDbUtils().findById(Chapter.class, first.getChapterId());
    }

    /**
     * HomePageFragment is launched here as an activity, with the screen title passed in the
     * "TitleTxt" extra.
     */
    private HomePageFragment home() {
        Intent intent = new Intent(app, HomePageFragment.class).putExtra("TitleTxt", "微课程");
        return Robolectric.buildActivity(HomePageFragment.class, intent).setup().get();
    }

    /**
     * Reads the view of page 0 through the pager adapter's getItem; the tests expect it to be the
     * local page that holds the shelf list and its empty message.
     */
    private static View localPage(HomePageFragment home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
    }

    @Test
    public void courseHomeShowsOnlineFirstSwitchesAndSearches() {
        HomePageFragment home = home();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals("在线课程", ((TextView) home.findViewById(R.id.fragment_hometvleft)).getText().toString());
        assertEquals("我的课程", ((TextView) home.findViewById(R.id.fragment_hometvright)).getText().toString());
        // The home opens on item 1, the right-hand tab; the two buttons below move it to 0 and
        // back to 1.
        assertEquals(1, pager.getCurrentItem());

        home.findViewById(R.id.btn_catelogue_bookshelf).performClick();
        assertEquals(0, pager.getCurrentItem());
        home.findViewById(R.id.btn_catelogue_bookcity).performClick();
        assertEquals(1, pager.getCurrentItem());

        home.findViewById(R.id.fragment_homepage_btnsearch).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchFragment.class.getName(), search.getComponent().getClassName());
        // The search screen is expected to be started with an empty "Share" extra.
        assertEquals("", search.getStringExtra("Share"));
    }

    @Test
    public void theShelfListsOnlyTheUsersCoursesAndDeletesOne() throws Exception {
        // A course is first downloaded as a second user, so the later shelf count of 1 shows that
        // the shelf lists only the logged-in user's courses.
        TestServer.login(app, "lina", "123456");
        download("2");
        TestServer.login(app, "zhangwei", "123456");
        Chapter chapter = download("1");

        HomePageFragment home = home();
        ListView shelf = (ListView) localPage(home).findViewById(R.id.fragment_homepage_listview);
        // rows can be null until the local page sets its adapter, so null is checked before the
        // count is read.
        waitFor(() -> rows(shelf) != null && rows(shelf).getCount() == 1);
        Book book = (Book) rows(shelf).getItem(0);
        assertEquals("1", book.getProductId());
        View row = rows(shelf).getView(0, null, shelf);
        assertEquals(book.getProductName(), ((TextView) row.findViewById(R.id.item_shelf_title)).getText().toString());
        // The row's size label must show the file size string saved on the downloaded chapter.
        assertEquals(chapter.getFileSize(), ((TextView) row.findViewById(R.id.filesize)).getText().toString());

        shelf.performItemClick(row, 1, 1);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BookShelfDetailActivity.class.getName(), open.getComponent().getClassName());

        AdapterView.OnItemLongClickListener longClick = shelf.getOnItemLongClickListener();
        // The long-click listener is called directly and btn1 of the latest dialog is taken as
        // confirm. The delete must empty the list, show the empty message, remove the Book row and
        // all of its Chapter rows, and delete the course folder under BookTown/DownLoad.
        longClick.onItemLongClick(shelf, row, 1, 1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn1).performClick();
        waitFor(() -> rows(shelf).getCount() == 0);
        assertEquals("暂无学习的课程", ((TextView) localPage(home).findViewById(R.id.msg_get_fail_reason)).getText().toString());
        assertNull(app.getDbUtils().findById(Book.class, "1"));
        assertTrue(app.getDbUtils().findAll(Selector.from(Chapter.class).where("bookId", "=", "1")).isEmpty());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "BookTown/DownLoad/1").exists());
    }

    @Test
    public void theShelfTakesInNewCoursesOnReturnAndOnAPull() throws Exception {
        // Fetches the online list for enterprise "1" and user "1001" with the stored session id.
        // Each course is stamped with download user 1001 so it belongs to the logged-in user's
        // shelf.
        java.util.List<Book> courses = new com.jg.bmwyxx.service.ShelfCityService().getOnlineBooklist("1", "1001",
                com.jg.bmwyxx.utils.GetUserInfo.getInstance(app).getSId());
        for (Book course : courses) {
            course.setDownloadUserId("1001");
        }
        // Only the first course is saved before the home opens, which gives a baseline shelf count
        // of 1.
        app.getDbUtils().saveOrUpdate(courses.get(0));
        Intent intent = new Intent(app, HomePageFragment.class).putExtra("TitleTxt", "微课程");
        org.robolectric.android.controller.ActivityController<HomePageFragment> controller =
                Robolectric.buildActivity(HomePageFragment.class, intent).setup();
        controller.get().findViewById(R.id.btn_catelogue_bookshelf).performClick();
        ListView shelf = (ListView) localPage(controller.get()).findViewById(R.id.fragment_homepage_listview);
        waitFor(() -> rows(shelf) != null && rows(shelf).getCount() == 1);

        app.getDbUtils().saveOrUpdate(courses.get(1));
        // Pausing and resuming the controller stands for returning to the screen; the call is run
        // inside TestServer.joinStarted.
        TestServer.joinStarted(() -> controller.pause().resume());
        assertEquals(1, rows(shelf).getCount()); // the reload changes the shown list on the main thread only
        waitFor(() -> rows(shelf).getCount() == 2);

        // A one-element array lets the anonymous observer count notifications, because a captured
        // local int cannot be assigned inside it.
        int[] told = { 0 };
        rows(shelf).registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                told[0]++;
            }
        });
        app.getDbUtils().saveOrUpdate(courses.get(2));
        // The third course is saved without a resume, so only the drag on the list can bring it
        // in.
        TestServer.drag(shelf, 20, 600);
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so delayed work posted by the pull
            // runs between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rows(shelf).getCount() == 3;
        });
        // A count above zero shows that the adapter registered before the pull was itself notified
        // of the change.
        assertTrue(told[0] > 0);
    }

    /**
     * Downloads course 1, then opens the offline detail with the saved Book passed in the "book"
     * extra.
     */
    private BookShelfDetailActivity offlineDetail() throws Exception {
        download("1");
        Book book = app.getDbUtils().findById(Book.class, "1");
        Intent intent = new Intent(app, BookShelfDetailActivity.class).putExtra("book", book);
        return Robolectric.buildActivity(BookShelfDetailActivity.class, intent).setup().get();
    }

    @Test
    public void offlineDetailShowsTheCourseAndItsTabs() throws Exception {
        BookShelfDetailActivity detail = offlineDetail();
        Book book = app.getDbUtils().findById(Book.class, "1");
        assertEquals(book.getProductName(), ((TextView) detail.findViewById(R.id.activity_book_detail_bookname)).getText().toString());
        ListView downloaded = (ListView) detail.findViewById(R.id.fragment_local_shelf_listview);
        // The downloaded list must hold exactly the one chapter fetched by download.
        waitFor(() -> downloaded.getAdapter() != null && downloaded.getAdapter().getCount() == 1);

        detail.findViewById(R.id.activity_bookdetail_intro_btn).performClick();
        // A tab click only commits a fragment transaction; executing pending transactions makes
        // the new tab's views findable at once.
        detail.getSupportFragmentManager().executePendingTransactions();
        assertEquals(book.getAuthorShortContent(), ((TextView) detail.findViewById(R.id.fragment_author_intro_content)).getText().toString());
        detail.findViewById(R.id.activity_bookdetail_commen_btn).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
        ListView comments = (ListView) detail.findViewById(R.id.fragment_comment_listView);
        waitFor(() -> rows(comments).getCount() > 0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.share_img_comment).getVisibility());
        detail.findViewById(R.id.activity_bookdetail_share_btn).performClick();
        detail.getSupportFragmentManager().executePendingTransactions();
        ListView questions = (ListView) detail.findViewById(R.id.fragment_bookshare_listView);
        waitFor(() -> rows(questions).getCount() > 0);

        // The content screen is built from the intent the click started; its text is checked
        // inside waitFor rather than asserted straight away.
        detail.findViewById(R.id.activity_book_detail_Content_ll).performClick();
        BookShelfContentActivity content = Robolectric.buildActivity(BookShelfContentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        waitFor(() -> book.getProductShortContent().equals(
                ((TextView) content.findViewById(R.id.activity_bookcity_content_content)).getText().toString()));
    }

    /**
     * Opens the only downloaded chapter in the player and waits until its pager holds two pages.
     * Idling the main looper afterwards runs work posted during setup before the caller inspects
     * the player.
     */
    private BookPlayActivity play(BookShelfDetailActivity detail) {
        ListView downloaded = (ListView) detail.findViewById(R.id.fragment_local_shelf_listview);
        waitFor(() -> downloaded.getAdapter() != null && downloaded.getAdapter().getCount() == 1);
        downloaded.performItemClick(null, 0, 0);
        Intent open = shadowOf(detail).getNextStartedActivity();
        BookPlayActivity player = Robolectric.buildActivity(BookPlayActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    private static View pageView(BookPlayActivity player, int index) {
        ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
        // instantiateItem returns the fragment for that index, and its view is read after play has
        // idled the looper.
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    @Test
    public void aLessonPlaysPageByPageWithItsSoundAndMenu() throws Exception {
        BookPlayActivity player = play(offlineDetail());
        ViewPager pager = (ViewPager) player.findViewById(R.id.pager);
        assertEquals("1/2", ((TextView) player.findViewById(R.id.book_play_current_index)).getText().toString());
        ViewGroup page = (ViewGroup) pageView(player, 0).findViewById(R.id.content_lin);
        // 0xFFFFFFFF is opaque white. The first page must hold one child, which the video test
        // below reads as the video thumbnail.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) page.getBackground()).getColor());
        assertEquals(1, page.getChildCount());

        // Services started by download and by the player are queued; draining the queue keeps the
        // last one, which must be the MusicService request with status 1 and file name sound.wav.
        Intent sound = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            sound = started;
        }
        assertEquals(MusicService.class.getName(), sound.getComponent().getClassName());
        assertEquals(1, sound.getIntExtra("status", -1));
        assertEquals("sound.wav", sound.getStringExtra("fileName"));

        pager.setCurrentItem(1);
        // Running the looper for 500 ms lets the page change finish before the index label, now
        // "2/2", is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("2/2", ((TextView) player.findViewById(R.id.book_play_current_index)).getText().toString());

        // The menu popup lists one title per page, so two entries; clicking the first must bring
        // the pager back to item 0 once the looper has run for 1 s.
        player.findViewById(R.id.activity_book_detail_menu).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        ListView titles = (ListView) menu.getContentView().findViewById(R.id.menu_pop_list);
        assertEquals(2, titles.getAdapter().getCount());
        titles.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aVideoThumbnailOpensTheVideoScreenOnTheFile() throws Exception {
        BookPlayActivity player = play(offlineDetail());
        View thumb = ((ViewGroup) pageView(player, 0).findViewById(R.id.content_lin)).getChildAt(0);
        thumb.findViewById(R.id.video_thumb_img).performClick();
        Intent video = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoViewPlayActivity.class.getName(), video.getComponent().getClassName());
        // The video screen must play basePath followed by the item's asset path, both taken from
        // the started intent's extras.
        SaveItemList item = (SaveItemList) video.getSerializableExtra("saveItem");
        VideoViewPlayActivity screen = Robolectric.buildActivity(VideoViewPlayActivity.class, video).setup().get();
        android.widget.VideoView surface = (android.widget.VideoView) screen.findViewById(R.id.video_view_player);
        assertEquals(video.getStringExtra("basePath") + item.getAssetPath(), shadowOf(surface).getVideoPath());
    }

    @Test
    public void aMissingLessonFileIsReported() {
        // No chapter 999 is downloaded or written in this test, so the player must show the
        // missing-file toast.
        Intent intent = new Intent(app, BookPlayActivity.class)
                .putExtra("chapterId", "999").putExtra("bookId", "1").putExtra("bookName", "课程");
        Robolectric.buildActivity(BookPlayActivity.class, intent).setup();
        waitFor(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnreadableLessonFileIsReportedAndTheDialogCloses() throws Exception {
        // A "jgc" chapter whose target file holds plain text. Its path comes from ChapterHelper,
        // so the file exists but its content is not a lesson, which must produce the read-failure
        // toast.
        Chapter lesson = new Chapter();
        lesson.setBookId("1");
        lesson.setChapterId("998");
        lesson.setChapterType("jgc");
        File file = new File(com.jg.zz.CourseLessonToolFactory.ChapterHelper.getHelper().getCourseLessonTargetPath(lesson));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "not a lesson".getBytes("UTF-8"));
        Intent intent = new Intent(app, BookPlayActivity.class)
                .putExtra("chapterId", "998").putExtra("bookId", "1").putExtra("bookName", "课程");
        Robolectric.buildActivity(BookPlayActivity.class, intent).setup();
        waitFor(() -> "课件读取失败".equals(ShadowToast.getTextOfLatestToast()));
        // Once the read-failure toast has appeared, the last dialog shown must no longer be
        // showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

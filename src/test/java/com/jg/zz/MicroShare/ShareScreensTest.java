/*
 * Robolectric tests that drive the share screens against TestServer: the share tab, the share
 * detail screen, the posting screen with its photo picker and preview, and the own-share lists.
 * The tests check the intents these screens start, the results they return and what the posting
 * screen leaves in the server store. Before each test, setUp logs in and keeps the enterprise
 * settings. The helpers find a share across feed pages, unwrap list adapters, send a bare touch
 * and fill a fake media store. Tests that edit the server store put the saved data back in finally
 * blocks, so later tests see it unchanged.
 */
package com.jg.zz.MicroShare;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.activity.ShareSendImgActivity;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.service.ShelfCityService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.MainTabHost.activity_fragment.VocationnalAndMicroShareSwitchFragment;
import com.jg.zz.MicroShare.photoselector.model.PhotoModel;
import com.jg.zz.MicroShare.photoselector.ui.PhotoSelectorActivity;
import com.jg.zz.VocationalFragment.VocationMyShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareScreensTest.TabHostWithItsOwnTabs.class)
public class ShareScreensTest {

    /**
     * Robolectric's TabHost looks its tab widget up in the activity, where a fragment's TabHost
     * is not yet attached; a real TabHost answers with its own child, as this does.
     */
    @Implements(TabHost.class)
    public static class TabHostWithItsOwnTabs extends ShadowTabHost {
        /**
         * The TabHost instance this shadow stands for, so the lookup below searches that host's
         * own view tree rather than the activity's.
         */
        @RealObject
        TabHost host;

        @Implementation
        @Override
        protected TabWidget getTabWidget() {
            // Searches only the host's descendants for the standard tabs id and casts the match to
            // TabWidget, so a fragment's TabHost finds its tabs before the fragment view is
            // attached to the activity.
            return (TabWidget) host.findViewById(android.R.id.tabs);
        }
    }

    @Before
    public void setUp() {
        // The screens read the user, session and enterprise ids from GetUserInfo (feedShare passes
        // them to every service call), so a login has to come first in each test.
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
        // As the home tab does: the enterprise settings come from the server and are kept.
        EnterPriseManager enterprise = new EnterPriseManager(RuntimeEnvironment.getApplication());
        EnterpriseModel model = enterprise.getEnterPriseModelFromServer();
        // The fetched model is kept before any screen is built, so screens created in the tests
        // find settings already in place.
        enterprise.setAppRuntimeEnterpriseModel(model);
    }

    /**
     * Scans pages 1 to 3 of one feed and returns the first share with the given id. A productId of
     * "-1" selects the vocational feed; any other value selects the new-product feed, which is
     * always asked for with "0". For example, feedShare("0", "2007") queries new-product pages 1,
     * 2 and 3 and stops at the first Share whose id equals "2007".
     */
    private static Share feedShare(String productId, String shareId) {
        GetUserInfo user = GetUserInfo.getInstance(RuntimeEnvironment.getApplication());
        ShelfCityService service = new ShelfCityService();
        // `page < 4` limits the search to three pages, so a share that lies deeper in the feed is
        // reported as missing.
        for (int page = 1; page < 4; page++) {
            List<Share> shares = "-1".equals(productId)
                    ? service.getVocationalShare(user.getUId(), user.getSId(), user.getEnterpriseid(), String.valueOf(page), "-1", "6", "1", "5")
                    : service.getNewProductShare(user.getUId(), user.getSId(), user.getEnterpriseid(), String.valueOf(page), "0", "6", "1", "5");
            for (Share share : shares) {
                if (share.getId().equals(shareId)) {
                    return share;
                }
            }
        }
        // Failing here names the id that was sought, instead of returning null and failing later
        // on a null share.
        throw new AssertionError("no share " + shareId);
    }

    /**
     * These lists carry header or footer views, so getAdapter returns a HeaderViewListAdapter. Its
     * wrapped adapter counts rows from zero, with no header offset.
     */
    private static ListAdapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN is sent, with no ACTION_UP, so the view sees the start of a gesture and
        // never a completed click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void theShareTabSwitchesFeedsAndItsNewShareButtonNamesTheFeed() {
        Fragment tab = TestServer.educationShareTab(RuntimeEnvironment.getApplication());
        assertTrue(tab instanceof VocationnalAndMicroShareSwitchFragment);
        FragmentActivity host = tab.getActivity();
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.fragment_viewparent);
        TabHost tabs = (TabHost) tab.getView().findViewById(R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        // The tab opens on tab 0, and pager page 0 is the MicroShareFragment feed.
        assertTrue(((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0) instanceof MicroShareFragment);

        // A touch that is no tap (the start of a scroll) opens nothing; a tap opens the screen once.
        touch(tab.getView().findViewById(R.id.new_microshare));
        // A null here shows that the bare touch started nothing.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
        tab.getView().findViewById(R.id.new_microshare).performClick();
        // The tap on page 0 starts a screen with productId "0". The null on the next poll shows
        // that exactly one screen was started.
        assertEquals("0", shadowOf(host).getNextStartedActivityForResult().intent.getStringExtra("productId"));
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());

        pager.setCurrentItem(1);
        // Moving the pager to page 1 also moves the TabHost to tab 1, so the pager and the tabs
        // stay in step.
        assertEquals(1, tabs.getCurrentTab());
        tab.getView().findViewById(R.id.new_microshare).performClick();
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(ShareCommentActivity.class.getName(), next.getComponent().getClassName());
        // Page 1 opens the posting screen with "-1", the same productId that feedShare uses for
        // the vocational feed.
        assertEquals("-1", next.getStringExtra("productId"));
    }

    @Test
    public void shareDetailPagesRepliesAddsOneAndReportsIt() {
        // Share 2007 comes from the new-product feed, and tag "0" marks the detail screen as
        // opened from that feed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZZShareDetailActivity.class)
                .putExtra("Share", feedShare("0", "2007")).putExtra("tag", "0");
        ZZShareDetailActivity detail = Robolectric.buildActivity(ZZShareDetailActivity.class, intent).setup().get();
        // Row 0 of the reply list is the Share itself. The detail screen fills that object's
        // review list, so the waits below watch it grow.
        Share share = (Share) rows((ListView) detail.findViewById(R.id.replay_listview)).getItem(0);
        // The first load yields 10 replies; onLoadMore then adds 3 more, giving 13.
        waitFor(() -> share.getReviewcontent().size() == 10);
        detail.onLoadMore();
        waitFor(() -> share.getReviewcontent().size() == 13);

        ((EditText) detail.findViewById(R.id.comment_content)).setText("补充一点");
        detail.findViewById(R.id.submit_comment_btn).performClick();
        // The new reply is expected at index 0, ahead of the replies loaded earlier.
        waitFor(() -> share.getReviewcontent().size() > 0 && "补充一点".equals(share.getReviewcontent().get(0).getShareContent()));

        detail.findViewById(R.id.back_img).performClick();
        // Leaving through the back image sets result code 1111 and flags isComment, because a
        // reply was posted during the visit.
        assertEquals(1111, shadowOf(detail).getResultCode());
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("isComment", false));
    }

    /** The device's media store: the picker's query sees the photos put here. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Shared between mediaStoreHolds, which replaces it on every call, and query, which
         * returns this same cursor for any uri, projection, selection or sort order.
         */
        static MatrixCursor photos;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return photos; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Writes each named file as a 120x90 JPEG into the public DCIM directory and adds a row with
     * id i + 1 and the file's path. For example, ("a.jpg", "b.jpg", "c.jpg") yields rows (1,
     * …/a.jpg), (2, …/b.jpg) and (3, …/c.jpg). Registering the provider under MediaStore.AUTHORITY
     * sends the picker's media queries to this cursor.
     */
    private static void mediaStoreHolds(String... names) throws Exception {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the directory first, since FileOutputStream cannot create a file in a directory
        // that does not exist.
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            File photo = new File(dir, names[i]);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // Real JPEG bytes make each file non-empty; the check on the stored picture at the
                // end of the posting test relies on that.
                Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            cursor.addRow(new Object[] {i + 1, photo.getPath()});
        }
        // The cursor is set before the provider is created, so any query made after registration
        // already sees these rows.
        DeviceMediaStore.photos = cursor;
        Robolectric.buildContentProvider(DeviceMediaStore.class).create(MediaStore.AUTHORITY);
    }

    @Test
    public void postingAShareWithPicturesAndDroppingOneBeforeSending() throws Exception {
        mediaStoreHolds("a.jpg", "b.jpg", "c.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("productId", "0");
        ShareCommentActivity post = Robolectric.buildActivity(ShareCommentActivity.class, intent).setup().get();
        GridView grid = (GridView) post.findViewById(R.id.fragment_shared_img_gridview);

        post.findViewById(R.id.activity_share_comment_top_finish).performClick();
        // Finishing with empty fields shows the empty-content toast instead of posting.
        assertEquals(post.getString(R.string.share_comment_is_null), ShadowToast.getTextOfLatestToast());

        // On an empty grid, tile 0 opens a popup; its photo entry starts the picker.
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_photo).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, pick).setup().get();
        GridView photos = (GridView) selector.findViewById(R.id.photoselector_grid);
        // The picker lists the three rows from the fake media store.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) {
            photos.performItemClick(null, i, i);
        }
        selector.findViewById(R.id.photoselector_done).performClick();
        // The selector's result intent is delivered to the posting screen by hand, through the
        // request intent it answers.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        // Three chosen photos plus one trailing tile give 4 grid items. The later checks follow
        // the same rule: photos + 1.
        assertEquals(4, grid.getAdapter().getCount());

        // Tile 0 now holds a photo, so a click opens the preview screen instead of the popup.
        grid.performItemClick(null, 0, 0);
        Intent preview = shadowOf(post).getNextStartedActivityForResult().intent;
        assertEquals(ShareSendImgActivity.class.getName(), preview.getComponent().getClassName());
        ShareSendImgActivity sendImg = Robolectric.buildActivity(ShareSendImgActivity.class, preview).setup().get();
        sendImg.findViewById(R.id.activity_share_img_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting asks for confirmation; btn1 on that dialog confirms it.
        confirm.findViewById(R.id.btn1).performClick();
        shadowOf(post).receiveResult(preview, Activity.RESULT_OK, shadowOf(sendImg).getResultIntent());
        // Two photos remain, plus the trailing tile, giving 3.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) post.findViewById(R.id.activity_share_comment_comment_title)).setText("展厅布置");
        ((EditText) post.findViewById(R.id.activity_share_comment_comment_content)).setText("新车到店，展厅重新布置了");
        post.findViewById(R.id.activity_share_comment_top_finish).performClick();
        // Sending is asynchronous; the screen finishes only once the post is done.
        waitFor(() -> post.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        JsonObject stored = null;
        // Walks every stored share and keeps the last one whose content matches the text entered
        // above.
        for (JsonElement e : TestServer.get().store().array("shares")) {
            if (e.getAsJsonObject().get("ShareContent").getAsString().equals("新车到店，展厅重新布置了")) {
                stored = e.getAsJsonObject();
            }
        }
        assertEquals("0", stored.get("ProductId").getAsString());
        // Only 2 of the 3 chosen pictures were sent, because one was dropped in the preview.
        assertEquals(2, stored.getAsJsonArray("Pictures").size());
        // Picture entries are file names relative to the store's file directory; a non-zero length
        // shows that image bytes were uploaded.
        File kept = new File(TestServer.get().store().fileDir().toFile(), stored.getAsJsonArray("Pictures").get(0).getAsString());
        assertTrue(kept.length() > 0);
    }

    @Test
    public void theNumberOfPicturesDependsOnWhatIsPosted() {
        Intent outOfSchool = new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("productId", "-1");
        ShareCommentActivity vocational = Robolectric.buildActivity(ShareCommentActivity.class, outOfSchool).setup().get();
        assertEquals(vocational.getString(R.string.outscholl_share),
                ((TextView) vocational.findViewById(R.id.activity_share_comment_top_title)).getText().toString());
        // Vocational posts allow 3 pictures; productId "7", checked below, allows 2.
        assertEquals(3, maxPictures(vocational));

        Intent course = new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("productId", "7");
        ShareCommentActivity question = Robolectric.buildActivity(ShareCommentActivity.class, course).setup().get();
        assertEquals("我要提问", ((TextView) question.findViewById(R.id.activity_share_comment_top_title)).getText().toString());
        assertEquals(2, maxPictures(question));
    }

    @Test
    public void aQuestionTakesTwoPicturesAndThenOffersNoMore() throws Exception {
        // The two files exist on disk, but the picker is skipped: its result is built by hand with
        // the "photos" extra.
        mediaStoreHolds("q1.jpg", "q2.jpg");
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ArrayList<PhotoModel> two = new ArrayList<PhotoModel>();
        two.add(new PhotoModel(new File(dir, "q1.jpg").getPath()));
        two.add(new PhotoModel(new File(dir, "q2.jpg").getPath()));
        Intent course = new Intent(RuntimeEnvironment.getApplication(), ShareCommentActivity.class).putExtra("productId", "7");
        ShareCommentActivity question = Robolectric.buildActivity(ShareCommentActivity.class, course).setup().get();
        GridView grid = (GridView) question.findViewById(R.id.fragment_shared_img_gridview);
        grid.performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_photo).performClick();
        Intent pick = shadowOf(question).getNextStartedActivityForResult().intent;
        shadowOf(question).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", two));
        // Two photos plus the trailing tile give 3 items, which fills a grid limited to 2
        // pictures.
        assertEquals(3, grid.getAdapter().getCount());

        // The grid is full: its last tile no longer offers the camera or the gallery.
        grid.performItemClick(null, 2, 2);
        // Tile index 2 is the trailing tile; after the click, the latest popup window is expected
        // not to be showing.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Reads the "max" extra of the picker intent, or -1 if it is absent. The grid must be empty so
     * that tile 0 opens the popup rather than a preview.
     */
    private static int maxPictures(ShareCommentActivity post) {
        ((GridView) post.findViewById(R.id.fragment_shared_img_gridview)).performItemClick(null, 0, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_popupwindows_photo).performClick();
        return shadowOf(post).getNextStartedActivityForResult().intent.getIntExtra("max", -1);
    }

    @Test
    public void myInSchoolSharesShowTheAfternoonHourAndAskForAFailedPageAgain() {
        // A deep copy is taken before any edit, so the outer finally can restore the original
        // array whatever the test changed.
        com.google.gson.JsonArray saved = TestServer.get().store().array("shares").deepCopy();
        try {
            JsonObject own = null;
            for (JsonElement e : TestServer.get().store().array("shares")) {
                // `own` ends up as the stored object with Id 2008 itself, so setting its
                // CreateTime changes the store directly.
                own = e.getAsJsonObject().get("Id").getAsString().equals("2008") ? e.getAsJsonObject() : own;
            }
            // A 12-hour time with PM, which the list is expected to show in 24-hour form: 10:15 PM
            // becomes 22:15.
            own.addProperty("CreateTime", "2015/03/20 10:15:00 PM");
            for (int i = 0; i < 10; i++) {
                JsonObject more = own.deepCopy();
                // Each copy keeps the owner, product and time of 2008 but gets its own Id, from
                // 2900 to 2909. This gives the user at least ten more in-school shares, enough for
                // a second page.
                more.addProperty("Id", String.valueOf(2900 + i));
                TestServer.get().store().array("shares").add(more);
            }
            int total = 0, at2008 = -1;
            for (JsonElement e : TestServer.get().store().array("shares")) {
                JsonObject share = e.getAsJsonObject();
                // Adds 1 for every stored entry with UserId "1001" and ProductId "0"; the total
                // bounds how many rows the list can reach.
                total += share.get("UserId").getAsString().equals("1001") && share.get("ProductId").getAsString().equals("0") ? 1 : 0;
            }
            Intent mine = new Intent(RuntimeEnvironment.getApplication(), MicroShareMyShareActivity.class)
                    .putExtra("titleName", "微分享").putExtra("tag", "0");
            MicroShareMyShareActivity micro = Robolectric.buildActivity(MicroShareMyShareActivity.class, mine).setup().get();
            ListView list = (ListView) micro.findViewById(R.id.share_listview);
            // The first page shows 10 rows.
            waitFor(() -> rows(list).getCount() == 10);
            for (int i = 0; i < 10; i++) {
                // Records the row index of share 2008 within that first page.
                at2008 = ((Share) rows(list).getItem(i)).getId().equals("2008") ? i : at2008;
            }
            assertEquals("2015/03/20 22:15", ((TextView) rows(list).getView(at2008, null, list).findViewById(R.id.share_date)).getText().toString());

            // Removing the "shares" key makes the next page request fail; the finally block puts
            // the key back even if the wait below fails.
            JsonElement shares = TestServer.get().store().data().remove("shares");
            try {
                TestServer.loadMore(list);
                waitFor(() -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
            } finally {
                TestServer.get().store().data().add("shares", shares);
            }
            // Copied into a final local so the lambda below can use it.
            int all = total;
            TestServer.loadMore(list);
            // The page that failed is requested again, so rows reach at most two pages of 10. For
            // example, a total of 13 gives 13 rows and a total of 25 gives 20.
            waitFor(() -> rows(list).getCount() == Math.min(20, all));
        } finally {
            // JsonObject.add replaces the existing "shares" key, so the saved copy overwrites
            // every edit made in this test.
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void myShareScreensListOwnSharesAndOpenTheirDetail() {
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), MicroShareMyShareActivity.class)
                .putExtra("titleName", "微分享").putExtra("tag", "0");
        MicroShareMyShareActivity micro = Robolectric.buildActivity(MicroShareMyShareActivity.class, mine).setup().get();
        ListView list = (ListView) micro.findViewById(R.id.share_listview);
        waitFor(() -> rows(list).getCount() > 0);
        for (int i = 0; i < rows(list).getCount(); i++) {
            // Every row belongs to the logged-in user's id, "1001".
            assertEquals("1001", ((Share) rows(list).getItem(i)).getCustomerid());
        }
        rows(list).getView(0, null, list).findViewById(R.id.answer_share_btn).performClick();
        Intent detail = shadowOf(micro).getNextStartedActivityForResult().intent;
        assertEquals(ZZShareDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The answer button on row 0 opens the detail screen with that same share.
        assertEquals(((Share) rows(list).getItem(0)).getId(), ((Share) detail.getSerializableExtra("Share")).getId());

        Intent vocationalMine = new Intent(RuntimeEnvironment.getApplication(), VocationMyShareActivity.class).putExtra("tag", "-1");
        VocationMyShareActivity vocational = Robolectric.buildActivity(VocationMyShareActivity.class, vocationalMine).setup().get();
        ListView vocationalList = (ListView) vocational.findViewById(R.id.share_listview);
        waitFor(() -> rows(vocationalList).getCount() > 0);
        rows(vocationalList).getView(0, null, vocationalList).findViewById(R.id.enterDetailRely).performClick();
        Intent vocationalDetail = shadowOf(vocational).getNextStartedActivityForResult().intent;
        // The vocational own-share list opens its detail screen with tag "-1" and a share owned by
        // user "1001".
        assertEquals("-1", vocationalDetail.getStringExtra("tag"));
        assertEquals("1001", ((Share) vocationalDetail.getSerializableExtra("Share")).getCustomerid());
    }
}

/*
 * Checks the share feeds against TestServer: the in-school MicroShareFragment, the out-of-school
 * VocationFragment, VocationMyShareActivity and ShareActivity. Each test logs in through setUp and
 * opens a feed; openMicroShare, openVocational and shows set the host and list fields that
 * adapter, row and share then read. Many tests change TestServer's JSON store (shares, shareVotes,
 * shareReplies, enterprise) and put saved arrays back in finally blocks. Several tests overlap
 * refreshes with load-mores or leave a screen while a page is loading, then check that rows keep
 * store order with no page added twice.
 */
package com.jg.zz.MicroShare;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.model.DataStore;
import com.jg.bmwyxx.model.Share;
import com.jg.bmwyxx.model.ShareReply;
import com.jg.zz.ReconsitutionMainTabHost.MainTabActivityReconsitution;
import com.jg.zz.VocationalFragment.VocationFragment;
import com.jg.zz.VocationalFragment.VocationMyShareActivity;
import com.jg.zz.VocationalFragment.VocationalCell;
import com.jg.zz.information.view.XListView;
import com.jg.zz.util.view.imagePager.PhotoPager.PhotoPickAcitivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs with the tab host shadow declared in ShareScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareScreensTest.TabHostWithItsOwnTabs.class)
public class ShareFeedTest {

    /**
     * Set by shows, or directly by some tests, and read by the helpers, so a feed must be opened
     * before adapter, row or share is called.
     */
    private FragmentActivity host;
    private XListView list;

    @Before
    public void setUp() {
        TestServer.login(RuntimeEnvironment.getApplication(), "zhangwei", "123456");
    }

    /** The main screen's share tab, the in-school feed alone for an enterprise without education. */
    private MicroShareFragment openMicroShare() {
        TestServer.fetchEnterprise(RuntimeEnvironment.getApplication());
        MicroShareFragment fragment = (MicroShareFragment) TestServer.mainTab(R.id.share_btn);
        shows(fragment);
        return fragment;
    }

    /**
     * Records the feed's activity and list, then blocks until the first page has at least one row,
     * so callers can read rows right away.
     */
    private void shows(Fragment feed) {
        host = feed.getActivity();
        list = (XListView) feed.getView().findViewById(R.id.share_listview);
        waitFor(() -> adapter().getCount() > 0);
    }

    /**
     * Unwraps the header adapter so that indices are the feed's own shares; positions on list
     * itself are shifted by its headers and footer.
     */
    private ListAdapter adapter() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row the list shows for the share with that id. */
    private View row(String shareId) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (((Share) adapter().getItem(i)).getId().equals(shareId)) {
                return adapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for share " + shareId);
    }

    /**
     * Returns the adapter's own Share object, so it reflects reloads and the field changes that
     * tests make to it.
     */
    private Share share(String shareId) {
        for (int i = 0; i < adapter().getCount(); i++) {
            if (((Share) adapter().getItem(i)).getId().equals(shareId)) {
                return (Share) adapter().getItem(i);
            }
        }
        throw new AssertionError("no share " + shareId);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first element of the named store array whose key equals value, or null when
     * there is none; onlyOwnRepliesCanBeDeleted relies on the null.
     */
    private static JsonObject stored(String array, String key, String value) {
        for (JsonElement e : TestServer.get().store().array(array)) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void inSchoolFeedShowsAPagePullsToRefreshAndLoadsMore() {
        MicroShareFragment fragment = openMicroShare();
        View page = fragment.getView();
        assertEquals("微分享", text(page, R.id.titlename));
        // The view at position 1 of the full adapter, past the first header, names the logged-in
        // user.
        assertEquals("张伟", text(list.getAdapter().getView(1, null, list), R.id.my_name));
        // The first page holds five shares.
        assertEquals(5, adapter().getCount());

        View row = row("2008");
        assertEquals("张伟", text(row, R.id.user_name));
        assertEquals(share("2008").getShareContent(), text(row, R.id.share_content));
        // Share 2008 is expected to show three pictures, each a child of the pics layout.
        assertEquals(3, ((LinearLayout) row.findViewById(R.id.pics)).getChildCount());
        assertEquals(share("2008").getReviewcontent().size(), ((LinearLayout) row.findViewById(R.id.answers)).getChildCount());
        assertEquals(String.valueOf(share("2008").getSubShareReviewCount()), text(row, R.id.answer_num));
        assertEquals(share("2008").getUpvote(), text(row, R.id.share_ok_txt));

        fragment.onLoadMore();
        // The second page brings the list to ten rows, or to the number of shares with ProductId
        // "0" when that is smaller; with eight such shares stored, it waits for eight.
        waitFor(() -> adapter().getCount() == Math.min(10, feedSize("0")));
        fragment.onRefresh();
        // A refresh drops the loaded pages and goes back to the first five.
        waitFor(() -> adapter().getCount() == 5);
    }

    /** The out-of-school feed, the second page of the share tab of an enterprise with education. */
    private VocationFragment openVocational() {
        Fragment tab = TestServer.educationShareTab(RuntimeEnvironment.getApplication());
        ViewPager pager = (ViewPager) tab.getView().findViewById(R.id.fragment_viewparent);
        pager.setCurrentItem(1);
        VocationFragment fragment = (VocationFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1);
        shows(fragment);
        return fragment;
    }

    @Test
    public void vocationalFeedPagesItsOwnShares() {
        VocationFragment fragment = openVocational();
        assertEquals(5, adapter().getCount());
        // The first row is stored with ProductId "-1", the value feedSize("-1") counts for this
        // feed.
        assertTrue(stored("shares", "Id", ((Share) adapter().getItem(0)).getId()).get("ProductId").getAsString().equals("-1"));

        fragment.onLoadMore();
        waitFor(() -> adapter().getCount() == Math.min(10, feedSize("-1")));
        fragment.onRefresh();
        waitFor(() -> adapter().getCount() == 5);
    }

    @Test
    public void aReplyFromTheFeedIsStoredAndShownAfterReloadAndEmptyTextIsRefused() {
        MicroShareFragment fragment = openMicroShare();
        View page = fragment.getView();
        // The reply button on the row of share 2006 opens the comment bar on the page.
        row("2006").findViewById(R.id.answer_share_btn).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.submit_comment_layout).getVisibility());

        // Submitting with empty text shows the share_comment_is_null toast instead of sending a
        // reply.
        page.findViewById(R.id.submit_comment).performClick();
        assertEquals(host.getString(R.string.share_comment_is_null), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.comment_content)).setText("同意，很有用");
        page.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> "提交评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // Waits until share 2006 in the list holds the new reply, which only a reload of the feed
        // brings in.
        waitFor(() -> {
            for (ShareReply reply : share("2006").getReviewcontent()) {
                if ("同意，很有用".equals(reply.getShareContent())) {
                    return true;
                }
            }
            return false;
        });
        // The stored reply is tied to share 2006.
        assertEquals("2006", stored("shareReplies", "ShareContent", "同意，很有用").get("ShareId").getAsString());
    }

    @Test
    public void anUpVoteCountsOnceAndSurvivesAReload() {
        MicroShareFragment fragment = openMicroShare();
        // Upvote is kept as a string, so it is parsed to compare before + 1 with both the row text
        // and the server count.
        int before = Integer.parseInt(share("2008").getUpvote());
        View row = row("2008");
        RadioButton vote = (RadioButton) row.findViewById(R.id.share_ok_radio_btn);
        assertFalse(vote.isChecked());

        vote.performClick();
        assertTrue(vote.isChecked());
        // The row shows the raised count at once, before the server has answered.
        assertEquals(String.valueOf(before + 1), text(row, R.id.share_ok_txt));
        waitFor(() -> votes("2008") == before + 1);
        // Binding the row again must not send a second vote: after the pause the server still
        // counts before + 1.
        row("2008");
        shortPause();
        assertEquals(before + 1, votes("2008"));

        fragment.onRefresh();
        // After the refresh the server marks share 2008 as voted with "1", and a fresh row shows
        // the radio checked with the raised count.
        waitFor(() -> "1".equals(share("2008").getShareisupvote()));
        View reloaded = row("2008");
        assertTrue(((RadioButton) reloaded.findViewById(R.id.share_ok_radio_btn)).isChecked());
        assertEquals(String.valueOf(before + 1), text(reloaded, R.id.share_ok_txt));
    }

    /**
     * Counts the stored shares with that ProductId; the tests pass "0" for the in-school feed and
     * "-1" for the out-of-school one.
     */
    private static int feedSize(String productId) {
        int n = 0;
        for (JsonElement e : TestServer.get().store().array("shares")) {
            n += e.getAsJsonObject().get("ProductId").getAsString().equals(productId) ? 1 : 0;
        }
        return n;
    }

    private static int votes(String shareId) {
        int n = 0;
        synchronized (TestServer.get().store()) { // as the server, which may be adding a vote
            for (JsonElement e : TestServer.get().store().array("shareVotes")) {
                n += e.getAsJsonObject().get("ShareId").getAsString().equals(shareId) ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Sleeps 300 ms in real time so that background server work can land before a test checks that
     * something did not happen; an interruption fails the test.
     */
    private static void shortPause() {
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pmTimesShowInTwentyFourHours() {
        // A deep copy is saved before two CreateTime values are changed, and the whole array is
        // put back in finally.
        JsonArray saved = TestServer.get().store().array("shares").deepCopy();
        stored("shares", "Id", "2106").addProperty("CreateTime", "2015/03/20 10:30:00 PM");
        // 10:30 PM must show as 22:30, while 12:20 PM must stay 12:20, the noon hour that adding
        // twelve would turn into 24:20.
        stored("shares", "Id", "2104").addProperty("CreateTime", "2015/03/18 12:20:00 PM");
        try {
            openVocational();
            assertEquals("2015/03/20 22:30", text(row("2106"), R.id.share_date));
            assertEquals("2015/03/18 12:20", text(row("2104"), R.id.share_date));
            // A VocationalCell built directly for share 2104 must format the date the same way as
            // the feed's row.
            assertEquals("2015/03/18 12:20", text(new VocationalCell(host, null, share("2104"), null), R.id.share_date));

            // With tag "-1" the activity lists the user's own out-of-school shares, and its first
            // row is expected to carry 2106's evening time.
            Intent intent = new Intent(host, VocationMyShareActivity.class).putExtra("tag", "-1");
            ListView own = (ListView) Robolectric.buildActivity(VocationMyShareActivity.class, intent).setup().get()
                    .findViewById(R.id.share_listview);
            ListAdapter rows = ((HeaderViewListAdapter) own.getAdapter()).getWrappedAdapter();
            waitFor(() -> rows.getCount() > 0);
            assertEquals("2015/03/20 22:30", text(rows.getView(0, null, own), R.id.share_date));
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void vocationalUpVotesAreSentOnceAndNeedNoStoredEntryOrFlag() {
        openVocational();
        // The vote array is saved so that it can be put back both in the middle of the test, to
        // erase a counted vote, and at the end.
        JsonArray saved = TestServer.get().store().array("shareVotes").deepCopy();
        try {
            int before = votes("2106");
            View row = row("2106");
            row.findViewById(R.id.share_ok_radio_btn).performClick();
            waitFor(() -> votes("2106") == before + 1);
            // Bound again before the server has counted the vote, the row sends no second one.
            TestServer.get().store().data().add("shareVotes", saved.deepCopy());
            row("2106");
            shortPause();
            assertEquals(before, votes("2106"));

            // The checked row, reused for a share with no stored entry, starts unchecked; a tap counts.
            DataStore.getInstance().getShareHash("-1").remove("2105");
            // Searches backward from the last row for share 2105.
            int position = adapter().getCount() - 1;
            while (!((Share) adapter().getItem(position)).getId().equals("2105")) {
                position--;
            }
            // Passing row as convertView reuses the view whose radio was checked for 2106.
            RadioButton reused = (RadioButton) adapter().getView(position, row, list).findViewById(R.id.share_ok_radio_btn);
            assertFalse(reused.isChecked());
            reused.performClick();
            waitFor(() -> votes("2105") == 1);

            // A share that came without its flag takes the vote as well.
            ReflectionHelpers.setField(share("2103"), "Shareisupvote", null);
            row("2103").findViewById(R.id.share_ok_radio_btn).performClick();
            waitFor(() -> votes("2103") == 1);
        } finally {
            TestServer.get().store().data().add("shareVotes", saved);
        }
    }

    /** Ten more out-of-school shares, older than the stored ones, so that the feed has four pages. */
    private static JsonArray moreVocationalShares() {
        JsonArray saved = TestServer.get().store().array("shares").deepCopy();
        for (int i = 0; i < 10; i++) {
            JsonObject share = stored("shares", "Id", "2101").deepCopy();
            share.addProperty("Id", String.valueOf(2901 + i));
            TestServer.get().store().array("shares").add(share);
        }
        return saved;
    }

    /** The list shows the stored out-of-school shares (of that user, or all) from the first on, each once. */
    private void showsTheFeedsStart(String userId) {
        shortPause();
        waitFor(() -> adapter().getCount() >= 5);
        // Idling the main looper applies results that were posted to it before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> feed = new ArrayList<>(), shown = new ArrayList<>();
        for (JsonElement e : TestServer.get().store().array("shares")) {
            if (e.getAsJsonObject().get("ProductId").getAsString().equals("-1")
                    && (userId == null || e.getAsJsonObject().get("UserId").getAsString().equals(userId))) {
                feed.add(e.getAsJsonObject().get("Id").getAsString());
            }
        }
        for (int i = 0; i < adapter().getCount(); i++) {
            shown.add(((Share) adapter().getItem(i)).getId());
        }
        assertEquals(feed.subList(0, Math.min(shown.size(), feed.size())), shown);
    }

    @Test
    public void aRefreshDuringALoadMoreKeepsThePagesInOrder() {
        JsonArray saved = moreVocationalShares();
        try {
            VocationFragment fragment = openVocational();
            TestServer.loadMore(list);
            // The refresh is started right after the load-more, while the load-more's page is
            // still on its way.
            fragment.onRefresh();
            showsTheFeedsStart(null);
            TestServer.loadMore(list);
            showsTheFeedsStart(null);
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void myOutOfSchoolSharesKeepThePagesInOrderWhenALoadMoreOverlapsARefresh() {
        JsonArray saved = moreVocationalShares();
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), VocationMyShareActivity.class).putExtra("tag", "-1");
            VocationMyShareActivity mine = Robolectric.buildActivity(VocationMyShareActivity.class, intent).setup().get();
            list = (XListView) mine.findViewById(R.id.share_listview);
            // Two pages of the user's own out-of-school shares, ten rows, are loaded before the
            // overlap.
            waitFor(() -> adapter().getCount() == 10);
            mine.onRefresh();
            // The last view of the full adapter is the footer, and clicking it asks for the next
            // page while the refresh is pending.
            list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
            showsTheFeedsStart("1001");
            TestServer.loadMore(list);
            showsTheFeedsStart("1001");
            // After the next load-more the list holds twelve of user 1001's shares.
            assertEquals(12, adapter().getCount());
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    /**
     * Taps load-more while a refresh is on its way; the refreshed page comes back first, then the
     * load-more's, which then is no longer the next page and adds nothing.
     */
    private void loadMoreDuringARefresh(XListView.IXListViewListener feed) {
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.joinStarted(feed::onRefresh);
        // The footer click is the list's own load-more, started after onRefresh.
        TestServer.joinStarted(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)::performClick);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLoadMoreThatOverlapsARefreshAddsNoPageTwice() {
        MicroShareFragment fragment = openMicroShare();
        loadMoreDuringARefresh(fragment);
        // After the overlap only the first page of five is shown.
        assertEquals(5, adapter().getCount());
        TestServer.loadMore(list);
        waitFor(() -> adapter().getCount() == feedSize("0"));
        // A page added twice would make this set smaller than the row count, so the size is
        // checked against feedSize("0").
        java.util.Set<String> ids = new java.util.HashSet<String>();
        for (int i = 0; i < adapter().getCount(); i++) {
            ids.add(((Share) adapter().getItem(i)).getId());
        }
        assertEquals(feedSize("0"), ids.size());

        // ShareActivity is expected to reach every in-school share, and the overlap there must
        // leave the count unchanged.
        ShareActivity feed = Robolectric.buildActivity(ShareActivity.class).setup().get();
        list = (XListView) feed.findViewById(R.id.share_listview);
        waitFor(() -> adapter().getCount() == feedSize("0"));
        loadMoreDuringARefresh(feed);
        assertEquals(feedSize("0"), adapter().getCount());
    }

    @Test
    public void stoppingAtTheBottomLoadsTheNextPageOnceWithTheListsOwnLoadMore() {
        JsonArray saved = moreVocationalShares();
        try {
            openVocational();
            // The list's own scroll listener is read by reflection; onScroll with the first row at
            // 0 and all rows visible puts the bottom in view, then IDLE and a 300 ms idle let any
            // delayed load run.
            AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
            int rows = list.getAdapter().getCount();
            scroll.onScroll(list, 0, rows, rows);
            scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
            // A footer click after the scroll must not add a third page, so the count stays at
            // ten, two pages of five.
            list.getAdapter().getView(rows - 1, null, list).performClick();
            showsTheFeedsStart(null);
            assertEquals(10, adapter().getCount());
        } finally {
            TestServer.get().store().data().add("shares", saved);
        }
    }

    @Test
    public void leavingTheOutOfSchoolFeedWhileItsPageIsLoadingIsHarmless() {
        JsonObject enterprise = TestServer.get().store().data().getAsJsonObject("enterprise");
        // The enterprise is fetched with IsEducation set to -1, which gives the share tab the
        // pager of two feeds; the stored value goes back to 0 for other tests.
        enterprise.addProperty("IsEducation", -1);
        try {
            TestServer.fetchEnterprise(RuntimeEnvironment.getApplication());
        } finally {
            enterprise.addProperty("IsEducation", 0);
        }
        ActivityController<MainTabActivityReconsitution> main = Robolectric.buildActivity(MainTabActivityReconsitution.class).setup();
        main.get().findViewById(R.id.share_btn).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        View tab = main.get().getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout).getView();
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) ((ViewPager) tab.findViewById(R.id.fragment_viewparent)).getAdapter();
        shows(pages.getItem(0));
        shows(pages.getItem(1));
        ((VocationFragment) pages.getItem(1)).onRefresh();
        shortPause();
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onlyOwnRepliesCanBeDeleted() {
        // This is the store's own array, not a copy; a new array with the extra reply first
        // replaces it, and it is put back in finally.
        com.google.gson.JsonArray saved = TestServer.get().store().array("shareReplies");
        // A reply of user 10011, whose id holds the current user's 1001.
        JsonObject namesake = stored("shareReplies", "Id", "3021").deepCopy();
        namesake.addProperty("Id", "3999");
        namesake.addProperty("UserId", "10011");
        namesake.addProperty("ShareContent", "我也去了");
        com.google.gson.JsonArray replies = new com.google.gson.JsonArray();
        replies.add(namesake);
        replies.addAll(saved);
        TestServer.get().store().data().add("shareReplies", replies);
        try {
            deletesOwnRepliesOnly();
        } finally {
            TestServer.get().store().data().add("shareReplies", saved);
        }
    }

    private void deletesOwnRepliesOnly() {
        openMicroShare();
        LinearLayout answers = (LinearLayout) row("2008").findViewById(R.id.answers);
        View own = null, other = null;
        // The current user's reply line starts with "张伟:", and the added reply's line ends with
        // its content.
        for (int i = 0; i < answers.getChildCount(); i++) {
            String line = ((TextView) answers.getChildAt(i)).getText().toString();
            if (line.startsWith("张伟:")) {
                own = answers.getChildAt(i);
            } else if (line.endsWith("我也去了")) {
                other = answers.getChildAt(i);
            }
        }
        int count = share("2008").getSubShareReviewCount();
        String ownId = null;
        for (ShareReply reply : share("2008").getReviewcontent()) {
            // Keeps the id of the last reply whose customer id is exactly "1001", so the reply of
            // 10011 is not taken.
            ownId = "1001".equals(reply.getCustomerid()) ? reply.getId() : ownId;
        }

        // A long click on another user's reply is not handled and opens no menu, while the user's
        // own reply opens the delete popup.
        assertFalse(other.performLongClick());
        assertTrue(own.performLongClick());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_share_delete_comment).performClick();

        // After the delete the share counts one reply fewer, the store no longer holds the reply,
        // and the list no longer shows it.
        waitFor(() -> share("2008").getSubShareReviewCount() == count - 1);
        assertEquals(null, stored("shareReplies", "Id", ownId));
        for (ShareReply reply : share("2008").getReviewcontent()) {
            assertFalse(reply.getId().equals(ownId));
        }
    }

    @Test
    public void aPictureOpensTheViewerAtThatPicture() {
        openMicroShare();
        LinearLayout pics = (LinearLayout) row("2008").findViewById(R.id.pics);
        // Tapping the second picture, index 1, must open the viewer with Index 1, which shows
        // "2/3".
        pics.getChildAt(1).performClick();

        Intent viewer = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotoPickAcitivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("Index", -1));
        PhotoPickAcitivity pick = Robolectric.buildActivity(PhotoPickAcitivity.class, viewer).setup().get();
        assertEquals("2/3", text(pick.getWindow().getDecorView(), R.id.photo_pick_index));
    }

    @Test
    public void aRowShowsItsOwnShareOnlyAndItsAfternoonHour() {
        openMicroShare();
        String picture = TestServer.get().url() + "/files/share-red.png";
        // Parsed without a Shareisupvote field and with an evening CreateTime; Gson accepts the
        // single-quoted names and values.
        Share voteless = new Gson().fromJson("{Id:'2006',Upvote:'3',ShareContent:'展厅照片',ShareByUserName:'王芳',"
                + "ShareByUserNameUrl:'" + picture + "',CreateTime:'2015/03/18 10:05:00 PM'}", Share.class);
        Share bare = new Gson().fromJson("{Id:'2999',Upvote:'0',Shareisupvote:'0',ShareContent:'',CreateTime:'2015/03/18 12:40:00 PM'}", Share.class);
        ((ZZShareNewAdapter) adapter()).getShareList().set(0, voteless);
        ((ZZShareNewAdapter) adapter()).getShareList().set(1, bare);

        View row = adapter().getView(0, null, list);
        assertEquals("2015/03/18 22:05", text(row, R.id.share_date));
        android.widget.ImageView avatar = (android.widget.ImageView) row.findViewById(R.id.share_user_thumb_img);
        // Waits until the avatar loaded from the server's picture replaces the default icon.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.default_icon);
        // The server sent no up-vote flag: the vote is kept here alone.
        row.findViewById(R.id.share_ok_radio_btn).performClick();
        assertTrue(((RadioButton) row.findViewById(R.id.share_ok_radio_btn)).isChecked());
        assertEquals("4", text(row, R.id.share_ok_txt));

        // The same row, recycled for a share with no text, no avatar and no vote kept.
        assertEquals(row, adapter().getView(1, row, list));
        assertFalse(((RadioButton) row.findViewById(R.id.share_ok_radio_btn)).isChecked());
        assertEquals("", text(row, R.id.share_content));
        assertEquals(R.drawable.default_icon, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertEquals("2015/03/18 12:40", text(row, R.id.share_date));
    }

    @Test
    public void aRefreshAndAFailedLoadMoreThatComeBackAfterTheScreenWasLeftAreEachShown() {
        TestServer.fetchEnterprise(RuntimeEnvironment.getApplication());
        ActivityController<MainTabActivityReconsitution> main = Robolectric.buildActivity(MainTabActivityReconsitution.class).setup();
        main.get().findViewById(R.id.share_btn).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        MicroShareFragment fragment = (MicroShareFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout);
        shows(fragment);

        fragment.onRefresh();
        // The shares array is removed only after awaitPosted(1), so the refresh is not the call
        // that finds no shares.
        TestServer.awaitPosted(1);
        JsonElement shares = TestServer.get().store().data().remove("shares");
        try {
            fragment.onLoadMore();
            TestServer.awaitPosted(2);
            // The screen is destroyed before both replies have come back; the footer goes away and
            // the refreshed five rows stay.
            main.pause().stop().destroy();
            waitFor(() -> list.getFooterViewsCount() == 0);
        } finally {
            TestServer.get().store().data().add("shares", shares);
        }
        assertEquals(5, adapter().getCount());
    }

    @Test
    public void stoppingAtTheBottomLoadsNothingWhileLoadMoreIsOff() {
        openMicroShare();
        // Without shares the load-more fails, and the footer count reaching zero shows that
        // load-more has been switched off.
        JsonElement shares = TestServer.get().store().data().remove("shares");
        try {
            TestServer.loadMore(list);
            waitFor(() -> list.getFooterViewsCount() == 0);
        } finally {
            TestServer.get().store().data().add("shares", shares);
        }
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // The bottom is put in view and scrolling stops, then both idles and the pause give a
        // delayed load time to run; the count must stay at five.
        scroll.onScroll(list, 0, list.getCount(), list.getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        shortPause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, adapter().getCount());
    }
}

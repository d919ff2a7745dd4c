/*
 * Robolectric tests that drive the news tab and the news detail screen against TestServer's
 * in-memory store, checking paging of the news list and its comments, posting a comment, the
 * result handed back to the list, and sharing through the ShareSDK platforms. Before each test,
 * setUp logs in and stores the enterprise settings, and the news list and firstNews then ask for
 * data with that login. All tests share TestServer's store. The failure tests take an entry out of
 * the store to make requests fail, and always put it back in a finally block so that later tests
 * see the full data.
 */
package com.jg.zz.information;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.utils.AllShareUrl;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.google.gson.JsonElement;
import com.jg.zz.ReconsitutionMainTabHost.MainTabActivityReconsitution;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.EnterpriseControl.EnterpriseModel;
import com.jg.zz.information.activity.InformationFragment;
import com.jg.zz.information.activity.WebInfoDetailActivity;
import com.jg.zz.information.inter_and_impl.NewsInfoServiceImpl;
import com.jg.zz.information.model.NewsInfo;
import com.jg.zz.information.model.NewsReview;
import com.jg.zz.information.view.XListView;
import com.jg.bmwyxx.model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    private EnterPriseManager enterprise;

    @Before
    public void setUp() {
        TestServer.login(RuntimeEnvironment.getApplication(), "lina", "123456");
        // As the home tab does: the enterprise settings come from the server and are kept.
        enterprise = new EnterPriseManager(RuntimeEnvironment.getApplication());
        EnterpriseModel model = enterprise.getEnterPriseModelFromServer();
        // The model from the server gets the logged-in user's enterprise id before it is made the
        // runtime model and saved, so both copies carry the same id.
        model.setEnterpriseId(GetUserInfo.getInstance(RuntimeEnvironment.getApplication()).getEnterpriseid());
        enterprise.setAppRuntimeEnterpriseModel(model);
        enterprise.saveEnterPriseModelToSqlite(model);
    }

    /**
     * The list's adapter is a HeaderViewListAdapter because XListView adds header and footer
     * views; unwrapping it gives only the data rows, so counts can be compared with page sizes and
     * store sizes.
     */
    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView, and
     * NullPointerException if the id is not found under root.
     */
    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A news item as the list hands it to the detail screen. */
    private static NewsInfo firstNews() {
        // Asks the service directly with the logged-in user's id, session id and enterprise id and
        // takes the first item, so it throws if the store holds no news.
        UserInfo user = GetUserInfo.getInstance(RuntimeEnvironment.getApplication()).getUserInfo();
        return NewsInfoServiceImpl.getServiceInstance()
                .getAllNewsInfo(user.getUserId(), user.getSId(), user.getEnterpriseid(), "1").get(0);
    }

    private static WebInfoDetailActivity openDetail(NewsInfo news) {
        // The news goes under the "newsinfo" extra, the same key the list uses when it starts the
        // detail; setup() runs create, start and resume so the views exist before the test reads
        // them.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebInfoDetailActivity.class)
                .putExtra("newsinfo", news);
        return Robolectric.buildActivity(WebInfoDetailActivity.class, intent).setup().get();
    }

    @Test
    public void newsListPagesAndAddsTheCommentsMadeInTheDetail() {
        InformationFragment fragment = (InformationFragment) TestServer.mainTab(R.id.info_btn);
        FragmentActivity host = fragment.getActivity();
        XListView list = (XListView) fragment.getView().findViewById(R.id.mXlistview);

        assertEquals("企业资讯", text(fragment.getView(), R.id.tv_zixun));
        // The first page shows 10 rows, and one load-more must bring the count up to the whole
        // news array in the store, so that array has to be longer than 10 and be reached with one
        // more page.
        waitFor(() -> rows(list).getCount() == 10);
        fragment.onLoadMore();
        waitFor(() -> rows(list).getCount() == TestServer.get().store().array("news").size());

        // Position 0 is the list's header, so position 1 is data row 0, which is what the title
        // check below compares against.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(host).getNextStartedActivityForResult().intent;
        NewsInfo opened = (NewsInfo) detail.getSerializableExtra("newsinfo");
        assertEquals(((NewsInfo) rows(list).getItem(0)).getTitle(), opened.getTitle());
        int before = ((NewsInfo) rows(list).getItem(0)).getReviewCount();
        // 111 is the result code the detail sets when left by its back button (asserted in the
        // detail test); with sumComment 2 a row whose review count was 5 must now show 7.
        shadowOf(host).receiveResult(detail, 111, new Intent().putExtra("sumComment", 2).putExtra("isComment", true));
        assertEquals(before + 2, ((NewsInfo) rows(list).getItem(0)).getReviewCount());
    }

    @Test
    public void detailShowsTheNewsPagesCommentsAfterARefreshTooAndPostsOne() {
        NewsInfo news = firstNews();
        WebInfoDetailActivity activity = openDetail(news);
        XListView list = (XListView) activity.findViewById(R.id.lv_messagedetil);
        assertEquals(news.getTitle(), text(activity.getWindow().getDecorView(), R.id.tv_head_title));
        assertEquals(news.getCreateTime(), text(activity.getWindow().getDecorView(), R.id.tv_time));
        assertEquals(String.valueOf(news.getReviewCount()), text(activity.getWindow().getDecorView(), R.id.tv_messagenumber));
        WebView page = (WebView) activity.findViewById(R.id.web_detail_message);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL is the server base followed by the news path and the id, for example id 7
        // gives base + "/appLogin/news/appwebnews/7".
        assertEquals(com.jg.zz.WEBURL.ZZWebUrlStringFactory.BaseInfo.ServerUrl + "/appLogin/news/appwebnews/" + news.getId(), url);

        // The shadow WebView loads nothing, so the test fires onPageFinished itself and only then
        // waits for the first comment page.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        waitFor(() -> rows(list).getCount() == 10);
        activity.onLoadMore();
        // Loading more must reach the news item's review count, so this news needs more than 10
        // reviews; the refresh after it must drop back to a single page of 10 rather than add to
        // the list.
        waitFor(() -> rows(list).getCount() == news.getReviewCount());
        activity.onRefresh();
        waitFor(() -> rows(list).getCount() == 10);
        // Unlike the activity's onLoadMore call above, this goes through the list itself, so the
        // load-more path the list triggers is tested too.
        TestServer.loadMore(list);
        waitFor(() -> rows(list).getCount() == news.getReviewCount());

        activity.findViewById(R.id.comment_newsinfo_btn).performClick();
        // Submitting with an empty comment box must only show the prompt toast.
        activity.findViewById(R.id.submit_comment).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.comment_content)).setText("讲得很清楚");
        activity.findViewById(R.id.submit_comment).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("评论成功"));

        // The new comment must appear as the first row, and the count in the header must go up by
        // one, for example 12 to 13.
        assertEquals("讲得很清楚", ((NewsReview) rows(list).getItem(0)).getCommentText());
        assertEquals(String.valueOf(news.getReviewCount() + 1),
                text(activity.getWindow().getDecorView(), R.id.tv_messagenumber));
        // The comment must also reach the store's newsReviews array, so it was really posted and
        // not only added to the screen.
        assertTrue(TestServer.get().store().array("newsReviews").toString().contains("讲得很清楚"));

        activity.findViewById(R.id.ib_zixundetialback).performClick();
        // Leaving by the back button returns result code 111 with sumComment 1 for the single
        // comment posted here and isComment true, the same extras the list test feeds back to the
        // list.
        assertEquals(111, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("sumComment", 0));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isComment", false));
    }

    @Test
    public void sharingHandsTheNewsLinkToEachPlatform() {
        NewsInfo news = firstNews();
        WebInfoDetailActivity activity = openDetail(news);
        activity.InfoDetailShareImgOnClick(null);
        // The handler shows its platform grid in a popup window, which is read back from the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.pop_grid_view);
        String link = AllShareUrl.getShareNewInfo("demo", news.getId());

        // Grid position 0 is expected to share to Wechat and position 2 to QQ; the stub platforms
        // keep the last parameters handed to share().
        grid.performItemClick(null, 0, 0);
        Platform.ShareParams wechat = ShareSDK.getPlatform(Wechat.NAME).getLastShareParams();
        assertEquals(Platform.SHARE_WEBPAGE, wechat.getShareType());
        assertEquals(news.getTitle(), wechat.getText());
        assertEquals(link, wechat.getUrl());
        // The share image URL is fetched through TestServer, and a PNG file begins with one byte
        // followed by "PNG", hence the check at offset 1.
        assertTrue(TestServer.page(wechat.getImageUrl(), null).startsWith("PNG", 1));

        grid.performItemClick(null, 2, 2);
        Platform.ShareParams qq = ShareSDK.getPlatform(QQ.NAME).getLastShareParams();
        assertEquals(link, qq.getTitleUrl());
        assertEquals(activity.getString(R.string.app_name), qq.getTitle());
        // The stub platform answers every share with onError "ClientNotExist", which the detail is
        // expected to turn into the share_remind_not_exit toast; the wait allows for the toast to
        // come later.
        waitFor(() -> activity.getString(R.string.share_remind_not_exit).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRefreshAndAFailedLoadMoreThatComeBackAfterTheNewsTabWasLeftAreEachShown() {
        // The main activity is built here rather than through TestServer.mainTab so the test keeps
        // the controller and can destroy the activity later.
        ActivityController<MainTabActivityReconsitution> main = Robolectric.buildActivity(MainTabActivityReconsitution.class).setup();
        main.get().findViewById(R.id.info_btn).performClick();
        // Runs the tab switch's fragment transaction now, so findFragmentById finds the news
        // fragment.
        main.get().getSupportFragmentManager().executePendingTransactions();
        InformationFragment fragment = (InformationFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout);
        XListView list = (XListView) fragment.getView().findViewById(R.id.mXlistview);
        waitFor(() -> rows(list).getCount() == 10);

        fragment.onRefresh();
        // The refresh must have reached the server before the news entry is removed, so that it
        // still gets its page while the load-more after it fails.
        TestServer.awaitPosted(1);
        JsonElement news = TestServer.get().store().data().remove("news");
        try {
            fragment.onLoadMore();
            TestServer.awaitPosted(2);
            // The activity is destroyed before the answers come back; the test then expects the
            // failed load-more's "暂无更多信息" toast and the refresh's 10 rows to still be shown.
            main.pause().stop().destroy();
            waitFor(() -> "暂无更多信息".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Restored in finally so a failed wait does not leave the store without news for the
            // other tests.
            TestServer.get().store().data().add("news", news);
        }
        assertEquals(10, rows(list).getCount());
    }

    @Test
    public void aFailedCommentPageOrDetailLeavesTheDetailWorking() {
        // A comment page that fails ends the loading and is asked for again by the next load-more.
        NewsInfo first = firstNews();
        WebInfoDetailActivity activity = openDetail(first);
        XListView list = (XListView) activity.findViewById(R.id.lv_messagedetil);
        WebView page = (WebView) activity.findViewById(R.id.web_detail_message);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        waitFor(() -> rows(list).getCount() == 10);
        // Without newsReviews in the store the next comment page fails; the footer's progress bar
        // turning GONE shows the loading has ended.
        JsonElement reviews = TestServer.get().store().data().remove("newsReviews");
        try {
            TestServer.loadMore(list);
            // The footer is the adapter's last position, and HeaderViewListAdapter returns the
            // footer view itself there, so its progress bar can be watched.
            android.view.View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            waitFor(() -> footer.findViewById(R.id.progressBar1).getVisibility() == android.view.View.GONE);
        } finally {
            TestServer.get().store().data().add("newsReviews", reviews);
        }
        // With the reviews restored, one more load-more must reach the full review count, showing
        // that the failed page is asked for again.
        TestServer.loadMore(list);
        waitFor(() -> rows(list).getCount() == first.getReviewCount());

        // Opened by id, the detail cannot be had: sharing still names that news.
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), WebInfoDetailActivity.class).putExtra("id", 999);
        WebInfoDetailActivity unknown = Robolectric.buildActivity(WebInfoDetailActivity.class, byId).setup().get();
        waitFor(() -> unknown.findViewById(R.id.progress_loading_layout).getVisibility() == android.view.View.GONE);
        unknown.InfoDetailShareImgOnClick(null);
        ((GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_grid_view)).performItemClick(null, 0, 0);
        // The share link must still be built from id 999, the id the screen was opened with.
        assertEquals(AllShareUrl.getShareNewInfo("demo", 999), ShareSDK.getPlatform(Wechat.NAME).getLastShareParams().getUrl());
    }
}

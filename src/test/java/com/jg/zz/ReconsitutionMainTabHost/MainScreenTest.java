/*
 * Robolectric tests that follow the main screen flow: the start guide, the login gate, the tab
 * activity with its four tabs, the home tiles, the carousel and the scan badge. They also cover
 * the person tab, a failed settings fetch, the update and initial-password prompts, recreation,
 * and the double back press that exits. setUp clears the kept enterprise model, so each test
 * begins like a first start. Tests log in through TestServer and sometimes fetch the enterprise
 * settings before building the main screen. Helpers read the next started intent, read text views,
 * and report whether a ProgressDialog is still showing. Tests that edit the server store restore
 * it in finally blocks.
 */
package com.jg.zz.ReconsitutionMainTabHost;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.activity.AlterPassWordActivity;
import com.jg.bmwyxx.activity.FocusPicActivity;
import com.jg.bmwyxx.activity.LoginActivity;
import com.jg.bmwyxx.activity.MyApplication;
import com.jg.bmwyxx.activity.MyCommentActivity;
import com.jg.bmwyxx.activity.MyQuestionActivity;
import com.jg.bmwyxx.activity.OnlineTestActivity;
import com.jg.bmwyxx.activity.QuestionNaireActivity;
import com.jg.bmwyxx.activity.ReportActivity;
import com.jg.bmwyxx.activity.SettingActivity;
import com.jg.bmwyxx.activity.StartPageActivity;
import com.jg.bmwyxx.fragment.HomePageFragment;
import com.jg.bmwyxx.model.Pictrue;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.AdressBook.activity.AddressBookActivity;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.MainTabHost.activity_fragment.PersonMsgCenterFragment;
import com.jg.zz.MicroInteraction.MicroInterationActivity;
import com.jg.zz.MicroShare.MicroShareFragment;
import com.jg.zz.information.activity.InformationFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MyApplication app;

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Obtains the shared test server before any screen is built.
        TestServer.get();
        // Nothing is kept yet on a first start.
        new EnterPriseManager(app).setAppRuntimeEnterpriseModel(null);
    }

    /**
     * Each call takes one started intent off the activity's queue and returns null when the queue
     * is empty, so repeated calls return successive starts.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searching from the decor view also finds ids inside fragment views that the activity
        // hosts.
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Builds a new main activity and runs it through Robolectric's setup lifecycle each time it is
     * called.
     */
    private static MainTabActivityReconsitution main() {
        return Robolectric.buildActivity(MainTabActivityReconsitution.class).setup().get();
    }

    @Test
    public void firstStartGuidesToLoginAndThenIntoTheMainScreenWhichLaterStartsDirectly() {
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        ViewPager guide = (ViewPager) start.findViewById(R.id.pager);
        // The guide has three pages. Only the last one shows the start button; the first one hides
        // it.
        assertEquals(3, guide.getAdapter().getCount());
        View first = (View) guide.getAdapter().instantiateItem(guide, 0);
        assertEquals(View.GONE, first.findViewById(R.id.page_start_btn).getVisibility());
        View last = (View) guide.getAdapter().instantiateItem(guide, 2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.page_start_btn).getVisibility());
        last.findViewById(R.id.page_start_btn).performClick();
        assertTrue(start.isFinishing());

        Intent toMain = next(start);
        MainTabActivityReconsitution gate = Robolectric.buildActivity(MainTabActivityReconsitution.class, toMain).setup().get();
        // With no login yet, the main screen finishes itself at once and starts LoginActivity.
        assertTrue(gate.isFinishing());
        Intent toLogin = next(gate);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.activity_login_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.activity_login_psw)).setText("123456");
        login.findViewById(R.id.activity_login_confirm).performClick();
        waitFor(() -> login.isFinishing());
        Intent toRealMain = next(login);
        assertEquals(MainTabActivityReconsitution.class.getName(), toRealMain.getComponent().getClassName());
        MainTabActivityReconsitution main = Robolectric.buildActivity(MainTabActivityReconsitution.class, toRealMain).setup().get();
        // After login, the real main screen shows the company name as its title and offers an
        // upgrade in an alert dialog.
        waitFor(() -> "示例汽车销售服务有限公司".equals(text(main, R.id.title)) && ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) { // the update is offered on the real main screen only
            // Each dialog's context is unwrapped to its base context, and none may be the gate
            // activity that finished before login.
            assertTrue(((android.content.ContextWrapper) dialog.getContext()).getBaseContext() != gate);
        }

        StartPageActivity again = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // On a later start the guide is skipped: the start page finishes and goes straight to the
        // main screen.
        assertTrue(again.isFinishing());
        assertEquals(MainTabActivityReconsitution.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void tabsTakeTheEnterpriseNamesAfterTheFirstStartAndKeepTheirState() {
        TestServer.login(app, "zhangwei", "123456");
        MainTabActivityReconsitution first = main();
        // The first main screen shows the default label on the information tab, because no
        // enterprise settings are kept yet.
        assertEquals("资讯", text(first, R.id.info_btn));
        // The home tab fetches the enterprise settings and titles itself with the company name.
        waitFor(() -> "示例汽车销售服务有限公司".equals(text(first, R.id.title)));
        // Until then the home tab shows the default six tiles.
        assertEquals("通讯录", text(first, R.id.fragment_content_lin03_txt));
        first.findViewById(R.id.fragment_content_lin03).performClick();
        // The default third tile opens the address book.
        assertEquals(AddressBookActivity.class.getName(), next(first).getComponent().getClassName());

        MainTabActivityReconsitution main = main();
        assertEquals("首页", text(main, R.id.content_btn));
        // A main screen built after the settings were fetched shows the enterprise's own tab
        // names.
        assertEquals("企业资讯", text(main, R.id.info_btn));
        assertEquals("微分享", text(main, R.id.share_btn));
        assertEquals("我的", text(main, R.id.person_btn));
        assertTrue(main.findViewById(R.id.content_btn).isSelected());

        main.findViewById(R.id.info_btn).performClick();
        // Runs the pending fragment transaction so the fragment lookup sees the switch.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment info = main.getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout);
        assertTrue(info instanceof InformationFragment);
        assertTrue(main.findViewById(R.id.info_btn).isSelected());
        assertFalse(main.findViewById(R.id.content_btn).isSelected());

        main.findViewById(R.id.share_btn).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout) instanceof MicroShareFragment);
        // Switching tabs only hides the information fragment; going back shows the same instance
        // again, so its state is kept.
        assertTrue(info.isHidden());
        main.findViewById(R.id.info_btn).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertFalse(info.isHidden());
    }

    @Test
    public void personTabShowsTheUserAndOpensItsScreens() {
        TestServer.login(app, "zhangwei", "123456");
        Fragment person = TestServer.mainTab(R.id.person_btn);
        assertTrue(person instanceof PersonMsgCenterFragment);
        // The home tab's settings fetch ends here, not in the next test after its setUp.
        waitFor(() -> "示例汽车销售服务有限公司".equals(text(person.getActivity(), R.id.title)));
        assertEquals("张伟", text(person.getView(), R.id.person_center_name));

        // Rows and screens are paired by index: each row must open the screen at the same
        // position.
        int[] rows = { R.id.person_center_comment, R.id.person_center_question, R.id.person_center_setting,
                R.id.person_center_password };
        Class<?>[] screens = { MyCommentActivity.class, MyQuestionActivity.class, SettingActivity.class,
                AlterPassWordActivity.class };
        for (int i = 0; i < rows.length; i++) {
            person.getView().findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next(person.getActivity()).getComponent().getClassName());
        }
    }

    @Test
    public void homeTilesCarouselAndScanOpenTheirScreens() {
        TestServer.login(app, "zhangwei", "123456");
        // The settings are fetched before the screen is built, so the title is already set and
        // needs no wait.
        TestServer.fetchEnterprise(app);
        ActivityController<MainTabActivityReconsitution> controller = Robolectric
                .buildActivity(MainTabActivityReconsitution.class).setup();
        MainTabActivityReconsitution main = controller.get();
        assertEquals("示例汽车销售服务有限公司", text(main, R.id.title));

        int[] tiles = { R.id.fragment_content_lin01, R.id.fragment_content_lin02, R.id.fragment_content_lin03,
                R.id.fragment_content_lin04, R.id.fragment_content_lin05, R.id.fragment_content_lin06 };
        // Each tile's intent carries the tile's name in TitleTxt, in the same order as the tiles.
        String[] names = { "微课程", "微考试", "微报表", "微互动", "微调查", "通讯录" };
        Class<?>[] screens = { HomePageFragment.class, OnlineTestActivity.class, ReportActivity.class,
                MicroInterationActivity.class, QuestionNaireActivity.class, AddressBookActivity.class };
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Intent opened = next(main);
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(names[i], opened.getStringExtra("TitleTxt"));
        }

        ViewGroup carousel = (ViewGroup) main.findViewById(R.id.activity_mainnew_viewpager);
        // The carousel receives one ViewPager child once the pictures have loaded.
        waitFor(() -> carousel.getChildCount() == 1 && ((ViewGroup) carousel.getChildAt(0)).getChildCount() > 0);
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        int first = pager.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Idling the main looper for three seconds moves the carousel forward by exactly one page.
        assertEquals(first + 1, pager.getCurrentItem());
        // The pager index wraps around the stored pictures. For example, with 4 pictures, item 5
        // shows picture 1.
        int shown = pager.getCurrentItem() % TestServer.get().store().array("carousel").size();
        View picture = pager.getChildAt(0);
        long now = SystemClock.uptimeMillis();
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // A down and an up at the same point form a tap on the pager's first child.
        picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent focus = next(main);
        assertEquals(FocusPicActivity.class.getName(), focus.getComponent().getClassName());
        String stored = TestServer.get().store().array("carousel").get(shown).getAsJsonObject().get("PictureUrl").getAsString();
        // The stored PictureUrl only has to be a suffix of the URL passed to the focus screen.
        assertTrue(((Pictrue) focus.getSerializableExtra("pic")).getPictureUrl().endsWith(stored));

        View redPoint = main.findViewById(R.id.scan_red_point);
        assertEquals(View.VISIBLE, redPoint.getVisibility());
        main.findViewById(R.id.main_qr_code_img).performClick();
        assertEquals(com.QRCode.CaptureActivity.class.getName(), next(main).getComponent().getClassName());
        // Opening the scanner hides the red point.
        assertEquals(View.GONE, redPoint.getVisibility());
        controller.pause();
        // After a pause, a newly built main screen also hides it, so the seen state outlives the
        // activity instance.
        assertEquals(View.GONE, main().findViewById(R.id.scan_red_point).getVisibility());
    }

    /**
     * True while any shown dialog is a ProgressDialog that is still showing.
     */
    private static boolean loading() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFailedSettingsFetchStillClosesTheHomeTabsLoadingDialog() {
        TestServer.login(app, "zhangwei", "123456");
        com.google.gson.JsonObject data = TestServer.get().store().data();
        // Without the "enterprise" entry the settings fetch fails. The toast must appear and the
        // loading dialog must close; the entry is restored afterwards.
        com.google.gson.JsonElement enterprise = data.remove("enterprise");
        try {
            main();
            waitFor(() -> "获取配置信息失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()) && !loading());
        } finally {
            data.add("enterprise", enterprise);
        }
    }

    @Test
    public void aHomeTileOfAnUnknownModuleOpensNothing() {
        TestServer.login(app, "zhangwei", "123456");
        com.google.gson.JsonObject tab = TestServer.get().store().data().getAsJsonObject("enterprise")
                .getAsJsonArray("Tabs").get(5).getAsJsonObject();
        // The sixth tab's code is changed only for this fetch and put back right after. The screen
        // is expected to use the model fetched while the code was changed.
        tab.addProperty("Code", "M099");
        try {
            TestServer.fetchEnterprise(app);
        } finally {
            tab.addProperty("Code", "M008");
        }
        MainTabActivityReconsitution main = main();
        waitFor(() -> !loading());
        // The tile keeps its label but opens nothing, because its module code is unknown.
        assertEquals("通讯录", text(main, R.id.fragment_content_lin06_txt));
        main.findViewById(R.id.fragment_content_lin06).performClick();
        assertNull(next(main));
    }

    @Test
    public void startOffersTheUpdateAndTheInitialPasswordChangeWhichChecksItsFields() {
        // The second test account leads to both the upgrade alert and the initial-password prompt.
        TestServer.login(app, "wangfang", "888888");
        TestServer.fetchEnterprise(app);
        MainTabActivityReconsitution main = main();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        Dialog prompt = null;
        // Keeps the last shown dialog that has an ok view, which is the password prompt.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.ok) != null) {
                prompt = dialog;
            }
        }
        assertEquals("温馨提示", ((TextView) prompt.findViewById(R.id.dialog_title)).getText().toString());
        prompt.findViewById(R.id.ok).performClick();
        assertFalse(prompt.isShowing());
        Intent change = next(main);
        assertEquals(AlterPassWordActivity.class.getName(), change.getComponent().getClassName());

        AlterPassWordActivity screen = Robolectric.buildActivity(AlterPassWordActivity.class, change).setup().get();
        // Each row holds the old, new and repeated password and the expected toast. The rows cover
        // an empty old password, a new password under six characters ("abc" has 3), a repeat that
        // does not match, and a wrong old password.
        String[][] tries = { { "", "abc123", "abc123", "密码不能为空" }, { "888888", "abc", "abc", "密码不能少于6位" },
                { "888888", "abc123", "abc124", "两次密码不一致" }, { "111111", "abc123", "abc123", "原密码错误" } };
        for (String[] t : tries) {
            ((EditText) screen.findViewById(R.id.activity_alter_password_old)).setText(t[0]);
            ((EditText) screen.findViewById(R.id.activity_alter_password_new)).setText(t[1]);
            ((EditText) screen.findViewById(R.id.activity_alter_password_repeat)).setText(t[2]);
            screen.findViewById(R.id.activity_alter_password_confirm).performClick();
            waitFor(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        // None of these failed attempts closes the screen.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.activity_alter_password_old)).setText("888888");
        screen.findViewById(R.id.activity_alter_password_confirm).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change sets the user state to "1" locally, and the third stored user now
        // has the new password.
        assertEquals("1", GetUserInfo.getInstance(app).getUserInfo().getUserState());
        assertEquals("abc123", TestServer.get().store().array("users").get(2).getAsJsonObject().get("Password").getAsString());
    }

    @Test
    public void aRecreatedMainScreenIsBuiltAgain() {
        TestServer.login(app, "zhangwei", "123456");
        ActivityController<MainTabActivityReconsitution> controller = Robolectric
                .buildActivity(MainTabActivityReconsitution.class).setup();
        waitFor(() -> "示例汽车销售服务有限公司".equals(text(controller.get(), R.id.title)));
        // recreate destroys the activity and builds a new instance. That instance must load its
        // title again, switch tabs, and take a cancelled result with a null intent without
        // throwing.
        MainTabActivityReconsitution main = controller.recreate().get();
        waitFor(() -> "示例汽车销售服务有限公司".equals(text(main, R.id.title)));
        main.findViewById(R.id.share_btn).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout) instanceof MicroShareFragment);
        ReflectionHelpers.callInstanceMethod(main, "onActivityResult", ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
    }

    @Test
    public void backTwiceLeavesTheProgram() {
        TestServer.login(app, "zhangwei", "123456");
        MainTabActivityReconsitution main = main();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows a toast and keeps the screen open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // Turns System.exit into a SecurityException so the test JVM keeps running.
        // checkPermission allows every other check, including putting the old manager back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            fail("the program did not exit");
        } catch (SecurityException exit) {
            // The second back press exits with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restores the previous security manager even if the assertions fail.
            System.setSecurityManager(before);
        }
        // The activity is also marked finishing on the way out.
        assertTrue(main.isFinishing());
    }
}

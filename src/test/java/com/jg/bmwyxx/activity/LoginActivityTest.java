/*
 * Drives the login screen under Robolectric against the test server. Each test builds a fresh
 * LoginActivity, fills the name and password fields through login and clicks confirm. It then
 * checks the outcome through the activity's finishing state, the latest toast, the GetUserInfo
 * store or the next started activity. A good login is expected to finish with RESULT_OK and fill
 * the store. A refused one leaves the screen open and the store empty, and blank fields are
 * refused before any reply is awaited.
 */
package com.jg.bmwyxx.activity;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.model.UserInfo;
import com.jg.bmwyxx.utils.GetUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() {
        // The server is obtained before the activity is built, so it already exists when a click
        // sends a request.
        TestServer.get();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Sets both fields and clicks confirm in one step without waiting, so callers that expect a
     * server reply follow it with waitFor.
     */
    private void login(String name, String pwd) {
        ((EditText) activity.findViewById(R.id.activity_login_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_login_psw)).setText(pwd);
        activity.findViewById(R.id.activity_login_confirm).performClick();
    }

    @Test
    public void loginStoresTheUserAndReturnsOk() {
        login("zhangwei", "123456");
        // The assertions below read what the reply stored, so they follow the wait on isFinishing
        // rather than the click itself.
        waitFor(() -> activity.isFinishing());

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        GetUserInfo store = GetUserInfo.getInstance(activity);
        UserInfo user = store.getUserInfo();
        assertEquals("1001", store.getUId());
        assertNotNull(store.getSId());
        assertEquals("zhangwei", store.getUserName());
        assertEquals("1", store.getEnterpriseid());
        assertEquals("1", user.getUserState());
        assertEquals("demo", user.getEpsName());
        assertEquals("张伟", user.getTrueName());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        login("zhangwei", "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        // A null user id shows that nothing from the refused login was written to the store.
        assertEquals(null, GetUserInfo.getInstance(activity).getUId());
    }

    @Test
    public void emptyFieldsAreRefused() {
        // Each blank case is asserted right after its click with no wait, which holds only if the
        // refusal toast is shown during the click.
        login("", "123456");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login("zhangwei", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerButtonOpensRigister() {
        activity.findViewById(R.id.activity_login_rigister).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RigisterActivity.class.getName(), next.getComponent().getClassName());
    }
}

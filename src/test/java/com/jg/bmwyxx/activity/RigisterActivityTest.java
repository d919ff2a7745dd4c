/*
 * Drives the registration screen against the test server. register fills the four fields and
 * clicks confirm. The tests check the toast, the finishing state, the logged-in user in
 * GetUserInfo and the "users" array in the server's store.
 */
package com.jg.bmwyxx.activity;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.google.gson.JsonElement;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;
import com.jg.bmwyxx.utils.GetUserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RigisterActivityTest {

    private RigisterActivity activity;

    @Before
    public void setUp() {
        TestServer.get();
        activity = Robolectric.buildActivity(RigisterActivity.class).setup().get();
    }

    /**
     * Fills name, e-mail, password and repeated password, then clicks confirm without waiting, so
     * callers that expect a server reply must wait themselves.
     */
    private void register(String name, String email, String pwd, String rePwd) {
        ((EditText) activity.findViewById(R.id.activity_rigister_name)).setText(name);
        ((EditText) activity.findViewById(R.id.activity_rigister_e_mail)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_rigister_psw)).setText(pwd);
        ((EditText) activity.findViewById(R.id.activity_rigister_repas)).setText(rePwd);
        activity.findViewById(R.id.activity_rigister_confirm).performClick();
    }

    @Test
    public void registeringLogsTheNewUserIn() {
        register("qianduo", "qianduo@demo.example", "abcdef", "abcdef");
        // Registration must both finish the screen and log the new user in; the asserted toast,
        // stored name and id are read only after the wait.
        waitFor(() -> activity.isFinishing());

        assertEquals("注册已成功", ShadowToast.getTextOfLatestToast());
        String uid = GetUserInfo.getInstance(activity).getUId();
        assertEquals("qianduo", GetUserInfo.getInstance(activity).getUserName());
        boolean stored = false;
        // The id now held by GetUserInfo must appear as a UserId in the server's users array; |=
        // keeps the flag true once any entry matches.
        for (JsonElement u : TestServer.get().store().data().getAsJsonArray("users")) {
            stored |= u.getAsJsonObject().get("UserId").getAsString().equals(uid);
        }
        assertEquals(true, stored);
    }

    @Test
    public void takenNameAndUnequalPasswordsAreRefused() {
        // The taken name needs the server's reply, so that case waits; the unequal passwords are
        // asserted right after the click, so that refusal must happen before any request.
        register("lina", "other@demo.example", "abcdef", "abcdef");
        waitFor(() -> "用户名已被注册!".equals(ShadowToast.getTextOfLatestToast()));

        register("qianduo", "qianduo@demo.example", "abcdef", "abcdeg");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}

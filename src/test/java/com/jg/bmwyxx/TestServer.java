package com.jg.bmwyxx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.jg.bmwyxx.service.UserInfoService;
import com.jg.bmwyxx.utils.GetUserInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

import soapstub.SoapServer;

/**
 * The SOAP stand-in, started once on a free loopback port; the app finds it through the setting
 * bmwyxx.server. Also waits for the app's background work.
 */
public final class TestServer {

    private static SoapServer server;

    public static synchronized SoapServer get() {
        if (server == null) {
            try {
                server = new SoapServer(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("bmwyxx.server", server.url());
        }
        return server;
    }

    /** Logs the user in through the app's own service and keeps them, as LoginActivity does. */
    public static void login(Context context, String name, String pwd) {
        get();
        GetUserInfo.getInstance(context).setUserInfo(new UserInfoService().login(name, pwd));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

package com.jg.bmwyxx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.jg.bmwyxx.service.UserInfoService;
import com.jg.bmwyxx.utils.GetUserInfo;
import com.jg.zz.EnterpriseControl.EnterPriseManager;
import com.jg.zz.ReconsitutionMainTabHost.MainTabActivityReconsitution;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

    /** Keeps the server's enterprise settings as the home tab does on the first start. */
    public static void fetchEnterprise(Context context) {
        EnterPriseManager enterprise = new EnterPriseManager(context);
        enterprise.setAppRuntimeEnterpriseModel(enterprise.getEnterPriseModelFromServer());
    }

    /** Starts the main screen, opens the tab behind that button and returns the fragment it shows. */
    public static Fragment mainTab(int tabButton) {
        MainTabActivityReconsitution main = Robolectric.buildActivity(MainTabActivityReconsitution.class).setup().get();
        main.findViewById(tabButton).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragementParentLayout);
    }

    /** The main screen's share tab for an enterprise with education (-1), which has both feeds. */
    public static Fragment educationShareTab(Context context) {
        JsonObject enterprise = get().store().data().getAsJsonObject("enterprise");
        enterprise.addProperty("IsEducation", -1);
        try {
            fetchEnterprise(context);
            return mainTab(R.id.share_btn);
        } finally {
            enterprise.addProperty("IsEducation", 0);
        }
    }

    /** Taps the footer of an XListView, which asks for the next page, once the last load has ended. */
    public static void loadMore(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
    }

    /**
     * Taps the footer and, once the next page has come back, lays the list out before the main
     * looper runs, as a list being drawn meanwhile does.
     */
    public static void loadMoreWhileDrawn(ListView list) {
        loadMore(list);
        awaitPosted(1);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
    }

    /** A finger drawn down (toY above fromY: up) over the view. */
    public static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
                    fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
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

    /** A page of the stand-in as text, null unless found; with a form, posted as a browser posts it. */
    public static String page(String url, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() != 200 ? null : new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the app's three request threads have run all the work queued before this call. */
    public static void awaitRequests() {
        java.util.concurrent.CyclicBarrier all = new java.util.concurrent.CyclicBarrier(4);
        try {
            for (int i = 0; i < 3; i++) {
                com.jg.bmwyxx.utils.HttpUtilss.execute(() -> {
                    try {
                        all.await();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            }
            all.await(10, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action, then waits until the plain threads it started (the app's loaders) have ended. */
    public static void joinStarted(Runnable action) {
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        try {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                    t.join(10000);
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits, without running the main looper, until it holds that many messages due now. */
    public static void awaitPosted(int count) {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                int due = 0;
                synchronized (queue) {
                    for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                        due += m.getWhen() <= SystemClock.uptimeMillis() ? 1 : 0;
                    }
                }
                if (due >= count) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

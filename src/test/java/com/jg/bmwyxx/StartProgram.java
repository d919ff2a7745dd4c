/*
 * Drives the app under Robolectric from its launcher screen to the main screen, with requests
 * going to the SOAP server that TestServer starts. Each screen is built from the intent the screen
 * before it started, so the order guide, gate, login, main must hold. Login and the main screen
 * load in the background, and waitFor runs the main looper until each has visibly finished. The
 * test prints the main screen's title, its four tab labels and the six home tiles, and it fails
 * only if the last screen is not MainTabActivityReconsitution.
 */
package com.jg.bmwyxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jg.zz.ReconsitutionMainTabHost.MainTabActivityReconsitution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program as a phone would, with the server stand-in on this machine, and prints what
 * the main screen shows: {@code mvn -q test -Dtest=StartProgram}. It walks the guide, logs in as
 * zhangwei and opens the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    /**
     * Takes the class from the intent's component and runs it through create, start and resume.
     * getComponent is null for an implicit intent, so every intent passed in must name its
     * activity.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Starts the server and sets the bmwyxx.server property before the first screen exists, so
        // the app's requests reach it.
        TestServer.get();
        Activity guide = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ViewPager pages = (ViewPager) guide.findViewById(R.id.pager);
        // The pager only builds pages near the current one, so the last guide page, which holds
        // the start button, is instantiated directly from the adapter.
        View last = (View) pages.getAdapter().instantiateItem(pages, pages.getAdapter().getCount() - 1);
        last.findViewById(R.id.page_start_btn).performClick();

        Activity gate = start(shadowOf(guide).getNextStartedActivity());
        Activity login = start(shadowOf(gate).getNextStartedActivity());
        ((EditText) login.findViewById(R.id.activity_login_name)).setText("zhangwei");
        ((EditText) login.findViewById(R.id.activity_login_psw)).setText("123456");
        login.findViewById(R.id.activity_login_confirm).performClick();
        // The login request runs off the main thread. Waiting until the screen finishes shows that
        // the answer was handled and the user was kept.
        TestServer.waitFor(() -> login.isFinishing());

        Activity main = start(shadowOf(login).getNextStartedActivity());
        // The check takes a title that differs from the app name as the sign that the main screen
        // has shown its loaded data.
        TestServer.waitFor(() -> !text(main, R.id.title).equals(app.getString(R.string.app_name)));
        System.out.println("Main screen: " + main.getClass().getSimpleName() + ", title " + text(main, R.id.title));
        System.out.println("Tabs: " + text(main, R.id.content_btn) + " | " + text(main, R.id.info_btn) + " | "
                + text(main, R.id.share_btn) + " | " + text(main, R.id.person_btn));
        int[] tiles = { R.id.fragment_content_lin01_txt, R.id.fragment_content_lin02_txt, R.id.fragment_content_lin03_txt,
                R.id.fragment_content_lin04_txt, R.id.fragment_content_lin05_txt, R.id.fragment_content_lin06_txt };
        StringBuilder names = new StringBuilder("Home tiles:");
        for (int tile : tiles) {
            names.append(' ').append(text(main, tile));
        }
        System.out.println(names);
        if (!(main instanceof MainTabActivityReconsitution)) {
            throw new AssertionError("the main screen did not open");
        }
    }
}

/*
 * Covers the settings screen: the update check against the test server's version, the about screen
 * and sending feedback. Tests steer the version comparison by changing
 * MyApplication.getLocalVersion().Version in place. One test removes the store's "client" entry to
 * make the check fail and puts it back in finally, so that later tests see it again.
 */
package com.jg.bmwyxx.activity;

import static com.jg.bmwyxx.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.jg.bmwyxx.R;
import com.jg.bmwyxx.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity activity;

    @Before
    public void setUp() {
        TestServer.get();
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void newerServerVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        // The local version is 1.0.0 and the server's is 1.0.1, so the check must end in the
        // dialog with the upgrade title.
        activity.findViewById(R.id.fragment_setting_update_rel).performClick();
        // Null is checked first because no alert dialog exists until the reply arrives.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming starts the download; the install intent is expected on the application's
        // started-activity queue, so the wait peeks there and not at the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowApplication app = shadowOf(activity.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);

        Intent install = app.getNextStartedActivity();
        // The package-archive MIME type marks an install request; its data URI is a file path,
        // which is read back and compared with the content the server sent.
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("Placeholder install package served by the SOAP stand-in for the update check.\n",
                new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void equalVersionsSayAlreadyLatest() {
        ((MyApplication) activity.getApplication()).getLocalVersion().Version = "1.0.1";
        activity.findViewById(R.id.fragment_setting_update_rel).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void versionsAreComparedPartByPart() {
        // The server has 1.0.1: newer than 0.9.10, older than 1.1.
        ((MyApplication) activity.getApplication()).getLocalVersion().Version = "0.9.10";
        // 0.9.10 against 1.0.1: the first parts, 0 and 1, decide, so the update is offered even
        // though the last part 10 is larger than 1.
        activity.findViewById(R.id.fragment_setting_update_rel).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "软件升级".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ((MyApplication) activity.getApplication()).getLocalVersion().Version = "1.1";
        // 1.1 against 1.0.1: the first parts tie and the second parts, 1 and 0, decide, so no
        // update is offered even though 1.1 has fewer parts.
        activity.findViewById(R.id.fragment_setting_update_rel).performClick();
        waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedUpdateCheckClosesTheDialogAndSaysSo() {
        // remove returns the element it took out, so finally can restore it; without "client" the
        // check must fail.
        com.google.gson.JsonElement client = TestServer.get().store().data().remove("client");
        try {
            activity.findViewById(R.id.fragment_setting_update_rel).performClick();
            // A dialog must be showing right after the click and be closed once the failure toast
            // appears.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            waitFor(() -> "检测失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        } finally {
            TestServer.get().store().data().add("client", client);
        }
    }

    @Test
    public void aboutShowsTheVersion() {
        activity.findViewById(R.id.fragment_setting_about_rel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutMeActivity.class.getName(), next.getComponent().getClassName());

        AboutMeActivity about = Robolectric.buildActivity(AboutMeActivity.class, next).setup().get();
        // The about screen must show the same 1.0.0 local version that the update checks compare
        // against.
        assertEquals("版本号：1.0.0",
                ((TextView) about.findViewById(R.id.activity_about_version)).getText().toString());
    }

    @Test
    public void feedbackIsSentToTheServerAndEmptyTextRefused() {
        activity.findViewById(R.id.fragment_setting_feedback_rel).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        FeedBackActivity feedBack = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
        EditText content = (EditText) feedBack.findViewById(R.id.activity_feedback_content);

        // Confirming with the field empty is refused with a toast at once. Confirming with text
        // finishes the screen, and that text must then appear in the store's feedbacks array.
        feedBack.findViewById(R.id.activity_feedback_confirm).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        content.setText("希望增加离线考试");
        feedBack.findViewById(R.id.activity_feedback_confirm).performClick();
        waitFor(() -> feedBack.isFinishing());
        JsonArray kept = TestServer.get().store().data().getAsJsonArray("feedbacks");
        assertTrue(kept.toString().contains("希望增加离线考试"));
    }
}

/*
 * Checks the steps MyApplication.onCreate takes: reading the local version, registering the
 * instance returned by getInstance, initialising ImageLoader, installing CrashHandler as the
 * default uncaught-exception handler, and deleting the bookTown folder under the files directory.
 */
package com.jg.bmwyxx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.jg.zz.util.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startReadsVersionSetsUpLoadersAndClearsBookTown() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // A file two levels deep is created first, so the last assertion shows that onCreate
        // removes the whole bookTown tree and not only an empty folder.
        File leftOver = new File(app.getFilesDir(), "bookTown/1/lesson.jgc");
        leftOver.getParentFile().mkdirs();
        assertTrue(leftOver.createNewFile());

        // Called explicitly after the leftover file exists, so every assertion below reads what
        // this call set up.
        app.onCreate();

        assertEquals("1.0.0", app.getLocalVersion().Version);
        assertSame(app, MyApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertFalse(new File(app.getFilesDir(), "bookTown").exists());
    }
}

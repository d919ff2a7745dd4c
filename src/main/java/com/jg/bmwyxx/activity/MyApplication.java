/*
 * Sets up app-wide state when the process starts. It reads the installed version name into a
 * VersionModel, installs the crash handler, stores itself as a static instance, configures the
 * shared ImageLoader and deletes a bookTown directory under the files dir. The other helpers
 * (BitmapUtils, DbUtils and a display config) are created on first request and then reused. The
 * instance also carries a book scale value and a RoundProgressBar reference that other code sets
 * and reads.
 */
package com.jg.bmwyxx.activity;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.jg.bmwyxx.utils.FileUtils;
import com.jg.bmwyxx.widget.RoundProgressBar;
import com.jg.zz.CourseLessonToolFactory.ChapterHelper;
import com.jg.zz.VersionController.VersionModel;
import com.jg.zz.util.CrashHandler;
import com.jg.zz.util.ImageLoaderConfigSetting;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class MyApplication extends Application {

	private static MyApplication application;
	private ImageLoader mImageLoader;
	private DbUtils dbUtils;
	private BitmapUtils bitmapUtil;
	private double bookScale = 1;
	private BitmapDisplayConfig mOptions;
	private VersionModel localVersion;
	public static class Config {
		public static final boolean DEVELOPER_MODE = false;
	}
	public VersionModel getLocalVersion() {
		return localVersion;
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		ChapterHelper.context=this;
		localVersion= new VersionModel();
		// Any exception from reading package info is ignored, so startup continues with
		// localVersion left as newly constructed.
		try {
			getVersionName(this);
		} catch (Exception e) {
		}
		super.onCreate();
		/*
		 * Init CrashHandler
		 */
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);

		// Until this assignment runs, getInstance returns null.
		application = this;
		ImageLoader.getInstance().init(
				ImageLoaderConfigSetting.fromContext(this)
						.getImageLoaderConfiguration());
		deleteDir();
	}

	public static synchronized MyApplication getInstance() {
		return application;
	}

	/**
	 * Writes the version name into localVersion as a side effect, so localVersion must already
	 * exist; onCreate creates it before calling this.
	 */
	public String getVersionName(Context ctx) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = ctx.getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(),
				0);
		localVersion.Version=packInfo.versionName;
		return packInfo.versionName;
	}
	public double getBookScale() {
		return bookScale;
	}
	public BitmapDisplayConfig getBitmapOptions() {
		if (mOptions == null) {
			mOptions = new BitmapDisplayConfig();
		}
		return mOptions;
	}

	public void setBookScale(double bookScale) {
		this.bookScale = bookScale;
	}

	/**
	 * Created on the first call, with the same instance returned afterwards; getBitmapOptions and
	 * getDbUtils follow the same pattern.
	 */
	public BitmapUtils getBitmapUtils() {
		if (bitmapUtil == null) {
			bitmapUtil = new BitmapUtils(this);
		}
		return bitmapUtil;
	}

	public DbUtils getDbUtils() {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(this);
		}
		return dbUtils;
	}

	/**
	 * Returns the ImageLoader singleton that onCreate has already initialized.
	 */
	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = ImageLoader.getInstance();
		}
		return mImageLoader;
	}
	/*
	 * Delete the bookTown directory under the files dir.
	 */
	private void deleteDir() {
		// Runs on every launch, so content kept under bookTown does not survive an app restart.
		String dir = getFilesDir().getAbsolutePath() + "/" + "bookTown";
		File fileDir = new File(dir);
		if (fileDir.exists()) {
			FileUtils.deleteDir(fileDir);
		}
	}

	
	private RoundProgressBar roundPro;

	// 获取圆形进度条
	public RoundProgressBar getRoundPro() {
		return roundPro;
	}

	// 设置圆形进度条
	public void setRoundPro(RoundProgressBar roundPro) {
		this.roundPro = roundPro;
	}
}

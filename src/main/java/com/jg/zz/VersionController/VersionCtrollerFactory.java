/*
 * Decides whether a newer app version exists and, if so, offers the update in a dialog. The
 * factory method is the only way to build a VerSionController, because its constructor is private.
 * checkVersion compares the local and server version strings part by part. When the server's is
 * higher, it shows a dialog whose confirm button hands the server URL to UpdateServer for
 * download.
 */
package com.jg.zz.VersionController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 主要完成创建工作
 */
public class VersionCtrollerFactory {

    /**
     * 获取版本信息成功
     */
    public static final int GetVersionSucc = 0;
    /**
     * 获取版本信息失败
     */
    public static final int GetVersionFail = 1;

    public static VerSionController createVersionControllerFromFactory(Context context) {

        return new VerSionController(context);
    }

    public static class VerSionController {

        private Context context;

        private VerSionController(Context context) {
            this.context = context;
        }

        /**
         * Returns true as soon as the dialog is shown, before the user answers. It returns false
         * when the versions are equal or the local one is newer; for example, "1.2" against
         * "1.2.1" compares 0 with 1 in the third part and returns true.
         */
        public boolean checkVersion(VersionModel localVersion, final VersionModel serverVersion) {
            // The parts between the dots are compared in turn as integers until one differs, so
            // "2.10.0" is newer than "2.9.1"; a missing part counts as 0, and any other non-digit
            // character throws NumberFormatException.
            String[] localParts = localVersion.Version.split("\\.");
            String[] serverParts = serverVersion.Version.split("\\.");
            // Both start at 0 so the loop condition holds on the first pass; they are compared
            // with equals because == on boxed Integer values compares references.
            Integer localVersionIntValue = 0;
            Integer serverVersionIntValue = 0;
            for (int i = 0; localVersionIntValue.equals(serverVersionIntValue)
                    && i < Math.max(localParts.length, serverParts.length); i++) {
                localVersionIntValue = i < localParts.length ? Integer.parseInt(localParts[i]) : 0;
                serverVersionIntValue = i < serverParts.length ? Integer.parseInt(serverParts[i]) : 0;
            }
            // After the loop these hold the first differing parts, or the last parts if every part
            // matched.
            if (serverVersionIntValue > localVersionIntValue) {
                new AlertDialog.Builder(context).setTitle("软件升级")
                        .setMessage("发现新版本,建议立即更新使用.")
                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The same context serves both the dialog and the downloader, so
                                // it must be one that can show a dialog.
                                UpdateServer updateServer = new UpdateServer(context);
                                updateServer.startDownload(serverVersion.URL);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }).show();
                return true;
            } else {
                return false;
            }
        }
    }
}

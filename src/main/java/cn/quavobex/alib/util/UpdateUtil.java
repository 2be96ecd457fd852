package cn.quavobex.alib.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * New-version dialog. "立即更新" calls updateListener() and downloads the APK from downUrl into the
 * app's external files dir on a plain thread, then opens the installer. Without force there is a
 * "取消" (oncancel()); with force the dialog cannot be dismissed, its other button "退出应用" calls
 * onExit(), and onExit() also follows "立即更新" so the caller closes while the new version installs.
 */
public class UpdateUtil {
    private final Activity activity;

    public UpdateUtil(Activity activity) {
        this.activity = activity;
    }

    public void startUpdateInfo(final String downUrl, String versionLabel, String summary, final boolean force, final IUpdateUtil callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本" + versionLabel)
                .setMessage(summary)
                .setCancelable(!force)
                .setPositiveButton("立即更新", (dialog, which) -> {
                    callback.updateListener();
                    download(downUrl);
                    if (force) {
                        callback.onExit();
                    }
                });
        if (force) {
            builder.setNegativeButton("退出应用", (dialog, which) -> callback.onExit());
        } else {
            builder.setNegativeButton("取消", (dialog, which) -> callback.oncancel())
                    .setOnCancelListener(dialog -> callback.oncancel());
        }
        builder.show();
    }

    private void download(final String downUrl) {
        final Context context = activity.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        Toast.makeText(context, "正在下载新版本...", Toast.LENGTH_SHORT).show();
        new Thread(() -> {
            File apk = new File(context.getExternalFilesDir(null), "update.apk");
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(downUrl).openConnection();
                try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    c.disconnect();
                }
                main.post(() -> install(context, apk));
            } catch (Exception e) {
                Lg.println("UpdateUtil", "download failed: " + e);
                main.post(() -> Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show());
            }
        }, "alib-update").start();
    }

    private static void install(Context context, File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public interface IUpdateUtil {
        /** "立即更新" was chosen; the download starts. */
        void updateListener();

        /** The caller should close (forced update). */
        void onExit();

        /** The update was declined. */
        void oncancel();
    }
}

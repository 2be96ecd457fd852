package cn.quavobex.alib.crash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash screen setup. install() puts a default uncaught-exception handler in front of the one that
 * was there: on a crash it starts DefaultErrorActivity in a new, cleared task, with the stack trace,
 * the app's launcher activity (the restart target) and the display options as extras, and then
 * hands the crash on to the previous handler, which reports it and ends the process as before.
 * DefaultErrorActivity survives that end when the manifest gives it its own process.
 */
public final class CustomActivityOnCrash {
    private static final String EXTRA_STACK_TRACE = "cn.quavobex.alib.crash.EXTRA_STACK_TRACE";
    private static final String EXTRA_RESTART_ACTIVITY_CLASS = "cn.quavobex.alib.crash.EXTRA_RESTART_ACTIVITY_CLASS";
    private static final String EXTRA_SHOW_ERROR_DETAILS = "cn.quavobex.alib.crash.EXTRA_SHOW_ERROR_DETAILS";
    private static final String EXTRA_EVENT_LISTENER = "cn.quavobex.alib.crash.EXTRA_EVENT_LISTENER";
    private static final String EXTRA_IMAGE_DRAWABLE_ID = "cn.quavobex.alib.crash.EXTRA_IMAGE_DRAWABLE_ID";

    private CustomActivityOnCrash() {
    }

    /**
     * Listener DefaultErrorActivity reads from its intent and hands back on restart and close.
     * install() puts none in, so the screen gets null.
     */
    public interface EventListener extends Serializable {
    }

    public static void install(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context.getApplicationContext(), previous));
    }

    private static final class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                StringWriter trace = new StringWriter();
                throwable.printStackTrace(new PrintWriter(trace));
                Intent intent = new Intent(context, DefaultErrorActivity.class);
                intent.putExtra(EXTRA_STACK_TRACE, trace.toString());
                intent.putExtra(EXTRA_RESTART_ACTIVITY_CLASS, launcherActivity(context));
                intent.putExtra(EXTRA_SHOW_ERROR_DETAILS, true);
                intent.putExtra(EXTRA_IMAGE_DRAWABLE_ID, android.R.drawable.ic_dialog_alert);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } catch (Throwable ignored) {
                // the crash still goes to the previous handler
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        }
    }

    private static Class<? extends Activity> launcherActivity(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> getRestartActivityClassFromIntent(Intent intent) {
        return (Class<? extends Activity>) intent.getSerializableExtra(EXTRA_RESTART_ACTIVITY_CLASS);
    }

    public static EventListener getEventListenerFromIntent(Intent intent) {
        return (EventListener) intent.getSerializableExtra(EXTRA_EVENT_LISTENER);
    }

    public static boolean isShowErrorDetailsFromIntent(Intent intent) {
        return intent.getBooleanExtra(EXTRA_SHOW_ERROR_DETAILS, true);
    }

    public static int getDefaultErrorActivityDrawableIdFromIntent(Intent intent) {
        return intent.getIntExtra(EXTRA_IMAGE_DRAWABLE_ID, android.R.drawable.ic_dialog_alert);
    }

    public static String getAllErrorDetailsFromIntent(Context context, Intent intent) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return "Build version: " + version + "\n"
                + "Current date: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + " (Android " + Build.VERSION.RELEASE + ")\n\n"
                + "Stack trace:\n" + intent.getStringExtra(EXTRA_STACK_TRACE);
    }

    /** Starts the restart activity in a new, cleared task and closes the error screen. */
    public static void restartApplicationWithIntent(Activity activity, Intent intent, EventListener eventListener) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static void closeApplication(Activity activity, EventListener eventListener) {
        activity.finish();
    }
}

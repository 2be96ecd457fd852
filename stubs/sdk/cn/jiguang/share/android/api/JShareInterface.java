// Stand-in for JShare's JShareInterface (share SDK, not served). The app only starts it; no share
// action exists in the code, so init only logs.
package cn.jiguang.share.android.api;

import android.content.Context;
import android.util.Log;

public class JShareInterface {
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d("JShare", "init " + context.getPackageName() + " (stand-in: no share service)");
    }
}

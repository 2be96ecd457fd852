// Stand-in for JPush's JPushInterface (push service SDK, not served): only the calls the app makes.
// No push server can be reached here: init only logs, and an alias call is answered at once by a
// broadcast to the app's own JPushMessageReceiver (action RECEIVE_MESSAGE), as the service would.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static boolean debug;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context context) {
        if (debug) Log.d(TAG, "init " + context.getPackageName() + " (stand-in: no push server)");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        // An alias must have some text; the result says so through its error code.
        int errorCode = alias == null || alias.trim().isEmpty() ? 1 : 0;
        deliver(context, new JPushMessage(alias, sequence, errorCode));
    }

    public static void deleteAlias(Context context, int sequence) {
        deliver(context, new JPushMessage(null, sequence, 0));
    }

    private static void deliver(Context context, JPushMessage message) {
        if (debug) Log.d(TAG, "alias " + message.alias + " seq " + message.sequence + " code " + message.errorCode);
        Intent intent = new Intent(JPushMessage.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(JPushMessage.EXTRA_ALIAS, message.alias);
        intent.putExtra(JPushMessage.EXTRA_SEQUENCE, message.sequence);
        intent.putExtra(JPushMessage.EXTRA_ERROR_CODE, message.errorCode);
        context.sendBroadcast(intent);
    }
}

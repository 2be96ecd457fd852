// Stand-in for JPush's JPushMessage (not served): the result of an alias operation. The app only
// serialises it with Gson, so it is just its fields.
package cn.jpush.android.api;

public class JPushMessage {
    static final String ACTION_RECEIVE_MESSAGE = "cn.jpush.android.intent.RECEIVE_MESSAGE";
    static final String EXTRA_ALIAS = "alias";
    static final String EXTRA_SEQUENCE = "sequence";
    static final String EXTRA_ERROR_CODE = "errorCode";

    final String alias;
    final int sequence;
    final int errorCode;

    JPushMessage(String alias, int sequence, int errorCode) {
        this.alias = alias;
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    /** Rebuilds the message that JPushInterface put in the broadcast. */
    public static JPushMessage fromIntent(android.content.Intent intent) {
        return new JPushMessage(intent.getStringExtra(EXTRA_ALIAS), intent.getIntExtra(EXTRA_SEQUENCE, 0),
                intent.getIntExtra(EXTRA_ERROR_CODE, 0));
    }

    public static boolean isMessage(android.content.Intent intent) {
        return ACTION_RECEIVE_MESSAGE.equals(intent.getAction());
    }
}

// Stand-in for JPush's JPushMessageReceiver (not served): the app's receiver, declared in the manifest
// for cn.jpush.android.intent.RECEIVE_MESSAGE, gets each alias result as onTagOperatorResult.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushMessage;

public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && JPushMessage.isMessage(intent)) {
            onTagOperatorResult(context, JPushMessage.fromIntent(intent));
        }
    }

    public void onTagOperatorResult(Context context, JPushMessage message) {
    }
}

package cn.quavobex.alib.network;

/**
 * Told when a requester is sent and when its callback is delivered.
 */
public interface IRequesterManagerCallback {
    void _networkStart(ABaseAndroidRequester requester);

    void _networkFinished(ABaseAndroidRequester requester);
}

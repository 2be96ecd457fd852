package cn.quavobex.alib.network;

/**
 * Receives the parsed response of a requester on the main thread, or null when the request or the
 * parsing failed.
 */
public interface IRequester {
    void callback(Object o);
}

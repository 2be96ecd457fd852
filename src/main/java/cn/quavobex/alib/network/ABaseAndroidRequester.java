package cn.quavobex.alib.network;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParser;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import cn.quavobex.alib.encryption.MD5;
import cn.quavobex.alib.util.CacheUtil;
import cn.quavobex.alib.util.Lg;

/**
 * Base of every requester. The class annotation @ARequestType gives url and dataType; every public
 * field marked @ARequestParam is sent under its own name (null fields are left out, md5 fields go
 * as MD5.getMD5(value), values starting with "file:" go up as the local file they name). The body
 * is parsed with g into the inner class marked @ARequestResult, and the callback gets that object,
 * or null when the request or the parsing failed, on the main thread.
 *
 * The Java system property backend.url (e.g. http://127.0.0.1:18090), when set, replaces the
 * scheme://host[:port] part of every url.
 *
 * An answer whose "code" is "401" (the token was not accepted) also sends the broadcast
 * TOKEN_FAILED_ACTION to CacheUtil.context; the parsed answer is still delivered.
 */
public abstract class ABaseAndroidRequester {
    private static final String TAG = "ABaseAndroidRequester";
    private static final String TOKEN_FAILED_ACTION = "TOKEN_FAILED_ACTION";

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "alib-request");
        t.setDaemon(true);
        return t;
    });

    protected Gson g = new Gson();

    private volatile Call call;

    public void async(IRequester callback) {
        async(null, callback);
    }

    public void async(IRequesterManagerCallback manager, IRequester callback) {
        IHttp http;
        try {
            http = createHttp();
        } catch (Exception e) {
            Lg.println(TAG, getClass().getName() + ": " + e);
            http = null;
        }
        Call c = new Call(manager, callback, http);
        call = c;
        if (manager != null) {
            manager._networkStart(this);
        }
        EXECUTOR.execute(c);
    }

    /**
     * Drops the callback of the last request if it has not been delivered yet and aborts its
     * connection. Calling it again, or after the callback was delivered, does nothing more.
     */
    public void cancel() {
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    private IHttp createHttp() throws IllegalAccessException {
        ARequestType type = getClass().getAnnotation(ARequestType.class);
        IHttp http = new AHttp(backendUrl(type.url()));
        http.setDataType(type.dataType());
        for (Field f : getClass().getFields()) {
            ARequestParam p = f.getAnnotation(ARequestParam.class);
            Object v = p == null ? null : f.get(this);
            if (v == null) {
                continue;
            }
            String value = String.valueOf(v);
            if (value.startsWith("file:")) {
                http.addFile(f.getName(), localPath(value));
            } else {
                http.addParam(f.getName(), p.md5() ? MD5.getMD5(value) : value);
            }
        }
        return http;
    }

    private static String backendUrl(String url) {
        String backend = System.getProperty("backend.url");
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        int host = url.indexOf("://");
        int path = url.indexOf('/', host < 0 ? 0 : host + 3);
        return backend.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /** "file:///a/b%20c.jpg" -> "/a/b c.jpg". */
    private static String localPath(String value) {
        return Uri.decode(value.substring(value.startsWith("file://") ? 7 : 5));
    }

    private Object parse(String body) {
        JsonElement json = JsonParser.parseString(body);
        if (json.isJsonObject()) {
            JsonElement code = json.getAsJsonObject().get("code");
            if (code != null && code.isJsonPrimitive() && "401".equals(code.getAsString())) {
                sendTokenFailed();
            }
        }
        return gson().fromJson(json, resultClass());
    }

    private static void sendTokenFailed() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (CacheUtil.context != null) {
                CacheUtil.context.sendBroadcast(new Intent(TOKEN_FAILED_ACTION));
            }
        });
    }

    private Class<?> resultClass() {
        for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
            for (Class<?> inner : c.getDeclaredClasses()) {
                if (inner.isAnnotationPresent(ARequestResult.class)) {
                    return inner;
                }
            }
        }
        throw new IllegalStateException("no @ARequestResult class in " + getClass().getName());
    }

    /**
     * g, plus constructors for the requester's inner classes: they are built with this requester as
     * their outer instance, so the defaults their fields declare stay when the body leaves them out.
     */
    private Gson gson() {
        GsonBuilder builder = g.newBuilder();
        for (Class<?> c = getClass(); c != ABaseAndroidRequester.class; c = c.getSuperclass()) {
            for (Class<?> inner : c.getDeclaredClasses()) {
                if (Modifier.isStatic(inner.getModifiers()) || inner.isInterface()) {
                    continue;
                }
                try {
                    final Constructor<?> ctor = inner.getDeclaredConstructor(c);
                    ctor.setAccessible(true);
                    builder.registerTypeAdapter(inner, (InstanceCreator<Object>) t -> {
                        try {
                            return ctor.newInstance(this);
                        } catch (ReflectiveOperationException e) {
                            throw new JsonIOException(e);
                        }
                    });
                } catch (NoSuchMethodException ignored) {
                    // built by Gson itself
                }
            }
        }
        return builder.create();
    }

    private class Call implements Runnable {
        private final IRequesterManagerCallback manager;
        private final IRequester callback;
        private final IHttp http;
        private volatile boolean canceled;

        Call(IRequesterManagerCallback manager, IRequester callback, IHttp http) {
            this.manager = manager;
            this.callback = callback;
            this.http = http;
        }

        void cancel() {
            canceled = true;
            if (http != null) {
                http.cancel();
            }
        }

        @Override
        public void run() {
            Object result = null;
            if (http != null && !canceled) {
                try {
                    String body = http.execute();
                    if (body != null) {
                        result = parse(body);
                    } else {
                        Lg.println(TAG, ABaseAndroidRequester.this.getClass().getName() + ": no answer");
                    }
                } catch (Exception e) {
                    Lg.println(TAG, ABaseAndroidRequester.this.getClass().getName() + ": " + e);
                    result = null;
                }
            }
            final Object response = result;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (canceled) {
                    return;
                }
                // _networkFinished cancels this requester; the callback below is already under way.
                if (manager != null) {
                    manager._networkFinished(ABaseAndroidRequester.this);
                }
                callback.callback(response);
            });
        }
    }
}

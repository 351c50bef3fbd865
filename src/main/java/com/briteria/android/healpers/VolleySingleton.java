package com.briteria.android.healpers;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, built on the application context so no activity is
 * held by it. Requests are tagged, so a screen can cancel its earlier request of the same kind
 * before queuing a new one.
 * <p>
 * Backend setting: the Java system property {@code briteria.backend}, for example
 * {@code http://127.0.0.1:8765}, replaces the scheme, host and port of every request URL, and
 * the path and query are kept exactly as written (a URL such as
 * {@code https://backend.example//v1/login} reaches that server as {@code //v1/login}). The value
 * is read on each request and is given without a trailing slash. When the property is unset or
 * empty, URLs go out as written.
 */
public class VolleySingleton {
    /**
     * Name of the system property that points every request at another backend.
     */
    public static final String BACKEND_PROPERTY = "briteria.backend";

    /**
     * Tag used for a request queued with an empty tag.
     */
    public static final String TAG = "VolleySingleton";

    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        BaseHttpStack stack = new HurlStack(VolleySingleton::rewriteUrl);
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
    }

    /**
     * Returns the shared instance, creating it with the given context's application context on
     * the first call.
     * @param context any context
     * @return the shared instance
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    /**
     * Tags the request and queues it.
     * @param request request to send
     * @param tag tag used by cancelPendingRequests; an empty tag becomes TAG
     */
    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        requestQueue.add(request);
    }

    /**
     * Cancels every queued or running request with this tag. Their listeners are not called.
     * @param tag tag given to addToRequestQueue
     */
    public void cancelPendingRequests(String tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Puts the backend setting's scheme and host in front of the URL's path and query, or returns
     * the URL unchanged when the setting is unset.
     */
    static String rewriteUrl(String url) {
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (backend == null || backend.isEmpty()) {
            return url;
        }
        // The authority runs from after "://" up to the first "/", "?" or "#"; everything from
        // there on is kept as written, including a doubled "//".
        int pathStart = url.indexOf("://") + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        return backend + url.substring(pathStart);
    }
}

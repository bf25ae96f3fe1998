/*
 * Lazy singleton around one Volley RequestQueue. getInstance builds it on first use from the
 * application context, and addToRequestQueue passes requests to it. Synchronized so two threads
 * asking at the same moment cannot build two queues.
 */
package com.Network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley RequestQueue for the whole app, over the application context.
 */
public class MyVolley {

    private static MyVolley instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private MyVolley(Context appContext) {
        this.appContext = appContext;
        requestQueue = Volley.newRequestQueue(appContext);
    }

    public static synchronized MyVolley getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A different application context replaces the instance together with its queue.
        if (instance == null || instance.appContext != appContext) {
            instance = new MyVolley(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}

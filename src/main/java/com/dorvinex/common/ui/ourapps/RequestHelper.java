package com.dorvinex.common.ui.ourapps;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class RequestHelper {

    private static RequestQueue sRequestQueue;

    /**
     * Adds the request to a shared request queue. The request gets a 60000 ms timeout, 1 retry and a
     * backoff multiplier of 1.0.
     */
    public static <T> void enqueueRequest(Request<T> request, Context context) {
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        getRequestQueue(context).add(request);
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sRequestQueue;
    }
}

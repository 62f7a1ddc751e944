package com.dorvinex.common.ui.ourapps;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.Volley;

public class RequestHelper {

    /**
     * Builds a new request queue on every call. The request gets a 60000 ms timeout, 1 retry and a
     * backoff multiplier of 1.0.
     */
    public static <T> void enqueueRequest(Request<T> request, Context context) {
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        Volley.newRequestQueue(context).add(request);
    }
}

/*
 * A Volley JSON array request that skips the response cache and lets each request carry its own
 * priority, which Volley's queue uses to order pending requests.
 */
package com.elvitec.osiris;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONArray;

/**
 * Uncached JSON Array Requests with Priorities Per Request
 */
public class MyJsonArrayRequest extends JsonArrayRequest {
    Request.Priority mPriority;

    public MyJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // Applied to every instance, so Volley does not answer these requests from its cache.
        setShouldCache(false);
    }

    public void setPriority(Request.Priority priority){
        this.mPriority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        // A request with no priority set reports NORMAL.
        return mPriority == null ? Request.Priority.NORMAL : mPriority;
    }
}

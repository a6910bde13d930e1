/*
 * A Volley JSON object request that skips the response cache and takes a per-request priority,
 * which the request queue uses to order waiting requests.
 */
package com.elvitec.osiris;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * Uncached JSON Object Requests with Priorities Per Request
 */
public class MyJsonRequest extends JsonObjectRequest {
    Request.Priority mPriority;

    public MyJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // Set in the constructor, so every instance is uncached.
        setShouldCache(false);
    }

    public void setPriority(Request.Priority priority){
        this.mPriority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        // Falls back to NORMAL when setPriority was never called or was given null.
        return mPriority == null ? Request.Priority.NORMAL : mPriority;
    }
}

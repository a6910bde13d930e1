/*
 * Volley string request that never reads or writes the response cache and lets the caller pick its
 * queue priority; getPriority falls back to NORMAL when setPriority was never called or was given
 * null.
 */
package com.elvitec.osiris;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class MyStringRequest extends StringRequest {

    Priority mPriority;

    public MyStringRequest(int method, String url, Response.Listener<String>
            listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.setShouldCache(false);
    }

    public void setPriority(Priority priority) {
        this.mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority == null ? Priority.NORMAL : mPriority;
    }

}

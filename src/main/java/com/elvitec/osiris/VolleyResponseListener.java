/*
 * Callback pair for a request with a single reply: the reply object on success, an error text
 * otherwise.
 */
package com.elvitec.osiris;

public interface VolleyResponseListener {
    void onResponse(Object obj);
    void onError(String err);
}

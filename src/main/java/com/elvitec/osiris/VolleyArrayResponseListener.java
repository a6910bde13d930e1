/*
 * Callback pair for a request whose reply is a JSON array: the array on success, an error text
 * otherwise.
 */
package com.elvitec.osiris;

import org.json.JSONArray;

public interface VolleyArrayResponseListener {
    void onResponse(JSONArray ar);
    void onError(String err);
}

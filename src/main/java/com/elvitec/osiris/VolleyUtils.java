/*
 * Static helpers that build Volley JSON requests and add them to the App's request queue with a
 * tag: GET for an object or an array, POST of an object answered by an object or an array, and
 * sendJson for any method. Each helper can take custom headers, a priority and a timeout. The GET
 * and POST helpers wrap the caller's listener so that the shared sRequestQueueLen counter drops by
 * one, never below zero, before the reply or error text is passed on. A return of false means a
 * required argument was null and nothing was queued. True only means the request was queued; the
 * result comes later on the listener.
 */
package com.elvitec.osiris;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolleyUtils {

    /**
     * Shared by every request made through these helpers; the reply and error paths only lower it,
     * and it stops at zero.
     */
    static int sRequestQueueLen = 0;

    /**
     * Short forms use HIGH priority and timeout 0, which keeps Volley's default retry policy.
     */
    public static boolean getJson(String url, final Map<String, String> headersMap, final VolleyResponseListener listener) {
        return getJson(url, headersMap, listener, Request.Priority.HIGH, 0);
    }

    public static boolean getJson(String url, final Map<String, String> headersMap, final VolleyResponseListener listener, int timeoutSecs) {
        return getJson(url, headersMap, listener, Request.Priority.HIGH, timeoutSecs);
    }

    public static boolean getJson(String url, final Map<String, String> headersMap, final VolleyResponseListener listener, Request.Priority priority, int timeoutSecs) {

        // Nothing is queued and no listener is called when this returns false.
        if (url == null || listener == null) return false;

        // A GET has no body, so null is passed where the POST helpers pass the JSON object.
        MyJsonRequest jsonObjectRequest = new MyJsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (sRequestQueueLen > 0) {
                            sRequestQueueLen--;
                        }
                        listener.onResponse(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (sRequestQueueLen > 0) {
                    sRequestQueueLen--;
                }
                listener.onError(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A caller's map replaces all headers; only a null map gets the default Accept:
                // application/json, so a caller passing headers must add Accept itself if it is
                // needed.
                Map<String, String> headers = headersMap;
                if (headers == null) {
                    headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                }
                return headers;
            }
        };

        // A given timeout replaces Volley's default policy, with 1 retry; 0 keeps the default.
        if (timeoutSecs != 0) {
            // With a backoff multiplier of 1, Volley doubles the timeout on the retry: timeoutSecs
            // = 5 gives 5000 ms for the first attempt and 10000 ms for the retry.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutSecs * 1000,
                    1,
                    1));
        }
        jsonObjectRequest.setPriority(priority);
        // The "GET" tag lets cancelAllRequests find and drop this request.
        App.getInstance().addToRequestQueue(jsonObjectRequest, "GET");
        return true;
    }

    public static boolean getJsonArray(String url, final Map<String, String> headersMap, final VolleyArrayResponseListener listener) {
        return getJsonArray(url, headersMap, listener, Request.Priority.HIGH, 0);
    }

    public static boolean getJsonArray(String url, final Map<String, String> headersMap, final VolleyArrayResponseListener listener, int timeoutSecs) {
        return getJsonArray(url, headersMap, listener, Request.Priority.HIGH, timeoutSecs);
    }

    /**
     * Same flow as getJson, but the reply is parsed as a JSON array and goes to an array listener.
     */
    public static boolean getJsonArray(String url, final Map<String, String> headersMap, final VolleyArrayResponseListener listener, Request.Priority priority, int timeoutSecs) {

        if (url == null || listener == null) return false;

        MyJsonArrayRequest jsonArrayRequest = new MyJsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonArray) {
                        if (sRequestQueueLen > 0) {
                            sRequestQueueLen--;
                        }
                        listener.onResponse(jsonArray);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (sRequestQueueLen > 0) {
                    sRequestQueueLen--;
                }
                listener.onError(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = headersMap;
                if (headers == null) {
                    headers = new HashMap<>();
                    headers.put("Accept", "application/json");
                }
                return headers;
            }
        };

        // Same timeout rule as in getJson: non-zero replaces Volley's default policy.
        if (timeoutSecs != 0) {
            jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutSecs * 1000,
                    1,
                    1));
        }
        jsonArrayRequest.setPriority(priority);
        App.getInstance().addToRequestQueue(jsonArrayRequest, "GET");
        return true;
    }

    public static boolean postJson(String url, final Map<String, String> headersMap, final JSONObject jsonObj, final VolleyResponseListener listener) {
        return postJson(url, headersMap, jsonObj, listener, Request.Priority.HIGH, 0);
    }

    public static boolean postJson(String url, final Map<String, String> headersMap, final JSONObject jsonObj, final VolleyResponseListener listener, int timeoutSecs) {
        return postJson(url, headersMap, jsonObj, listener, Request.Priority.HIGH, timeoutSecs);
    }

    public static boolean postJson(String url, final Map<String, String> headersMap, final JSONObject jsonObj, final VolleyResponseListener listener, Request.Priority priority, int timeoutSecs) {

        // A POST also needs a body, so a null jsonObj returns false as well.
        if (url == null || jsonObj == null || listener == null) return false;

        MyJsonRequest postReq = new MyJsonRequest(Request.Method.POST, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (sRequestQueueLen > 0) {
                            sRequestQueueLen--;
                        }
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (sRequestQueueLen > 0) {
                            sRequestQueueLen--;
                        }
                        listener.onError(error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // When no map is given, the default header is Content-Type: application/json, not
                // Accept.
                Map<String, String> params = headersMap;
                if (params == null) {
                    params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                }

                return params;
            }
        };

        if (timeoutSecs != 0) {
            postReq.setRetryPolicy(new DefaultRetryPolicy(timeoutSecs * 1000,
                    1,
                    1));
        }

        postReq.setPriority(priority);
        App.getInstance().addToRequestQueue(postReq, "POST");
        return true;
    }

    public static boolean postJsonObjectGetArray(String url, final Map<String, String> headersMap, final JSONObject jsonObj, final VolleyArrayResponseListener listener) {
        return postJsonObjectGetArray(url, headersMap, jsonObj, listener, Request.Priority.HIGH, 0);
    }

    public static boolean postJsonObjectGetArray(String url, final Map<String, String> headersMap, final JSONObject jsonObj, final VolleyArrayResponseListener listener, int timeoutSecs) {
        return postJsonObjectGetArray(url, headersMap, jsonObj, listener, Request.Priority.HIGH, timeoutSecs);
    }

    public static boolean postJsonObjectGetArray(String url, final Map<String, String> headersMap, final JSONObject jsonObj, final VolleyArrayResponseListener listener, Request.Priority priority, int timeoutSecs) {

        if (url == null || jsonObj == null || listener == null) return false;
        MyLog.d("[VolleyUtils][Post JSON] '" + url + "', body = '" + jsonObj.toString() + "'");

        // The body argument is null here; the getBody override below supplies jsonObj instead,
        // while the reply is still parsed as an array.
        MyJsonArrayRequest postReq = new MyJsonArrayRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (sRequestQueueLen > 0) {
                            sRequestQueueLen--;
                        }
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (sRequestQueueLen > 0) {
                            sRequestQueueLen--;
                        }
                        listener.onError(error.toString());
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = headersMap;
                if (params == null) {
                    params = new HashMap<>();
                    params.put("Content-Type", "application/json");
                }

                return params;
            }

            @Override
            public byte[] getBody() {
                MyLog.d("ZBody = " + jsonObj.toString());
                return jsonObj.toString().getBytes();
            }

        };

        // Priority and retry policy are both set before queueing, so their order here does not
        // matter.
        postReq.setPriority(priority);
        if (timeoutSecs != 0) {
            postReq.setRetryPolicy(new DefaultRetryPolicy(timeoutSecs * 1000,
                    1,
                    1));
        }
        App.getInstance().addToRequestQueue(postReq, "POST");
        return true;
    }

    /**
     * The cloud client's requests (GET, or POST with DreamFactory's method override header for the
     * others), tagged apart from the unit's GET and POST requests, so cancelAllRequests leaves
     * them running.
     */
    public static boolean sendJson(int method, String url, final Map<String, String> headersMap, JSONObject jsonObj, final VolleyResponseListener listener, int timeoutSecs) {
        // jsonObj is not checked, unlike postJson, so a null body can be sent.
        if (url == null || listener == null) return false;

        // The method is passed through as given, so any Volley Request.Method value can be used.
        MyJsonRequest request = new MyJsonRequest(method, url, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Unlike the other helpers, sendJson leaves sRequestQueueLen untouched.
                        listener.onResponse(jsonObject);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are returned exactly as given; no default header is added.
                return headersMap;
            }
        };

        request.setPriority(Request.Priority.HIGH);
        if (timeoutSecs != 0) {
            request.setRetryPolicy(new DefaultRetryPolicy(timeoutSecs * 1000,
                    1,
                    1));
        }
        App.getInstance().addToRequestQueue(request, "DREAM");
        return true;
    }

    /** Cancels the queued requests to the unit: those the GET and POST helpers above tagged. */
    public static void cancelAllRequests() {
        App.getInstance().cancelRequests("GET");
        App.getInstance().cancelRequests("POST");
    }

}

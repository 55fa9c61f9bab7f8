/*
 * Sends POST requests through Volley and hands each successful response body, as a string, to a
 * WebCompleteTask along with the caller's requestId. The map constructor checks connectivity,
 * hides the keyboard and sends a form-encoded request at once. The JSON constructor only stores
 * its arguments and checks connectivity, so volleyJsonRequest must be called afterwards with a URL
 * and body to send anything. Both paths can show a progress dialog and add their request to one
 * static queue that all instances share.
 */
package syvotia;

import AppDelegate.AppDelegate;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebTask {


    /**
     * Set by a constructor and read later by the Volley listeners, which run after the constructor
     * has returned.
     */
    String url;
    HashMap<String, String> params;
    JSONObject jsonParams;
    int requestId;
    Context context;

    boolean showProgress;
    WebCompleteTask callback;

    // One queue for every request, so its dispatcher threads are started once.
    private static RequestQueue requestQueue;

    /**
     * volley string request call
     * @param context
     * @param url
     * @param params
     * @param callback
     * @param requestId
     * @param showProgress
     */
    public WebTask(Context context, String url, HashMap<String, String> params, WebCompleteTask callback, int requestId,boolean showProgress) {

        this.url = url;
        this.params = params;
        this.callback = callback;
        this.requestId = requestId;
        this.context = context;
        this.showProgress = showProgress;

        // With no connection only a toast appears and no request is made; otherwise the context is
        // cast to Activity, so a non-Activity context throws ClassCastException here.
        if (!AppDelegate.haveNetworkConnection(context)) {
            AppDelegate.showToast(context, "Please connect to working internet connection.");

        } else {
            AppDelegate.hideKeyBoard((Activity) context);
            volleyStringRequest();
        }

    }

    /**
     * volley json request call
     * 
     * @param context
     * @param url
     * @param params
     * @param callback
     * @param requestId
     * @param showProgress
     */
    public WebTask(Context context, String url, JSONObject params, WebCompleteTask callback, int requestId ,boolean showProgress) {

        this.url = url;
        this.jsonParams = params;
        this.callback = callback;
        this.requestId = requestId;
        this.context = context;
        this.showProgress = showProgress;

        // Only warns; this constructor sends nothing itself, so volleyJsonRequest must still be
        // called.
        if (!AppDelegate.haveNetworkConnection(context)) {

            AppDelegate.showToast(context, "No Internet Connection");

        }

    }


    /**
     * volley sring request
     */
    public void volleyStringRequest() {

        // The dialog is shown only when showProgress is true, while both listeners below hide it
        // whether or not it was shown.
        if(showProgress)
            AppDelegate.showDefaultProgreeDialog(context);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {
                handleStringResponse(response);
            }

            public void handleStringResponse(String response) {

                // The dialog is closed before the callback runs, so the callback sees the screen
                // without it.
                AppDelegate.hideDefaultProgreeDialog();
                callback.onComplete(response, requestId);

            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure only the dialog is closed; the callback is not called, so the caller
                // receives no result for this request.
                AppDelegate.hideDefaultProgreeDialog();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Volley form-encodes this map as the POST body, using the map that was passed to
                // the constructor.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Each string request carries this app_token header; the JSON request does not
                // override getHeaders, so it does not send it.
                headers.put("app_token", "YOUR_APP_TOKEN");

                return headers;
            }

        };

        // A 60000 ms timeout with 0 retries means a slow call fails once after a minute rather
        // than being sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        requestQueue(context).add(strReq);
    }

    /**
     * Builds the shared queue lazily from the application context, so the queue does not keep an
     * Activity alive; synchronized so two first callers on different threads cannot create two
     * queues.
     */
    private static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    /**
     * Posts params as a JSON body to the url argument, which may differ from the url field; on
     * success the callback receives response.toString().
     */
    public void volleyJsonRequest(String url, JSONObject params) {


        if(showProgress)
            AppDelegate.showDefaultProgreeDialog(context);

        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleJsonResponse(response);
            }

            public void handleJsonResponse(JSONObject response) {

                Toast.makeText(context, response.toString(), Toast.LENGTH_LONG).show();

                try {

                    // Unlike the string path, the dialog is hidden here only when showProgress is
                    // true.
                    if(showProgress)
                        AppDelegate.hideDefaultProgreeDialog();
                    callback.onComplete(response.toString(), requestId);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(showProgress)
                    AppDelegate.hideDefaultProgreeDialog();

                // networkResponse is null when no HTTP reply arrived, such as on a timeout, so it
                // is checked before statusCode is read.
                NetworkResponse networkResponse = error.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    String summary = "";
                    switch (networkResponse.statusCode) {
                        case 404:

                            break;
                        case 400:

                            // For HTTP 400 the body bytes are decoded with the platform default
                            // charset; for every other status summary stays empty.
                            summary = new String(networkResponse.data);

                            break;
                        case 500:

                            break;
                        default:


                    }
                }

            }
        });

        objectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is turned off so this response is neither served from nor stored in Volley's
        // cache.
        objectRequest.setShouldCache(false);

        requestQueue(context).add(objectRequest);

    }
}

/*
 * Performs a Volley GET request and turns the JSON body into an instance of the given class with
 * Gson, which is then handed to the listener. Parsing happens in parseNetworkResponse, which
 * decodes the bytes with the charset named in the response headers and attaches cache headers
 * built from the response. An unsupported charset or malformed JSON becomes a ParseError that
 * Volley routes to the error listener instead of the listener.
 */
package com.raltebex.rockclock.e;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    /**
     * Each request builds its own Gson instance, used only for parsing this request's response.
     */
    private final Gson gson = new Gson();
    private final Class<T> responseClass;
    private final Response.Listener<T> listener;
    private Map<String, String> headers;

    public GsonRequest(String url, Class<T> responseClass, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
    }

    // Request headers; any headers given to the constructor are replaced by the token header
    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {

        // A new map is built on every call and stored in the field, so the token header is sent
        // even when the constructor was given null.
        headers = new HashMap<String, String>();
        headers.put("token", "YOUR_API_TOKEN");
        return headers != null ? headers : super.getHeaders();
    }

    // Hands the parsed response to the listener
    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only for a successful parse, and listener must be non-null or this
        // throws.
        this.listener.onResponse(response);
    }

    // Parses the network response body as JSON into the response class
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Response<T> parsed;
        try {
            // HttpHeaderParser.parseCharset reads the Content-Type charset and falls back to
            // Volley's default charset when none is given.
            String json = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            Log.d("RockClock:GsonRequest", "response is: " + json);
            // The decoded object is paired with cache metadata built from the response headers, so
            // Volley's cache can reuse it.
            parsed = Response.success(this.gson.fromJson(json, this.responseClass), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            parsed = Response.error(new ParseError(e));
        } catch (com.google.gson.JsonSyntaxException e) {
            parsed = Response.error(new ParseError(e));
        }

        return parsed;
    }
}

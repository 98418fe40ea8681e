package com.raltebex.rockclock.e;

import android.util.Log;

import com.a.a.j;
import com.a.a.l;
import com.a.a.n;
import com.a.a.p;
import com.google.a.e;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class GsonRequest<T> extends n<T> {
    private final e gson = new e();
    private final Class<T> responseClass;
    private final p.b<T> listener;
    private Map<String, String> headers;

    public GsonRequest(String url, Class<T> responseClass, Map<String, String> headers,
                       p.b<T> listener, p.a_2 errorListener) {
        super(0, url, errorListener);
        this.responseClass = responseClass;
        this.headers = headers;
        this.listener = listener;
    }

    // Request headers; any headers given to the constructor are replaced by the token header
    @Override
    public Map<String, String> i() throws com.a.a.a_2 {

        headers = new HashMap<String, String>();
        headers.put("token", "YOUR_API_TOKEN");
        return headers != null ? headers : super.i();
    }

    // Hands the parsed response to the listener
    @Override
    protected void a(T response) {
        // The listener must be non-null; it gets the parsed response object.
        this.listener.a(response);
    }

    // Parses the network response body as JSON into the response class
    @Override
    protected p<T> a(j response) {
        p<T> parsed;
        try {
            String json = new String(response.b, com.a.a.a.e.a(response.c));
            // The whole response body is written to the debug log.
            Log.d("RockClock:GsonRequest", "response is: " + json);
            parsed = p.a(this.gson.a(json, this.responseClass), com.a.a.a.e.a(response));
        } catch (UnsupportedEncodingException e) {
            parsed = p.a(new l(e));
        } catch (com.google.a.p e) {
            parsed = p.a(new l(e));
        }

        return parsed;
    }
}

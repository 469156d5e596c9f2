// Stand-in: Firebase Performance Monitoring's HTTP metric. The console is not rebuilt: a stopped
// metric goes to the device log with its response code, attributes and duration.
package com.google.firebase.perf.metrics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HttpMetric {
    private final String url;
    private final String method;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private int responseCode;
    private long startMillis;

    public HttpMetric(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public void setHttpResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void putAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public void start() {
        startMillis = System.currentTimeMillis();
    }

    public void stop() {
        Log.i("HttpMetric", method + " " + url + " " + responseCode + " " + attributes + " " + (System.currentTimeMillis() - startMillis) + " ms");
    }
}

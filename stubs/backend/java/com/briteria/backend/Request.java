// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.sun.net.httpserver.Headers;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a handler sees of one request: the method, the path with repeated slashes collapsed (so
 * "//v1/x" and "/v1/x" are the same route), the form parameters merged over the query
 * parameters, and the headers (looked up without regard to case).
 */
public final class Request {

    public final String method;
    /** The path as it arrived, e.g. "//v1/read/verification/otp". */
    public final String rawPath;
    /** The route key: rawPath with runs of '/' collapsed to one. */
    public final String path;
    public final Map<String, String> params;
    private final Headers headers;

    Request(String method, String rawPath, Map<String, String> params, Headers headers) {
        this.method = method;
        this.rawPath = rawPath;
        this.path = collapseSlashes(rawPath);
        this.params = params;
        this.headers = headers;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String header(String name) {
        return headers.getFirst(name);
    }

    static String collapseSlashes(String path) {
        return path.replaceAll("/{2,}", "/");
    }

    /** Adds the pairs of a query string or form body (name=value&...) to the map. */
    static void parseEncoded(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> newParams() {
        return new LinkedHashMap<>();
    }
}

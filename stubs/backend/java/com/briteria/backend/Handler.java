// Stand-in for the app's real server, which can't be had: a small loopback HTTP server that
// answers the app's requests from in-memory data (see BackendServer).
package com.briteria.backend;

import com.google.gson.JsonObject;

/**
 * One route of the stand-in server. It turns a request into the JSON answer
 * {"status": ..., "message": ..., "data": ...}, which the server sends with HTTP 200.
 */
public interface Handler {

    JsonObject handle(Request request);
}

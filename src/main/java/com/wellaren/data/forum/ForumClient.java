/*
 * Each public method builds a request, sends it through call(), and turns the JSON reply into a
 * ForumDataStore.Result via result(), taking the data from the reply member named for that call.
 * call() records any "session" value a reply carries and sends it back in the X-Forum-Session
 * header on every later request, so one client holds one forum session. Only getConfig turns a
 * refusal into an IOException; the other methods return the refusal as an unsuccessful Result.
 */
package com.wellaren.data.forum;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wellaren.data.ForumDataStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to one forum server: JSON over HTTP. Every answer is an object with "success" and, on a
 * refusal, the forum's "message". The forum hands out a session id that goes with every later
 * request; signing in makes it a member's session.
 */
public final class ForumClient {
    private final String baseUrl;
    private final Gson gson = new Gson();
    /**
     * Null until a reply carries a session, then overwritten by every reply that has one.
     */
    private String sessionId;

    public ForumClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public ForumSession.Config getConfig() throws IOException {
        ForumDataStore.Result result = result(call("GET", "/config", null), "config", ForumSession.Config.class);
        if (!result.success) {
            throw new IOException("The forum refused its config: " + result.message);
        }
        return (ForumSession.Config) result.data;
    }

    public ForumDataStore.Result signIn(String username, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("username", username);
        body.addProperty("password", password);
        return result(call("POST", "/signin", body), "user", ForumSession.User.class);
    }

    public ForumDataStore.Result signOut() throws IOException {
        return result(call("POST", "/signout", null), null, null);
    }

    public ForumDataStore.Result getStatistics() throws IOException {
        return result(call("GET", "/statistics", null), "statistics", ForumStatistics.class);
    }

    /**
     * A missing "success" counts as a failure. Data is read only on success and only when a key is
     * given, so signOut always yields null data. For example, a reply with success true and an
     * object under "user" becomes a Result holding a ForumSession.User.
     */
    private ForumDataStore.Result result(JsonObject reply, String dataKey, Class<?> dataType) {
        ForumDataStore.Result result = new ForumDataStore.Result();
        result.success = reply.has("success") && reply.get("success").getAsBoolean();
        result.message = reply.has("message") ? reply.get("message").getAsString() : null;
        if (result.success && dataKey != null) {
            result.data = gson.fromJson(reply.get(dataKey), dataType);
        }
        return result;
    }

    /**
     * Synchronized so that concurrent calls can't interleave their reads and writes of sessionId.
     */
    private synchronized JsonObject call(String method, String path, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Ten seconds each for connecting and for reading; a timeout surfaces as an
            // IOException.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (sessionId != null) {
                connection.setRequestProperty("X-Forum-Session", sessionId);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, so a refusal sent with an
            // error status still comes back as a parsed reply, not an exception.
            try (Reader in = new InputStreamReader(status < 400 ? connection.getInputStream() : connection.getErrorStream(),
                    StandardCharsets.UTF_8)) {
                // A body that is not a JSON object throws an unchecked Gson or
                // IllegalStateException here, not an IOException.
                JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
                JsonElement session = reply.get("session");
                if (session != null) {
                    sessionId = session.getAsString();
                }
                return reply;
            }
        } finally {
            // Runs once the reader is closed, whether the call returned or threw.
            connection.disconnect();
        }
    }
}

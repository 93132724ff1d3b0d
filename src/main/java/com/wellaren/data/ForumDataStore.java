/*
 * Keeps one ForumSession per module id, created on first request. Each session gets a ForumClient
 * built lazily from that module's configured URL. Every forum call goes through client(), so a
 * session's client, and the forum session id it carries, are reused across calls. The username and
 * password are one pair shared by all modules: ForumSignInActivity sets them before calling
 * loadUserSession and clears them after a refusal.
 */
package com.wellaren.data;

import android.text.TextUtils;

import com.wellaren.context.AppConfig;
import com.wellaren.data.forum.ForumClient;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.util.ExceptionLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum data of every module: one session each, reached through its client. The credentials
 * are the ones the next user session is loaded with.
 */
public final class ForumDataStore {
    public String username;
    public String password;

    private final AppConfig appConfig;
    private final Map<Long, ForumSession> sessions = new HashMap<Long, ForumSession>();

    public ForumDataStore(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Synchronized because the worker thread and the main thread both reach it. Repeated calls for
     * one id return the same object.
     */
    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    /**
     * Replaces any existing client, which drops the forum session id the old client held.
     */
    public void createClient(long moduleId) {
        getSession(moduleId).client = new ForumClient(appConfig.getForum(moduleId).url);
    }

    private ForumClient client(long moduleId) {
        if (getSession(moduleId).client == null) {
            createClient(moduleId);
        }
        return getSession(moduleId).client;
    }

    public void loadForumConfig(long moduleId) throws IOException {
        getSession(moduleId).config = client(moduleId).getConfig();
    }

    public boolean hasCredentials() {
        return !TextUtils.isEmpty(username) && !TextUtils.isEmpty(password);
    }

    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Signs in with the credentials held and sets the session's user. Without credentials, or when
     * the forum refuses them, the session stays a guest's.
     */
    public Result loadUserSession(long moduleId) throws IOException {
        // Without both values no network call is made: the result has success false and a null
        // message, and session.user is left untouched.
        if (!hasCredentials()) {
            return new Result();
        }
        Result result = client(moduleId).signIn(username, password);
        if (result.success) {
            getSession(moduleId).user = (ForumSession.User) result.data;
        }
        return result;
    }

    /**
     * Ends the user session on the forum. Returns false when the forum refused or can't be reached.
     */
    public boolean signOut(long moduleId) {
        // Cleared before the network call, so the local session counts as signed out even when the
        // forum can't be reached.
        getSession(moduleId).user = null;
        try {
            return client(moduleId).signOut().success;
        } catch (IOException ex) {
            ExceptionLogger.log(ex);
            return false;
        }
    }

    public Result getStatistics(long moduleId) throws IOException {
        return client(moduleId).getStatistics();
    }

    /**
     * A forum's answer: on success its data, on a refusal the forum's own message.
     */
    public static final class Result {
        public boolean success;
        public String message;
        public Object data;
    }
}

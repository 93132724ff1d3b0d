/*
 * Keeps each value in one private preferences file under a key built from the session's module id,
 * e.g. "username_1" for module 1. Only the session's moduleId is used.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/**
 * Keeps each forum module's username and password across restarts. A null value removes it.
 */
public final class CredentialStore {
    private final SharedPreferences preferences;

    public CredentialStore(Context context) {
        preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUsername(ForumSession session) {
        return preferences.getString("username_" + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return preferences.getString("password_" + session.moduleId, null);
    }

    public void setUsername(ForumSession session, String username) {
        // apply() writes to disk asynchronously, but the new value can be read back through the
        // preferences at once.
        preferences.edit().putString("username_" + session.moduleId, username).apply();
    }

    public void setPassword(ForumSession session, String password) {
        preferences.edit().putString("password_" + session.moduleId, password).apply();
    }
}

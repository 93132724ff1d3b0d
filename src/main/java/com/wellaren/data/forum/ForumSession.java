/*
 * Holds the mutable per-module state that ForumDataStore fills in: the client on first use, the
 * config once it is loaded, and the user after sign-in. The capability checks read the forum's
 * string switches and count only the exact value "1" as on, so while config is still null every
 * check answers false.
 */
package com.wellaren.data.forum;

/**
 * One forum module's state: its client, the forum's config and the signed-in user (null for a
 * guest).
 */
public final class ForumSession {
    public final long moduleId;
    public ForumClient client;
    public Config config;
    public User user;

    public ForumSession(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean canSearchAsGuest() {
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean isRestricted() {
        return config != null && "1".equals(config.restricted);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    /** The forum's switches, as the forum sends them: "1" is on. */
    public static final class Config {
        public String signUpEnabled;
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
        public String restricted;
    }

    /**
     * Filled by Gson from the sign-in reply's "user" member.
     */
    public static final class User {
        public long userId;
        public String username;
        public String avatarUrl;
    }
}

/*
 * Integer rather than int, so a figure missing from the reply stays null instead of becoming 0.
 */
package com.wellaren.data.forum;

/**
 * A forum's figures. A null figure is one the forum did not give.
 */
public final class ForumStatistics {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}

/*
 * Gson fills these fields from the JSON by field name, so renaming one, including the capitalised
 * theme fields, leaves it null without any error.
 */
package com.wellaren.context;

import java.util.List;

/**
 * The app's settings, read from assets/app_config.json: the theme and the forum modules.
 */
public final class AppConfig {
    public Theme theme;
    public List<ForumModule> forums;

    public static final class Theme {
        /** "DARK" picks the dark layouts; any other value the light ones. */
        public String PrimaryBgColor;
        /** "#RRGGBB"; the menu icons are picked to contrast with it. */
        public String ActionBarBgColor;
    }

    public static final class ForumModule {
        public long id;
        /** Where the forum server answers, e.g. http://localhost:8480 */
        public String url;
    }

    /**
     * A linear scan, where the first module with a matching id wins. An unknown id, such as 0 from
     * a missing extra, throws.
     */
    public ForumModule getForum(long moduleId) {
        for (ForumModule forum : forums) {
            if (forum.id == moduleId) {
                return forum;
            }
        }
        throw new IllegalArgumentException("No forum module " + moduleId + " in app_config.json");
    }
}

package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * A forum's settings, opened from the account screen; its title comes from the manifest. What it shows lies
 * outside this part of the app.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}

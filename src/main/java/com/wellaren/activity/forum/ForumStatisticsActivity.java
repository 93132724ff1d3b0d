/*
 * Paints the action bar in the configured colour and, on first creation only, hosts a statistics
 * fragment that gets the caller's module id unchanged.
 */
package com.wellaren.activity.forum;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumStatisticsFragment;

/**
 * Hosts the statistics screen of the module given as ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext application = (ApplicationContext) getApplication();
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(application.appConfig.theme.ActionBarBgColor)));
        // Skipped after recreation, when the fragment manager restores the fragment that is
        // already there.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A missing extra is passed on as 0.
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumStatisticsFragment fragment = new ForumStatisticsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}

/*
 * Starts the app by placing a fresh account fragment for the first configured forum module in the
 * content area, with the action bar painted in the configured colour. The same fragment swap is
 * the reload after a sign-out, or after a sign-in or sign-up that returns RESULT_OK, so each
 * change of session rebuilds the screen from the current stores.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: the account screen of the configured forum module.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext application = (ApplicationContext) getApplication();
        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so a bad
        // ActionBarBgColor in the config stops the launch here.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(application.appConfig.theme.ActionBarBgColor)));
        // After recreation the fragment manager restores the fragment that is already there, and
        // adding another would stack two account screens.
        if (savedInstanceState == null) {
            showAccount();
        }
    }

    /** Shows the account screen afresh, with the session as it stands now. */
    private void showAccount() {
        Bundle arguments = new Bundle();
        // The launcher always shows the module at index 0, so an empty forums list throws here.
        arguments.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplication()).appConfig.forums.get(0).id);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // replace, not add, removes the old fragment together with its view, so the new one loads
        // from scratch.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public void onSignedOut() {
        showAccount();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: sign-in, 7: sign-up, both started by the account screen
        if (resultCode == RESULT_OK && (requestCode == 3 || requestCode == 7)) {
            showAccount();
        }
    }
}

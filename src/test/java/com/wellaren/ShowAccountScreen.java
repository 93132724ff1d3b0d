/*
 * A Robolectric test that prints screen contents instead of asserting them. It starts a
 * ForumServer on the port of the url already in the app's config, builds MainActivity, waits for
 * the forum card to show, and prints the account card, the forum card and the visible menu titles.
 * When forum.user is set, it taps Sign in, builds ForumSignInActivity from the intent MainActivity
 * started, and, if that screen finishes, delivers its result back and prints again after the
 * account card offers Sign out. The server is stopped in finally on every path.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.free.xbox.codes.des21.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (see README): the stand-in forum server from stubs/ on the port the settings name, and
 * MainActivity under Robolectric; prints what the account screen shows. With -Dforum.user and
 * -Dforum.password it then signs in through ForumSignInActivity and prints the screen again.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowAccountScreen {
    @Test
    public void show() throws Exception {
        ApplicationContext application = (ApplicationContext) RuntimeEnvironment.getApplication();
        String url = application.appConfig.forums.get(0).url;
        // Unlike ForumTestCase, this keeps the configured url and serves on its port; a url
        // without a port gives -1 from Uri.getPort, which InetSocketAddress rejects with
        // IllegalArgumentException.
        ForumServer server = new ForumServer("stubs/forum-data.json", Uri.parse(url).getPort());
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The forum card turning visible is taken as the sign that the first forum reply has
            // been applied.
            ForumTestCase.waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
            print("Guest, forum at " + url, activity);

            String user = System.getProperty("forum.user");
            // Without forum.user the run ends after the guest printout, and the finally block
            // still stops the server.
            if (user == null) {
                return;
            }
            ForumTestCase.row(activity.findViewById(R.id.card_account), "Sign in").performClick();
            // Robolectric records startActivityForResult instead of launching anything, so the
            // recorded intent is used to build the sign-in screen by hand.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            // The password defaults to empty when forum.password is not given.
            final ForumSignInActivity signIn = ForumTestCase.signIn(started.intent, user, System.getProperty("forum.password", ""));
            final TextView message = signIn.findViewById(R.id.message);
            // Either outcome ends the wait: a finishing screen means sign-in went through, and a
            // non-empty message means the forum refused it.
            ForumTestCase.waitFor(() -> signIn.isFinishing() || message.getText().length() > 0);
            if (!signIn.isFinishing()) {
                System.out.println("Sign-in screen says: " + message.getText());
                return;
            }
            // The result has to be handed back by hand; Robolectric matches it to the request
            // through the recorded intent, and no result data is passed.
            shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), null);
            // Sign out appearing on the account card shows that MainActivity has taken up the
            // signed-in state.
            ForumTestCase.waitFor(() -> ForumTestCase.texts(activity.findViewById(R.id.card_account)).contains("Sign out"));
            print("Signed in as " + user, activity);
        } finally {
            // Runs even when a wait times out, so the port is freed on failure too.
            server.stop();
        }
    }

    /**
     * Only visible menu items are collected, so the printout lists what a user would see; a hidden
     * card prints as an empty list through texts.
     */
    private static void print(String title, MainActivity activity) {
        List<String> menu = new ArrayList<String>();
        Menu options = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < options.size(); i++) {
            if (options.getItem(i).isVisible()) {
                menu.add(options.getItem(i).getTitle().toString());
            }
        }
        System.out.println("== " + title + " ==");
        System.out.println("Account card: " + ForumTestCase.texts(activity.findViewById(R.id.card_account)));
        System.out.println("Forum card:   " + ForumTestCase.texts(activity.findViewById(R.id.card_forum)));
        System.out.println("Menu:         " + menu);
    }
}

/*
 * Base for Robolectric tests that run against a ForumServer: before each test it starts one from
 * the data file and rewrites the first configured forum's url to that server's port, and after
 * each test it stops it. Subclasses change server.data before opening a screen to shape what the
 * forum answers. The forum replies on another thread, so the helpers poll with waitFor, which
 * keeps draining the main looper. texts and row read a card's children by position, with the
 * header at 0 and rows after it, and signIn drives the sign-in screen.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.xbox.codes.des21.R;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.context.ApplicationContext;

import forumserver.ForumServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Starts the stand-in forum server from stubs/ on a free port and points the app's settings at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestCase {
    protected ForumServer server;
    protected ApplicationContext application;

    @Before
    public void startForum() throws Exception {
        // Port 0 asks the system for any free port, and the chosen one is read back through
        // getPort two lines down.
        server = new ForumServer("stubs/forum-data.json", 0);
        application = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Only the first forum in the config is redirected, so a screen under test reaches this
        // server only if it uses that forum and is built after this runs.
        application.appConfig.forums.get(0).url = "http://localhost:" + server.getPort();
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /** Runs the main looper until the condition holds: the forum answers on another thread. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds, after which the assertion below fails with "timed out", so
        // a condition that never holds fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idling, so one that already holds returns at once.
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            // Idling runs what other threads posted to the main looper, such as a forum reply
            // being applied to the views; without it the condition could never change while this
            // thread waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A shown card's header title and row labels; empty while the card is hidden. */
    protected static List<String> texts(View card) {
        List<String> texts = new ArrayList<String>();
        ViewGroup group = (ViewGroup) card;
        // Child 0 is read as the header and every later child as a row.
        for (int i = 0; card.getVisibility() == View.VISIBLE && i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // A child without the expected id gives a null view here, and the next line then
            // throws NullPointerException.
            TextView text = child.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The row of a card that shows the label. */
    protected static View row(View card, String label) {
        ViewGroup group = (ViewGroup) card;
        // Starts at 1 to skip the header; with duplicate labels the first matching row is
        // returned.
        for (int i = 1; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(R.id.row_label);
            if (text.getText().toString().equals(label)) {
                return group.getChildAt(i);
            }
        }
        // Throwing AssertionError reports a missing row as a test failure instead of handing null
        // to the caller.
        throw new AssertionError("no row " + label);
    }

    /** Fills in the sign-in screen started with the intent and taps Sign in. */
    protected static ForumSignInActivity signIn(Intent intent, String username, String password) {
        // setup() takes the activity through create, start and resume so its views exist before
        // they are filled; the method returns right after the click, and callers poll for the
        // outcome.
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, intent).setup().get();
        ((TextView) signIn.findViewById(R.id.username)).setText(username);
        ((TextView) signIn.findViewById(R.id.password)).setText(password);
        signIn.findViewById(R.id.sign_in).performClick();
        return signIn;
    }
}

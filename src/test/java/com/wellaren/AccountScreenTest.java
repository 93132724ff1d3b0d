/*
 * Drives the account screen through Robolectric against the forum held in server. Each test
 * launches MainActivity, reads the rows of the account and forum cards, clicks them, and checks
 * which screen opens with which extras. It also checks what sign-in and sign-out leave in the data
 * store, the credential store and the server. Forum switches and theme settings are changed before
 * a launch, because the screen reads them while it loads. Tests wait for a visible change rather
 * than a fixed time, since loads run on the BackgroundTask worker and post back to the main
 * looper.
 */
package com.wellaren;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.free.xbox.codes.des21.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.CredentialStore;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.task.BackgroundTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AccountScreenTest extends ForumTestCase {

    /**
     * Returns only once the forum card is visible, so the caller's assertions see the screen after
     * it has shown forum rows.
     */
    private MainActivity launch() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Credentials kept from an earlier run: the load signs in with them. */
    private MainActivity launchSignedIn() throws Exception {
        // The session serves only as the key: the credentials are stored under module 1, the
        // module the launcher shows, so the launch's load reads them.
        ForumSession session = application.forumDataStore.getSession(1);
        application.credentialStore.setUsername(session, "alice");
        application.credentialStore.setPassword(session, "wonderland");
        return launch();
    }

    private static Menu menu(Activity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    @Test
    public void guestSeesSignInSignUpPeopleAndStatistics() throws Exception {
        MainActivity activity = launch();
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void forumSwitchesDecideGuestRows() throws Exception {
        // signUpEnabled "0" removes Sign up and restricted "1" removes People for a guest;
        // Statistics stays in both cases.
        server.data.config.put("signUpEnabled", "0");
        server.data.config.put("restricted", "1");
        MainActivity activity = launch();
        assertEquals(asList("Account", "Sign in"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }

    @Test
    public void signInWithTheRightPasswordBringsTheSignedInCard() throws Exception {
        final MainActivity activity = launch();
        row(activity.findViewById(R.id.card_account), "Sign in").performClick();
        // The row starts sign-in for a result with request code 3, the code MainActivity reloads
        // on, and passes module 1.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        assertEquals(1L, started.intent.getLongExtra("ARG_MODULE_ID", 0));

        final ForumSignInActivity signIn = signIn(started.intent, "alice", "wonderland");
        waitFor(signIn::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // The result is handed to the launcher by hand, which makes it replace the account
        // fragment.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        waitFor(() -> texts(activity.findViewById(R.id.card_account)).contains("Sign out"));
        // Once signed in, the account card shows the username as its header, followed by the
        // member rows.
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), texts(activity.findViewById(R.id.card_account)));
        // kept for the next start
        ForumSession session = application.forumDataStore.getSession(1);
        // A new CredentialStore, as after a restart, reads the same pair back.
        CredentialStore restarted = new CredentialStore(application);
        assertEquals("alice", restarted.getUsername(session));
        assertEquals("wonderland", restarted.getPassword(session));
        // The forum now counts one signed-in member.
        assertEquals(1, server.membersOnline());
    }

    @Test
    public void signInWithAWrongPasswordShowsTheForumsMessage() throws Exception {
        // Starts sign-in on its own with module 1; no launcher is needed.
        Intent intent = new Intent(application, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
        final ForumSignInActivity signIn = signIn(intent, "alice", "rabbit");
        final TextView message = signIn.findViewById(R.id.message);
        // The message view fills only after the task has posted its result.
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Wrong username or password.", message.getText().toString());
        assertFalse(signIn.isFinishing());
        assertNull(application.forumDataStore.getSession(1).user);
        // The refused pair has been cleared, so a later load won't try it again.
        assertFalse(application.forumDataStore.hasCredentials());
    }

    @Test
    public void guestRowsOpenTheirScreens() throws Exception {
        MainActivity activity = launch();
        // Sign up is also started for a result, with request code 7.
        row(activity.findViewById(R.id.card_account), "Sign up").performClick();
        ShadowActivity.IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);

        // People and Statistics use plain starts, so they are checked through the application's
        // started activities.
        row(activity.findViewById(R.id.card_forum), "People").performClick();
        assertOpened(ForumPeopleActivity.class);
        row(activity.findViewById(R.id.card_forum), "Statistics").performClick();
        assertOpened(ForumStatisticsActivity.class);
    }

    @Test
    public void memberRowsOpenTheirScreens() throws Exception {
        // The member rows appear only because the launch's load signed in with the kept
        // credentials.
        MainActivity activity = launchSignedIn();
        row(activity.findViewById(R.id.card_account), "Messages").performClick();
        assertOpened(ForumMessageActivity.class);
        row(activity.findViewById(R.id.card_account), "Profile").performClick();
        Intent profile = assertOpened(ForumProfileActivity.class);
        // Profile also carries the signed-in user's name and id, which is 1 on this forum.
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    /**
     * Takes the next started activity off the queue, so calls must follow the order of the clicks.
     */
    private Intent assertOpened(Class<?> screen) {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        return intent;
    }

    @Test
    public void signOutAsksThenDropsTheUserEverywhere() throws Exception {
        final MainActivity activity = launchSignedIn();
        assertEquals(1, server.membersOnline());
        // Kept to show that a cancelled sign-out leaves the very same card object in place.
        Object card = ((it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_account)).getCard();

        row(activity.findViewById(R.id.card_account), "Sign out").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button cancels: nothing is reloaded and the user stays signed in.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertSame(card, ((it.gmariotti.cardslib.library.view.CardViewNative) activity.findViewById(R.id.card_account)).getCard());
        assertEquals("alice", application.forumDataStore.getSession(1).user.username);

        // Confirming signs out: the card goes back to the guest rows, the user and both kept
        // values are gone, and the forum shows no members online.
        row(activity.findViewById(R.id.card_account), "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(activity.findViewById(R.id.card_account)).contains("Sign in"));
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        ForumSession session = application.forumDataStore.getSession(1);
        assertNull(session.user);
        assertNull(application.credentialStore.getUsername(session));
        assertNull(application.credentialStore.getPassword(session));
        assertEquals(0, server.membersOnline());
    }

    @Test
    public void submittedSearchOpensTheSearchScreen() throws Exception {
        // As on a device, the menu is built on the first frame, before the forum has answered.
        final CountDownLatch forumAnswers = new CountDownLatch(1);
        // This task holds the single shared worker thread until the latch opens. Any task the
        // screen queues behind it has to wait, so the menu is first built without a forum config.
        new BackgroundTask() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground() {
                try {
                    // Waits at most ten seconds, so a run that never counts down still ends.
                    return forumAnswers.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    throw new AssertionError(ex);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
            }

            @Override
            protected void onCancelled() {
            }
        }.execute();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the main looper for one second, so the first frame and the menu are built while the
        // worker is still blocked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without the config, search stays hidden.
        assertFalse(menu(activity).findItem(R.id.menu_search).isVisible());
        // Releases the worker, so the queued work can now reach the forum.
        forumAnswers.countDown();
        waitFor(() -> menu(activity).findItem(R.id.menu_search).isVisible());
        SearchView search = (SearchView) menu(activity).findItem(R.id.menu_search).getActionView();
        // Submitting, the true argument, opens the search screen with the query and the module id.
        search.setQuery("rules", true);
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("rules", intent.getStringExtra("ARG_SEARCH_QUERY"));
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
    }

    @Test
    public void searchNeedsGuestSearchOrAMemberAndMainActivity() throws Exception {
        // With guest search off, only a member gets search, and only when the host is
        // MainActivity.
        server.data.config.put("guestSearchEnabled", "0");
        assertFalse(menu(launch()).findItem(R.id.menu_search).isVisible());
        // A second launch in the same test, this time with kept credentials, so the load signs in.
        assertTrue(menu(launchSignedIn()).findItem(R.id.menu_search).isVisible());

        assertFalse(menu(launchElsewhere()).findItem(R.id.menu_search).isVisible());
    }

    /** The account screen hosted by an activity other than MainActivity. */
    private ForumSettingsActivity launchElsewhere() throws Exception {
        // The settings activity serves only as a host that is not MainActivity.
        final ForumSettingsActivity other = Robolectric.buildActivity(ForumSettingsActivity.class).setup().get();
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", 1);
        Fragment fragment = new ForumAccountFragment();
        fragment.setArguments(arguments);
        // commitNow attaches the fragment at once, before the wait on its card.
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> other.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
        return other;
    }

    @Test
    public void signOutInAnotherHostSignsOutWithoutMainActivity() throws Exception {
        // Signs in through a launcher first, then signs out from the other host, whose class has
        // no onSignedOut.
        launchSignedIn();
        ForumSettingsActivity other = launchElsewhere();
        row(other.findViewById(R.id.card_account), "Sign out").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the server's count, since this test checks no reload of the host.
        waitFor(() -> server.membersOnline() == 0);
        ForumSession session = application.forumDataStore.getSession(1);
        assertNull(session.user);
        assertNull(application.credentialStore.getUsername(session));
    }

    @Test
    public void refreshAndResult111Reload() throws Exception {
        final MainActivity activity = launch();
        final it.gmariotti.cardslib.library.view.CardViewNative card = activity.findViewById(R.id.card_account);
        final Object shown = card.getCard();
        ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Reads the fragment's private loadTask field by reflection, so the name here must match
        // that field.
        Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
        loadTask.setAccessible(true);

        // The first refresh starts a load. The second, made while that load runs, must leave the
        // same task in place.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        Object running = loadTask.get(fragment);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertSame("no second load while one runs", running, loadTask.get(fragment));
        // A finished load installs a new card object, which is how the test detects that it
        // completed.
        waitFor(() -> card.getCard() != shown);

        final Object refreshed = card.getCard();
        // Request code 111 with RESULT_OK, given to the fragment directly, starts a fresh load, so
        // both the task and the card change.
        fragment.onActivityResult(111, Activity.RESULT_OK, null);
        waitFor(() -> card.getCard() != refreshed);
        assertNotSame(running, loadTask.get(fragment));
    }

    @Test
    public void darkThemeOnlyForTheExactWordDark() throws Exception {
        // Only the exact, case-sensitive "DARK" selects the dark colours; "dark" gets the light
        // ones.
        application.appConfig.theme.PrimaryBgColor = "DARK";
        assertTheme(launch(), R.color.theme_dark_title, R.color.theme_dark_text);
        application.appConfig.theme.PrimaryBgColor = "dark";
        assertTheme(launch(), R.color.theme_light_title, R.color.theme_light_text);
    }

    private void assertTheme(MainActivity activity, int titleColor, int textColor) {
        View card = activity.findViewById(R.id.card_forum);
        // Compares the forum card's title and row label colours with the theme's colour resources.
        assertEquals(application.getResources().getColor(titleColor),
                ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(application.getResources().getColor(textColor),
                ((TextView) card.findViewById(R.id.row_label)).getCurrentTextColor());
    }

    @Test
    public void menuIconsContrastWithTheActionBar() throws Exception {
        Menu menu = menu(launch());  // the settings' dark green bar
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
        // By ColorUtil's weights, (0.299·255 + 0.587·235 + 0.114·59)/255 ≈ 0.87, which is above
        // 0.5, so the black icons are expected on this bar.
        application.appConfig.theme.ActionBarBgColor = "#FFEB3B";
        menu = menu(launch());
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }
}

/*
 * Tests ForumStatisticsActivity against the ForumServer started by ForumTestCase. Each test edits
 * server.data or the app config, opens the screen for module 1, and waits until either the
 * statistics card or the empty view is shown. It then checks the card's labels through texts, its
 * row values through values, and the toasts, menu icon and colours. Some tests also swap in a card
 * built by hand or trigger a reload through the menu or onActivityResult.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.free.xbox.codes.des21.R;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticItem;
import com.wellaren.ForumTestCase;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class StatisticsScreenTest extends ForumTestCase {

    /**
     * Returns as soon as the screen is resumed, without waiting for the forum's answer.
     */
    private ForumStatisticsActivity open() {
        Intent intent = new Intent(application, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", 1L);
        return Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
    }

    private ForumStatisticsActivity openAndLoad() throws Exception {
        final ForumStatisticsActivity activity = open();
        // Either view ends the wait, so success and refusal share this helper, and each test then
        // asserts which one showed.
        waitFor(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static List<String> values(View card) {
        List<String> values = new ArrayList<String>();
        // Starts at 1 to skip the header, and reads each row's row_value view.
        for (int i = 1; i < ((CardViewNative) card).getChildCount(); i++) {
            values.add(((TextView) ((CardViewNative) card).getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    @Test
    public void showsTheFiguresTheForumComputed() throws Exception {
        // Adds 1000 members to those in the data file before the screen opens, so the member count
        // passes a thousand; the expected "1,003" shows that the screen groups the digits.
        for (int i = 0; i < 1000; i++) {
            ForumServer.Member member = new ForumServer.Member();
            member.username = "member" + i;
            server.data.members.add(member);
        }
        ForumStatisticsActivity activity = openAndLoad();
        View card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                texts(card));
        // Values follow the row order: 3 threads, 5 posts, 1,003 members, 2 active members
        // (members who wrote a post) and 1 online, that one being the screen's own session, which
        // is not signed in and so is also the single guest.
        assertEquals(asList("3", "5", "1,003", "2", "1", "1"), values(card));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aFigureTheForumLeavesOutLeavesNoRow() throws Exception {
        // With no thread list the server sends no thread, post or active-member figures, and the
        // expected labels show that the screen drops those rows instead of showing blanks.
        server.data.threads = null;
        ForumStatisticsActivity activity = openAndLoad();
        assertEquals(asList("Statistics", "Members", "Online", "Guests online"),
                texts(activity.findViewById(R.id.card_statistics_stats)));
    }

    @Test
    public void longValuesAreCutAndATapToastsTheWholeValue() throws Exception {
        ForumStatisticsActivity activity = openAndLoad();
        // StatisticsCard is an inner class, so it is built through the first fragment found on the
        // screen.
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ForumStatisticsFragment.StatisticsCard statistics = fragment.new StatisticsCard(application);
        // The values are 25 and 20 characters long; the expected output shows that a value over 20
        // characters keeps its first 19 followed by "...", and one of exactly 20 is kept whole.
        statistics.statistics = asList(item("1234567890123456789012345"), item("12345678901234567890"));
        // w() builds the header and the rows from the list just set, and it has to run before the
        // card is handed to the view, which reads both.
        statistics.w();
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        // Replaces the loaded card, so values() now reads the two rows made above.
        card.a(statistics);
        assertEquals(asList("1234567890123456789...", "12345678901234567890"), values(card));
        // Child 1 is the first row, the cut one, and its tap is expected to toast the full value.
        card.getChildAt(1).performClick();
        assertEquals("1234567890123456789012345", ShadowToast.getTextOfLatestToast());
    }

    private static StatisticItem item(String value) {
        StatisticItem item = new StatisticItem();
        item.label = "Figure";
        item.value = value;
        return item;
    }

    @Test
    public void aRefusalShowsTheEmptyViewAndTheForumsMessage() throws Exception {
        // With guest statistics off and no member signed in, the server answers 403 with this
        // message, which the test expects as a toast next to the empty view.
        server.data.config.put("guestStatisticsEnabled", "0");
        ForumStatisticsActivity activity = openAndLoad();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
        assertEquals("Statistics are for members only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnreachableForumShowsTheEmptyViewWithoutAToast() throws Exception {
        // With the server stopped before the screen opens, the request fails to connect and no
        // forum message exists, so only the empty view is expected.
        server.stop();
        ForumStatisticsActivity activity = openAndLoad();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshAndResult111LoadTheFiguresAgain() throws Exception {
        final ForumStatisticsActivity activity = openAndLoad();
        final View card = activity.findViewById(R.id.card_statistics_stats);
        // Removing a thread takes the threads figure from 3 to 2, and the wait below passes only
        // once the menu refresh has loaded the figures again.
        server.data.threads.remove(0);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> values(card).get(0).equals("2"));

        server.data.threads.remove(0);
        // A result with request code 111 is the second reload path; even result code 0 with null
        // data is expected to reload, seen when the figure drops to 1.
        activity.getSupportFragmentManager().getFragments().get(0).onActivityResult(111, 0, null);
        waitFor(() -> values(card).get(0).equals("1"));
    }

    @Test
    public void themeAndRefreshIconFollowTheSettings() throws Exception {
        // Set before the screen opens so that it reads them during setup; the expected colours are
        // the dark theme's, and with this action bar colour the refresh icon is expected to be the
        // black one.
        application.appConfig.theme.PrimaryBgColor = "DARK";
        application.appConfig.theme.ActionBarBgColor = "#FFEB3B";
        ForumStatisticsActivity activity = openAndLoad();
        View card = activity.findViewById(R.id.card_statistics_stats);
        assertEquals(application.getResources().getColor(R.color.theme_dark_title),
                ((TextView) card.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(application.getResources().getColor(R.color.theme_dark_text),
                ((TextView) card.findViewById(R.id.row_value)).getCurrentTextColor());
        // getCreatedFromResId names the drawable resource the menu icon was made from.
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}

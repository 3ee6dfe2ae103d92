/*
 * Checks the leaderboard, match history and statistics against the running test server. Each test
 * starts one or more logged-in SDK clients through the base class, feeds the server scores or
 * match reports, and then reads back either a manager result or a screen. A screen is opened by
 * show, which runs the SDK's show call, launches the activity it asked for and waits until the
 * expected number of result lists are visible. The other helpers then flatten what the lists'
 * adapters produce into short strings to compare. The score and rawLogin helpers drive a bare
 * SmartFox connection, so many extra accounts can submit scores without an SDK client each.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.HorizontalLineItemViewProvider;
import com.google.android.material.tabs.TabLayout;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import sfs2x.client.SmartFox;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.LogoutRequest;

/** Jobs 12 (leaderboards), 13 (match history) and 14 (statistics), with scores and matches of several accounts. */
public class ScoresAndMatchesTest extends SmartyTestCase {

    @Test
    public void leaderboardTabsListTheScoresAndRowsOpenProfileOrInfo() throws Exception {
        // Started first, this client registers the account the rows below name player1; the other
        // client's account is player2.
        Smarty me = startSmarty();
        Smarty other = startOtherPlayer("other");
        done(other.getLeaderboardManager().submitScore("canasta", 30));
        done(me.getLeaderboardManager().submitScore("canasta", 20));

        // Three result lists are awaited, one for each tab page.
        FragmentActivity screen = show(() -> SmartyUnityProvider.getInstance().showLeaderboard("canasta"), 3);
        assertEquals("canasta", screen.getTitle().toString());
        TabLayout tabs = screen.findViewById(R.id.smarty__activity_leaderboard__tab);
        // Every submission falls in the current week, the current month and overall, so all three
        // tabs rank the same two totals; the own row is the bold one.
        for (int tab = 0; tab < 3; tab++) {
            assertEquals(List.of("Weekly", "Monthly", "Overall").get(tab), tabs.getTabAt(tab).getText().toString());
            assertEquals(List.of("1 player2 30", "2 player1 20 bold"), leaderRows(tab(screen, tab)));
        }
        // Row 0 on the overall tab is player2: another player's row starts UserInfoActivity with
        // that name, while row 1, the own row, starts UserProfileActivity instead.
        row(tab(screen, 2), 0).performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("player2", info.getStringExtra(UserInfoActivity.EXTRA_NAME));
        row(tab(screen, 2), 1).performClick();
        assertEquals(UserProfileActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The board sums the submitted scores: 20 + 15 passes the other's 30.
        done(me.getLeaderboardManager().submitScore("canasta", 15));
        // The leaderboard is shown again, through a newly started activity, to read the totals
        // after this submission.
        screen = show(() -> SmartyUnityProvider.getInstance().showLeaderboard("canasta"), 3);
        // The order flips: player1's 35 now ranks first.
        assertEquals(List.of("1 player1 35 bold", "2 player2 30"), leaderRows(tab(screen, 0)));
    }

    @Test
    public void leaderboardRanksTiesAndShowsPodiumGapOwnRowAndTopPercentage() throws Exception {
        Smarty me = startSmarty();
        // player2 .. player110 on a plain connection: player2 400 (1000 later), player3 1000, then
        // player4 .. player101 900 .. 803 above me (player1, 500), and player102 .. player110 below.
        List<Long> scores = new ArrayList<>(List.of(400L, 1000L));
        // 98 scores from 900 down to 803, for player4 .. player101.
        for (int i = 0; i < 98; i++) {
            scores.add(900L - i);
        }
        // Nine scores from 100 down to 92, for player102 .. player110, all below the own 500.
        for (int i = 0; i < 9; i++) {
            scores.add(100L - i);
        }
        // A bare SmartFox client, not an SDK client, reused for every extra account in turn.
        SmartFox raw = new SmartFox(false);
        AtomicInteger replies = new AtomicInteger();
        // Each submitScore gets one extension response, so the count shows when the server has
        // handled every submission.
        raw.addEventListener("extensionResponse", event -> replies.incrementAndGet());
        raw.connect("127.0.0.1", server.getPort());
        waitUntil("connected", raw::isConnected);
        // For each score: log in as a newly registered account, submit, log out, so each value
        // goes to a different player over the same connection.
        for (long value : scores) {
            rawLogin(raw, "");
            raw.send(new ExtensionRequest("game.leaderboard.submitScore", score(value)));
            raw.send(new LogoutRequest());
        }
        // The own 500 goes through the SDK, so player1 is the highlighted row.
        done(me.getLeaderboardManager().submitScore("canasta", 500));
        // All 109 raw replies must arrive before the tie is set up.
        waitUntil("their scores", () -> replies.get() == scores.size());
        // Lets time pass so player2's next submission comes later than player3's, which decides
        // the order within the tie.
        Thread.sleep(5);
        // player2 reaches 1000 after player3: they share rank 1, the earlier one first.
        rawLogin(raw, "player2");
        raw.send(new ExtensionRequest("game.leaderboard.submitScore", score(600)));
        // One reply more than the first batch.
        waitUntil("the last score", () -> replies.get() == scores.size() + 1);

        // On the overall tab two players share rank 1, so the next player gets rank 3. A gap line
        // then skips to the three rows above the own row, for example player99 with 900 - 95 = 805
        // at rank 98. The own row at rank 101 gives ceil(100 * 101 / 110) = ceil(91.8) = 92, and
        // player104 at rank 104 gives ceil(94.5) = 95. Scores print with a grouping separator.
        FragmentActivity screen = show(() -> SmartyUnityProvider.getInstance().showLeaderboard("canasta"), 3);
        // 110 entries, I am 101st: a rank above 100 shows the top percentage ceil(100 * rank / 110).
        assertEquals(List.of("1 player3 1,000", "1 player2 1,000", "3 player4 900", "---",
                "98 player99 805", "99 player100 804", "100 player101 803", "Top 92% player1 500 bold",
                "Top 93% player102 100", "Top 94% player103 99", "Top 95% player104 98"), leaderRows(tab(screen, 2)));
    }

    @Test
    public void matchHistoryListsThePlayedMatchAndPlayersOpenInfo() throws Exception {
        Smarty me = startSmarty();
        Smarty other = startOtherPlayer("other");
        // Both clients create a two-player lobby and start automatching, which lets the server
        // pair them into one game.
        for (Smarty player : List.of(me, other)) {
            player.getGameManager().createAndJoinLobby(new GameSettings(2));
            waitUntil("in the lobby", () -> player.getGameManager().getState() == GameManager.State.LOBBY);
            player.getGameManager().startAutomatching();
        }
        waitUntil("playing", () -> me.getGameManager().getState() == GameManager.State.PLAYING
                && other.getGameManager().getState() == GameManager.State.PLAYING);
        // At the match's end each player reports, as SmartyGameReporter does.
        done(me.getMatchHistoryManager().reportMatch(true, 120));
        done(other.getMatchHistoryManager().reportMatch(false, 80));

        // This screen has a single result list.
        FragmentActivity screen = show(() -> SmartyUnityProvider.getInstance().showMatchHistory(), 1);
        assertEquals("Match history", screen.getTitle().toString());
        // The history screen reuses the leaderboard fragment's list id.
        ListView list = screen.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        List<String> rows = matchRows(list);
        assertEquals(1, rows.size());
        // Today's date in the default medium format is quoted literally with \Q..\E, so its
        // punctuation is not read as regex. The rest of the pattern allows any time, and requires
        // player1 as winner with 120 before player2 with 80, plus a whole number of seconds.
        String today = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
        assertTrue(rows.get(0), rows.get(0).matches("\\Q" + today + "\\E.* \\| player1 120 winner, player2 80 \\| Duration: \\d+ sec"));

        // Child 1 of the rebuilt row's players container is player2's entry.
        ViewGroup players = row(list, 0).findViewById(R.id.smarty__list_item_match__container_players);
        players.getChildAt(1).performClick();
        Intent info = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("player2", info.getStringExtra(UserInfoActivity.EXTRA_NAME));
    }

    @Test
    public void matchHistoryLoadsTheNextPageWhenScrolledToItsEnd() throws Exception {
        Smarty me = startSmarty();
        startOtherPlayer("other");
        // 16 matches of both players, as if 16 game rooms had gone PLAYING one after the other.
        Object records = ReflectionHelpers.getField(server, "records");
        Map<Integer, ?> accounts = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "accounts"), "byId");
        // The server's lock is held while its state is changed from the test thread.
        synchronized (server) {
            // 16 matches, one more than the history's first page shows.
            for (int i = 0; i < 16; i++) {
                ReflectionHelpers.callInstanceMethod(records, "startMatch",
                        ReflectionHelpers.ClassParameter.from(List.class, List.of(accounts.get(1), accounts.get(2))));
            }
        }
        // The assertions below expect this report on the first row and zero scores on the last.
        done(me.getMatchHistoryManager().reportMatch(true, 7));

        FragmentActivity screen = show(() -> SmartyUnityProvider.getInstance().showMatchHistory(), 1);
        ListView list = screen.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        // The first page holds 15 matches; the loading row is not counted.
        assertEquals(15, matchRows(list).size());
        assertTrue(matchRows(list).get(0).contains("player1 7 winner"));
        // Selecting position 15, the loading row after the 15 matches, brings the list's end into
        // view and requests the next page.
        list.setSelection(15);
        waitUntil("the second page", () -> matchRows(list).size() == 16);
        // The second page's single match, whose players reported nothing, shows both scores as 0.
        assertTrue(matchRows(list).get(15).contains("player1 0, player2 0"));
    }

    @Test
    public void resultListGivenNoEmptyMessageShowsTheGenericOne() throws Exception {
        startSmarty();
        FragmentActivity screen = show(() -> SmartyUnityProvider.getInstance().showMatchHistory(), 1);
        // Builds a second result fragment from an empty Bundle and 0, reusing the Implementation
        // that the shown history fragment carries in its arguments, then swaps it into the history
        // screen's content.
        Fragment list = RequestResultFragment.newInstance(new Bundle(), 0, (RequestResultFragment.Implementation<?>)
                screen.getSupportFragmentManager().getFragments().get(0).requireArguments()
                        .getSerializable(RequestResultFragment.ARG_IMPLEMENTATION));
        screen.getSupportFragmentManager().beginTransaction()
                .replace(R.id.smarty__fragment_match_history__content, list).commitNow();
        // player1 has played no match, so the empty view shows, and its text falls back to the
        // SDK's generic short no-results string.
        assertEquals(screen.getString(R.string.smarty__common__text_no_results_short),
                ((TextView) list.requireView().findViewById(R.id.smarty__fragment_leaderboard__list_leaders_empty)).getText().toString());
    }

    @Test
    public void statisticsCountTheReportedWinsAndLosses() {
        Smarty me = startSmarty();
        Smarty other = startOtherPlayer("other");
        // Win, loss, win for this client and one loss for the other give 2-1-0 and 0-1-0; no
        // report here counts as a tie.
        done(me.getMatchHistoryManager().reportMatch(true, 10));
        done(me.getMatchHistoryManager().reportMatch(false, 5));
        done(me.getMatchHistoryManager().reportMatch(true, 12));
        done(other.getMatchHistoryManager().reportMatch(false, 3));

        UserStatistics mine = done(me.getStatisticsManager().getMyStatistics());
        UserStatistics others = done(other.getStatisticsManager().getMyStatistics());
        assertEquals(List.of(2, 1, 0), List.of(mine.getWins(), mine.getLosses(), mine.getTies()));
        assertEquals(List.of(0, 1, 0), List.of(others.getWins(), others.getLosses(), others.getTies()));
    }

    /** Runs the SDK's show call as the game does, starts the activity it asks for, waits for its lists. */
    @SuppressWarnings("unchecked")
    private static FragmentActivity show(Runnable showCall, int lists) throws ClassNotFoundException {
        // The show call only asks for an activity to start; under Robolectric that intent is
        // recorded and taken back here.
        showCall.run();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity class is loaded by name from the intent's component and built with that
        // intent, then taken through create, start and resume.
        FragmentActivity activity = Robolectric.buildActivity((Class<FragmentActivity>)
                Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Done when exactly the given number of result layouts exist in the window and all of them
        // are visible.
        waitUntil("the lists shown", () -> {
            List<View> shown = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), R.id.smarty__fragment_leaderboard__layout_result, shown);
            return shown.size() == lists && shown.stream().allMatch(view -> view.getVisibility() == View.VISIBLE);
        });
        return activity;
    }

    /**
     * Depth-first walk of the view tree that adds every view with the id, the root included.
     */
    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }

    /** The list of the leaderboard's tab (0 weekly, 1 monthly, 2 overall). */
    private static ListView tab(FragmentActivity screen, int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
        // tab's page is found by that tag.
        Fragment page = screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.smarty__activity_leaderboard__view_pager + ":" + tab);
        return page.getView().findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
    }

    private static View row(ListView list, int position) {
        // A null convert view makes the adapter build a fresh row, detached from the screen, whose
        // texts and click listeners come from getView.
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row as "rank name score", "bold" added for the highlighted one; the gap line as "---". */
    private static List<String> leaderRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are PreferencesItem objects; one drawn by HorizontalLineItemViewProvider is
            // the gap line.
            if (((PreferencesItem) list.getAdapter().getItem(i)).getViewProvider() instanceof HorizontalLineItemViewProvider) {
                rows.add("---");
                continue;
            }
            View row = row(list, i);
            TextView name = row.findViewById(R.id.smarty__list_item_leader__text_name);
            // A null typeface counts as not bold.
            rows.add(text(row, R.id.smarty__list_item_leader__text_rank) + " " + name.getText() + " "
                    + text(row, R.id.smarty__list_item_leader__text_score)
                    + (name.getTypeface() != null && name.getTypeface().getStyle() == Typeface.BOLD ? " bold" : ""));
        }
        return rows;
    }

    /** Each match as "date | name score [winner], ... | duration"; the loading row left out. */
    private static List<String> matchRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            ViewGroup players = row.findViewById(R.id.smarty__list_item_match__container_players);
            // Rows without a players container, such as the loading row, are skipped.
            if (players == null) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            for (int p = 0; p < players.getChildCount(); p++) {
                View player = players.getChildAt(p);
                // A player is the winner when that player's winner flag is visible.
                texts.add(text(player, R.id.smarty__list_item_match_player__text_display_name) + " "
                        + text(player, R.id.smarty__list_item_match_player__text_score)
                        + (player.findViewById(R.id.smarty__list_item_match_player__image_winner_flag).getVisibility() == View.VISIBLE ? " winner" : ""));
            }
            rows.add(text(row, R.id.smarty__list_item_match__text_date) + " | " + String.join(", ", texts) + " | "
                    + text(row, R.id.smarty__list_item_match__text_duration));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ISFSObject score(long value) {
        // The submitScore parameters for the canasta leaderboard.
        ISFSObject params = new SFSObject();
        params.putUtfString("identifier", "canasta");
        params.putLong("score", value);
        return params;
    }

    /** Logs in on a plain connection: the empty name registers the next player<n>, password "pw". */
    private static void rawLogin(SmartFox raw, String name) {
        // Login for the bare connection; send returns at once, and requests sent after it on the
        // same connection follow it in order.
        ISFSObject params = new SFSObject();
        params.putInt("protocolVersion", 3);
        params.putInt("gameProtocolVersion", 1);
        params.putUtfString("passwordHash", "pw");
        raw.send(new LoginRequest(name, "pw", "canasta", params));
    }
}

/*
 * Starts Smarty and sixteen other players, opens the players screen and searches on its second
 * pager page. It scrolls to the end of the results to load a second page, then clicks the first
 * result and expects UserInfoActivity to open for that player. The names helper reads every result
 * row's text, so the whole result set can be compared with the names of the registered players.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.Robolectric;

public class UserSearchTest extends SmartyTestCase {

    @Test
    public void findsOtherPlayersPageByPageAndOpensOne() {
        startSmarty();
        // A TreeSet keeps the names sorted, like the set built by the names helper.
        Set<String> others = new TreeSet<>();
        // Sixteen players is one more than a page of 15, so the list can only reach 16 rows after
        // a second page has loaded.
        for (int i = 0; i < 16; i++) {
            others.add(startOtherPlayer("other" + i).getMySelf().getName());
        }
        SmartyUnityProvider.getInstance().showPlayers();
        // Robolectric only records the intent that showPlayers starts, so the activity is built
        // from that intent by hand.
        PlayersActivity players = Robolectric.buildActivity(PlayersActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ((ViewPager) players.findViewById(R.id.smarty__activity_players__view_pager)).setCurrentItem(1);

        ((SearchView) players.findViewById(R.id.smarty__fragment_user_search)).setQuery("PLAYER", false);
        ListView results = players.findViewById(R.id.smarty__fragment_leaderboard__list_leaders);
        waitUntil("first page", () -> results.getCount() > 0);
        // Scrolling to the end loads the next page (15 a page).
        results.setSelection(results.getCount() - 1);
        // This waits for exactly 16 rows carrying exactly the registered names, so the searching
        // player itself is not expected among the results.
        waitUntil("second page", () -> results.getCount() == 16 && names(results).equals(others));

        results.performItemClick(null, 0, 0);
        Intent shown = shadowOf(players).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), shown.getComponent().getClassName());
        // The first name in the sorted set is the one expected for position 0, so the results are
        // expected in the same order as the names sort.
        assertEquals(names(results).iterator().next(), shown.getStringExtra(UserInfoActivity.EXTRA_NAME));
    }

    /**
     * Each row's view is built from the adapter, and any row without the status text view is
     * skipped.
     */
    private static Set<String> names(ListView results) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < results.getCount(); i++) {
            TextView name = results.getAdapter().getView(i, null, results)
                    .findViewById(R.id.smarty__list_item_user_info__text_status);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}

/*
 * Covers buddy lists end to end: the players and blocked-users screens, the user info screen's
 * play, add/remove and block/unblock buttons, the avatar and display name views, and how lists
 * follow server changes and survive a reconnect. Tests start several clients and befriend them
 * through BuddyManager. Screens are opened by taking the intent the provider last started and
 * building that activity with startNext. Rows are read back through each adapter item's
 * PreferencesItem user data, and buttons through the views the adapter builds for a position.
 * InvitationsTest reuses befriend and startNext.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BuddiesTest extends SmartyTestCase {

    @Test
    public void playersScreenListsBuddiesAndBlockedUsersAndPicksABuddy() {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        Smarty carol = startOtherPlayer("carol");
        befriend(me, bob);
        me.getBuddyManager().addBlockedBuddy(carol.getMySelf().getName());
        // Blocking adds carol as a second entry in getMyBuddies, so a size of 2 means both bob and
        // the blocked carol are in; the players screen still lists only the unblocked buddy.
        waitUntil("carol blocked", () -> me.getBuddyManager().getMyBuddies().size() == 2);

        SmartyUnityProvider.getInstance().showPlayers();
        PlayersActivity players = startNext(PlayersActivity.class);
        // The lists show server user names, not the names passed to startOtherPlayer: bob is
        // player2 and carol is player3.
        assertEquals(List.of("player2"), buddyNames(players));

        shadowOf(players).clickMenuItem(R.id.smarty__players_menu__action_blocked_buddies);
        assertEquals(List.of("player3"), buddyNames(startNext(BlockedUsersActivity.class)));

        // Built directly from the pick intent rather than through startNext; picking the only row
        // must finish with RESULT_OK and put bob's id in the result extra.
        PlayersActivity pick = Robolectric.buildActivity(PlayersActivity.class,
                PlayersActivity.intentForPickAction(activity)).setup().get();
        clickRow(pick.findViewById(R.id.smarty__fragment_buddies__list_buddies), 0);
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        // -1 is only the fallback for a missing extra, and it would fail the comparison.
        assertEquals(bob.getMySelf().getId(), shadowOf(pick).getResultIntent().getIntExtra(PlayersActivity.RESULT_EXTRA_USER_ID, -1));
    }

    @Test
    public void userInfoScreenPlaysRemovesAddsBlocksAndUnblocks() {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        List<List<Integer>> gamesCreated = new ArrayList<>();
        // Records the invitee ids of each game-create broadcast the provider sends.
        SmartyUnityProvider.getInstance().addGameCreateListener((sender, inviteesIds) -> gamesCreated.add(inviteesIds));
        befriend(me, bob);
        SmartyUnityProvider.getInstance().showPlayers();
        PlayersActivity players = startNext(PlayersActivity.class);
        clickRow(players.findViewById(R.id.smarty__fragment_buddies__list_buddies), 0);
        ListView info = startNext(UserInfoActivity.class).findViewById(R.id.smarty__activity_user_info__list);
        BuddyManager buddies = me.getBuddyManager();

        // In the user info list, row 3 is play, row 4 is add or remove buddy and row 5 is block or
        // unblock, as the broadcast, label and enabled checks below show.
        button(info, 3).performClick();
        waitUntil("game create broadcast", () -> !gamesCreated.isEmpty());
        assertEquals(List.of(List.of(bob.getMySelf().getId())), gamesCreated);

        // Block is disabled while bob is a buddy, and add is disabled while he is blocked;
        // blocking a non-buddy puts him back in the list as a blocked entry.
        assertFalse(button(info, 5).isEnabled());
        button(info, 4).performClick();
        waitUntil("buddy removed", () -> buddies.getBuddyByName("player2") == null);
        assertEquals(text(R.string.smarty__common__text_buddy_add), button(info, 4).getText());
        button(info, 5).performClick();
        waitUntil("blocked", () -> buddies.getBuddyByName("player2") != null);
        assertTrue(buddies.getBuddyByName("player2").isBlocked());
        assertEquals(text(R.string.smarty__common__text_user_unblock), button(info, 5).getText());
        assertFalse(button(info, 4).isEnabled());
        button(info, 5).performClick();
        // Unblocking removes the entry entirely, so bob must be added again to become a normal
        // buddy.
        waitUntil("unblocked", () -> buddies.getBuddyByName("player2") == null);
        button(info, 4).performClick();
        waitUntil("buddy again", () -> buddies.getBuddyByName("player2") != null);
        assertFalse(buddies.getBuddyByName("player2").isBlocked());
        assertEquals(text(R.string.smarty__common__text_buddy_remove), button(info, 4).getText());
    }

    @Test
    public void avatarClickTogglesAvailabilityAndBuddiesGoOfflineAndOnline() {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        befriend(me, bob);
        // Both directions are needed so that bob's manager holds a Buddy for me whose state the
        // test can watch.
        befriend(bob, me);
        UserAvatarView avatar = new UserAvatarView(activity);
        UserDisplayNameView name = new UserDisplayNameView(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(avatar);
        content.addView(name);
        ImageView status = avatar.findViewById(R.id.smarty__view_avatar__image_status);
        ImageView image = avatar.findViewById(R.id.smarty__view_avatar__image_avatar);
        UserProfile myProfile = me.getMySelf().getProfile();
        // The expected id is computed with ResourcesProvider for my profile at SMALL size, then
        // compared with the resource the shown bitmap was created from.
        int myAvatar = new ResourcesProvider(activity).getAvatarResource(myProfile, ResourceSize.SMALL).getResId();
        waitUntil("avatar loaded", () -> { // Picasso batches its results on a delayed message
            advance(Duration.ofMillis(100));
            return ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
        });

        assertEquals(myProfile.getDisplayName(), name.getText().toString());
        assertEquals(myAvatar, shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromResId());
        assertEquals(R.drawable.smarty_status_small_online, shadowOf(status.getDrawable()).getCreatedFromResId());
        Buddy meSeenByBob = bob.getBuddyManager().getBuddyByName("player1");
        // A click on my own avatar toggles my state between available and invisible, and the
        // status icon follows with the offline and online drawables.
        avatar.performClick();
        // Bob's connection and mine each hear of the change from the server, in either order.
        waitUntil("bob and I see me invisible", () -> meSeenByBob.getState() == UserState.INVISIBLE
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.smarty_status_small_offline);
        assertEquals(R.drawable.smarty_status_small_offline, shadowOf(status.getDrawable()).getCreatedFromResId());
        avatar.performClick();
        waitUntil("bob and I see me available", () -> meSeenByBob.getState() == UserState.AVAILABLE
                && shadowOf(status.getDrawable()).getCreatedFromResId() == R.drawable.smarty_status_small_online);
        assertEquals(R.drawable.smarty_status_small_online, shadowOf(status.getDrawable()).getCreatedFromResId());

        Buddy bobSeenByMe = me.getBuddyManager().getBuddyByName("player2");
        assertTrue(bobSeenByMe.isOnline());
        // Bob changes his own profile variable, and my Buddy object for him must pick up the new
        // display name from the server.
        bob.getMySelf().getProfile().setStringVariable("DisplayName", "Bobby");
        waitUntil("bob's new name", () -> bobSeenByMe.getProfile().getDisplayName().equals("Bobby"));
        // Autoreconnect is turned off first so the disconnect lasts long enough to be seen;
        // turning it back on lets bob log in again, which my list reports as online.
        bob.setAutoreconnectEnabled(false);
        bob.disconnect();
        waitUntil("bob offline", () -> !bobSeenByMe.isOnline());
        bob.setAutoreconnectEnabled(true);
        waitUntil("bob online", bobSeenByMe::isOnline);
    }

    @Test
    public void openListsFollowAddingAndBlockingAndComeBackAfterAReconnect() {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        SmartyUnityProvider.getInstance().showPlayers();
        PlayersActivity players = startNext(PlayersActivity.class);
        shadowOf(players).clickMenuItem(R.id.smarty__players_menu__action_blocked_buddies);
        // Both list screens are open before any change, so the checks below show that open screens
        // update live.
        BlockedUsersActivity blocked = startNext(BlockedUsersActivity.class);

        befriend(me, bob);
        assertEquals(List.of("player2"), buddyNames(players));
        // Kept so the reloaded Buddy can be told apart from this one after the reconnect.
        Buddy before = me.getBuddyManager().getBuddyByName("player2");
        before.setBlocked(true);
        waitUntil("moved to the blocked users", () -> buddyNames(players).isEmpty());
        assertEquals(List.of("player2"), buddyNames(blocked));

        // Drops the connection with autoreconnect left on, so the client logs in again and reloads
        // its buddy list. The wait ends only once a different Buddy object for player2 appears.
        me.killConnection();
        waitUntil("list loaded again", () -> me.getBuddyManager().getBuddyByName("player2") != null
                && me.getBuddyManager().getBuddyByName("player2") != before);
        assertTrue(me.getBuddyManager().getBuddyByName("player2").isBlocked());
        assertEquals(List.of("player2"), buddyNames(blocked));
        // Still blocked after the reload, so bob shows only on the blocked screen.
        assertEquals(List.of(), buddyNames(players));
    }

    @Test
    public void onlyOnlineAvailableBuddiesCanBePickedOrPlayedWith() {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        Smarty carol = startOtherPlayer("carol");
        befriend(me, bob);
        befriend(me, carol);
        waitUntil("bob's list ready", () -> bob.getBuddyManager().getState() == BuddyManager.State.READY);
        // Bob goes invisible and carol goes offline, so neither may be picked or played with.
        bob.getBuddyManager().getMySelf().setState(UserState.INVISIBLE);
        carol.setAutoreconnectEnabled(false);
        carol.disconnect();
        waitUntil("bob invisible, carol offline", () -> me.getBuddyManager().getBuddyByName("player2").getState() == UserState.INVISIBLE
                && !me.getBuddyManager().getBuddyByName("player3").isOnline());

        PlayersActivity pick = Robolectric.buildActivity(PlayersActivity.class,
                PlayersActivity.intentForPickAction(activity)).setup().get();
        ListView list = pick.findViewById(R.id.smarty__fragment_buddies__list_buddies);
        // Clicking either row must not finish the pick screen, because neither buddy is online and
        // available.
        clickRow(list, 0);
        clickRow(list, 1);
        assertFalse(pick.isFinishing());

        SmartyUnityProvider.getInstance().showPlayers();
        PlayersActivity players = startNext(PlayersActivity.class);
        // The row is found by name instead of assuming an order.
        clickRow(players.findViewById(R.id.smarty__fragment_buddies__list_buddies), buddyNames(players).indexOf("player2"));
        // Row 3 holds the play button, which is disabled for an invisible buddy.
        assertFalse(button(startNext(UserInfoActivity.class).findViewById(R.id.smarty__activity_user_info__list), 3).isEnabled());
    }

    /** Adds the other player to the smarty's buddy list, once its list is ready. */
    static void befriend(Smarty smarty, Smarty other) {
        BuddyManager buddies = smarty.getBuddyManager();
        String name = other.getMySelf().getName();
        // addBuddy is only issued once the list is READY; the second wait returns once
        // getBuddyByName finds the new entry.
        waitUntil("buddy list ready", () -> buddies.getState() == BuddyManager.State.READY);
        buddies.addBuddy(name);
        waitUntil("buddy added", () -> buddies.getBuddyByName(name) != null);
    }

    /** Builds the activity of the intent that was started last, as the system would. */
    static <T extends Activity> T startNext(Class<T> type) {
        // getNextStartedActivity takes the next pending started intent off Robolectric's record,
        // so each call consumes one start; the class check fails at once if screens start in an
        // unexpected order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Reads names from the adapter items, whose user data is the Buddy, rather than from row
     * views.
     */
    private static List<String> buddyNames(Activity activity) {
        ListView list = activity.findViewById(R.id.smarty__fragment_buddies__list_buddies);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Buddy) ((PreferencesItem) list.getAdapter().getItem(i)).getUserData()).getName());
        }
        return names;
    }

    static void clickRow(ListView list, int position) {
        // A null view is passed since only the position and id are used to dispatch the click.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        waitUntil("clicked", () -> true);
    }

    private static Button button(ListView list, int position) {
        // Passing null as the recycled view makes the adapter build a row from its current data,
        // so the button shows the present label and enabled state.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.smarty__list_item_button2__button);
    }

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

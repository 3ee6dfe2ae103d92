/*
 * Checks game invitations between two clients: the notification the invitee gets, its accept,
 * block and swipe actions, expiry, accepting after the lobby closed, and sending while
 * disconnected. inviteFromLobby has the inviter create a lobby and send an invitation whose data
 * carries the lobby id and password. Accepting hands these to the game-join listener, which here
 * opens matchmaking for that lobby as the game would. Notifications are found by a fixed tag and
 * an id that counts 1, 2, 3 across the invitations in a test. waitForNotification advances the
 * clock until one appears.
 */
package com.brasavo.smarty.sdk;

import static com.brasavo.smarty.sdk.BuddiesTest.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class InvitationsTest extends SmartyTestCase {

    /**
     * The tag under which invitation notifications are posted; the id part is the running number
     * within a test.
     */
    private static final String NOTIFICATION_TAG = "SmartySDK.Notification.GameInvitation";

    @Test
    public void acceptingAnInvitationNotificationJoinsTheInvitersLobby() throws Exception {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        SmartyUnityProvider unity = SmartyUnityProvider.getInstance();
        List<Integer> joins = new ArrayList<>();
        unity.addGameJoinListener((sender, lobbyRoomId, lobbyRoomPassword) -> { // the game's part
            joins.add(lobbyRoomId);
            unity.showMatchMakingJoinLobby(lobbyRoomId, lobbyRoomPassword);
        });
        LobbyRoom lobby = inviteFromLobby(bob, me, 30);

        Notification notification = waitForNotification(1);
        assertEquals("player2", notification.extras.getString(Notification.EXTRA_TITLE));
        // The small icon comes from the canasta app's resources, not the SDK's.
        assertEquals(com.brasavo.canasta.resources.R.drawable.canasta_not, notification.getSmallIcon().getResId());
        assertEquals(2, notification.actions.length); // accept, and block: bob is not my buddy
        // actions[0] is accept; sending its PendingIntent does what tapping the button would.
        notification.actions[0].actionIntent.send();
        waitUntil("game join", () -> !joins.isEmpty());
        assertEquals(List.of(lobby.getId()), joins);
        // Starts are consumed in order: the proxy first, then the matchmaking screen.
        startNext(MatchMakingActivityProxy.class);
        startNext(MatchMakingActivity.class);
        waitUntil("in bob's lobby", () -> me.getGameManager().getState() == GameManager.State.LOBBY
                && lobby.getJoinedUsers().size() == 2);
        // Accepting removes the notification.
        assertNull(notifications().getNotification(NOTIFICATION_TAG, 1));
    }

    @Test
    public void rejectedExpiredAndBlockedInvitationsReachTheInviter() throws Exception {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        List<InvitationReply.Type> replies = new ArrayList<>();
        // Only replies are recorded, and their order must match the three cases below.
        bob.getInvitationManager().addInvitationSendingListener(new InvitationManager.InvitationSendingListener() {
            @Override public void onInvitationSend(InvitationManager manager, Invitation invitation) { }
            @Override public void onInvitationReceivedReply(InvitationManager manager, Invitation invitation) {
                replies.add(invitation.getReply().getType());
            }
        });
        inviteFromLobby(bob, me, 30);
        waitForNotification(1).deleteIntent.send(); // swiped away
        waitUntil("rejected", () -> replies.size() == 1);

        // One second to answer, so with the clock moved 200 ms per poll, the invitation expires
        // after a few rounds and its notification is removed.
        bob.getInvitationManager().sendInvitation(List.of(me.getMySelf().getId()), 1, lobbyInvitation(bob));
        waitForNotification(2);
        waitUntil("expired", () -> {
            advance(Duration.ofMillis(200));
            return replies.size() == 2 && notifications().getNotification(NOTIFICATION_TAG, 2) == null;
        });

        bob.getInvitationManager().sendInvitation(List.of(me.getMySelf().getId()), 30, lobbyInvitation(bob));
        // actions[1] is block, present because bob is not my buddy; it sends a refusal and adds
        // bob to my list as blocked.
        waitForNotification(3).actions[1].actionIntent.send();
        waitUntil("blocked", () -> replies.size() == 3 && me.getBuddyManager().getBuddyByName("player2") != null);
        assertTrue(me.getBuddyManager().getBuddyByName("player2").isBlocked());
        // Swiping and blocking both reply REFUSE; only the timeout gives EXPIRED.
        assertEquals(List.of(InvitationReply.Type.REFUSE, InvitationReply.Type.EXPIRED, InvitationReply.Type.REFUSE), replies);
        assertNull(notifications().getNotification(NOTIFICATION_TAG, 3));
    }

    @Test
    public void acceptingAnInvitationToAClosedLobbyEndsMatchmakingCancelled() throws Exception {
        Smarty me = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        // As my buddy, bob's invitation gets no block action, so the notification offers accept
        // only.
        BuddiesTest.befriend(me, bob);
        SmartyUnityProvider unity = SmartyUnityProvider.getInstance();
        unity.addGameJoinListener((sender, lobbyRoomId, lobbyRoomPassword) -> unity.showMatchMakingJoinLobby(lobbyRoomId, lobbyRoomPassword));
        inviteFromLobby(bob, me, 30);
        Notification notification = waitForNotification(1);
        assertEquals(1, notification.actions.length); // accept only: bob is my buddy
        // The lobby is closed before the invitation is accepted, so the join must fail.
        bob.getGameManager().cancel();
        waitUntil("lobby closed", () -> bob.getGameManager().getState() == GameManager.State.READY);

        // Here the notification body, not an action button, starts the accept path.
        notification.contentIntent.send();
        waitUntil("game join", () -> true);
        startNext(MatchMakingActivityProxy.class);
        MatchMakingActivity matchMaking = startNext(MatchMakingActivity.class);
        waitUntil("join refused", matchMaking::isFinishing);
        // Matchmaking gives up with RESULT_CANCELED, and my game manager stays READY instead of
        // entering a lobby.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(matchMaking).getResultCode());
        assertEquals(GameManager.State.READY, me.getGameManager().getState());
    }

    @Test
    public void anInvitationSentWhileDisconnectedIsDroppedAndInvitingWorksAfterTheNextLogin() {
        Smarty alice = startOtherPlayer("alice");
        Smarty bob = startOtherPlayer("bob");
        List<Invitation> received = new ArrayList<>();
        alice.getInvitationManager().addInvitationReceivingListener(new InvitationManager.InvitationReceivingListener() {
            @Override public void onReceiveInvitation(InvitationManager manager, Invitation invitation) { received.add(invitation); }
            @Override public void onReceivedInvitationExpirationTick(InvitationManager manager, Invitation invitation) { }
            @Override public void onReceivedInvitationReply(InvitationManager manager, Invitation invitation) { }
        });
        List<Integer> invitees = List.of(alice.getMySelf().getId());
        alice.setAutoreconnectEnabled(false);
        bob.setAutoreconnectEnabled(false);
        // Autoreconnect is off for both clients first, so the dropped connections stay down.
        server.dropConnections();
        waitUntil("disconnected", () -> !alice.isConnected() && !bob.isConnected());

        // Sent with no connection, the invitation is not kept among the sent ones.
        bob.getInvitationManager().sendInvitation(invitees, 30, new Data());
        assertTrue(bob.getInvitationManager().getSentInvitations().isEmpty());
        alice.setAutoreconnectEnabled(true);
        bob.setAutoreconnectEnabled(true);
        waitUntil("logged in again", () -> alice.isAuthenticated() && bob.isAuthenticated());
        bob.getInvitationManager().sendInvitation(invitees, 30, new Data());
        waitUntil("invitation received", () -> !received.isEmpty());
        assertEquals("player2", received.get(0).getInviter().getName());
        // Exactly one invitation arrives, so the one sent while disconnected was not delivered
        // after the login.
        assertEquals(1, received.size());
    }

    /** The inviter creates a lobby and invites, as MatchMakingActivity does, without its screen. */
    private static LobbyRoom inviteFromLobby(Smarty inviter, Smarty invitee, int secondsForAnswer) {
        GameManager games = inviter.getGameManager();
        games.createAndJoinLobby(new GameSettings(2));
        // The invitation data needs the lobby's id and password, so it is sent only once the state
        // reaches LOBBY.
        waitUntil("lobby created", () -> games.getState() == GameManager.State.LOBBY);
        inviter.getInvitationManager().sendInvitation(List.of(invitee.getMySelf().getId()), secondsForAnswer, lobbyInvitation(inviter));
        return games.getLobbyRoom();
    }

    private static Data lobbyInvitation(Smarty inviter) {
        Data data = new Data();
        // The $type entry marks the data as a lobby invitation, and the id and password let the
        // invitee join that lobby.
        data.putString("$type", InvitationType.LOBBY.toString());
        data.putInt("lobbyRoomId", inviter.getGameManager().getLobbyRoom().getId());
        data.putString("lobbyRoomPassword", inviter.getGameManager().getLobbyRoomPassword());
        return data;
    }

    private static Notification waitForNotification(int id) {
        waitUntil("notification " + id, () -> { // shown once Picasso, batching on a delayed message, has the inviter's avatar
            advance(Duration.ofMillis(100));
            return notifications().getNotification(NOTIFICATION_TAG, id) != null;
        });
        // Looked up again after the wait, because the wait's condition returns only a boolean.
        return notifications().getNotification(NOTIFICATION_TAG, id);
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric's shadow of the system NotificationManager, which the tests query by tag and
        // id.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}

/*
 * Drives matchmaking end to end under Robolectric. A SmartyUnityProvider show* call starts the
 * proxy activity, the proxy starts the matchmaking screen for a result, and only the screen's
 * result handed back to the proxy turns into a Unity message. Several Smarty clients talk to the
 * test server at once, so each step waits with waitUntil on GameManager states and lobby
 * membership before asserting. openScreen must follow a show* call, and returnResult relies on the
 * proxy and intent that openScreen stored. The remaining tests call GameManager directly to cover
 * refused joins, aborted countdowns, reset while joining and automatching.
 */
package com.brasavo.smarty.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MatchMakingTest extends SmartyTestCase {

    /** The proxy that SmartyUnityProvider's show* call started, and the screen the proxy started. */
    private Activity proxy;
    /**
     * Kept so that returnResult can hand the result back against the same intent the proxy started
     * the screen with.
     */
    private Intent screenIntent;

    private MatchMakingActivity openScreen() {
        // The application's next started activity is the intent the show* call fired; setup()
        // takes the proxy through creation so that it starts the screen.
        proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The screen is started for a result by the proxy, so its intent is read from the proxy's
        // shadow rather than from the application's.
        screenIntent = shadowOf(proxy).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MatchMakingActivity.class, screenIntent).setup().get();
    }

    /** Hands the screen's result to the proxy, as Android does when the screen finishes. */
    private void returnResult(MatchMakingActivity screen) {
        ShadowActivity shadow = shadowOf(screen);
        shadowOf(proxy).receiveResult(screenIntent, shadow.getResultCode(), shadow.getResultIntent());
    }

    @Test
    public void createsLobbyInvitesBuddyPlaysAndGameStartReachesUnity() {
        Smarty smarty = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        // Counts the Unity messages sent before this flow, so the final check looks only at the
        // messages sent after this point.
        int unityMessages = UnityPlayer.receivedMessages().size();

        SmartyUnityProvider.getInstance().showMatchMakingCreateAndJoinLobby(new GameSettings(2), null);
        MatchMakingActivity screen = openScreen();
        // Joining the new lobby completes asynchronously, after the screen is already up.
        waitUntil("in the lobby", () -> smarty.getGameManager().getState() == GameManager.State.LOBBY);

        // Invite buddy: the players screen in pick mode returns bob
        shadowOf(screen).clickMenuItem(R.id.smarty__match_making_menu__action_invite_buddy);
        // Invite buddy starts PlayersActivity for a result; the test answers it at once with bob's
        // user id as the picked player.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PlayersActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(PlayersActivity.RESULT_EXTRA_USER_ID, bob.getMySelf().getId()));

        // bob accepts as the invitation notification's Accept does, and joins by id and password
        waitUntil("invited", () -> !bob.getInvitationManager().getReceivedInvitations().isEmpty());
        // The invitation's data carries the lobby's room id and password under the keys that are
        // read two lines below.
        Invitation invitation = bob.getInvitationManager().getReceivedInvitations().get(0);
        bob.getInvitationManager().sendInvitationReply(invitation, new InvitationReply(InvitationReply.Type.ACCEPT, new Data()));
        bob.getGameManager().joinLobby(invitation.getData().getInt("lobbyRoomId"), invitation.getData().getString("lobbyRoomPassword"));
        // The click below needs the play button visible, so the wait covers both bob's arrival on
        // the host's side and the button appearing.
        waitUntil("bob in the host's lobby", () -> smarty.getGameManager().getLobbyRoom().getJoinedUsers().size() == 2
                && screen.findViewById(R.id.smarty__fragment_match_making__button_play).isShown());

        screen.findViewById(R.id.smarty__fragment_match_making__button_play).performClick();
        // Pressing play starts the game; the screen finishing marks that the game has begun.
        waitUntil("game started", screen::isFinishing);
        GameRoom gameRoom = smarty.getGameManager().getGameRoom();
        assertEquals(GameManager.State.PLAYING, smarty.getGameManager().getState());
        assertEquals(Integer.valueOf(0), gameRoom.getCountdownValue());
        // The lobby's creator is the starting player of the game room.
        assertTrue(gameRoom.isMeStarts());
        waitUntil("bob playing", () -> bob.getGameManager().getState() == GameManager.State.PLAYING);
        assertEquals(gameRoom.getId(), bob.getGameManager().getGameRoom().getId());

        returnResult(screen);
        // Exactly one new message, GameStarted with the game room's id, reaches Unity, and only
        // after the proxy has received the screen's result.
        assertEquals(List.of("SmartySDKUnityPlugin.GameStarted(" + gameRoom.getId() + ")"),
                UnityPlayer.receivedMessages().subList(unityMessages, UnityPlayer.receivedMessages().size()));
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void screenStartedWithoutWhatItNeedsFinishesAndLeavesTheManagerAlone() {
        Smarty smarty = startSmarty();
        Context context = RuntimeEnvironment.getApplication();
        // Four intents, each missing what the screen needs: an unknown action, create without game
        // settings, join with room id -1, and join with a null password.
        for (Intent intent : List.of(new Intent(context, MatchMakingActivity.class).setAction(Intent.ACTION_EDIT),
                new Intent(context, MatchMakingActivity.class).setAction(MatchMakingActivity.ACTION_CREATE),
                MatchMakingActivity.intentForJoinLobbyAction(context, -1, "secret"),
                MatchMakingActivity.intentForJoinLobbyAction(context, 7, null))) {
            // Only create() runs, so the screen must decide to finish during onCreate, and it must
            // do so without touching GameManager.
            ActivityController<MatchMakingActivity> screen = Robolectric.buildActivity(MatchMakingActivity.class, intent).create();
            assertTrue(screen.get().isFinishing());
            assertEquals(GameManager.State.READY, smarty.getGameManager().getState());
            screen.destroy();
        }
    }

    @Test
    public void recreatedProxyStartsNoSecondScreen() {
        // Builds the proxy straight from its intent factory, without going through
        // SmartyUnityProvider.
        ActivityController<MatchMakingActivityProxy> proxy = Robolectric.buildActivity(MatchMakingActivityProxy.class,
                MatchMakingActivityProxy.intentForCreateAndJoinLobbyAction(activity, new GameSettings(2), null)).setup();
        assertNotNull(shadowOf(proxy.get()).getNextStartedActivityForResult());

        // recreate() destroys and rebuilds the proxy as on a configuration change; the rebuilt
        // instance must not start the screen a second time.
        proxy.recreate();
        assertNull(shadowOf(proxy.get()).getNextStartedActivityForResult());
    }

    /** The player creates a lobby as the screen does and waits until it is in it. */
    private static LobbyRoom hostLobby(Smarty player, int numOfPlayers) {
        // createAndJoinLobby returns while still joining (see the JOINING_LOBBY check in the reset
        // test), hence the wait.
        player.getGameManager().createAndJoinLobby(new GameSettings(numOfPlayers));
        waitUntil("in own lobby", () -> player.getGameManager().getState() == GameManager.State.LOBBY);
        return player.getGameManager().getLobbyRoom();
    }

    /** The host creates a lobby of two, and the guest joins it by id and password. */
    private static LobbyRoom hostLobbyWithGuest(Smarty host, Smarty guest) {
        LobbyRoom lobby = hostLobby(host, 2);
        // The password is read from the host's GameManager, which is how a guest can join without
        // an invitation.
        guest.getGameManager().joinLobby(lobby.getId(), host.getGameManager().getLobbyRoomPassword());
        // The LobbyRoom is the host's object, so its member count shows the guest as the host sees
        // it.
        waitUntil("guest in the lobby", () -> lobby.getJoinedUsers().size() == 2);
        return lobby;
    }

    /** Opens the screen as SmartyUnityProvider.showMatchMakingJoinLobby does. */
    private MatchMakingActivity joinThroughScreen(int lobbyRoomId, String password) {
        SmartyUnityProvider.getInstance().showMatchMakingJoinLobby(lobbyRoomId, password);
        return openScreen();
    }

    /**
     * A cancelled screen closes with RESULT_CANCELED, and forwarding that result sends nothing to
     * Unity but still finishes the proxy.
     */
    private void assertCancelled(MatchMakingActivity screen) {
        waitUntil("screen closed", screen::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // Counted after the screen has closed and before the result is forwarded, so any message
        // caused by forwarding would show up.
        int unityMessages = UnityPlayer.receivedMessages().size();
        returnResult(screen);
        assertEquals(unityMessages, UnityPlayer.receivedMessages().size());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void joinsLobbyByIdAndPasswordAndCancelGivesResultCancelled() {
        Smarty smarty = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        LobbyRoom bobsLobby = hostLobby(bob, 2);

        MatchMakingActivity screen = joinThroughScreen(bobsLobby.getId(), bob.getGameManager().getLobbyRoomPassword());
        // Waits until both sides agree: the guest is in LOBBY and bob's lobby counts two members.
        waitUntil("guest in bob's lobby", () -> smarty.getGameManager().getState() == GameManager.State.LOBBY
                && bobsLobby.getJoinedUsers().size() == 2);
        assertEquals(2, ((ListView) screen.findViewById(R.id.smarty__fragment_match_making__list_players)).getAdapter().getCount());
        // The play button is hidden for the guest, while the host in the first test sees it.
        assertFalse(screen.findViewById(R.id.smarty__fragment_match_making__button_play).isShown());

        // Cancel leaves the lobby, so bob's lobby drops back to one member and the guest returns
        // to READY.
        screen.findViewById(R.id.smarty__fragment_match_making__button_cancel).performClick();
        assertCancelled(screen);
        waitUntil("guest gone from bob's lobby", () -> bobsLobby.getJoinedUsers().size() == 1);
        assertEquals(GameManager.State.READY, smarty.getGameManager().getState());
    }

    @Test
    public void lobbyRefusesWrongPasswordWhenFullAndWhileAutomatching() {
        Smarty smarty = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        Smarty carol = startOtherPlayer("carol");
        LobbyRoom bobsLobby = hostLobby(bob, 2);
        String password = bob.getGameManager().getLobbyRoomPassword();

        // A wrong password gets the join refused, and the screen closes as cancelled.
        assertCancelled(joinThroughScreen(bobsLobby.getId(), "wrong000"));

        carol.getGameManager().joinLobby(bobsLobby.getId(), password);
        waitUntil("carol in bob's lobby", () -> bobsLobby.getJoinedUsers().size() == 2);
        // With carol in, bob's lobby of two is full, so the right password is refused too.
        assertCancelled(joinThroughScreen(bobsLobby.getId(), password));

        carol.getGameManager().cancel();
        waitUntil("carol gone", () -> bobsLobby.getJoinedUsers().size() == 1);
        bob.getGameManager().startAutomatching();
        // Waits until the lobby's server-side state variable changes, so that the next join is
        // tried only once automatching is in effect.
        waitUntil("bob automatching", () -> bobsLobby.getSfsRoom().getVariable("state").getIntValue() == 1);
        assertCancelled(joinThroughScreen(bobsLobby.getId(), password));
        // Bob is still alone, so the refused guest was never added.
        assertEquals(1, bobsLobby.getJoinedUsers().size());
        assertEquals(GameManager.State.READY, smarty.getGameManager().getState());
    }

    @Test
    public void memberLeavingDuringCountdownAbortsGameAndHostIsBackInLobby() {
        Smarty smarty = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        LobbyRoom lobby = hostLobbyWithGuest(smarty, bob);

        // The full lobby of two goes to a game room, and a countdown starts there.
        smarty.getGameManager().startAutomatching();
        waitUntil("countdown running", () -> smarty.getGameManager().getGameRoom() != null
                && smarty.getGameManager().getGameRoom().getCountdownValue() != null);
        // Bob leaves while the countdown value is still set.
        bob.getGameManager().cancel();

        waitUntil("host back in its lobby", () -> smarty.getGameManager().getState() == GameManager.State.LOBBY
                && lobby.getJoinedUsers().size() == 1);
        // The lobby returns to INVITING, so the host can fill it again.
        assertEquals(LobbyRoom.State.INVITING, lobby.getState());
        assertEquals(GameManager.State.READY, bob.getGameManager().getState());
    }

    @Test
    public void resetWhileJoiningALobbyCancelsTheJoinAndANewLobbyCanBeCreated() throws InterruptedException {
        Smarty smarty = startSmarty();
        smarty.getGameManager().createAndJoinLobby(new GameSettings(2));
        // The state is still JOINING_LOBBY right after the call, so the reset below interrupts a
        // join in progress.
        assertEquals(GameManager.State.JOINING_LOBBY, smarty.getGameManager().getState());

        // On a thread of its own only so that a reset that never returns fails the test.
        Thread reset = new Thread(smarty.getGameManager()::reset);
        reset.setDaemon(true);
        reset.start();
        // Gives reset ten seconds; the daemon flag keeps a hung thread from blocking the JVM's
        // exit.
        reset.join(10000);
        assertFalse("reset returned", reset.isAlive());
        waitUntil("back in READY", () -> smarty.getGameManager().getState() == GameManager.State.READY);
        // A new lobby can be created after the reset, which shows the manager was fully returned
        // to READY.
        LobbyRoom lobby = hostLobby(smarty, 2);
        // The game's scripts compare the lobby they hold through the bridge.
        assertTrue(RoomSync.equals(lobby, lobby));
    }

    @Test
    public void hostWhoseLobbyIsGoneCancelsWhileWaitingForPlayers() {
        Smarty smarty = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        LobbyRoom lobby = hostLobbyWithGuest(smarty, bob);
        smarty.getGameManager().startAutomatching();
        waitUntil("waiting for players", () -> smarty.getGameManager().getState() == GameManager.State.WAITING_FOR_PLAYERS_READY);

        // Leaves the lobby through RoomManager, bypassing GameManager, so getLobbyRoom turns null
        // while the host is still waiting for players.
        smarty.getRoomManager().leaveRoom(lobby);
        waitUntil("lobby left", () -> smarty.getGameManager().getLobbyRoom() == null);
        // Cancel must still work without a lobby and bring both the host and the guest back to
        // READY.
        smarty.getGameManager().cancel();

        waitUntil("both back in READY", () -> smarty.getGameManager().getState() == GameManager.State.READY
                && bob.getGameManager().getState() == GameManager.State.READY);
    }

    @Test
    public void automatchingPutsTwoLobbiesIntoOneGame() {
        Smarty smarty = startSmarty();
        Smarty bob = startOtherPlayer("bob");
        // Two separate lobbies of two, each holding only its host.
        hostLobby(smarty, 2);
        hostLobby(bob, 2);

        smarty.getGameManager().startAutomatching();
        bob.getGameManager().startAutomatching();
        waitUntil("both playing", () -> smarty.getGameManager().getState() == GameManager.State.PLAYING
                && bob.getGameManager().getState() == GameManager.State.PLAYING);
        // One shared game room with both users shows that automatching merged the two lobbies.
        assertEquals(smarty.getGameManager().getGameRoom().getId(), bob.getGameManager().getGameRoom().getId());
        assertEquals(2, bob.getGameManager().getGameRoom().getJoinedUsers().size());
    }
}

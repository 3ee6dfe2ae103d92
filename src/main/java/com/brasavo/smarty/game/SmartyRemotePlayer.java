/*
 * Represents a user on another device as a GamePlayer, exchanging state with them through room
 * messages. processGameState serializes the given state and sends it to that user, as a diff
 * against gameStateData when sendGameStateDiff is on, but only once
 * runActionWhenAllUsersLoadedResources runs the send. Messages from that user are decoded and
 * passed to the listener. When the user leaves, the game manager has no room, or this client is
 * not authenticated, the user is marked as quitter and the listener is told; unlike
 * SmartyLocalPlayer, quitting reports nothing and does not cancel the game.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyRemotePlayer implements GamePlayer, Room.UserListener, GameRoom.StateListener, GameRoom.MessageListener {

    private static final Logger logger = LoggerFactory.getLogger(SmartyRemotePlayer.class);

    private Smarty smarty;

    private GamePlayer.Listener listener;

    private GameRoom gameRoom;

    /**
     * Looked up once by id; the only accepted sender and the only recipient.
     */
    private User gameRoomPlayer;

    private GameState gameState;

    private GameStateSerializer gameStateSerializer;
    private boolean sendGameStateDiff;
    private Data gameStateData;

    private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;

    public SmartyRemotePlayer(Smarty smarty, GameRoom gameRoom, int gameRoomPlayerId, GameStateSerializer gameStateSerializer) {
        this.smarty = smarty;

        this.gameRoom = gameRoom;

        gameRoomPlayer = gameRoom.getUserById(gameRoomPlayerId);
        if (gameRoomPlayer == null) {
            String errorMessage = ErrorMessage
                    .withContext("Initializing SmartyRemotePlayer.")
                    .withCause("Failed to find player with playerId=" + gameRoomPlayerId + " in gameRoom=" + gameRoom + ".")
                    .withSolution("Ensure that playerId is a valid player id in gameRoom=" + gameRoom + ".")
                    .toString();
            // An id not found in the room is rejected here, so getId() never dereferences null.
            throw new IllegalArgumentException(errorMessage);
        }

        gameState = null;

        this.gameStateSerializer = gameStateSerializer;

        runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);

        // Diff mode must match the peer's mode, or received diffs and full states are decoded
        // wrongly.
        sendGameStateDiff = true;

        // Listeners are registered in the constructor, so messages can arrive as soon as it
        // returns.
        setup();
    }

    private void setup() {
        logger.debug("Setup");

        gameRoom.addUserListener(this);
        gameRoom.addStateListener(this);
        gameRoom.addMessageListener(this);

        runActionWhenAllUsersLoadedResources.init();
    }

    private void tearDown() {
        logger.debug("Tear down");

        gameRoom.removeUserListener(this);
        gameRoom.removeStateListener(this);
        gameRoom.removeMessageListener(this);

        runActionWhenAllUsersLoadedResources.deinit();
    }

    @Override
    public int getId() {
        return gameRoomPlayer.getId();
    }

    @Override
    public void processGameState(final GameState gameState) {
        this.gameState = gameState;

        if (smarty.isAuthenticated()) {
            // With no current game room, the remote user is treated as having quit, and nothing is
            // sent.
            if (smarty.getGameManager().getGameRoom() != null) {
                logger.debug("Sending game state. mySelf: {}, gameState: {}", this, this.gameState);

                // The runnable reads the field when it runs, so a deferred send carries the latest
                // state given.
                runActionWhenAllUsersLoadedResources.run(new Runnable() {
                    @Override
                    public void run() {
                        if (sendGameStateDiff) {
                            Data gameStateData = gameStateSerializer.gameStateToData(SmartyRemotePlayer.this.gameState);
                            Data diff;
                            if (SmartyRemotePlayer.this.gameStateData != null) {
                                diff = DataDiff.createDiff(SmartyRemotePlayer.this.gameStateData, gameStateData);
                            } else {
                                diff = DataDiff.createDiff(new Data(), gameStateData);
                            }
                            gameRoom.sendMessage(diff, gameRoomPlayer);
                            // The same baseline is updated by onMessage, so sent and received
                            // diffs share one reference state.
                            SmartyRemotePlayer.this.gameStateData = gameStateData;
                        } else {
                            gameRoom.sendMessage(gameStateSerializer.gameStateToData(SmartyRemotePlayer.this.gameState), gameRoomPlayer);
                        }
                    }
                });
            } else {
                // The given state object is changed in place before the listener sees it.
                this.gameState.playerQuit(getId());
                notifyGameStateChanged(this.gameState);
            }
        } else {
            logger.debug("No connection. Quitting.");
            // Losing authentication ends this remote player's session.
            onQuit();
        }
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // GameRoom.MessageListener
    @Override
    public void onMessage(GameRoom gameRoom, Data data, User sender) {
        // Messages from other users are ignored.
        if (sender.equals(gameRoomPlayer)) {
            if (sendGameStateDiff) {
                if (gameStateData == null) {
                    gameStateData = DataDiff.applyDiff(new Data(), data);
                } else {
                    gameStateData = DataDiff.applyDiff(gameStateData, data);
                }
                gameState = gameStateSerializer.gameStateFromData(gameStateData);
            } else {
                gameState = gameStateSerializer.gameStateFromData(data);
            }
            // The listener is notified before the quit check below, so it has the state even if
            // the assertion fails.
            notifyGameStateChanged(gameState);

            if (gameState.hasPlayerQuit(getId())) {
                // A quit of this user must be signalled by onUserExitRoom, never by a message.
                throw new AssertionError("Should notify about quit through onUserExitRoom.");
            }
        }
    }

    private void onQuit() {
        // Before the first state there is nothing to mark as quit; only the listeners are removed.
        if (gameState == null) {
            tearDown();
            return;
        }
        // Marked before tearDown so the listener receives the state with this user as quitter.
        gameState.playerQuit(getId());

        quit(new Runnable() {
            @Override
            public void run() {
                notifyGameStateChanged(gameState);
            }
        });
    }

    /**
     * No results are reported and the game is not cancelled; only listeners are removed before the
     * handler runs.
     */
    private void quit(Runnable completionHandler) {
        tearDown();

        if (completionHandler != null) {
            completionHandler.run();
        }
    }

    private void notifyGameStateChanged(GameState gameState) {
        if (listener != null) {
            listener.onGamePlayerStateChange(this, gameState);
        }
    }

    // Room.UserListener
    @Override
    public void onUserEnterRoom(Room room, User user) {
    }

    @Override
    public void onUserExitRoom(Room room, User user) {
        // Only this remote user's exit ends the session; other exits are ignored.
        if (user.getId() == getId()) {
            logger.debug("I've left game room. Quitting. mySelf: {}", this);
            onQuit();
        }
    }

    // GameRoom.StateListener
    @Override
    public void onStateChange(GameRoom gameRoom) {
    }

    public String toString() {
        return String.format(Locale.US, "{%s, id: %d}", getClass().getSimpleName(), getId());
    }

    public boolean isSendGameStateDiff() {
        return sendGameStateDiff;
    }

    public void setSendGameStateDiff(boolean sendGameStateDiff) {
        this.sendGameStateDiff = sendGameStateDiff;
    }
}

/*
 * Acts as the game host on a client by relaying game state between the local GamePlayer and the
 * room's starting player over room messages. Messages from that user are decoded into a GameState
 * and handed to gamePlayer.processGameState, and changes the player reports back through
 * onGamePlayerStateChange are serialized and sent to the same user. With sendGameStateDiff on,
 * both directions share gameStateData as the last full Data and exchange only diffs against it.
 * start() must be called to register listeners; quitting removes them, reports results when
 * authenticated, cancels the game and fires the OnFinishListener.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;
import com.brasavo.smarty.sdk.internal.utils.ErrorMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyGameRemoteHost implements GameHost, GamePlayer.Listener, ConnectionListener, AuthenticationListener, Room.UserListener, GameRoom.StateListener, GameRoom.MessageListener {

    private static final Logger logger = LoggerFactory.getLogger(SmartyGameRemoteHost.class);

    private Smarty smarty;
    private GameHost.OnFinishListener onFinishListener;

    private GameRoom gameRoom;
    /**
     * The only user whose messages are accepted and the only recipient of outgoing state.
     */
    private User gameRoomHostPlayer;

    private GamePlayer gamePlayer;

    private GameState gameState;

    private GameStateSerializer gameStateSerializer;
    private boolean sendGameStateDiff;
    /**
     * Last full Data either received or sent, shared by both directions as the diff baseline; null
     * until the first exchange.
     */
    private Data gameStateData;

    public SmartyGameRemoteHost(Smarty smarty, GameRoom gameRoom, GamePlayer gamePlayer, GameState gameState, GameStateSerializer gameStateSerializer) {
        this.smarty = smarty;

        this.gameRoom = gameRoom;
        gameRoomHostPlayer = gameRoom.getStartingPlayer();
        // A room without a starting player is rejected here, so later sender comparisons never
        // test against null.
        if (gameRoomHostPlayer == null) {
            String errorMessage = ErrorMessage
                    .withContext("Initializing SmartyGameRemoteHost.")
                    .withCause("Failed to find starting player in gameRoom=" + gameRoom + ".")
                    .withSolutionReportBug()
                    .toString();
            throw new IllegalStateException(errorMessage);
        }

        this.gamePlayer = gamePlayer;

        this.gameState = gameState;

        this.gameStateSerializer = gameStateSerializer;
        // Diff mode is on by default, as in SmartyRemotePlayer; both ends must use the same mode,
        // since a diff decoded as full state, or the reverse, gives the wrong state.
        sendGameStateDiff = true;
    }

    public GameState getGameState() {
        return gameState;
    }

    @Override
    public void start() {
        // Listeners are attached before this client is marked as loaded, so messages prompted by
        // that flag have a receiver.
        setup();

        // When all user resources loaded we do notify.
        if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
            // The flag is set only once; a repeated start() skips the call.
            gameRoom.setMyResourcesLoaded();
        }
    }

    public OnFinishListener getOnFinishListener() {
        return onFinishListener;
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void setup() {
        logger.debug("Setup");

        // The player's changes come back to onGamePlayerStateChange, which sends them on or quits.
        gamePlayer.setListener(this);

        smarty.addConnectionListener(this);
        smarty.addAuthenticationListener(this);
        gameRoom.addUserListener(this);
        gameRoom.addStateListener(this);
        gameRoom.addMessageListener(this);
    }

    private void tearDown() {
        logger.debug("Tear down");

        smarty.removeConnectionListener(this);
        smarty.removeAuthenticationListener(this);
        gameRoom.removeUserListener(this);
        gameRoom.removeStateListener(this);
        gameRoom.removeMessageListener(this);

        // Cleared last so the player can no longer call back into a host that has stopped
        // listening.
        gamePlayer.setListener(null);
    }

    private int getId() {
        return gamePlayer.getId();
    }

    // GameRoom.MessageListener
    @Override
    public void onMessage(GameRoom gameRoom, Data data, User sender) {
        // Messages from any other user in the room are ignored.
        if (!sender.equals(gameRoomHostPlayer)) {
            return;
        }

        if (sendGameStateDiff) {
            if (this.gameStateData == null) {
                // The first diff is applied to empty Data, which turns it into the full state.
                this.gameStateData = DataDiff.applyDiff(new Data(), data);
            } else {
                this.gameStateData = DataDiff.applyDiff(this.gameStateData, data);
            }
            // The whole GameState is rebuilt from the accumulated Data, not from the diff alone.
            gameState = gameStateSerializer.gameStateFromData(this.gameStateData);
        } else {
            gameState = gameStateSerializer.gameStateFromData(data);
        }
        logger.debug("Received game state. gameState: {}", gameState);

        // The player may answer synchronously through onGamePlayerStateChange, which sends its
        // reply back to the host.
        gamePlayer.processGameState(gameState);
    }

    @Override
    public void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState) {
        this.gameState = gameState;

        // When the local id has quit, the state is not sent; quit() ends the session instead.
        if (gameState.hasPlayerQuit(getId())) {
            logger.debug("Player quit. gameState: {}", this.gameState);
            quit();
        } else {
            logger.debug("Sending game state. gameState: {}", this.gameState);

            if (sendGameStateDiff) {
                Data gameStateData = gameStateSerializer.gameStateToData(this.gameState);
                Data diff;
                if (this.gameStateData != null) {
                    // The diff is taken against the last Data seen in either direction, so the
                    // host must hold the same baseline.
                    diff = DataDiff.createDiff(this.gameStateData, gameStateData);
                } else {
                    diff = DataDiff.createDiff(new Data(), gameStateData);
                }
                gameRoom.sendMessage(diff, gameRoomHostPlayer);
                // The baseline moves to the new full Data only after sending, so the next diff is
                // relative to this state.
                this.gameStateData = gameStateData;
            } else {
                gameRoom.sendMessage(gameStateSerializer.gameStateToData(this.gameState), gameRoomHostPlayer);
            }
        }
    }

    /**
     * Marks the quitter and lets the player react; for the local id, that reaction returns through
     * onGamePlayerStateChange and ends in quit().
     */
    private void onQuit(int quitterId) {
        gameState.playerQuit(quitterId);
        gamePlayer.processGameState(gameState);
    }

    private void quit() {
        // Listeners are removed first so no further messages or room events arrive while results
        // are reported.
        tearDown();

        if (smarty.isAuthenticated()) {
            SmartyGameReporter.report(smarty, gameState, gamePlayer, new Runnable() {
                @Override
                public void run() {
                    logger.debug("Leave game room");
                    // The game is cancelled only after the reporter's submissions have finished.
                    smarty.getGameManager().cancel();

                    onFinish();
                }
            });
        } else {
            logger.error("Failed to report. Not authenticated.");
            // Without authentication, the report and the cancel are both skipped and the finish
            // listener fires at once.
            onFinish();
        }
    }

    // ConnectionListener
    @Override
    public void onConnection(Smarty smarty) {
    }

    @Override
    public void onConnectionFailed(Smarty smarty) {
    }

    @Override
    public void onConnectionLost(Smarty smarty) {
        logger.debug("Connection lost.");

        // A lost connection is handled as the local player quitting.
        onQuit(getId());
    }

    // AuthenticationListener
    @Override
    public void onLogin(Smarty smarty) {
    }

    @Override
    public void onLoginError(Smarty smarty, com.brasavo.smarty.sdk.Error error) {
    }

    @Override
    public void onLogout(Smarty smarty) {
        logger.debug("Logout. Quiting.");
        onQuit(getId());
    }

    // Room.UserListener
    @Override
    public void onUserEnterRoom(Room room, User user) {
    }

    @Override
    public void onUserExitRoom(Room room, User user) {
        // Only other users' exits count here; this client's own exit is ignored.
        if (user.getId() != getId()) {
            logger.debug("Opponent left game room. userId: {}", user.getId());
            onQuit(user.getId());
        }
    }

    // GameRoom.StateListener
    @Override
    public void onStateChange(GameRoom gameRoom) {
    }

    public boolean isSendGameStateDiff() {
        return sendGameStateDiff;
    }

    public void setSendGameStateDiff(boolean sendGameStateDiff) {
        this.sendGameStateDiff = sendGameStateDiff;
    }

    private void onFinish() {
        logger.debug("Game finished.");

        if (onFinishListener != null) {
            onFinishListener.onFinish(this);
        }
    }
}

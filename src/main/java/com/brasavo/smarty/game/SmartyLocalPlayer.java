/*
 * Wraps a local GamePlayer and ties its session to the room, the connection and login. State
 * passed to processGameState is stored, marks this client's resources as loaded, and reaches the
 * wrapped player only once runActionWhenAllUsersLoadedResources runs it. The wrapped player's
 * changes return through onGamePlayerStateChange and are passed to this object's listener. When a
 * state is finished, this player reports and leaves either at once, if it quit or is alone in the
 * room, or after every other user has left, which waitUntilEveryoneElseLeaveRoom tracks.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.AuthenticationListener;
import com.brasavo.smarty.sdk.ConnectionListener;
import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.Room;
import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.User;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartyLocalPlayer implements GamePlayer, GamePlayer.Listener, ConnectionListener, AuthenticationListener, Room.UserListener, GameRoom.StateListener {

    private static final Logger logger = LoggerFactory.getLogger(SmartyLocalPlayer.class);

    private Smarty smarty;

    private GamePlayer gamePlayer;
    private Listener listener;

    private GameState gameState;

    private GameRoom gameRoom;

    /**
     * True from a finished state, while other users are still in the room, until the deferred quit
     * completes; processGameState rejects input meanwhile.
     */
    private boolean waitUntilEveryoneElseLeaveRoom;

    private RunActionWhenAllUsersLoadedResources runActionWhenAllUsersLoadedResources;

    public SmartyLocalPlayer(Smarty smarty, GameRoom gameRoom, GamePlayer gamePlayer) {
        this.smarty = smarty;

        this.gameRoom = gameRoom;

        this.gamePlayer = gamePlayer;

        gameState = null;
        waitUntilEveryoneElseLeaveRoom = false;

        // Built before setup(), which calls its init().
        runActionWhenAllUsersLoadedResources = new RunActionWhenAllUsersLoadedResources(gameRoom, this);

        this.gamePlayer.setListener(this);
        // Listeners are registered in the constructor, so events can arrive as soon as it returns.
        setup();
    }

    private void setup() {
        logger.debug("Setup");
        smarty.addConnectionListener(this);
        smarty.addAuthenticationListener(this);
        gameRoom.addUserListener(this);
        gameRoom.addStateListener(this);

        runActionWhenAllUsersLoadedResources.init();
    }

    private void tearDown() {
        logger.debug("Tear down");
        smarty.removeConnectionListener(this);
        smarty.removeAuthenticationListener(this);
        gameRoom.removeUserListener(this);
        gameRoom.removeStateListener(this);

        runActionWhenAllUsersLoadedResources.deinit();
    }

    @Override
    public int getId() {
        return gamePlayer.getId();
    }

    @Override
    public void processGameState(final GameState gameState) {
        if (waitUntilEveryoneElseLeaveRoom) {
            // A finished game must not receive further states while waiting for the room to empty.
            throw new AssertionError("Shouldn't get game state while waiting until everybody else leave room");
        }

        this.gameState = gameState;

        logger.debug("Processing game state. mySelf: {}, gameState: {}", this, this.gameState);

        // When all user resources loaded we do notify.
        if (!gameRoom.isUserResourcesLoaded(smarty.getMySelf())) {
            gameRoom.setMyResourcesLoaded();
        }

        // The runnable reads the field at run time, so if it is deferred, the latest stored state
        // is delivered rather than this call's argument.
        runActionWhenAllUsersLoadedResources.run(new Runnable() {
            @Override
            public void run() {
                gamePlayer.processGameState(SmartyLocalPlayer.this.gameState);
            }
        });
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    // GamePlayer.Listener
    @Override
    public void onGamePlayerStateChange(GamePlayer gamePlayer, final GameState gameState) {
        this.gameState = gameState;

        if (this.gameState.isFinished()) {
            logger.debug("Game finished. mySelf: {}, gameState: {}", this, this.gameState);

            // A quitter reports and leaves first; its listener is notified only from the
            // completion handler.
            if (this.gameState.isPlayerQuitter(getId())) {
                logger.debug("Quitting. mySelf: {}, gameState: {}", this, this.gameState);
                quit(new Runnable() {
                    @Override
                    public void run() {
                        notifyGameStateChanged(SmartyLocalPlayer.this.gameState);
                    }
                });
            } else if (gameRoom.getJoinedUsers().size() == 1) {
                // A joined-user count of one means only this client is left.
                logger.debug("Everybody already left room. Quitting. mySelf: {}, gameState: {}", this, this.gameState);
                quit(new Runnable() {
                    @Override
                    public void run() {
                        notifyGameStateChanged(SmartyLocalPlayer.this.gameState);
                    }
                });
            } else {
                logger.debug("Waiting until everybody leave room. mySelf: {}, gameState: {}", this, this.gameState);
                // The listener is not notified yet; onUserExitRoom notifies it once the others
                // have gone.
                waitUntilEveryoneElseLeaveRoom = true;
            }
        } else {
            logger.debug("Game state changed. mySelf: {}, gameState: {}", this, this.gameState);
            // States of an unfinished game go straight to the listener.
            notifyGameStateChanged(this.gameState);
        }
    }

    private void onQuit() {
        // Before the first state there is nothing to mark as quit; only the listeners are removed.
        if (gameState == null) {
            tearDown();
            return;
        }
        // Marks this player as quitter and runs the state through the wrapped player, whose reply
        // comes back to onGamePlayerStateChange.
        gameState.playerQuit(getId());
        gamePlayer.processGameState(gameState);
    }

    private void quit(final Runnable completionHandler) {
        // Torn down before reporting so no room or connection events re-enter during the report.
        tearDown();

        if (smarty.isAuthenticated()) {
            // Passing this means the report uses the wrapped player's id.
            SmartyGameReporter.report(smarty, gameState, this, new Runnable() {
                @Override
                public void run() {
                    logger.debug("Leave game room");
                    smarty.getGameManager().cancel();

                    if (completionHandler != null) {
                        completionHandler.run();
                    }
                }
            });
        } else {
            // Without authentication, nothing is reported and the game is not cancelled.
            if (completionHandler != null) {
                completionHandler.run();
            }
        }
    }

    private void notifyGameStateChanged(GameState gameState) {
        if (listener != null) {
            listener.onGamePlayerStateChange(this, gameState);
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
        logger.debug("Connection lost. mySelf: {}", this);
        onQuit();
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
        logger.debug("Logout. Quiting. mySelf: {}", this);

        onQuit();
    }

    // Room.UserListener
    @Override
    public void onUserEnterRoom(Room room, User user) {
    }

    @Override
    public void onUserExitRoom(Room room, User user) {
        // Acts only while waiting; with three users, the first exit leaves two joined and does
        // nothing, and the second leaves one and triggers the quit.
        if (waitUntilEveryoneElseLeaveRoom && room.getJoinedUsers().size() == 1) {
            logger.debug("Everybody left room. Now my turn. mySelf: {}, gameState: {}", this, gameState);
            quit(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared only after the report and cancel finish, just before the
                    // listener sees the state.
                    waitUntilEveryoneElseLeaveRoom = false;
                    notifyGameStateChanged(gameState);
                }
            });
        }
    }

    // GameRoom.StateListener
    @Override
    public void onStateChange(GameRoom room) {
    }

    public String toString() {
        return String.format(Locale.US, "{%s gamePlayer: %s}", getClass().getSimpleName(), gamePlayer);
    }
}

/*
 * Runs a Game locally for a fixed list of players. It sends them the current GameState and queues
 * the states they report back; once each player has reported one, it hands the whole list to the
 * Game and broadcasts the new state. A reported state in which the sender has quit is handled as a
 * quit instead. Reports that arrive during a broadcast are only queued and are drained afterwards,
 * so handling never nests inside a broadcast. The finish listener is called when the queue is
 * drained, the game is finished and every player has quit.
 */
package com.brasavo.smarty.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collects game states from all players, processes them together and broadcasts the resulting GameState to each player.
 */
public class GameLocalHost implements GameHost, GamePlayer.Listener {
    private static final Logger logger = LoggerFactory.getLogger(GameLocalHost.class);

    private GameHost.OnFinishListener onFinishListener;
    private Game game;
    private List<GamePlayer> gamePlayers;

    /**
     * First-in, first-out queue of reports with their senders, filled by onGamePlayerStateChange
     * and drained by handleReceivedGameStates.
     */
    private List<GameStateInfo> receivedGameStates;
    /**
     * One slot per player, in the order of gamePlayers; null means that player has not reported in
     * the current round.
     */
    private List<GameState> receivedStates;
    private boolean broadcasting;

    public GameLocalHost(Game game, List<GamePlayer> gamePlayers) {
        this.game = game;
        this.gamePlayers = gamePlayers;
        this.receivedGameStates = new LinkedList();

        receivedStates = new ArrayList();
        for (GamePlayer gamePlayer : gamePlayers) {
            receivedStates.add(null);
        }

        // Each player reports back to this host through onGamePlayerStateChange.
        for (GamePlayer gamePlayer : gamePlayers) {
            gamePlayer.setListener(this);
        }
    }

    @Override
    public GameState getGameState() {
        return game.getGameState();
    }

    public List<GamePlayer> getGamePlayers() {
        return gamePlayers;
    }

    @Override
    public void start() {
        logger.info("Game start. gamePlayers: {}", gamePlayers);
        logger.debug("Game state: {}", game.getGameState());
        broadcastGameState(game.getGameState());
        // Reports that arrived during the first broadcast were only queued, so they are handled
        // right after it.
        handleReceivedGameStates();
    }

    @Override
    public OnFinishListener getOnFinishListener() {
        return onFinishListener;
    }

    @Override
    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    private void broadcastGameState(GameState gameState) {
        logger.debug("Sending game state. gameState: {}, gamePlayers: {}", gameState, gamePlayers);
        // Players may report back from inside processGameState; this flag makes
        // onGamePlayerStateChange queue those reports instead of handling them mid-loop.
        broadcasting = true;
        for (GamePlayer gamePlayer : gamePlayers) {
            // Each player receives the result of copy() and not the game's own instance.
            gamePlayer.processGameState(gameState.copy());
        }
        broadcasting = false;
    }

    private void handleReceivedGameStates() {
        while (!receivedGameStates.isEmpty()) {
            // Handling a report can start a broadcast and so queue more reports; the loop runs
            // until the queue is empty.
            GameStateInfo gameStateInfo = receivedGameStates.remove(0);
            handleReceivedGameState(gameStateInfo.sender, gameStateInfo.gameState);
        }

        // Finish only once the game is over and every player has quit
        if (game.isFinished()) {
            boolean allPlayersQuit = true;
            for (GamePlayer gamePlayer : gamePlayers) {
                // With two players where only one has quit, the flag ends false and onFinish is
                // not called.
                allPlayersQuit &= game.getGameState().hasPlayerQuit(gamePlayer.getId());
            }

            if (allPlayersQuit) {
                onFinish();
            }
        }
    }

    private void handleReceivedGameState(GamePlayer gamePlayer, GameState gameState) {
        // The quit flag in the sender's own reported state decides between a quit and a normal
        // turn.
        if (gameState.hasPlayerQuit(gamePlayer.getId())) {
            handlePlayerQuit(gamePlayer);
        } else {
            handlePlayerGameState(gamePlayer, gameState);
        }
    }

    private void handlePlayerQuit(GamePlayer quitter) {
        // A second quit by the same player is logged and ignored.
        if (!game.getGameState().hasPlayerQuit(quitter.getId())) {
            logger.info("Player quits the game. gamePlayer: {}", quitter);

            // Broadcast game state only when game is not finished
            boolean gameFinishedBeforeQuitPlayer = game.isFinished();

            // isFinished was read before playerQuit, so the check reflects the game before this
            // quit; players get no new state if the game had already finished.
            game.playerQuit(quitter.getId());

            if (!gameFinishedBeforeQuitPlayer) {
                broadcastGameState(game.getGameState());
            }
        } else {
            logger.error("Player has already quit. gamePlayer: {}", quitter);
        }
    }

    private void handlePlayerGameState(GamePlayer gamePlayer, GameState gameState) {
        // Once the game is finished, normal reports are dropped and only quits still count toward
        // finishing.
        if (game.isFinished()) {
            logger.warn("Player send state after game finished. It can happen when player leaves the game and another player sends game state to the host at the same time. gamePlayer: {}", gamePlayer);
            return;
        }

        // The sender's position in gamePlayers picks its slot in receivedStates.
        int index = gamePlayers.indexOf(gamePlayer);
        if (index == -1) {
            logger.error("Unknown game player. Ignoring. gamePlayer: {}", gamePlayer);
            return;
        }

        // Put player state to receivedStates list
        if (receivedStates.get(index) == null) {
            // A second report in the same round is ignored, so each player counts once per round.
            receivedStates.set(index, gameState);
        } else {
            logger.error("Game player already reported state. Ignoring. gamePlayer: {}", gamePlayer);
            return;
        }

        // Check if all players have reported state
        boolean allStatesReceived = true;
        for (GameState playerState : receivedStates) {
            allStatesReceived &= playerState != null;
        }

        if (allStatesReceived) {
            logger.debug("Process gameStates. receivedGameStates: {}", receivedStates);
            // The Game gets every state in player order, and then the slots are cleared for the
            // next round.
            game.processPlayersGameStates(receivedStates);

            // Reset received states
            Collections.fill(receivedStates, null);

            // Send new game state
            broadcastGameState(game.getGameState());
        }
    }

    @Override
    public void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState) {
        logger.debug("Received game state. gamePlayer: {}, gameState: {}", gamePlayer, gameState);
        GameStateInfo gameStateInfo = new GameStateInfo();
        gameStateInfo.sender = gamePlayer;
        gameStateInfo.gameState = gameState;
        receivedGameStates.add(gameStateInfo);

        // During a broadcast the report stays queued, and the loop that started the broadcast
        // drains it.
        if (!broadcasting) {
            handleReceivedGameStates();
        }
    }

    private void onFinish() {
        logger.debug("Game finished.");

        if (onFinishListener != null) {
            onFinishListener.onFinish(this);
        }
    }

    /**
     * Pairs a queued state with the player that sent it.
     */
    private class GameStateInfo {
        GameState gameState;
        GamePlayer sender;
    }
}

package com.brasavo.smarty.game;

import java.util.List;

/**
 * GameLocalHost passes processPlayersGameStates exactly one state per player, in its player order.
 */
public interface Game {
    /**
     * @return current game state.
     */
    GameState getGameState();

    /**
     * Marks player as quitter.
     */
    void playerQuit(int playerId);

    /**
     * @return true if game has finished.
     */
    boolean isFinished();

    /**
     * Processes states reported by all players.
     */
    GameState processPlayersGameStates(List<GameState> playersGameStates);
}

package com.brasavo.smarty.game;

/**
 * Represent player that plays the game.
 */
public interface GamePlayer {
    /**
     * GameLocalHost registers itself as listener, and queues states reported while it is
     * broadcasting.
     */
    interface Listener {
        /**
         * Listener - Listens changes of game state.
         */
        void onGamePlayerStateChange(GamePlayer gamePlayer, GameState gameState);
    }

    /**
     * @return GamePlayer ID.
     */
    int getId();

    /**
     * Sets a Game State listener.
     */
    void setListener(Listener listener);

    /**
     * Send updated GameState to the instance which represented by this GamePlayer.
     */
    void processGameState(GameState gameState);
}

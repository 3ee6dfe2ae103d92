package com.brasavo.smarty.game;

/**
 * GameLocalHost sends each player a copy(), and treats a reported state where its sender
 * hasPlayerQuit as that player's quit.
 */
public interface GameState {
    /**
     * @return true if game has finished.
     */
    boolean isFinished();

    /**
     * Sets player as quitter.
     */
    void playerQuit(int playerId);

    /**
     * @return true if player has quit the game.
     */
    boolean hasPlayerQuit(int playerId);

    /**
     * @return true if player is a winner.
     */
    boolean isPlayerWinner(int playerId);

    /**
     * @return true if player is a quitter.
     */
    boolean isPlayerQuitter(int playerId);

    /**
     * @return player total score.
     */
    long getPlayerScore(int playerId);

    /**
     * @return identifier of the leaderboard for game results.
     */
    String getLeaderboardIdentifier();

    /**
     * @return a copy of this game state.
     */
    GameState copy();
}

package com.brasavo.smarty.game;

/**
 * Manages Game.
 */
public interface GameHost {
    /**
     * Starts Game.
     */
    void start();

    /**
     * @return latest GameState.
     */
    GameState getGameState();

    /**
     * @return listener called when game finishes.
     */
    OnFinishListener getOnFinishListener();

    /**
     * OnFinish callback will be called when GameHost has just finished.
     */
    void setOnFinishListener(OnFinishListener onFinishListener);

    /**
     * GameLocalHost calls onFinish when the game is finished and every player has quit.
     */
    interface OnFinishListener {
        void onFinish(GameHost gameHost);
    }
}

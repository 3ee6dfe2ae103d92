/*
 * Declares two-way conversion between a GameState and its Data form.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;

public interface GameStateSerializer {
    Data gameStateToData(GameState gameState);
    GameState gameStateFromData(Data data);
}

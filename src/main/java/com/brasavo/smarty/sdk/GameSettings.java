package com.brasavo.smarty.sdk;

import java.io.Serializable;
import java.util.Locale;

/**
 * Settings of a game to be created, made by the game. It travels as an Intent extra, so it is
 * Serializable.
 */
public class GameSettings implements Serializable {
    private static final long serialVersionUID = 1L;

    private final int numOfPlayers;

    public GameSettings(int numOfPlayers) {
        this.numOfPlayers = numOfPlayers;
    }

    /**
     * The lobby lets in this many users.
     */
    public int getNumOfPlayers() {
        return numOfPlayers;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GameSettings)) {
            return false;
        }
        return numOfPlayers == ((GameSettings) o).numOfPlayers;
    }

    @Override
    public int hashCode() {
        return numOfPlayers;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "{GameSettings numOfPlayers: %d}", numOfPlayers);
    }
}

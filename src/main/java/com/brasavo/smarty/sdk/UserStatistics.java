/*
 * Holds a user's win, loss and tie counts, read once from a SmartFoxServer ISFSObject by the
 * package-private factory and afterwards exposed only through getters and toString.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.Locale;

/**
 * User statistics.
 */
public class UserStatistics {

    /**
     * Builds the object from the int values stored under the keys "wins", "losses" and "ties";
     * there are no setters, so these values stay fixed afterwards.
     */
    static UserStatistics createFromSFSObject(ISFSObject statsSFSObject, Smarty smarty) {
        UserStatistics userStats = new UserStatistics();
        userStats.wins = statsSFSObject.getInt("wins");
        userStats.losses = statsSFSObject.getInt("losses");
        userStats.ties = statsSFSObject.getInt("ties");
        return userStats;
    }

    /**
     * Returns string representation of the object.
     */
    @Override
    public String toString() {
        // Locale.US keeps the digits the same under every device locale, e.g. 3 wins, 1 loss and 0
        // ties print as {com.brasavo.smarty.sdk.UserStatistics wins: 3, losses: 1, ties: 0}.
        return String.format(Locale.US, "{%s wins: %d, losses: %d, ties: %d}",
                getClass().getName(),
                this.wins,
                this.losses,
                this.ties);
    }

    /**
     * Returns number of wins.
     */
    public Integer getWins() {
        return wins;
    }

    /**
     * Returns number of losses.
     */
    public Integer getLosses() {
        return losses;
    }

    /**
     * Returns number of ties.
     */
    public Integer getTies() {
        return ties;
    }


    private Integer wins;
    private Integer losses;
    private Integer ties;
}

/*
 * One participant of a past match, built by createFromSFSObject from a player entry in a match
 * history reply. It holds the player's UserInfo, score and win flag.
 */
package com.brasavo.smarty.sdk;

import androidx.annotation.NonNull;

import com.smartfoxserver.v2.entities.data.ISFSObject;

class MatchPlayer {

    private UserInfo userInfo;
    private long score;
    private boolean winner;

    // Creating from an SFSObject

    static MatchPlayer createFromSFSObject(@NonNull ISFSObject matchPlayerParams, @NonNull Smarty smarty) {

        MatchPlayer matchPlayer = new MatchPlayer();
        // Reads the nested "userInfo" object, and needs the Smarty so UserInfo can be built from
        // it.
        matchPlayer.userInfo = UserInfo.createFromSFSObject(matchPlayerParams.getSFSObject("userInfo"), smarty);
        matchPlayer.score = matchPlayerParams.getLong("score");
        matchPlayer.winner = matchPlayerParams.getBool("winner");
        return matchPlayer;

    }

    // Getters

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public long getScore() {
        return score;
    }

    public boolean getWinner() {
        return winner;
    }

}

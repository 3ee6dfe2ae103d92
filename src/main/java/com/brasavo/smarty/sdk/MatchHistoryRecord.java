/*
 * Holds one finished match as the server reports it: when it happened, how long it lasted, and its
 * players. Instances are built only by createFromSFSObject, which reads a single element of a
 * paginated history reply and builds a MatchPlayer for each entry in its player array.
 */
package com.brasavo.smarty.sdk;

import androidx.annotation.NonNull;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MatchHistoryRecord {

    private Timestamp date;
    private Integer duration;
    private List<MatchPlayer> players;

    // Creating from an SFSObject

    static MatchHistoryRecord createFromSFSObject(@NonNull ISFSObject matchHistoryRecordParams, @NonNull Smarty smarty) {

        MatchHistoryRecord matchHistoryRecord = new MatchHistoryRecord();
        // Timestamp(long) takes milliseconds since the epoch, so the server's "date" value is read
        // in that unit.
        matchHistoryRecord.date = new Timestamp(matchHistoryRecordParams.getLong("date"));
        matchHistoryRecord.duration = matchHistoryRecordParams.getInt("duration");
        List<MatchPlayer> matchPlayers = new ArrayList<>();
        ISFSArray playersArray = matchHistoryRecordParams.getSFSArray("players");
        // Players keep the server's array order, which is the order the history screen shows and
        // indexes into.
        for (int i = 0; i < playersArray.size(); i++)
            matchPlayers.add(MatchPlayer.createFromSFSObject(playersArray.getSFSObject(i), smarty));
        // Read-only view, so callers of getPlayers cannot add, remove or reorder players.
        matchHistoryRecord.players = Collections.unmodifiableList(matchPlayers);
        return matchHistoryRecord;

    }

    // Getters

    public Timestamp getDate() {
        return date;
    }

    public Integer getDuration() {
        return duration;
    }

    public List<MatchPlayer> getPlayers() {
        return players;
    }

}

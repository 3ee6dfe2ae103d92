/*
 * Requests the current user's statistics from the server. getMyStatistics builds a request with no
 * parameters and wraps it in a RequestTask that uses the Smarty's request sender. A converter
 * turns the response data into a UserStatistics. The task is then run by the Smarty's task
 * manager, which hands the caller a PendingResult instead of a finished value.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

public class StatisticsManager {

    //==================================================================================================================
    // Private
    private Smarty smarty;

    /**
     * Package-private, so only code in this package creates managers, each tied to one Smarty.
     */
    StatisticsManager(Smarty smarty) {
        this.smarty = smarty;
    }


    //==================================================================================================================
    // #getMyStatistics
    public PendingResult<UserStatistics> getMyStatistics() {
        // This command needs no arguments, so an empty SFSObject is sent.
        SFSObject parameters = new SFSObject();
        Request request = new Request("game.stat.getMyStatistics", parameters);
        RequestTask task = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<UserStatistics>() {
            @Override
            public UserStatistics convert(ISFSObject data) {
                // The converter runs on the response data and passes in smarty so the
                // UserStatistics can refer back to it.
                return UserStatistics.createFromSFSObject(data, smarty);
            }
        });
        // The caller gets a PendingResult at once, and the statistics arrive later when the task
        // completes.
        return smarty.getTaskManager().runTask(task);
    }
}

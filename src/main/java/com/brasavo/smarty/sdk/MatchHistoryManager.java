/*
 * Sends match-history commands to the Smarty platform. Each public or package call packs its
 * arguments into an SFSObject, wraps it in a named Request, and builds a RequestTask with the
 * Smarty's request sender. The task gets a converter for the reply, and the Smarty's task manager
 * starts it and returns a PendingResult. The only state is the owning Smarty, which supplies the
 * sender, the task manager and the context for parsing player data.
 */
package com.brasavo.smarty.sdk;

import androidx.annotation.NonNull;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchHistoryManager {

    private static final Logger logger = LoggerFactory.getLogger(MatchHistoryManager.class);

    /**
     * Set once by the package-private constructor, so only code in this package can create a
     * manager bound to a Smarty.
     */
    private Smarty smarty;

    // Constructor (package-protected)

    MatchHistoryManager(@NonNull Smarty smarty) {

        this.smarty = smarty;

    }

    // Performing SmartyPlatform requests

    public PendingResult<Void> reportMatch(boolean winner, long score)
    {
        // Logs the values before sending, so a failed request can still be matched to what was
        // reported.
        logger.debug("Report match. winner: {}, score: {}", winner, score);

        // Prepare the request parameters
        ISFSObject requestParams = new SFSObject();
        // The server reads these two keys, "winner" and "score", and must use the same names.
        requestParams.putBool("winner", winner);
        requestParams.putLong("score", score);

        // Prepare the request
        Request request = new Request("game.match.history.report", requestParams);
        RequestTask<Void> requestTask = new RequestTask<>(request, smarty.getRequestSender(),
                new RequestTask.ResultConverter<Void>() {
                    @Override
                    public Void convert(@NonNull ISFSObject resultParams) {
                        // The report reply carries nothing the caller needs, so the result is null
                        // and the PendingResult only signals completion or failure.
                        return null;
                    }
                });

        // Start the request
        return smarty.getTaskManager().runTask(requestTask);
    }

    /**
     * Package-private; MatchHistoryActivity reaches it through Smarty.getMatchHistoryManager.
     */
    PendingResult<PaginatedResult<MatchHistoryRecord>> getMatchHistory(int page, int pageSize)
    {
        // Prepare the request parameters
        ISFSObject requestParams = new SFSObject();
        requestParams.putInt("page", page);
        requestParams.putInt("pageSize", pageSize);

        // Prepare the request
        Request request = new Request("game.match.history.getMatchHistory", requestParams);
        RequestTask<PaginatedResult<MatchHistoryRecord>> requestTask = new RequestTask<>(request, smarty.getRequestSender(),
                new RequestTask.ResultConverter<PaginatedResult<MatchHistoryRecord>>() {
                    @Override
                    public PaginatedResult<MatchHistoryRecord> convert(@NonNull ISFSObject resultParams) {
                        // Reads the paging fields and then turns each element of the content array
                        // into a MatchHistoryRecord. The Smarty is passed along so player UserInfo
                        // can be built.
                        return PaginatedResult.createFromSFSObject(resultParams,
                                new PaginatedResult.ResultConstructor<MatchHistoryRecord>() {
                                    @Override
                                    public MatchHistoryRecord createFromSFSObject(@NonNull ISFSObject resultParams) {
                                        return MatchHistoryRecord.createFromSFSObject(resultParams, smarty);
                                    }
                                });
                    }
                });

        // Start the request
        return smarty.getTaskManager().runTask(requestTask);
    }

}

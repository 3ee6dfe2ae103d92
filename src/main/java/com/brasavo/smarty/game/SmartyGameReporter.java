/*
 * Submits one player's final results after a game and then runs a completion handler. It reads the
 * quit flag, winner flag, score and leaderboard id from the GameState. Unless the player quit, it
 * starts a leaderboard score submission and a match-history report together, registering each
 * PendingResult with a PendingResultParallelizator whose finish action runs the handler. Each
 * result is unregistered on success and on error alike, and errors are only logged.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Smarty;
import com.brasavo.smarty.sdk.internal.utils.PendingResultParallelizator;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SmartyGameReporter {

    private static final Logger logger = LoggerFactory.getLogger(SmartyGameReporter.class);

    public static void report(final Smarty smarty, final GameState gameState, final GamePlayer gamePlayer, final Runnable completionHandler) {
        // A player who quit submits neither a score nor a match report.
        boolean quit = gameState.isPlayerQuitter(gamePlayer.getId());
        boolean winner = gameState.isPlayerWinner(gamePlayer.getId());
        long score = gameState.getPlayerScore(gamePlayer.getId());
        String leaderboardId = gameState.getLeaderboardIdentifier();

        final PendingResultParallelizator pendingResultParallelizator = new PendingResultParallelizator();

        // The finish action is set before any result is registered; a null handler is tolerated.
        pendingResultParallelizator.setOnFinishAction(new Runnable() {
            @Override
            public void run() {
                if (completionHandler != null) {
                    completionHandler.run();
                }
            }
        });

        if (!quit) {
            logger.debug("Submit score. player: {}, leaderboardId: {}, score: {}", gamePlayer, leaderboardId, score);
            final PendingResult pendingResult = smarty.getLeaderboardManager().submitScore(leaderboardId, score);
            pendingResult.setOnFinishListener(new PendingResult.OnFinishListener<Void>() {
                @Override
                public void onFinish(Void result, com.brasavo.smarty.sdk.Error error) {
                    if (error != null) {
                        logger.error("Failed to submit score. player: {}, leaderboardId: {}, score: {}", gamePlayer, leaderboardId, score);
                    }
                    // Unregistered on error too, so a failed submission does not leave the result
                    // registered.
                    pendingResultParallelizator.unregisterPendingResult(pendingResult);
                }
            });
            pendingResultParallelizator.registerPendingResult(pendingResult);
        }

        if (!quit) {
            logger.debug("Report match. player: {}, winner: {}, score: {}", gamePlayer, winner, score);
            final PendingResult pendingResult = smarty.getMatchHistoryManager().reportMatch(winner, score);
            pendingResult.setOnFinishListener(new PendingResult.OnFinishListener<Void>() {
                @Override
                public void onFinish(Void result, com.brasavo.smarty.sdk.Error error) {
                    if (error != null) {
                        logger.error("Failed to report match. player: {}, winner: {}, score: {}", gamePlayer, winner, score);
                    }
                    pendingResultParallelizator.unregisterPendingResult(pendingResult);
                }
            });
            pendingResultParallelizator.registerPendingResult(pendingResult);
        }

        // When nothing was registered, because the player quit, the handler is run directly here.
        if (pendingResultParallelizator.getPendingResults().isEmpty()) {
            if (completionHandler != null) {
                completionHandler.run();
            }
        }
    }
}

/*
 * Turns leaderboard calls into named server requests. Each method packs its arguments into an
 * SFSObject, wraps it in a Request, and builds a RequestTask with a converter for the reply. The
 * task goes to the Smarty task manager, whose PendingResult is returned to the caller.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.pendingresult.PendingResult;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardManager {

	private static final Logger logger = LoggerFactory.getLogger(LeaderboardManager.class);

	private Smarty smarty;

	LeaderboardManager(Smarty smarty) {
		this.smarty = smarty;
	}

	public PendingResult<Void> submitScore(String leaderboardId, long score) {

		logger.debug("Submit score. leaderboardId: {}, score: {}", leaderboardId, score);

		// Input SFSObject
		ISFSObject input = new SFSObject();
		input.putUtfString("identifier", leaderboardId);
		// The score is sent as a long under the key "score".
		input.putLong("score", score);
		final Request request = new Request("game.leaderboard.submitScore", input);

		RequestTask<Void> requestTask = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<Void>() {

			@Override
			public Void convert(ISFSObject sfsObject) {
				return null;
			}
		});
		return smarty.getTaskManager().runTask(requestTask);
	}

	PendingResult<LeaderboardSummary> getLeaderboardSummary(String leaderboardIdentifier, int podiumSize, int surrondingSize, LeaderboardSummaryType summaryType, String lang) {

		ISFSObject input = new SFSObject();
		if(leaderboardIdentifier != null) {
			input.putUtfString("identifier", leaderboardIdentifier);
		}
		else {
			// A null identifier is written as an explicit null value rather than leaving the key
			// out.
			input.putNull("identifier");
		}
		input.putInt("podiumSize", podiumSize);
		input.putInt("surroundingSize", surrondingSize);
		// The enum ordinal goes over the wire, for example WEEKLY as 2, so the enum order must
		// match what the server expects.
		input.putInt("summaryType", summaryType.ordinal());
		input.putUtfString("lang", lang);
		final Request request = new Request("game.leaderboard.getLeaderboardSummary", input);

		RequestTask<LeaderboardSummary> requestTask = new RequestTask<>(request, smarty.getRequestSender(), new RequestTask.ResultConverter<LeaderboardSummary>() {
			@Override
			public LeaderboardSummary convert(ISFSObject sfsObject) {
				// smarty is passed on so each Leader in the reply can be built with it.
				return LeaderboardSummary.createFromSFSObject(sfsObject, smarty);
			}
		});
		return smarty.getTaskManager().runTask(requestTask);
	}
}

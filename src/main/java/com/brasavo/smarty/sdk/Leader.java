/*
 * Read-only leaderboard entry parsed from a SmartFoxServer object.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;

/**
 * Represents a leader entry with its user info, score and rank.
 */
class Leader {
	private UserInfo userInfo;
	private long score;
	private int rank;
	private int rankPercentage;

	/**
	 * Copies "score", "rank" and "rankPercentage", and parses the nested "userInfo" object through
	 * UserInfo with the Smarty instance passed on. There are no setters, so the values stay as
	 * read here.
	 */
	static Leader createFromSFSObject(ISFSObject sfsObject, Smarty smarty) {
		Leader leader = new Leader();

		leader.userInfo = UserInfo.createFromSFSObject(sfsObject.getSFSObject("userInfo"), smarty);
		leader.score = sfsObject.getLong("score");
		leader.rank = sfsObject.getInt("rank");
		leader.rankPercentage = sfsObject.getInt("rankPercentage");

		return leader;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public long getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}

	public int getRankPercentage() {
		return rankPercentage;
	}
}

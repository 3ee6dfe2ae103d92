/*
 * Read-only leaderboard summary built once from a server reply. createFromSFSObject copies the
 * identifier, title, goal, index markers and leader list into fields that only getters expose.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class LeaderboardSummary {
	
	/**
	 * Numeric values the goal field can be compared against; createFromSFSObject copies the number
	 * exactly as sent.
	 */
	public static final int GOAL_HIGHEST_SCORE_SUM = 1;
	public static final int GOAL_HIGHEST_SCORE = 2;
	public static final int GOAL_LOWEST_SCORE = 3;
	
	static LeaderboardSummary createFromSFSObject(ISFSObject sfsObject, Smarty smarty) {
		
		LeaderboardSummary leaderboardSummary = new LeaderboardSummary();
		
		leaderboardSummary.identifier = sfsObject.getUtfString("identifier");
		leaderboardSummary.title = sfsObject.getUtfString("title");
		leaderboardSummary.goal = sfsObject.getInt("goal");
		List<Leader> leaders = new ArrayList<>();
		ISFSArray sfsArray = sfsObject.getSFSArray("leaders");
		for(int i = 0; i < sfsArray.size(); ++i) {
			leaders.add(Leader.createFromSFSObject(sfsArray.getSFSObject(i), smarty));
		}
		// Wrapped as unmodifiable so callers of getLeaders cannot change the list.
		leaderboardSummary.leaders = Collections.unmodifiableList(leaders);
		// An index into leaders. LeaderboardSummaryFragment draws a separator line before the
		// leader at this index.
		leaderboardSummary.gapIndex = sfsObject.getInt("gapIndex");
		leaderboardSummary.myselfIndex = sfsObject.getInt("myselfIndex");
		
		return leaderboardSummary;
	}
	
	private String identifier;
	private String title;
	private int goal;
	private List<Leader> leaders;
	
	/**
	 * Declared Integer rather than int so an absent index can be null; the fragment checks for
	 * null before comparing.
	 */
	private Integer gapIndex;
	private Integer myselfIndex;
	
	public String getIdentifier() {
		return identifier;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getGoal() {
		return goal;
	}
	
	public Integer getGapIndex() {
		return gapIndex;
	}
	
	public Integer getMyselfIndex() {
		return myselfIndex;
	}
	
	public List<Leader> getLeaders() {
		return leaders;
	}
}

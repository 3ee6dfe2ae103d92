/*
 * Order matters: LeaderboardManager sends the ordinal, so OVERALL is 0, MONTHLY 1 and WEEKLY 2.
 */
package com.brasavo.smarty.sdk;

enum LeaderboardSummaryType {

	OVERALL,
	MONTHLY,
	WEEKLY,
}

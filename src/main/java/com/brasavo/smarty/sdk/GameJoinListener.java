/*
 * Callback for a game-join request, receiving the sender, the lobby room id and that room's
 * password.
 */
package com.brasavo.smarty.sdk;

public interface GameJoinListener {
	public void onGameJoin(Object sender, int lobbyRoomId, String lobbyRoomPassword);
}

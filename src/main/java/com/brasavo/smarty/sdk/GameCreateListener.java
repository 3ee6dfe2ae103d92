/*
 * Callback for a game-create request, receiving the reporting sender and the ids of the invited
 * users.
 */
package com.brasavo.smarty.sdk;

import java.util.List;

public interface GameCreateListener {
  public void onGameCreate(Object sender, List<Integer> inviteesIds);
}

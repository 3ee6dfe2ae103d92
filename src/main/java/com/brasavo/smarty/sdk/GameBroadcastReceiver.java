/*
 * Carries game-create and game-join requests over the app-local broadcast bus to listeners
 * registered on a receiver. The static broadcast methods pack invitee ids, or a lobby room id and
 * password, into an intent using the MatchMakingActivity action and extra keys.
 * createAndRegisterReceiver registers a new receiver for exactly those two actions. onReceive
 * unpacks the extras and notifies the matching listener set, passing the sender given at
 * construction as the first argument. Sending and registering both go through
 * LocalBroadcastManager, so only receivers registered with it get these events.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.utils.Listeners;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Enables games to receive events about starting game from the SDK.
class GameBroadcastReceiver extends BroadcastReceiver {
  // Public methods.
  public static void broadcastGameCreate(Context context, final List<Integer> inviteesIds) {
    logger.debug("Sending game create broardcast. inviteesIds: {}", inviteesIds);
    Intent intent = new Intent(context, GameBroadcastReceiver.class);
    intent.setAction(MatchMakingActivity.ACTION_CREATE);
    // The ids are copied into an ArrayList because putIntegerArrayListExtra takes that type.
    intent.putIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS, new ArrayList<Integer>(inviteesIds));
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
  public static void broadcastGameJoin(Context context, int lobbyRoomId, String lobbyRoomPassword) {
    // The password is kept out of the log but still travels in the intent extras.
    logger.debug("Sending game join broadcast. lobbyRoomId: {}, lobbyRoomPassword: (hidden)", lobbyRoomId);
    Intent intent = new Intent(context, GameBroadcastReceiver.class);
    intent.setAction(MatchMakingActivity.ACTION_JOIN);
    intent.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, lobbyRoomId);
    intent.putExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD, lobbyRoomPassword);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
  
  /**
   * Returns the registered receiver so the caller can add listeners and later unregister it;
   * nothing in this class unregisters it.
   */
  public static GameBroadcastReceiver createAndRegisterReceiver(Context context, Object sender) {
		GameBroadcastReceiver gameBroadcastReceiver = new GameBroadcastReceiver(sender);
		LocalBroadcastManager.getInstance(context).registerReceiver(gameBroadcastReceiver, createIntentFilter());
    return gameBroadcastReceiver;
  }
	
	private static IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MatchMakingActivity.ACTION_CREATE);
		intentFilter.addAction(MatchMakingActivity.ACTION_JOIN);
		return intentFilter;
	}
  
  public GameBroadcastReceiver(Object sender) {
    // A null sender makes the receiver itself the sender reported to listeners.
    this.sender = (sender == null) ? this : sender;
		gameCreateListeners = new Listeners<GameCreateListener>(this);
		gameJoinListeners = new Listeners<GameJoinListener>(this);
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // The registered filter admits only these two actions, so getAction() has a value here; any
    // other action would simply fall through.
    if (intent.getAction().equals(MatchMakingActivity.ACTION_CREATE)) {
      List<Integer> inviteesIds = intent.getIntegerArrayListExtra(MatchMakingActivity.EXTRA_INVTEES_IDS);
      notifyGameCreate(inviteesIds);
    } else if (intent.getAction().equals(MatchMakingActivity.ACTION_JOIN)) {
      // -1 is what listeners receive when the lobby room id extra is missing.
      int lobbyRoomId = intent.getIntExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_ID, -1);
      String lobbyRoomPassword = intent.getStringExtra(MatchMakingActivity.EXTRA_LOBBY_ROOM_PASSWORD);
      notifyGameJoin(lobbyRoomId, lobbyRoomPassword);
    }
  }
	
	public boolean containsGameCreateListener(GameCreateListener listener) {
	  return gameCreateListeners.containsListener(listener);
	}

	public void addGameCreateListener(GameCreateListener listener) {
	  gameCreateListeners.addListener(listener);
	}

	public void removeGameCreateListener(GameCreateListener listener) {
		gameCreateListeners.removeListener(listener);
	}
	
	public boolean containsGameJoinListener(GameJoinListener listener) {
	  return gameJoinListeners.containsListener(listener);
	}

	public void addGameJoinListener(GameJoinListener listener) {
	  gameJoinListeners.addListener(listener);
	}

	public void removeGameJoinListener(GameJoinListener listener) {
		gameJoinListeners.removeListener(listener);
	}

  // Private members.
  private static final Logger logger = LoggerFactory.getLogger(GameBroadcastReceiver.class);
  private Object sender;
	private Listeners<GameCreateListener> gameCreateListeners;
	private Listeners<GameJoinListener> gameJoinListeners;
  
  // Private methods.
  private void notifyGameCreate(final List<Integer> inviteesIds) {
    logger.debug("Notify game create. inviteesIds: {}", inviteesIds);
		// Each listener in the create set is called with the stored sender and the same invitee
		// list.
		gameCreateListeners.notifyListeners(new Listeners.Notifier<GameCreateListener>() {
			@Override
			public void notify(GameCreateListener listener) {
				listener.onGameCreate(sender, inviteesIds);
			}
		});
  }
  private void notifyGameJoin(final int lobbyRoomId, final String lobbyRoomPassword) {
    logger.debug("Notify game join. lobbyRoomId: {}, lobbyRoomPassword: (hidden)", lobbyRoomId);
		// Each join listener gets the stored sender with the room id and password unpacked from
		// the intent.
		gameJoinListeners.notifyListeners(new Listeners.Notifier<GameJoinListener>() {
			@Override
			public void notify(GameJoinListener listener) {
				listener.onGameJoin(sender, lobbyRoomId, lobbyRoomPassword);
			}
		});
  }
}

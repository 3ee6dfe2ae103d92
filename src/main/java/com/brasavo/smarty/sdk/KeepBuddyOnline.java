/*
 * Sets the current user's buddy back online whenever it goes offline while the buddy manager is
 * READY. Entering READY sets it online and subscribes to its online-state changes, and leaving
 * READY unsubscribes. Each change reported in between goes through the same state switch, which
 * sets it online again.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Event;

/**
 * Keeps the current user's {@link Buddy} online state set to online while the buddy manager is ready.
 */
class KeepBuddyOnline {
	private enum BuddyStateEventType {
		BUDDY_ONLINE_STATE_CHANGED
	}

	private Smarty smarty;

	private BuddyManager.StateListener buddyManagerStateListener;
	private Buddy.OnlineStateListener buddyOnlineStateListener;

	/**
	 * Constructor.
	 *
	 * @param smarty The instance of {@link Smarty}.
	 */
	public KeepBuddyOnline(Smarty smarty) {
		this.smarty = smarty;

		buddyManagerStateListener = createBuddyManagerStateListener();
		buddyOnlineStateListener = createBuddyOnlineStateListener();

		init();
	}

	private void init() {
		smarty.getBuddyManager().addStateListener(buddyManagerStateListener);
	}

	private BuddyManager.StateListener createBuddyManagerStateListener() {
		return new BuddyManager.StateListener() {
			@Override
			public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
				onBuddyManagerStateChange(state, Event.enterEvent(null));
			}

			@Override
			public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
				onBuddyManagerStateChange(state, Event.exitEvent());
			}
		};
	}

	/**
	 * Enter, exit and online-change events share one switch, so a change reported while the
	 * manager is in another state falls to default and is ignored.
	 */
	private void onBuddyManagerStateChange(BuddyManager.State state, Event<BuddyStateEventType> event) {
		switch (state) {
			case READY:
				if (event.isEnter()) {
					Buddy buddyMySelf = smarty.getBuddyManager().getMySelf();
					if (!buddyMySelf.isOnline()) {
						buddyMySelf.setOnline(true);
					}
					// If setOnline notifies listeners, adding the listener only after it keeps
					// that first call from coming back here.
					buddyMySelf.addOnlineStateListener(buddyOnlineStateListener);

				} else if (event.isExit()) {
					Buddy buddyMySelf = smarty.getBuddyManager().getMySelf();
					buddyMySelf.removeOnlineStateListener(buddyOnlineStateListener);

				} else {
					if (event.getType() == BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED) {
						Buddy buddyMySelf = smarty.getBuddyManager().getMySelf();
						// If setOnline(true) reports another change, this check ends the round
						// instead of setting it again.
						if (!buddyMySelf.isOnline()) {
							buddyMySelf.setOnline(true);
						}
					}
				}
				break;

			default:
				break;
		}
	}

	private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
		return new Buddy.OnlineStateListener() {
			@Override
			public void onBuddyOnlineStateChanged(Buddy buddy) {
				BuddyManager buddyManager = smarty.getBuddyManager();
				onBuddyManagerStateChange(buddyManager.getState(), Event.createEvent(BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED, buddy, null));
			}
		};
	}
}

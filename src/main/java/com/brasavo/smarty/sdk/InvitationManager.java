/*
 * Tracks game invitations sent and received over a SmartFoxServer client, using a three-state
 * machine that acts on invitation events only once the client is connected and logged in. Smarty
 * connection and login callbacks, SmartFox "invitation" and "invitationReply" events, the public
 * send calls and periodic retryer ticks all become events for the same state machine. Its handler
 * changes the two invitation lists and sends the SmartFox requests. A sent invitation is kept
 * until a matching reply arrives. A received invitation is kept until it is answered, expires on a
 * tick, or READY is left. Registered listeners hear about state changes and each invitation step.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.brasavo.smarty.sdk.internal.utils.Retryer;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.SFSUser;
import sfs2x.client.requests.game.InvitationReplyRequest;
import sfs2x.client.requests.game.InviteUsersRequest;

/**
 * Every public entry point and every external callback goes through stateMachine.handleEvent, so
 * the invitation lists are only changed inside the event handler.
 */
class InvitationManager {

	//
	// Helper classes
	//

	public interface StateListener {
		public void onStateEnter(InvitationManager invitationManager, State state);
		public void onStateExit(InvitationManager invitationManager, State state);
	}

	public interface InvitationSendingListener {
		public void onInvitationSend(InvitationManager invitationManager, Invitation invitation);
		public void onInvitationReceivedReply(InvitationManager invitationManager, Invitation invitation);
	}

	public interface InvitationReceivingListener {
		public void onReceiveInvitation(InvitationManager invitationManager, Invitation invitation);
		public void onReceivedInvitationExpirationTick(InvitationManager invitationManager, Invitation invitation);
		public void onReceivedInvitationReply(InvitationManager invitationManager, Invitation invitation);
	}

	//
	// Enums
	//

	public static enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,

        SEND_INVITATION,
        RECEIVED_INVITATION,
        SEND_INVITATION_REPLY,
        RECEIVED_INVITATION_REPLY,

        TICK // Sent periodically by internal timer
	}

	public static enum State {
		NOT_CONNECTED,
		NOT_AUTHENTICATED,
		READY
	}

	private static final Logger logger = LoggerFactory.getLogger(InvitationManager.class);

	//
	// Members
	//

	private Smarty smarty;
	private StateMachine<State, EventType> stateMachine;
	/**
	 * Package id counter, starting at the int default of 0 and incremented once per sendInvitation
	 * call. Every invitation created by one call shares the value, and incoming ACCEPT/REFUSE
	 * replies are matched back by it.
	 */
	private int nextInvitationPackageId;
	/**
	 * Outgoing invitations still waiting for a reply. An entry is removed only when a reply is
	 * matched to it, and the list is not cleared when READY is left.
	 */
	private List<Invitation> sentInvitations;
	/**
	 * Incoming invitations not yet answered or expired. The list is cleared whenever READY is
	 * exited.
	 */
	private List<Invitation> receivedInvitations;
	/**
	 * Drives TICK events. It is enabled when an invitation arrives and disabled when the received
	 * list becomes empty through a reply or an expiry.
	 */
	private Retryer retryer;
	private ConnectionListener connectionListener;
	private AuthenticationListener authenticationListener;
	private Listeners<StateListener> stateListeners;
	private Listeners<InvitationSendingListener> invitationSendingListeners;
	private Listeners<InvitationReceivingListener> invitationReceivingListeners;

	//
	// Public methods
	//

	public InvitationManager(Smarty smarty) {
		this.smarty = smarty;

		// The handler only reads the lists and the retryer when events arrive, so creating it
		// before those fields exist is fine as long as the machine is not started yet.
		this.stateMachine = new StateMachine<>(this, createEventHandler());
		this.sentInvitations = new ArrayList<>();
		this.receivedInvitations = new ArrayList<>();
		// The action posts a TICK and reports completion at once, because the tick is handled
		// synchronously inside handleEvent.
		this.retryer = new Retryer("InvitationManager", 1000, 0, smarty.getHandler(), new Retryer.Action() {
			@Override
			public void run(CompletionHandler completionHandler) {
				stateMachine.handleEvent(Event.createEvent(
						EventType.TICK,
						InvitationManager.this,
						null
				));
				completionHandler.onFinish();
			}
		});
		this.connectionListener = createConnectionListener();
		this.authenticationListener = createAuthenticationListener();
		this.stateListeners = new Listeners<>(this);
		this.invitationSendingListeners = new Listeners<>(this);
		this.invitationReceivingListeners = new Listeners<>(this);

		// Must run last, because it registers external listeners and starts the machine, and
		// either can deliver events that touch every field set above.
		init(smarty);
	}

	@Override
	public String toString() {
		return String.format(
				Locale.US,
				"{%s smarty: %s, state: %s}",
				getClass().getSimpleName(),
				smarty,
				stateMachine.getState()
		);
	}

	private void init(Smarty smarty) {
		smarty.addConnectionListener(connectionListener);
		smarty.addAuthenticationListener(authenticationListener);
		smarty.getSmartFoxEventDispatcher().addListener(createSmartFoxEventListener());
		stateMachine.addStateListener(new StateMachine.StateListener<State>() {
			@Override
			public void onStateEnter(StateMachine stateMachine, State state) {
				notifyStateEnter(state);
			}

			@Override
			public void onStateExit(StateMachine stateMachine, State state) {
				notifyStateExit(state);
			}
		});
		// The machine always begins in NOT_CONNECTED, so a CONNECTION and then a LOGIN callback
		// are needed before any invitation can be sent or received.
		stateMachine.start(State.NOT_CONNECTED);
	}

	//
	// Public methods
	//

	/**
	 * Sends invitation to users with inviteeIds IDs.
	 *
	 * @param inviteeIds IDs of users to send invitation.
	 * @param secondsForAnswer Number of seconds given to answer invitation by invitee.
	 * After this number of seconds, invitee won't be able to accept it anymore.
	 * @param data Extra data to send along with invitation.
	 */
	public void sendInvitation(List<Integer> inviteeIds, int secondsForAnswer, Data data) {
		// The arguments are packed positionally as inviteeIds, secondsForAnswer, data, and the
		// READY branch unpacks them by the same indexes, so both places must change together. In
		// any state other than READY the event is reported as unexpected and nothing is sent.
		stateMachine.handleEvent(Event.createEvent(
				EventType.SEND_INVITATION,
				this,
				Arrays.asList(inviteeIds, secondsForAnswer, data)
		));
	}

	/**
	 * Sends reply to invitation received from another user.
	 *
	 * @param invitation Invitation for which sending reply.
	 * @param reply Reply to send to invitation.
	 */
	public void sendInvitationReply(Invitation invitation, InvitationReply reply) {
		// Packed as invitation then reply, matching the indexes read in the SEND_INVITATION_REPLY
		// branch, and acted on only in READY.
		stateMachine.handleEvent(Event.createEvent(
				EventType.SEND_INVITATION_REPLY,
				this,
				Arrays.asList(invitation, reply)
		));
	}

	/**
	 * Returns list of invitations sent to other users.
	 *
	 * @return List of invitations sent to other users.
	 */
	public List<Invitation> getSentInvitations() {
		// Returns the field itself rather than a copy, so callers see later additions and
		// removals.
		return this.sentInvitations;
	}

	/**
	 * Returns received invitation using it's ID.
	 *
	 * @return Received invitation.
	 */
	public Invitation getReceivedInvitation(int invitationId) {
		// Linear scan that returns the first entry with the given id, or null when no received
		// invitation matches.
		for (Invitation receivedInvitation : receivedInvitations) {
			if (receivedInvitation.getId() == invitationId) {
				return receivedInvitation;
			}
		}
		return null;
	}

	/**
	 * Returns list of invitations received from other users.
	 *
	 * @return List of invitations received from other users.
	 */
	public List<Invitation> getReceivedInvitations() {
		return this.receivedInvitations;
	}

	/**
	 * Returns whether or not state listener is registered.
	 *
	 * @param stateListener State listener to check.
	 * @return Whether or not state listener is registered.
	 */
	public boolean containsStateListener(StateListener stateListener) {
		return this.stateListeners.containsListener(stateListener);
	}

	/**
	 * Adds state listener to listen for state changes in invitation manager.
	 *
	 * @param stateListener State listener to add.
	 */
	public void addStateListener(StateListener stateListener) {
		this.stateListeners.addListener(stateListener);
	}

	/**
	 * Removes state listener.
	 *
	 * @param stateListener State listener to remove.
	 */
	public void removeStateListener(StateListener stateListener) {
		this.stateListeners.removeListener(stateListener);
	}

	/**
	 * Called from the state machine's own state listener registered in init, once for each entered
	 * state.
	 */
	private void notifyStateEnter(final State state) {
		logger.debug("Notify state enter. state: {}, gm: {}", state, this);
		stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
			@Override
			public void notify(StateListener listener) {
				listener.onStateEnter(InvitationManager.this, state);
			}
		});
	}

	private void notifyStateExit(final State state) {
		logger.debug("Notify state exit. state: {}, gm: {}", state, this);
		stateListeners.notifyListeners(new Listeners.Notifier<StateListener>() {
			@Override
			public void notify(StateListener listener) {
				listener.onStateExit(InvitationManager.this, state);
			}
		});
	}

	/**
	 * Returns whether or not invitation sending listener is registered.
	 *
	 * @param invitationSendingListener Invitation sending listener to check.
	 * @return Whether or not invitation sending listener is registered.
	 */
	public boolean containsInvitationSendingListener(InvitationSendingListener invitationSendingListener) {
		return this.invitationSendingListeners.containsListener(invitationSendingListener);
	}

	/**
	 * Adds invitation sending listener to listen for invitation state changes.
	 *
	 * @param invitationSendingListener Invitation sending listener to add.
	 */
	public void addInvitationSendingListener(InvitationSendingListener invitationSendingListener) {
		this.invitationSendingListeners.addListener(invitationSendingListener);
	}

	/**
	 * Removes invitation sending listener.
	 *
	 * @param invitationSendingListener Invitation sending listener to remove.
	 */
	public void removeInvitationSendingListener(InvitationSendingListener invitationSendingListener) {
		this.invitationSendingListeners.removeListener(invitationSendingListener);
	}

	private void notifyInvitationSend(final Invitation invitation) {
		logger.debug("Notify invitation send. invitation: {}", invitation);
		invitationSendingListeners.notifyListeners(new Listeners.Notifier<InvitationSendingListener>() {
			@Override
			public void notify(InvitationSendingListener listener) {
				listener.onInvitationSend(InvitationManager.this, invitation);
			}
		});
	}

	/**
	 * Fired before the answered invitation is removed from sentInvitations, so listeners still
	 * find it in getSentInvitations.
	 */
	private void notifyInvitationReceivedReply(final Invitation invitation) {
		logger.debug("Notify invitation received reply. invitation: {}", invitation);
		invitationSendingListeners.notifyListeners(new Listeners.Notifier<InvitationSendingListener>() {
			@Override
			public void notify(InvitationSendingListener listener) {
				listener.onInvitationReceivedReply(InvitationManager.this, invitation);
			}
		});
	}

	/**
	 * Returns whether or not invitation receiving listener is registered.
	 *
	 * @param invitationReceivingListener Invitation receiving listener to check.
	 * @return Whether or not invitation receiving listener is registered.
	 */
	public boolean containsInvitationReceivingListener(InvitationReceivingListener invitationReceivingListener) {
		return this.invitationReceivingListeners.containsListener(invitationReceivingListener);
	}

	/**
	 * Adds invitation receiving listener to listen for invitation state changes.
	 *
	 * @param invitationReceivingListener Invitation receiving listener to add.
	 */
	public void addInvitationReceivingListener(InvitationReceivingListener invitationReceivingListener) {
		this.invitationReceivingListeners.addListener(invitationReceivingListener);
	}

	/**
	 * Removes invitation receiving listener.
	 *
	 * @param invitationReceivingListener Invitation receiving listener to remove.
	 */
	public void removeInvitationReceivingListener(InvitationReceivingListener invitationReceivingListener) {
		this.invitationReceivingListeners.removeListener(invitationReceivingListener);
	}

	private void notifyReceiveInvitation(final Invitation invitation) {
		logger.debug("Notify receive invitation. invitation: {}", invitation);
		invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
			@Override
			public void notify(InvitationReceivingListener listener) {
				listener.onReceiveInvitation(InvitationManager.this, invitation);
			}
		});
	}

	/**
	 * Fired on each tick for every received invitation that is unanswered and not yet expired,
	 * letting listeners show the remaining time.
	 */
	private void notifyReceivedInvitationExpirationTick(final Invitation invitation) {
		logger.debug("Notify received invitation expiration tick. invitation: {}", invitation);
		invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
			@Override
			public void notify(InvitationReceivingListener listener) {
				listener.onReceivedInvitationExpirationTick(InvitationManager.this, invitation);
			}
		});
	}

	private void notifyReceivedInvitationReply(final Invitation invitation) {
		logger.debug("Notify received invitation reply. invitation: {}", invitation);
		invitationReceivingListeners.notifyListeners(new Listeners.Notifier<InvitationReceivingListener>() {
			@Override
			public void notify(InvitationReceivingListener listener) {
				listener.onReceivedInvitationReply(InvitationManager.this, invitation);
			}
		});
	}

	private StateMachine.EventHandler<State, EventType> createEventHandler() {
		return new StateMachine.EventHandler<State, EventType>() {
			@Override
			public Command<State, EventType> processEvent(State state, Event<EventType> event) {
				// Connection loss and logout are checked before the per-state switch, so they
				// force NOT_CONNECTED or NOT_AUTHENTICATED from any state, including leaving
				// READY.
				if (event.getType() == EventType.CONNECTION_LOST) {
					return Command.switchState(State.NOT_CONNECTED, null);
				}
				else if (event.getType() == EventType.LOGOUT) {
					return Command.switchState(State.NOT_AUTHENTICATED, null);
				}

				// Enter and exit events reach each state too, so each case tests for them before
				// looking at the event type.
				switch (state) {
					case NOT_CONNECTED: {
						if (event.isEnter()) {
							return Command.noop();
						}
						else if (event.isExit()) {
							return Command.noop();
						}
						else if (event.getType() == EventType.CONNECTION) {
							return Command.switchState(State.NOT_AUTHENTICATED, null);
						}
						return Command.unexpectedEvent(state, event);
					}

					case NOT_AUTHENTICATED: {
						if (event.isEnter()) {
							return Command.noop();
						}
						else if (event.isExit()) {
							return Command.noop();
						}
						else if (event.getType() == EventType.LOGIN) {
							return Command.switchState(State.READY, null);
						}
						return Command.unexpectedEvent(state, event);
					}

					case READY: {
						// Nothing to do on entry. The branch falls through to the noop at the end
						// of the handler.
						if (event.isEnter()) {
						}
						else if (event.isExit()) {
							// Incoming invitations belong to the logged-in session and are dropped
							// on leaving READY. Outgoing ones in sentInvitations are kept.
							receivedInvitations.clear();
						}
						else if (event.getType() == EventType.SEND_INVITATION) {
							// The unchecked casts rely on the order fixed in sendInvitation.
							List<Object> arguments = (List<Object>) event.getData();
							List<Integer> inviteeIds = (List<Integer>) arguments.get(0);
							int secondsForAnswer = (Integer) arguments.get(1);
							Data data = (Data) arguments.get(2);

							logger.debug("Send invitation. inviteesIds: {}, secondsForAnswer: {}, params: {}",
									inviteeIds, secondsForAnswer, data);

							// Remove invitees with invalid and repeated IDs
							Set<Integer> inviteeIds__set = new HashSet<>();
							// Keeps the first occurrence of each id in input order. For example,
							// [5, -1, 5, 7] becomes [5, 7], with one log line for the -1 and one
							// for the repeated 5.
							List<Integer> inviteeIds__list = new ArrayList<>(inviteeIds.size());
							for (Integer inviteeId : inviteeIds) {
								// An id of -1 is treated as invalid and skipped.
								if (inviteeId == -1) {
									logger.error("Invitee has invalid id. He might be offline. Ignoring. inviteeId: {}", inviteeId);
									continue;
								}

								// HashSet.add returns false for an id already seen, which
								// identifies duplicates.
								if (!inviteeIds__set.add(inviteeId)) {
									logger.error("Duplicated inviteeId. Ignoring. inviteeId: {}", inviteeId);
									continue;
								}

								inviteeIds__list.add(inviteeId);
							}

							// Setup custom data
							int invitationPackageId = nextInvitationPackageId++;
							// The caller's Data object is changed in place, and the same object is
							// shared by every SentInvitation below and by the request.
							data.putInt(Invitation.PARAM_INVITATION_PACKAGE_ID, invitationPackageId);
							data.putDataArray(Invitation.PARAM_PROFILE, smarty.getMySelf().getProfile().toDataArray());

							// Create invitations
							Date date = new Date();
							// The SentInvitation constructor is given the package id, so
							// invitations from one call share the id that getId is later compared
							// against.
							final List<Invitation> newSentInvitations = new ArrayList<>(inviteeIds__list.size());
							for (Integer inviteeId : inviteeIds__list) {
								Invitation invitation = new SentInvitation(
										invitationPackageId,
										date,
										smarty.getMySelf(),
										inviteeId,
										secondsForAnswer,
										data
								);
								newSentInvitations.add(invitation);
							}

							// Construct SFS request
							InviteUsersRequest sfsRequest = new InviteUsersRequest(
									toSFSInvitees(inviteeIds__list),
									secondsForAnswer,
									data.getSfsObject()
							);

							// Send request
							sentInvitations.addAll(newSentInvitations);
							smarty.getSmartFox().send(sfsRequest);

							for (final Invitation invitation : newSentInvitations) {
								notifyInvitationSend(invitation);
							}
						}
						else if (event.getType() == EventType.RECEIVED_INVITATION_REPLY) {
							// Unpacked in the order built by onSmartFoxInvitationReply: the
							// invitee's user id, then the reply.
							List<Object> arguments = (List<Object>) event.getData();
							int inviteeId = (Integer) arguments.get(0);
							InvitationReply invitationReply = (InvitationReply) arguments.get(1);

							// Find invitation that received reply
							Invitation matchingInvitation = null;
							switch (invitationReply.getType()) {
								case ACCEPT:
								case REFUSE: {
									// An answered invitation is matched by the package id echoed
									// in the reply data together with the replying user's id. If
									// the first match already has a reply, the search stops and
									// the failure is logged below.
									Integer invitationPackageId = invitationReply.getData().getInt(Invitation.PARAM_INVITATION_PACKAGE_ID);
									for (Invitation sentInvitation : sentInvitations) {
										if (invitationPackageId != sentInvitation.getId()) {
											continue;
										}

										if (sentInvitation.getInviteeId() != inviteeId) {
											continue;
										}

										if (sentInvitation.hasReply()) {
											logger.error("Invitation was already replied. invitation: {}", sentInvitation);
											break;
										}

										matchingInvitation = sentInvitation;
										break;
									}
								} break;

								// An expiry carries no package id here, so it goes to the first
								// unanswered invitation for that invitee. Because sends append,
								// that is the oldest one.
								case EXPIRED: {
									for (Invitation sentInvitation : sentInvitations) {
										if (sentInvitation.hasReply()) {
											continue;
										}

										if (sentInvitation.getInviteeId() != inviteeId) {
											continue;
										}

										matchingInvitation = sentInvitation;
										break;
									}
								} break;

								default: {
									logger.error("Unsupported invitation reply. invitationReply: {}", invitationReply);
								} break;
							}

							// The reply is set and listeners are notified before the invitation is
							// removed from sentInvitations.
							if (matchingInvitation != null) {
								matchingInvitation.setReply(invitationReply);
								notifyInvitationReceivedReply(matchingInvitation);
								sentInvitations.remove(matchingInvitation);
							}
							else {
								logger.error("Failed to find invitation matching invitation reply. reply: {}",
										invitationReply);
							}
						}
						else if (event.getType() == EventType.RECEIVED_INVITATION) {
							// The event data is the ReceivedInvitation built in
							// onSmartFoxInvitation, stamped with its local arrival time.
							ReceivedInvitation receivedInvitation = (ReceivedInvitation) event.getData();
							receivedInvitations.add(receivedInvitation);
							notifyReceiveInvitation(receivedInvitation);

							// Start retryer
							retryer.setEnabled(true);
						}
						else if (event.getType() == EventType.SEND_INVITATION_REPLY) {
							List<Object> arguments = (List<Object>) event.getData();
							Invitation receivedInvitation = (Invitation) arguments.get(0);
							InvitationReply invitationReply = (InvitationReply) arguments.get(1);

							logger.debug("Send invitation reply. invitation: {}, reply: {}", receivedInvitation, invitationReply);

							// Check if the invitation is still accounted
							if (!(receivedInvitation instanceof ReceivedInvitation)
								|| !receivedInvitations.contains(receivedInvitation))
							{
								logger.error("Unknown invitation. invitation: {}", receivedInvitation);
								return Command.noop();
							}

							// Check if the invitation is not replied yet
							if (receivedInvitation.hasReply()) {
								logger.error("Invitation has been already replied. invitation: {}", receivedInvitation);
								return Command.noop();
							}

							ReceivedInvitation receivedInvitation__casted = (ReceivedInvitation) receivedInvitation;

							// Copy package ID
							invitationReply.getData().putInt(Invitation.PARAM_INVITATION_PACKAGE_ID, receivedInvitation.getData().getInt(Invitation.PARAM_INVITATION_PACKAGE_ID));

							// Send reply
							receivedInvitation__casted.setReply(invitationReply);
							receivedInvitations.remove(receivedInvitation__casted);
							InvitationReplyRequest sfsRequest = new InvitationReplyRequest(
									receivedInvitation__casted.getSfsInvitation(),
									invitationReply.getType().getCode(),
									invitationReply.getData().getSfsObject()
							);
							smarty.getSmartFox().send(sfsRequest);
							notifyReceivedInvitationReply(receivedInvitation);

							// Stop retryer if there is no more received invitations to check
							if (receivedInvitations.isEmpty()) {
								retryer.setEnabled(false);
							}
						}
						else if (event.getType() == EventType.TICK) {
							Date now = new Date();

							// Check expiration of received invitations
							final List<Invitation> expiredInvitations = new ArrayList<>();
							for (Invitation receivedInvitation : receivedInvitations) {
								if (receivedInvitation.hasReply()) {
									continue;
								}

								// Integer division truncates. With secondsForAnswer 10, an
								// invitation 9.9 s old gives 9 and gets an expiration tick, while
								// one 10.0 s old gives 10 and expires.
								long elapsedSeconds = (now.getTime() - receivedInvitation.getDate().getTime()) / 1000L;
								if (elapsedSeconds >= receivedInvitation.getSecondsForAnswer()) {
									expiredInvitations.add(receivedInvitation);
								} else {
									notifyReceivedInvitationExpirationTick(receivedInvitation);
								}
							}

							// Mark expired invitation as expired
							for (Invitation receivedInvitation : expiredInvitations) {
								// The expiry is decided and recorded locally with null data, and
								// no request is sent to the server for it.
								receivedInvitation.setReply(new InvitationReply(InvitationReply.Type.EXPIRED, null));
								notifyReceivedInvitationReply(receivedInvitation);

								receivedInvitations.remove(receivedInvitation);

								// Stop retryer if there is no more received invitations to check
								if (receivedInvitations.isEmpty()) {
									retryer.setEnabled(false);
								}
							}
						}
						else {
							// Events such as CONNECTION or LOGIN, when already in READY, end here.
							return Command.unexpectedEvent(state, event);
						}
					} break;

					default: {
						return Command.unexpectedState(state);
					}
				}

				// Every READY branch that does not return early ends in noop, so READY itself
				// never switches state. Only the checks at the top of the handler leave it.
				return Command.noop();
			}
		};
	}

	private ConnectionListener createConnectionListener() {
		return new ConnectionListener() {
			@Override
			public void onConnection(Smarty smarty) {
				// Here this is the anonymous listener, not the manager, so the event's source is
				// this listener object.
				stateMachine.handleEvent(Event.createEvent(
						EventType.CONNECTION,
						this,
						null
				));
			}

			@Override
			public void onConnectionLost(Smarty smarty) {
				stateMachine.handleEvent(Event.createEvent(
						EventType.CONNECTION_LOST,
						this,
						null
				));
			}

			@Override
			public void onConnectionFailed(Smarty smarty) { }
		};
	}

	private AuthenticationListener createAuthenticationListener() {
		return new AuthenticationListener() {
			@Override
			public void onLogin(Smarty smarty) {
				stateMachine.handleEvent(Event.createEvent(
						EventType.LOGIN,
						this,
						null
				));
			}

			@Override
			public void onLogout(Smarty smarty) {
				stateMachine.handleEvent(Event.createEvent(
						EventType.LOGOUT,
						this,
						null
				));
			}

			@Override
			public void onLoginError(Smarty smarty, Error error) { }
		};
	}

	private IEventListener createSmartFoxEventListener() {
		return new IEventListener() {
			@Override
			public void dispatch(BaseEvent event) throws SFSException {
				String eventType = event.getType();
				// Every other SmartFox event type is ignored.
				if (eventType.equals("invitation")) {
					onSmartFoxInvitation(event);
				}
				else if (eventType.equals("invitationReply")) {
					onSmartFoxInvitationReply(event);
				}
			}
		};
	}

	private void onSmartFoxInvitation(BaseEvent event) {
		sfs2x.client.entities.invitation.Invitation sfsInvitation =
				(sfs2x.client.entities.invitation.Invitation) event.getArguments().get("invitation");
		// The arrival time comes from the local clock when the event is dispatched.
		stateMachine.handleEvent(Event.createEvent(
				EventType.RECEIVED_INVITATION,
				this,
				new ReceivedInvitation(
						sfsInvitation,
						new Date(),
						smarty
				)
		));
	}

	private void onSmartFoxInvitationReply(BaseEvent event) {
		sfs2x.client.entities.User inviteeSFSUser = (sfs2x.client.entities.User) event.getArguments().get("invitee");
		// The numeric reply code is mapped through InvitationReply.Type.fromCode, and the raw SFS
		// data is wrapped in Data so the package id can be read from it later.
		int reply = (Integer) event.getArguments().get("reply");
		ISFSObject data = (ISFSObject) event.getArguments().get("data");
		stateMachine.handleEvent(Event.createEvent(
				EventType.RECEIVED_INVITATION_REPLY,
				this,
				Arrays.asList(
						inviteeSFSUser.getId(),
						new InvitationReply(
								InvitationReply.Type.fromCode(reply),
								new Data(data)
						)
				)
		));
	}

	/**
	 * Converts ids to the user objects the request takes. Each object is built from the id alone,
	 * with an empty name.
	 */
	private List<Object> toSFSInvitees(List<Integer> inviteeIds) {
		List<Object> invitees = new ArrayList<>(inviteeIds.size());
		for (int inviteeId : inviteeIds) {
			invitees.add(new SFSUser(inviteeId, "", false));
		}
		return invitees;
	}

}

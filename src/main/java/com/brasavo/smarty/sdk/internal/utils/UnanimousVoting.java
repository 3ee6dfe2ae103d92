/*
 * Combines boolean votes by logical AND and pushes the combined result to one optional listener.
 * This happens whenever a voter is added or removed, or an ImpatientVoter's vote changes. An empty
 * voter list counts as true. Other Voter implementations are only polled during counting, so they
 * must call requestVoteCounting themselves when their vote changes.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;

public class UnanimousVoting {

	public interface Voter {
		boolean getVote();
	}

	private List<Voter> voters;

	public interface Listener {
		void onVotingChanged(boolean newValue);
	}

	public class ImpatientVoter implements Voter {
		private boolean vote;

		public ImpatientVoter(boolean vote) {
			this.vote = vote;
		}

		@Override
		public boolean getVote() {
			return vote;
		}

		public void setVote(boolean vote) {
			// Only a real change triggers a recount; setting the same value is silent.
			if (this.vote != vote) {
				this.vote = vote;
				requestVoteCounting();
			}
		}
	}

	public UnanimousVoting() {
		voters = new ArrayList<>();
	}

	public boolean getResult() {
		boolean result = true;

		for (Voter voter : voters) {
			// Every voter is polled with no short circuit; votes true, false, true give false.
			result &= voter.getVote();
		}

		return result;
	}

	public void requestVoteCounting() {
		if (listener != null) {
			// Reports even when the result did not change, e.g. adding a true voter to an all-true
			// set reports true again.
			listener.onVotingChanged(getResult());
		}
	}

	public void addVoter(Voter voter) {
		// Duplicates are kept; a voter added twice still counts after one removal.
		voters.add(voter);
		requestVoteCounting();
	}

	public void removeVoter(Voter voter) {
		voters.remove(voter);
		requestVoteCounting();
	}

	public boolean containsVoter(Voter voter) {
		return voters.contains(voter);
	}

	private Listener listener;

	public Listener getListener() {
		return listener;
	}

	/**
	 * Does not report the current result; the new listener first hears from the next recount.
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}
}

/*
 * Displays one leaderboard summary of a given type inside LeaderboardActivity. newInstance stores
 * the identifier and type as arguments, and onCreateView reads them back. On first creation,
 * onCreateView adds a RequestResultFragment whose LeaderboardSummaryImplementation fetches the
 * summary through LeaderboardManager and fills the list adapter. When a result is presented, its
 * title is broadcast locally under BROADCAST_READY so the hosting activity can use it as its
 * title. Each leader becomes a clickable row that opens either the player's own profile or another
 * user's info.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.HorizontalLineItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.LeaderItemViewProvider;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardSummaryFragment extends Fragment {

	private static final Logger logger = LoggerFactory.getLogger(LeaderboardSummaryFragment.class);

	public static final String ARG_LEADERBOARD_IDENTIFIER = "LeaderboardIdentifier";
	public static final String ARG_LEADERBOARD_SUMMARY_TYPE = "LeaderboardSummaryType";

	/**
	 * Tag used to find the child result fragment again after recreation.
	 */
	private static final String FRAGMENT_TAG_REQUEST_RESULT = "RequestResultFragmentTag";

	/**
	 * Derived from the canonical class name, giving
	 * "com.brasavo.smarty.sdk.LeaderboardSummaryFragment.Ready". This keeps the action distinct
	 * within the app.
	 */
	static final String BROADCAST_READY = LeaderboardSummaryFragment.class.getCanonicalName() + ".Ready";
	static final String BROADCAST_READY_EXTRA_TITLE = "Title";

	/**
	 * Sent as podiumSize and surroundingSize in every summary request this fragment makes.
	 */
	static final int PODIUM_SIZE = 3;
	static final int SURROUNDING_SIZE = 3;

	public static LeaderboardSummaryFragment newInstance(String leaderboardIdentifier, LeaderboardSummaryType leaderboardSummaryType) {

		Bundle args = new Bundle();
		args.putString(ARG_LEADERBOARD_IDENTIFIER, leaderboardIdentifier);
		// Stored as a Serializable and cast back to the enum in onCreateView.
		args.putSerializable(ARG_LEADERBOARD_SUMMARY_TYPE, leaderboardSummaryType);

		LeaderboardSummaryFragment fragment = new LeaderboardSummaryFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.smarty_fragment_leaderboard_summary, container, false);

		Bundle args = getArguments();

		String leaderboardIdentifier = null;
		if(args.containsKey(ARG_LEADERBOARD_IDENTIFIER)) {
			leaderboardIdentifier = args.getString(ARG_LEADERBOARD_IDENTIFIER);
			logger.debug("Arg: leaderboardIdentifier: {}", leaderboardIdentifier);
		}
		else {
			// A missing argument is only logged; the value stays null and is still passed into the
			// request.
			logger.error("Leaderboard identifier is missing.");
		}

		LeaderboardSummaryType leaderboardSummaryType = null;
		if (args.containsKey(ARG_LEADERBOARD_SUMMARY_TYPE)) {
			leaderboardSummaryType = (LeaderboardSummaryType) args.getSerializable(ARG_LEADERBOARD_SUMMARY_TYPE);
			logger.debug("Args: leaderboardSummaryType: {}", leaderboardSummaryType);
		}
		else {
			logger.error("Leaderboard summary type is missing.");
		}

		// After recreation the child fragment manager restores the tagged fragment itself. Adding
		// one again would put a second result fragment in the same container.
		if(getChildFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {

			RequestResultFragment fragment = RequestResultFragment.newInstance(new Bundle(), R.string.smarty__common__text_no_results, new LeaderboardSummaryImplementation(leaderboardIdentifier, leaderboardSummaryType));

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.smarty__fragment_leaderboard_summary__content, fragment, FRAGMENT_TAG_REQUEST_RESULT);
			transaction.commit();
		}
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Fetches the whole summary in one request. page, pageSize and parameters are ignored, so
	 * there is no paging.
	 */
	private static class LeaderboardSummaryImplementation implements RequestResultFragment.Implementation<LeaderboardSummary> {

		private final String leaderboardIdentifier;
		private final LeaderboardSummaryType leaderboardSummaryType;

		public LeaderboardSummaryImplementation(String leaderboardIdentifier, LeaderboardSummaryType leaderboardSummaryType) {
			this.leaderboardIdentifier = leaderboardIdentifier;
			this.leaderboardSummaryType = leaderboardSummaryType;
		}

		@Override
		public PendingResult<LeaderboardSummary> performRequest(Smarty smarty, int page, int pageSize, Bundle parameters) {
			// Sends the device's language code, for example "en".
			return smarty.getLeaderboardManager().getLeaderboardSummary(leaderboardIdentifier, PODIUM_SIZE, SURROUNDING_SIZE, leaderboardSummaryType, Locale.getDefault().getLanguage());
		}

		@Override
		public void presentResult(Smarty smarty, LeaderboardSummary result, PreferencesArrayAdapter adapter, RequestResultFragment.Listener listener) {

			// The title is broadcast before any rows are added. LeaderboardActivity receives it
			// only while resumed.
			Intent intent = new Intent();
			intent.setAction(BROADCAST_READY);
			intent.putExtra(BROADCAST_READY_EXTRA_TITLE, result.getTitle());
			LocalBroadcastManager.getInstance(adapter.getContext()).sendBroadcast(intent);

			for(int index = 0; index < result.getLeaders().size(); ++index) {

				// The gap line goes before the leader at gapIndex. With gapIndex 3, the rows are
				// leaders 0 to 2, then a line, then leader 3 onwards. If gapIndex is null or not
				// below the list size, no line is added.
				if(result.getGapIndex() != null && result.getGapIndex() == index) {
					adapter.add(createGapItem());
				}

				// Only the row at myselfIndex is highlighted; a null index highlights no row.
				boolean highlighted = result.getMyselfIndex() != null && result.getMyselfIndex() == index;

				adapter.add(createLeaderItem(smarty, adapter, adapter.getContext(), result.getLeaders().get(index), highlighted));
			}
		}

		private PreferencesItem createLeaderItem(final Smarty smarty, PreferencesArrayAdapter adapter, final Context context, Leader leader, final boolean highlighted) {

			LeaderItemViewProvider.DataProvider dataProvider = new LeaderItemViewProvider.DataProvider() {
				private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

				@Override
				public int getRank() {
					return isRankInPercent() ? leader.getRankPercentage() : leader.getRank();
				}

				@Override
				public boolean isRankInPercent() {
					// Ranks above 100 switch to a percentage. Rank 100 is shown as 100, while rank
					// 250 is shown as leader.getRankPercentage().
					return leader.getRank() > 100;
				}

				@Override
				public Resource getAvatarResource() {
					return resourcesProvider.getAvatarResource(leader.getUserInfo().getProfile(), ResourceSize.SMALL);
				}

				@Override
				public Drawable getAvatarMaskDrawable() {
					return resourcesProvider.getAvatarMaskDrawable(ResourceSize.SMALL);
				}

				@Override
				public String getName() {
					return leader.getUserInfo().getProfile().getDisplayName();
				}

				@Override
				public long getScore() {
					return leader.getScore();
				}

				@Override
				public boolean isHighlighted() {
					return highlighted;
				}

				@Override
				public void onClick(Context clickContext, Runnable updater) {

					UserInfo userInfo = leader.getUserInfo();
					// User names are compared to tell the player's own entry from others. The
					// player's own row opens UserProfileActivity; any other row opens
					// UserInfoActivity with that user's info.
					if(userInfo.getName().equals(smarty.getMySelf().getName())) {
						clickContext.startActivity(UserProfileActivity.intentForDefaultAction(clickContext));
					}
					else {
						clickContext.startActivity(UserInfoActivity.intentForDefaultAction(clickContext, userInfo));
					}
				}
			};

			PreferencesItem item = new PreferencesItem(true, new LeaderItemViewProvider(dataProvider), null);
			// The leader's user name is attached to the row as its user data.
			item.setUserData(leader.getUserInfo().getName());
			return item;
		}

		/**
		 * Separator row that presentResult inserts at gapIndex.
		 */
		private PreferencesItem createGapItem() {

			return new PreferencesItem(true, new HorizontalLineItemViewProvider(), null);
		}
	}
}

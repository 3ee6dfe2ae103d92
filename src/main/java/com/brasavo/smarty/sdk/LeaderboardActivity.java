/*
 * Shows one leaderboard as three swipeable tabs: weekly, monthly and overall. Each tab is a
 * LeaderboardSummaryFragment built from the identifier passed in the launch intent. The
 * ViewPagerAdapter holds the three fragments in tab order, and TabLayout reads their titles from
 * it. The activity title starts blank and is replaced by whatever title a fragment broadcasts
 * through LocalBroadcastManager once its summary is shown. The receiver for that broadcast is
 * registered only between onResume and onPause.
 */
package com.brasavo.smarty.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LeaderboardActivity extends AppCompatActivity {

	private static final Logger logger = LoggerFactory.getLogger(LeaderboardActivity.class);

	/**
	 * Intent extra key for the leaderboard identifier; intentForDefaultAction is the shown way to
	 * set it.
	 */
	public static final String EXTRA_LEADERBOARD_IDENTIFIER = "LeaderboardIdentifier";

	public static Intent intentForDefaultAction(Context packageContext, String leaderboardIdentifier) {
		Intent intent = new Intent(packageContext, LeaderboardActivity.class);
		intent.putExtra(EXTRA_LEADERBOARD_IDENTIFIER, leaderboardIdentifier);
		return intent;
	}

	/**
	 * Created anew on each onCreate and asked whether this activity may be built at all.
	 */
	private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

	private String leaderboardIdentifier;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private IntentFilter onReadyBroadcastFilter;
	private BroadcastReceiver onReadyBroadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
		// When creation is refused, super.onCreate must still be called. It gets null so that no
		// saved state is restored before finish() closes the activity.
		if(!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
			super.onCreate(null);
			finish();
			return;
		}

		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if(intent.hasExtra(EXTRA_LEADERBOARD_IDENTIFIER)) {
			leaderboardIdentifier = intent.getStringExtra(EXTRA_LEADERBOARD_IDENTIFIER);
			logger.debug("Extra: leaderboardIdentifier: {}", leaderboardIdentifier);
		}
		else {
			// A missing extra is only logged. leaderboardIdentifier stays null and is handed to
			// every tab, and LeaderboardManager then sends an explicit null identifier to the
			// server.
			logger.error("Leaderboard identifier is missing.");
		}

		// Stays blank until a tab broadcasts its summary title.
		setTitle("");
		setContentView(R.layout.smarty_activity_leaderboard);

		// getSupportActionBar is dereferenced directly, so the activity theme must provide an
		// action bar.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tabLayout = findViewById(R.id.smarty__activity_leaderboard__tab);
		viewPager = findViewById(R.id.smarty__activity_leaderboard__view_pager);

		ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
		// The order of addFragment calls fixes the tab order: weekly at position 0, monthly at 1
		// and overall at 2.
		viewPagerAdapter.addFragment(LeaderboardSummaryFragment.newInstance(leaderboardIdentifier, LeaderboardSummaryType.WEEKLY), getString(R.string.smarty__leaderboard__text_weekly));
		viewPagerAdapter.addFragment(LeaderboardSummaryFragment.newInstance(leaderboardIdentifier, LeaderboardSummaryType.MONTHLY), getString(R.string.smarty__leaderboard__text_monthly));
		viewPagerAdapter.addFragment(LeaderboardSummaryFragment.newInstance(leaderboardIdentifier, LeaderboardSummaryType.OVERALL), getString(R.string.smarty__leaderboard__text_overall));

		viewPager.setAdapter(viewPagerAdapter);
		// With three pages, a limit of 2 keeps every page alive from any position. Each tab
		// therefore keeps its loaded summary instead of rebuilding when swiped back to.
		viewPager.setOffscreenPageLimit(2);
		tabLayout.setupWithViewPager(viewPager);

		// The action string is shared with LeaderboardSummaryFragment, which sends the title
		// extra.
		onReadyBroadcastFilter = new IntentFilter(LeaderboardSummaryFragment.BROADCAST_READY);
		onReadyBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String title = intent.getStringExtra(LeaderboardSummaryFragment.BROADCAST_READY_EXTRA_TITLE);
				// Every tab broadcasts, so the title ends up as the one from the last tab whose
				// result arrived while the activity was resumed.
				setTitle(title);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause. A broadcast sent while paused is not delivered,
		// and the title keeps its previous value.
		LocalBroadcastManager.getInstance(this).registerReceiver(onReadyBroadcastReceiver, onReadyBroadcastFilter);
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onReadyBroadcastReceiver);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Closes the activity directly instead of using the default back handling.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			// The action-bar up arrow behaves exactly like back.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the fragment instances created in onCreate. FragmentPagerAdapter calls getItem only
	 * when the manager has no fragment for that position yet, so after recreation the restored
	 * fragments are shown instead of these.
	 */
	private static class ViewPagerAdapter extends FragmentPagerAdapter {

		private class FragmentInfo {
			public Fragment fragment;
			public String title;
		}

		private final List<FragmentInfo> fragmentInfos = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentInfos.get(position).fragment;
		}

		@Override
		public int getCount() {
			return fragmentInfos.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragmentInfos.get(position).title;
		}

		/**
		 * Appends to the end. A fragment's position is its list index, which getItem and
		 * getPageTitle share.
		 */
		public void addFragment(Fragment fragment, String title) {
			FragmentInfo fragmentInfo = new FragmentInfo();
			fragmentInfo.title = title;
			fragmentInfo.fragment = fragment;
			fragmentInfos.add(fragmentInfo);
		}
	}
}

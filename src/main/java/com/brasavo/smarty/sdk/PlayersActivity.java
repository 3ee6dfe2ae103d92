/*
 * Shows a two-tab screen, a buddies list and a user search, whose behaviour depends on the
 * launching intent's action. With no action or ACTION_VIEW, choosing a user opens UserInfoActivity
 * and the menu offers the blocked-users screen. With ACTION_PICK, choosing an eligible user ends
 * the activity with RESULT_OK and the user's id under RESULT_EXTRA_USER_ID. onCreate first asks
 * the restore handler whether to build the screen at all, then checks the action, sets the title
 * and fills the pager with the two fragments. The fragments report selections through the two
 * listener callbacks, and each callback reads the intent action again.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayersActivity
        extends AppCompatActivity
        implements BuddiesFragment.Listener, UserSearchFragment.Listener {

    private static final Logger logger = LoggerFactory.getLogger(PlayersActivity.class);

    /**
     * Key of the int extra that finishWithResult puts in the result intent; callers read it after
     * receiving RESULT_OK.
     */
    public static final String RESULT_EXTRA_USER_ID = "userId";

    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MenuItem menuItemBlockedUsers;

    /**
     * Sets no action, so getAction() is null, which every branch in this class treats the same as
     * ACTION_VIEW.
     */
    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, PlayersActivity.class);
    }

    /**
     * Callers should start this intent for a result, since pick mode ends by calling setResult and
     * finish.
     */
    public static Intent intentForPickAction(Context context) {
        Intent intent = new Intent(context, PlayersActivity.class);
        intent.setAction(Intent.ACTION_PICK);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When creation is refused, super.onCreate is still called because Android requires it,
        // but with null so no saved state is restored, and the activity finishes at once.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);
        // Resizes the layout to fit above the soft keyboard rather than letting the keyboard cover
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        String intentAction = getIntent().getAction();

        // Only a null action, ACTION_VIEW or ACTION_PICK is accepted; any other action is logged
        // and the activity finishes without setting a result, so the caller gets RESULT_CANCELED.
        if (intentAction != null
                && !intentAction.equals(Intent.ACTION_VIEW)
                && !intentAction.equals(Intent.ACTION_PICK)) {
            logger.error("Unsupported action. action: {}", intentAction);
            finish();
            return;
        }

        if (intentAction == null || intentAction.equals(Intent.ACTION_VIEW)) {
            setTitle(getString(R.string.smarty__players__text_title));
        }
        else if (intentAction.equals(Intent.ACTION_PICK)) {
            setTitle(getString(R.string.smarty__players__text_title_pick_player));
            if (getSupportActionBar() != null) {
                // Do no show up button
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }

        setContentView(R.layout.smarty_activity_players);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The Up arrow is shown in every mode except pick, where leaving is only possible through
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(!Intent.ACTION_PICK.equals(intentAction));
        tabLayout = findViewById(R.id.smarty__activity_players__tab);
        viewPager = findViewById(R.id.smarty__activity_players__view_pager);

        // Pages appear in the order they are added: position 0 holds buddies and position 1 holds
        // search. All pages are added before setAdapter because addFragment does not notify the
        // pager of changes.
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(
                BuddiesFragment.newInstance(BuddiesFragment.Mode.NORMAL),
                getString(R.string.smarty__players__text_tab_buddies));
        viewPagerAdapter.addFragment(
                UserSearchFragment.newInstance(),
                getString(R.string.smarty__players__text_tab_search));
        viewPager.setAdapter(viewPagerAdapter);

        // Creates one tab per adapter page and takes each tab's label from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.smarty__players__menu, menu);
        // Cached for onPrepareOptionsMenu, which therefore depends on this method having run
        // first.
        menuItemBlockedUsers = menu.findItem(R.id.smarty__players_menu__action_blocked_buddies);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The blocked-users item is visible for a null or ACTION_VIEW action and hidden in pick mode.
     */
    @Override  public boolean onPrepareOptionsMenu(Menu menu) {
        String intentAction = getIntent().getAction();
        if (intentAction == null || intentAction.equals(Intent.ACTION_VIEW)) {
            menuItemBlockedUsers.setVisible(true);
        }
        else if (intentAction.equals(Intent.ACTION_PICK)) {
            menuItemBlockedUsers.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up behaves like back. Pick mode does not show it; there back closes with no result.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (id == R.id.smarty__players_menu__action_blocked_buddies) {
            Intent intent = new Intent(this, BlockedUsersActivity.class);
            startActivity(intent);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBuddiesFragmentBuddySelected(BuddiesFragment fragment, Buddy buddy) {
        String intentAction = getIntent().getAction();
        if (intentAction == null || intentAction.equals(Intent.ACTION_VIEW)) {
            Intent intent = UserInfoActivity.intentForDefaultAction(this, buddy);
            startActivity(intent);
        }
        else if (intentAction.equals(Intent.ACTION_PICK)
                && buddy.isOnline()
                && buddy.getState() == UserState.AVAILABLE) {
            finishWithResult(buddy.getId());
        }
    }

    @Override
    public void onUserSearchFragmentUserSelected(UserSearchFragment fragment, UserInfo userInfo) {
        String intentAction = getIntent().getAction();
        if (intentAction == null || intentAction.equals(Intent.ACTION_VIEW)) {
            Intent intent = UserInfoActivity.intentForDefaultAction(this, userInfo);
            startActivity(intent);
        }
        else if (intentAction.equals(Intent.ACTION_PICK)
                && userInfo.isOnline()) {
            finishWithResult(userInfo.getId());
        }
    }

    /**
     * Sets RESULT_OK with the id under RESULT_EXTRA_USER_ID and then finishes, so the caller's
     * result handler receives it.
     */
    private void finishWithResult(int userId) {
        Intent intent = new Intent();
        intent.putExtra(RESULT_EXTRA_USER_ID, userId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Keeps pages in a list of fragment and title pairs. getItem returns the stored instance, and
     * an index past the list throws IndexOutOfBoundsException.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {

        private class FragmentInfo {
            public Fragment fragment;
            public String title;
        }

        private final List<FragmentInfo> fragmentInfos = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override public Fragment getItem(int i) {
            return fragmentInfos.get(i).fragment;
        }

        @Override public int getCount() {
            return fragmentInfos.size();
        }

        @Override public CharSequence getPageTitle(int i) {
            return fragmentInfos.get(i).title;
        }

        public void addFragment(Fragment fragment, String title) {
            FragmentInfo fragmentInfo = new FragmentInfo();
            fragmentInfo.title = title;
            fragmentInfo.fragment = fragment;
            fragmentInfos.add(fragmentInfo);
        }

    }

}

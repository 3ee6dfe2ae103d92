/*
 * Shows the signed-in player's past matches in a screen with an Up button. On first creation it
 * adds a RequestResultFragment and gives it MatchHistoryImplementation. The fragment calls
 * performRequest to fetch a page through the MatchHistoryManager. It then calls presentResult,
 * which turns each MatchHistoryRecord into a list row whose player entries open a profile screen
 * when tapped.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.MatchHistoryItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no match data itself; the hosted fragment keeps the content and fetches each page through
 * the implementation below.
 */
public class MatchHistoryActivity extends AppCompatActivity {

    private static final String FRAGMENT_TAG_REQUEST_RESULT             = "requestResult";

    /**
     * Created first in onCreate, before super.onCreate, because its answer decides whether the
     * activity is set up at all.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

    // Creating an Intent

    public static Intent intentForDefaultAction(@NonNull Context context) {
        return new Intent(context, MatchHistoryActivity.class);
    }

    // Activity callbacks

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            // The Activity contract still requires super.onCreate; passing null keeps saved
            // fragments from being restored into an activity that is about to close.
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        // views
        setTitle(getString(R.string.smarty__match_history__text_title));
        // The fragment container used below lives in this layout, so the layout must be set before
        // the transaction commits.
        setContentView(R.layout.smarty_activity_match_history);

        // action bar settings
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initial content
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_REQUEST_RESULT) == null) {
            // Gets an empty extras Bundle, because performRequest reads nothing from it, and a
            // no-results message for the case where nothing is listed.
            RequestResultFragment fragment = RequestResultFragment.newInstance(
                    new Bundle(),
                    R.string.smarty__common__text_no_results,
                    new MatchHistoryImplementation());
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.smarty__fragment_match_history__content, fragment, FRAGMENT_TAG_REQUEST_RESULT);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly, so Back and Up behave the same.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's Up arrow reports this id, because setDisplayHomeAsUpEnabled was
            // turned on in onCreate.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // RequestResultFragment.Implementation

    private static class MatchHistoryImplementation implements RequestResultFragment.Implementation<PaginatedResult<MatchHistoryRecord>> {

        /**
         * Passes the fragment's page and pageSize straight to the manager and ignores
         * implementationExtras.
         */
        @Override
        public PendingResult<PaginatedResult<MatchHistoryRecord>> performRequest(@NonNull Smarty smarty, int page, int pageSize,
                                                                                 @NonNull Bundle implementationExtras) {
            return smarty.getMatchHistoryManager().getMatchHistory(page, pageSize);
        }

        @Override
        public void presentResult(@NonNull Smarty smarty, @NonNull PaginatedResult<MatchHistoryRecord> matchHistoryResult,
                                  @NonNull PreferencesArrayAdapter toArrayAdapter, @NonNull RequestResultFragment.Listener listener) {
            // Appends rows in the order the server returned them, so each loaded page adds to the
            // end of the adapter; empty content adds nothing.
            for (int i = 0; i < matchHistoryResult.getContent().size(); i++) {
                // add new item
                toArrayAdapter.add(createMatchHistoryItem(smarty, toArrayAdapter.getContext(),
                        matchHistoryResult.getContent().get(i)));
            }
        }

        private PreferencesItem createMatchHistoryItem(@NonNull Smarty smarty, @NonNull Context context,
                                                       @NonNull MatchHistoryRecord match) {
            // Each row reads from the captured record on demand, so the record must stay unchanged
            // for as long as the row is shown.
            return new PreferencesItem(
                    true,
                    new MatchHistoryItemViewProvider(new MatchHistoryItemViewProvider.DataProvider() {
                        // Built once per row from the adapter's context and reused for every
                        // avatar lookup in getPlayers.
                        private ResourcesProvider resourcesProvider = new ResourcesProvider(context);

                        @Override
                        public Timestamp getMatchDate() {
                            return match.getDate();
                        }

                        @Override
                        public Integer getDuration() {
                            return match.getDuration();
                        }

                        @Override
                        public List<MatchHistoryItemViewProvider.PlayerItem> getPlayers() {
                            // Builds a new list on each call, one entry per MatchPlayer in record
                            // order, so playerIndex in onPlayerItemClick indexes the same order.
                            List<MatchHistoryItemViewProvider.PlayerItem> players = new ArrayList<>();
                            for (MatchPlayer player : match.getPlayers()) {
                                MatchHistoryItemViewProvider.PlayerItem playerItem = new MatchHistoryItemViewProvider.PlayerItem();
                                playerItem.avatar = resourcesProvider.getAvatarResource(player.getUserInfo().getProfile(), ResourceSize.SMALL);
                                playerItem.avatarMask = resourcesProvider.getAvatarMaskDrawable(ResourceSize.SMALL);
                                playerItem.displayName = player.getUserInfo().getProfile().getDisplayName();
                                playerItem.winner = player.getWinner();
                                playerItem.score = player.getScore();
                                players.add(playerItem);
                            }
                            return players;
                        }

                        @Override
                        public void onPlayerItemClick(@NonNull Context context, int playerIndex, @Nullable Runnable performAction) {
                            // Uses the context passed with the click, not the adapter's context
                            // captured when the row was made.
                            UserInfo userInfo = match.getPlayers().get(playerIndex).getUserInfo();
                            // A name match with the signed-in user opens the player's own editable
                            // profile; anyone else opens the read-only info screen for that
                            // UserInfo.
                            if (userInfo.getName().equals(smarty.getMySelf().getName()))
                                context.startActivity(UserProfileActivity.intentForDefaultAction(context));
                            else
                                context.startActivity(UserInfoActivity.intentForDefaultAction(context, userInfo));
                        }
                    }),
                    null);
        }

    }

}

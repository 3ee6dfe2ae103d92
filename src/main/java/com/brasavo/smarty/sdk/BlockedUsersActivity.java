/*
 * Screen that hosts a BuddiesFragment in BLOCKED mode and opens the default user-info screen for
 * whichever entry the fragment reports as selected. The action bar's up button behaves like the
 * back button.
 */
package com.brasavo.smarty.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

public class BlockedUsersActivity
  extends AppCompatActivity
  implements BuddiesFragment.Listener {

  /**
   * Tag used to find the fragment that the fragment manager restores after recreation.
   */
  private static final String FRAGMENT_TAG_BUDDIES = "requestResult";

  private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    this.smartyActivityApplicationRestoreHandler
      = new SmartyActivityApplicationRestoreHandler();
    // When the restore handler says creation should not proceed, super.onCreate still runs, as the
    // framework requires, but with null so saved state is dropped, and the activity finishes at
    // once.
    if (!this.smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
      super.onCreate(null);
      finish();
      return;
    }
    super.onCreate(savedInstanceState);
    setTitle(getString(R.string.smarty__players__text_blocked_users));
    setContentView(R.layout.smarty_activity_blocked_users);
    getSupportActionBar().setHomeButtonEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    // After recreation the fragment manager restores the fragment under its tag, so a new one is
    // added only on first creation and two never stack in the content container.
    boolean shouldCreateBuddiesFragment
      = (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_BUDDIES) == null);
    if (shouldCreateBuddiesFragment) {
      BuddiesFragment buddiesFragment
        = BuddiesFragment.newInstance(BuddiesFragment.Mode.BLOCKED);
      FragmentTransaction ft
        = getSupportFragmentManager().beginTransaction();
      ft.add(R.id.smarty__activity_blocked_users__content,
             buddiesFragment,
             FRAGMENT_TAG_BUDDIES);
      ft.commit();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onBuddiesFragmentBuddySelected(BuddiesFragment buddiesFragment,
                                             Buddy buddy) {
    // The fragment's selection callback is where each chosen entry becomes a new activity launch.
    Intent intent = UserInfoActivity.intentForDefaultAction(this, buddy);
    startActivity(intent);
  }

}

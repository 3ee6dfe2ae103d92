/*
 * Shows another user's display name, avatar and online state, city and country, plus play, buddy
 * and block buttons for that user. A caller builds the launch intent with one of the two
 * intentForDefaultAction factories. The factories flatten the user's profile into lists and maps
 * so it can travel as a Serializable extra, and onCreate rebuilds it. Button state is computed
 * from the shared Smarty instance each time an item asks. onCreate registers connection,
 * authentication and buddy listeners; each one only refreshes the list, and onDestroy removes them
 * again.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarWithStatusItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.Button2ItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.TextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activity for getting info about a user. Show user's info and provides possible actions for this user.
 */
public class UserInfoActivity extends AppCompatActivity {

	private static final Logger logger = LoggerFactory.getLogger(UserInfoActivity.class);


	/** name of the int extra with the user's ID */
	public static final String                  EXTRA_ID              = "userId";
	/** name of the string extra with the user's name */
	public static final String                  EXTRA_NAME            = "userName";
	/** name of the serializable extra with the user's profile */
	public static final String                  EXTRA_PROFILE         = "userProfile";
	/** name of the boolean extra indicating if the user is online */
	public static final String                  EXTRA_ONLINE          = "userIsOnline";
	/** name of the serializable extra with the user's state */
	public static final String                  EXTRA_STATE           = "userState";

	/**
	 * Created first in onCreate and asked again in onDestroy, so both lifecycle ends follow the
	 * same create/skip decision.
	 */
	private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
	private Smarty                              smarty;
	private ConnectionListener                  connectionListener;
	private AuthenticationListener              authenticationListener;
	private BuddyManager.BuddyListener          buddyListener;

	private ResourcesProvider resourcesProvider;

	/**
	 * Filled once from the launch intent in onCreate and read by the item providers afterwards.
	 */
	private int       userId;
	private String    userName;
	private UserProfile userProfile;
	private boolean   userIsOnline;
	private UserState userState;

	private ListView listView;
	private PreferencesArrayAdapter listAdapter;

	/**
	 * Creates a new intent using the activity class and initializes all the required parameters.
	 * @param context the context for the new intent. Usually is the activity from which this activity is being shown.
	 * @param buddy the buddy for which the user info activity is shown.
	 * @return the created intent.
	 * @see Buddy
	 * @see UserInfo
	 */
	public static Intent intentForDefaultAction(Context context, Buddy buddy) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra(UserInfoActivity.EXTRA_ID, buddy.getId());
		intent.putExtra(UserInfoActivity.EXTRA_NAME, buddy.getName());
		// The profile cannot be put into the intent as an ISFSArray, so it is flattened to an
		// ArrayList of HashMaps, both of which are Serializable.
		intent.putExtra(UserInfoActivity.EXTRA_PROFILE, (Serializable) serializeProfile(buddy.getProfile().toSFSProfile()));
		intent.putExtra(UserInfoActivity.EXTRA_ONLINE, buddy.isOnline());
		intent.putExtra(UserInfoActivity.EXTRA_STATE, buddy.getState());
		return intent;
	}

	/**
	 * Creates a new intent using the activity class and initializes all the required parameters.
	 * @param context the context for the new intent. Usually is the activity from which this activity is being shown.
	 * @param userInfo the user info of the user for which the user info activity is shown.
	 * @return the created intent.
	 * @see Buddy
	 * @see UserInfo
	 */
	public static Intent intentForDefaultAction(Context context, UserInfo userInfo) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		intent.putExtra(UserInfoActivity.EXTRA_ID, userInfo.getId());
		intent.putExtra(UserInfoActivity.EXTRA_NAME, userInfo.getName());
		intent.putExtra(UserInfoActivity.EXTRA_PROFILE, (Serializable) serializeProfile(userInfo.getProfile().toSFSProfile()));
		intent.putExtra(UserInfoActivity.EXTRA_ONLINE, userInfo.isOnline());
		intent.putExtra(UserInfoActivity.EXTRA_STATE, userInfo.getState());
		return intent;
	}

	/**
	 * Turns each profile entry into a map with "name", "access" and "value" keys. The value keeps
	 * its Java type: a bool entry becomes a Boolean, an int entry an Integer, a string entry a
	 * String. An entry of any other element type gets no "value" key at all. For example, a string
	 * variable becomes a map whose "value" is a String, which deserializeProfile later writes back
	 * with putString.
	 */
	private static List<Map<String, Object>> serializeProfile(ISFSArray sfsProfile) {
		List<Map<String, Object>> profile = new ArrayList<>();
		for (int i=0; i<sfsProfile.size(); i++) {
			Data profileVariable = new Data(sfsProfile.getSFSObject(i));
			Map<String, Object> variableMap = new HashMap<>();
			variableMap.put("name", profileVariable.getString("name"));
			variableMap.put("access", profileVariable.getInt("access"));
			// element types: 1 = bool, 4 = int, 8 = string
			if (profileVariable.getElementType("value") == Data.ELEMENT_TYPE_BOOL) {
				variableMap.put("value", profileVariable.getBool("value"));
			} else if (profileVariable.getElementType("value") == Data.ELEMENT_TYPE_INT) {
				variableMap.put("value", profileVariable.getInt("value"));
			} else if (profileVariable.getElementType("value") == Data.ELEMENT_TYPE_STRING) {
				variableMap.put("value", profileVariable.getString("value"));
			}
			profile.add(variableMap);
		}
		return profile;
	}

	/**
	 * Inverse of serializeProfile. The value's runtime type picks which put method is used, so the
	 * original element type comes back. A map without a "value" key (null fails every instanceof)
	 * produces an entry with only name and access. Each map must carry an Integer "access", which
	 * serializeProfile always writes.
	 */
	private static ISFSArray deserializeProfile(List<Map<String, Object>> profile) {
		ISFSArray sfsProfile = new SFSArray();
		for (Map<String, Object> profileVariableMap : profile) {
			Data profileVariable = new Data();
			profileVariable.putString("name", (String) profileVariableMap.get("name"));
			profileVariable.putInt("access", (Integer) profileVariableMap.get("access"));
			Object value = profileVariableMap.get("value");
			if (value instanceof Boolean) {
				profileVariable.putBool("value", (Boolean) profileVariableMap.get("value"));
			} else if (value instanceof Integer) {
				profileVariable.putInt("value", (Integer) profileVariableMap.get("value"));
			} else if (value instanceof String) {
				profileVariable.putString("value", (String) profileVariableMap.get("value"));
			}
			sfsProfile.addSFSObject(profileVariable.getSfsObject());
		}
		return sfsProfile;
	}


	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		// Only continue if the restore handler allows creating this activity.
		smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
		// When the handler refuses creation, the activity still calls super.onCreate, as Android
		// requires, but with no saved state. It then finishes before touching Smarty or the views.
		if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
			super.onCreate(null);
			finish();
			return;
		}

		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.smarty__user_info__title));
		setContentView(R.layout.smarty_activity_user_info);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		this.smarty = SmartyProvider.getInstance().getSmarty();

		this.connectionListener = createConnectionListener();
		this.authenticationListener = createAuthenticationListener();
		this.buddyListener = createBuddyListener();

		this.resourcesProvider = new ResourcesProvider(this);


		// A missing ID extra yields -1, which is then passed unchanged to a play request.
		this.userId = getIntent().getIntExtra(EXTRA_ID, -1);
		this.userName = getIntent().getStringExtra(EXTRA_NAME);
		this.userProfile = new UserProfile(
				null,
				deserializeProfile((List<Map<String, Object>>) getIntent().getSerializableExtra(EXTRA_PROFILE)),
				false,
				smarty);
		this.userIsOnline = getIntent().getBooleanExtra(EXTRA_ONLINE, false);
		this.userState = (UserState) getIntent().getSerializableExtra(EXTRA_STATE);

		this.listView = findViewById(R.id.smarty__activity_user_info__list);
		// The items are built once, in a fixed order. Later changes show up only because the
		// providers recompute text and enabled state whenever they are queried.
		this.listAdapter = new PreferencesArrayAdapter(this, createUserProfileItems(userName, userIsOnline, userState, userProfile));
		this.listView.setAdapter(listAdapter);
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items created with a null click listener, such as all three buttons, are ignored
				// here. The profile rows have listeners, but those listeners do nothing.
				final PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
				if (item.getOnItemClickListener() != null) {
					// The callback lets an item's action ask for a redraw through the adapter that
					// owns the clicked row.
					item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
						@Override
						public void notifyDataSetChanged() {
							((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
						}
					});
				}
			}
		});
		
		// Registered last, after listAdapter exists, because every listener callback dereferences
		// it.
		this.smarty.addConnectionListener(connectionListener);
		this.smarty.addAuthenticationListener(authenticationListener);
		this.smarty.getBuddyManager().addBuddyListener(buddyListener);
	}
	
	
	@Override
	protected void onDestroy() {
		// Only unregisters when the restore handler agrees. This mirrors the early exit in
		// onCreate, where no listeners were added.
		if (smartyActivityApplicationRestoreHandler.shouldPerformDestroy()) {
			smarty.removeConnectionListener(connectionListener);
			smarty.removeAuthenticationListener(authenticationListener);
			smarty.getBuddyManager().removeBuddyListener(buddyListener);
		}
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The Up arrow enabled in onCreate behaves exactly like Back.
			case android.R.id.home:
				this.onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private ConnectionListener createConnectionListener() {
		return new ConnectionListener() {
			@Override
			public void onConnection(Smarty smarty) {
				// Connection changes affect smarty.isOnline(), which the buddy and block buttons
				// use for their enabled state, so the list is redrawn.
				listAdapter.notifyDataSetChanged();
			}
			@Override
			public void onConnectionFailed(Smarty smarty) {
			}
			@Override
			public void onConnectionLost(Smarty smarty) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}


	private AuthenticationListener createAuthenticationListener() {
		return new AuthenticationListener() {
			@Override
			public void onLogin(Smarty smarty) {
				// Login state gates the play button through smarty.isAuthenticated().
				listAdapter.notifyDataSetChanged();
			}
			@Override
			public void onLoginError(Smarty smarty, Error smartyError) {
			}
			@Override
			public void onLogout(Smarty smarty) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}


	private BuddyManager.BuddyListener createBuddyListener() {
		return new BuddyManager.BuddyListener() {
			@Override
			public void onBuddyAdd(BuddyManager manager, Buddy buddy) {
				// Adding or removing a buddy changes isBuddy/isBlocked, and so the labels and
				// enabled state of the buddy and block buttons.
				listAdapter.notifyDataSetChanged();
			}
			@Override
			public void onBuddyRemove(BuddyManager manager, Buddy buddy) {
				listAdapter.notifyDataSetChanged();
			}
		};
	}


	private List<PreferencesItem> createUserProfileItems(String userName, boolean isOnline, UserState userState, UserProfile userProfile) {
		List<PreferencesItem> prefItems = new ArrayList<>();
		prefItems.add(createUserProfileDisplayNameItem(isOnline, userState, userProfile));
		prefItems.add(createUserProfileVariableItem(getString(R.string.smarty__user_profile__text_city), userProfile.getCity()));
		prefItems.add(createUserProfileVariableItem(getString(R.string.smarty__user_profile__text_country), resourcesProvider.getCountryName(userProfile.getCountry())));
		prefItems.add(createPlayButtonItem());
		prefItems.add(createBuddyButtonItem(userName));
		prefItems.add(createBlockButtonItem(userName));
		return prefItems;
	}

	private PreferencesItem createUserProfileDisplayNameItem(final boolean isOnline, final UserState userState, final UserProfile userProfile) {
		// The online flag and state come from the launch intent and are captured once. Presence
		// changes after launch are not reflected here.
		return new PreferencesItem(true, new AvatarWithStatusItemViewProvider(new AvatarWithStatusItemViewProvider.DataProvider() {
			@Override
			public String getText() {
				return userProfile.getDisplayName();
			}
			@Override
			public Resource getAvatarResource() {
				return resourcesProvider.getAvatarResource(userProfile, ResourceSize.NORMAL);
			}
			@Override
			public Drawable getAvatarMaskDrawable() {
				return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.NORMAL);
			}
			@Override
			public Drawable getStatusDrawable() {
				return resourcesProvider.getBuddyStateDrawable(isOnline, userState, ResourceSize.NORMAL);
			}
			@Override
			public void onClick(Context prefsContext, Runnable onDataChangedCallback) {
				// no default action
			}
		}), new PreferencesItem.OnItemClickListener() {
			@Override
			public void onItemClick(Context context, OnDataSetChangeListener onDataSetChangeListener) {
				// no default action
			}
		});
	}

	private PreferencesItem createUserProfileVariableItem(final String name, final String value) {
		return new PreferencesItem(true, new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
			@Override
			public String getText() {
				return name;
			}
			@Override
			public String getSubtext() {
				return value;
			}
		}), new PreferencesItem.OnItemClickListener() {
			@Override
			public void onItemClick(Context context, OnDataSetChangeListener onDataSetChangeListener) {
				// no default action
			}
		});
	}

	private PreferencesItem createPlayButtonItem() {
		return new PreferencesItem(true, new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
			@Override
			public boolean isEnabled() {
				// Play is offered only when three things hold: the local user is authenticated,
				// the shown user was online at launch, and that user's state was AVAILABLE at
				// launch.
				return smarty.isAuthenticated()
							&& userIsOnline
							&& userState == UserState.AVAILABLE;
			}
			@Override
			public String getText() {
				return getString(R.string.smarty__common__dialog__button_play);
			}
			@Override
			public void onClick(Context context) {
				// Starts a game whose opponent list holds just the shown user's ID.
				GameBroadcastReceiver.broadcastGameCreate(
						context,
						Collections.singletonList(userId));
			}
		}), null);
	}

	private PreferencesItem createBuddyButtonItem(final String userName) {
		return new PreferencesItem(true, new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
			@Override
			public boolean isEnabled() {
				// A blocked user cannot be added as a buddy until unblocked. Together with the
				// block button's rule, at most one of the two buttons is enabled for a user who is
				// a buddy or blocked.
				return smarty.isOnline() && !isBlocked(userName);
			}
			@Override
			public String getText() {
				return isBuddy(userName) ?
						getString(R.string.smarty__common__text_buddy_remove) :
						getString(R.string.smarty__common__text_buddy_add);
			}
			@Override
			public void onClick(Context context) {
				// The same removeBuddy call serves both removing a buddy and unblocking, because
				// both kinds of entry live in the buddy manager.
				if (isBuddy(userName)) {
					smarty.getBuddyManager().removeBuddy(userName);
				} else {
					smarty.getBuddyManager().addBuddy(userName);
				}
			}
		}), null);
	}

	private PreferencesItem createBlockButtonItem(final String userName) {
		return new PreferencesItem(true, new Button2ItemViewProvider(new Button2ItemViewProvider.DataProvider() {
			@Override
			public boolean isEnabled() {
				return smarty.isOnline() && !isBuddy(userName);
			}
			@Override
			public String getText() {
				return isBlocked(userName) ?
						getString(R.string.smarty__common__text_user_unblock) :
						getString(R.string.smarty__common__text_user_block);
			}
			@Override
			public void onClick(Context context) {
				if (isBlocked(userName)) {
					// Unblocking removes the blocked entry. Blocking adds a separate blocked-buddy
					// entry, which is why a current buddy cannot be blocked.
					smarty.getBuddyManager().removeBuddy(userName);
				} else {
					smarty.getBuddyManager().addBlockedBuddy(userName);
				}
			}
		}), null);
	}

	/**
	 * Both checks look the user up by name, not by ID. An unknown name means neither buddy nor
	 * blocked, so both buttons default to "add" and "block".
	 */
	private boolean isBuddy(String userName) {
		Buddy buddy = smarty.getBuddyManager().getBuddyByName(userName);
		return buddy != null && !buddy.isBlocked();
	}

	private boolean isBlocked(String userName) {
		Buddy buddy = smarty.getBuddyManager().getBuddyByName(userName);
		return buddy != null && buddy.isBlocked();
	}
}

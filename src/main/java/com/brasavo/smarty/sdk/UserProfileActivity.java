/*
 * Shows the signed-in user's own profile as a list of editable rows and keeps that list in step
 * with the SDK's connection and login status. Smarty connection, authentication and profile-update
 * callbacks are turned into events for a small state machine. Entering READY builds the rows, and
 * leaving READY clears them and dismisses any open dialog. Each row reads its value live through a
 * Data wrapper or the user account manager. Each edit dialog writes the new value back through an
 * asynchronous request, then refreshes the list or shows a field-specific error in the dialog.
 */
package com.brasavo.smarty.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditPasswordDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditTextAndConfirmWithPasswordDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.EditTextDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectImageDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectIntegerDialog;
import com.brasavo.smarty.sdk.internal.prefs.dialogs.SelectItemDialog;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.ButtonItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.HorizontalLineItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.ImageWithTextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.TextWithSubtextItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Command;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.sm.StateMachine;
import com.brasavo.smarty.sdk.internal.utils.AndroidUtils;
import com.brasavo.smarty.sdk.internal.utils.DialogPresenter;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;
import com.brasavo.smarty.sdk.pendingresult.PendingResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activity owns the view references, the listeners and the state machine, so the state handler
 * and every row callback work on the same shared fields. The list adapter is filled only while the
 * state is READY.
 */
public class UserProfileActivity extends AppCompatActivity {

    private static final Logger logger = LoggerFactory.getLogger(UserProfileActivity.class);

    /**
     * Decides whether onCreate and onDestroy do their real work. onDestroy uses it to skip
     * teardown of fields that an aborted onCreate never set.
     */
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    /**
     * Taken from SmartyProvider in onCreate. Every row and listener reads connection, login,
     * profile and account data through this one instance.
     */
    private Smarty smarty;
    private ErrorPrinter errorPrinter;
    private ResourcesProvider resourcesProvider;
    /**
     * Drives the visible state of the screen. All SDK callbacks go through handleEvent rather than
     * touching views directly.
     */
    private StateMachine<State, EventType> stateMachine;
    /**
     * Kept as a field so that onDestroy can remove the same instance that onCreate added.
     */
    private ConnectionListener connectionListener;
    /**
     * Kept as a field for the same add/remove pairing as connectionListener.
     */
    private AuthenticationListener authenticationListener;
    /**
     * Added to the profile on entering READY and removed on leaving it. Holding the instance here
     * lets the exit branch remove exactly what the enter branch added.
     */
    private UserProfile.UpdateListener userProfileUpdateListener;
    /**
     * Shows the edit dialogs. Leaving READY calls dismiss() on it, so a dialog started for one
     * profile does not stay on screen after logout or a lost connection.
     */
    private DialogPresenter dialogPresenter;
    /**
     * Built last in onCreate. The Facebook row only reads it from its data provider callbacks,
     * which run when the list draws or a button is clicked.
     */
    private FacebookLoginHelper fbLoginHelper;
    private ProgressBar progressBar;
    private View layoutError;
    private TextView textError;
    private View layoutUserProfile;
    private ListView listUserProfile;
    private TextView listUserProfileEmpty;
    /**
     * Holds the rows while READY. The READY enter and exit branches are the only places in this
     * class that add or clear items.
     */
    private PreferencesArrayAdapter listUserProfileAdapter;

    /**
     * Only NOT_CONNECTED, NOT_AUTHENTICATED and READY are ever entered here, through the initial
     * state or a switchState target. The other three fall into the handler's unexpected-state
     * branch.
     */
    private enum State {
        NOT_CONNECTED,
        NOT_AUTHENTICATED,
        READY,
        LOADING,
        SHOWING,
        ERROR
    }

    /**
     * Each value is raised by exactly one listener callback in this class. CONNECTION_LOST and
     * LOGOUT are handled the same way whatever the current state.
     */
    private enum EventType {
        CONNECTION,
        CONNECTION_LOST,
        LOGIN,
        LOGOUT,
        PROFILE_UPDATE
    }

    /**
     * Plain explicit intent with no extras. The screen works out everything it shows from the
     * shared Smarty instance.
     */
    public static Intent intentForDefaultAction(Context context) {
        return new Intent(context, UserProfileActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the handler says not to create, the activity closes at once. None of the fields
        // below get set in that case.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate()) {
            // An Activity must still call super.onCreate. Passing null instead of the saved bundle
            // keeps the framework from restoring any saved view or fragment state for an activity
            // that is closing.
            super.onCreate(null);
            finish();
            return;
        }

        // Normal path: the saved state is passed on so the framework can restore what it keeps.
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.smarty__user_profile__text_title));
        setContentView(R.layout.smarty_activity_user_profile);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        progressBar = findViewById(R.id.smarty__activity_user_profile__progressbar);
        layoutError = findViewById(R.id.smarty__activity_user_profile__layout_error);
        textError = findViewById(R.id.smarty__activity_user_profile__text_error);
        layoutUserProfile = findViewById(R.id.smarty__activity_user_profile__layout_user_profile);
        listUserProfile = findViewById(R.id.smarty__activity_user_profile__list_user_profile);
        listUserProfileEmpty = findViewById(R.id.smarty__activity_user_profile__list_user_profile_empty);

        // All three content areas start hidden. The state entered by start() makes the right one
        // visible, and each exit branch hides it again.
        progressBar.setVisibility(View.GONE);
        layoutUserProfile.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        // Starts empty. Rows are added only when READY is entered, so a user who is not logged in
        // never sees profile rows.
        listUserProfileAdapter = new PreferencesArrayAdapter(this, new ArrayList<PreferencesItem>());
        listUserProfile.setAdapter(listUserProfileAdapter);
        // Shows the empty-list text whenever the adapter has no items.
        listUserProfile.setEmptyView(listUserProfileEmpty);
        // Rows hold their own click behaviour. This listener only finds the clicked item and
        // passes it a way to refresh the list.
        listUserProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is a PreferencesArrayAdapter over PreferencesItem objects, so this
                // cast matches what was added in the READY enter branch.
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
                // Divider rows are built with a null click listener. This check makes taps on them
                // do nothing.
                if (item.getOnItemClickListener() != null) {
                    // Gives the row a callback that refreshes the whole adapter. Dialogs call it
                    // after a successful change so every row's text is read again.
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        dialogPresenter = new DialogPresenter();

        // The shared SDK instance must already exist in SmartyProvider when this screen opens.
        smarty = SmartyProvider.getInstance().getSmarty();
        // Built before the state machine, but their callbacks only call handleEvent once they are
        // registered below, which happens after stateMachine is assigned.
        connectionListener = createConnectionListener();
        authenticationListener = createAuthenticationListener();
        userProfileUpdateListener = createUserProfileUpdateListener();
        errorPrinter = new ErrorPrinter(this);
        resourcesProvider = new ResourcesProvider(this);

        // Picks where the screen starts. For example, connected but not logged in gives
        // NOT_AUTHENTICATED, and not connected gives NOT_CONNECTED whatever the login status.
        State initialState = smarty.isConnected() ? smarty.isAuthenticated() ? State.READY : State.NOT_AUTHENTICATED : State.NOT_CONNECTED;
        // The handler returned by createEventHandler closes over this activity's views, so it must
        // only run after the view fields above are set.
        stateMachine = new StateMachine<>(this, createEventHandler());

        smarty.addConnectionListener(connectionListener);
        smarty.addAuthenticationListener(authenticationListener);

        // Runs the enter branch of the initial state. With READY this builds the profile rows
        // immediately.
        stateMachine.start(initialState);

        // No row reads this during onCreate. The Facebook row reads it only in its data provider
        // methods.
        fbLoginHelper = new FacebookLoginHelper(smarty, this, dialogPresenter);
    }

    @Override
    protected void onDestroy() {
        // When onCreate aborted early, stateMachine and the listeners are null. This check keeps
        // those calls from running in that case.
        if (smartyActivityApplicationRestoreHandler.shouldPerformDestroy()) {
            // Stopping the machine before removing the listeners keeps it from starting new
            // transitions during teardown.
            stateMachine.stop();
            smarty.removeConnectionListener(connectionListener);
            smarty.removeAuthenticationListener(authenticationListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbLoginHelper.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds the one handler that decides every transition. For each event it returns a Command: a
     * state switch, a no-op, or a report of an unexpected event or state.
     */
    private StateMachine.EventHandler<State, EventType> createEventHandler() {
        return new StateMachine.EventHandler<State, EventType>() {
            @Override
            public Command<State, EventType> processEvent(State state, Event<EventType> e) {
                // Checked before the per-state switch so that losing the connection or logging out
                // moves to the matching state from anywhere, including READY, whose exit then
                // clears the rows.
                if (e.getType() == EventType.CONNECTION_LOST) {
                    return Command.switchState(State.NOT_CONNECTED, null);
                } else if (e.getType() == EventType.LOGOUT) {
                    return Command.switchState(State.NOT_AUTHENTICATED, null);
                }

                // Within each state, enter and exit events show and hide that state's views, and
                // only the listed event type moves to the next state.
                switch (state) {
                    // Shows a fixed connection error until a CONNECTION event arrives.
                    case NOT_CONNECTED: {
                        // The message always comes from a fresh connection error, not from any
                        // error reported by Smarty.
                        if (e.isEnter()) {
                            Error error = Error.createConnectionError();
                            layoutError.setVisibility(View.VISIBLE);
                            textError.setText(errorPrinter.print(error));
                            return Command.noop();
                        } else if (e.isExit()) {
                            layoutError.setVisibility(View.GONE);
                            return Command.noop();
                        } else if (e.getType() == EventType.CONNECTION) {
                            return Command.switchState(State.NOT_AUTHENTICATED, null);
                        } else {
                            // Any event type other than the ones handled above, for example
                            // PROFILE_UPDATE while disconnected, ends up here.
                            return Command.unexpectedEvent(state, e);
                        }
                    }

                    // Waits for a LOGIN event. It shows either a spinner or the last
                    // authentication error.
                    case NOT_AUTHENTICATED: {
                        if (e.isEnter()) {
                            // Read once on entry. A null result means no error is recorded, so the
                            // spinner shows.
                            Error authenticationError = smarty.getAuthenticationError();
                            if (authenticationError == null) {
                                progressBar.setVisibility(View.VISIBLE);
                            } else {
                                layoutError.setVisibility(View.VISIBLE);
                                textError.setText(errorPrinter.print(authenticationError));
                            }
                            return Command.noop();
                        } else if (e.isExit()) {
                            progressBar.setVisibility(View.GONE);
                            layoutError.setVisibility(View.GONE);
                            return Command.noop();
                        } else if (e.getType() == EventType.LOGIN) {
                            return Command.switchState(State.READY, null);
                        } else {
                            return Command.unexpectedEvent(state, e);
                        }
                    }

                    // The only state that shows the profile list. On entry it builds all rows from
                    // the current profile and watches the profile for changes.
                    case READY: {
                        if (e.isEnter()) {
                            layoutUserProfile.setVisibility(View.VISIBLE);
                            // Each row's data provider reads live values, so a later refresh only
                            // needs notifyDataSetChanged rather than building the rows again.
                            listUserProfileAdapter.addAll(createUserProfileItems());
                            // Profile updates arrive as PROFILE_UPDATE events through this
                            // listener. It is removed in the exit branch below.
                            smarty.getMySelf().getProfile().addUpdateListener(userProfileUpdateListener);
                            return Command.noop();
                        } else if (e.isExit()) {
                            listUserProfileAdapter.clear();
                            layoutUserProfile.setVisibility(View.GONE);
                            // Removes the listener from whatever profile getMySelf() returns now.
                            smarty.getMySelf().getProfile().removeUpdateListener(userProfileUpdateListener);
                            dialogPresenter.dismiss();
                            return Command.noop();
                        } else if (e.getType() == EventType.PROFILE_UPDATE) {
                            listUserProfileAdapter.notifyDataSetChanged();
                            return Command.noop();
                        } else {
                            return Command.unexpectedEvent(state, e);
                        }
                    }

                    // No transition above targets these three states, and they have no handling
                    // here.
                    case LOADING:
                    case SHOWING:
                    case ERROR:
                    default: {
                        return Command.unexpectedState(state);
                    }
                }
            }
        };
    }

    /**
     * Turns connection callbacks into state machine events. Connection failures produce no event.
     */
    private ConnectionListener createConnectionListener() {
        return new ConnectionListener() {
            @Override
            public void onConnection(Smarty smarty) {
                // The activity is passed as the event's source, with no extra data.
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION, UserProfileActivity.this, null));
            }

            @Override
            public void onConnectionLost(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.CONNECTION_LOST, UserProfileActivity.this, null));
            }

            @Override
            public void onConnectionFailed(Smarty smarty) {
            }
        };
    }

    /**
     * Turns login and logout callbacks into state machine events. Login errors produce no event
     * from here.
     */
    private AuthenticationListener createAuthenticationListener() {
        return new AuthenticationListener() {
            @Override
            public void onLogin(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGIN, UserProfileActivity.this, null));
            }

            @Override
            public void onLogout(Smarty smarty) {
                stateMachine.handleEvent(Event.createEvent(EventType.LOGOUT, UserProfileActivity.this, null));
            }

            @Override
            public void onLoginError(Smarty smarty, Error error) {
            }
        };
    }

    /**
     * Forwards every profile update as a PROFILE_UPDATE event. It is only registered while the
     * state is READY.
     */
    private UserProfile.UpdateListener createUserProfileUpdateListener() {
        return new UserProfile.UpdateListener() {
            @Override
            public void onUpdate(UserProfile userProfile) {
                stateMachine.handleEvent(Event.createEvent(EventType.PROFILE_UPDATE, UserProfileActivity.this, null));
            }
        };
    }

    /**
     * The order of the adds is the row order on screen: profile fields, a divider, Facebook, a
     * divider, then account fields and the two account action buttons.
     */
    private List<PreferencesItem> createUserProfileItems() {
        List<PreferencesItem> items = new ArrayList<>();

        items.add(createDisplayNameItem());
        items.add(createGenderItem());
        items.add(createYearOfBirthItem());
        items.add(createCityItem());
        items.add(createCountryItem());

        // Divider rows are not enabled and have no click listener, so taps on them are ignored by
        // the list listener in onCreate.
        items.add(new PreferencesItem(false, new HorizontalLineItemViewProvider(), null));

        items.add(createFacebookConnectItem());

        items.add(new PreferencesItem(false, new HorizontalLineItemViewProvider(), null));

        items.add(createUserNameItem());
        items.add(createPasswordItem());
        items.add(createEmailItem());

        // Both action rows use ButtonItemViewProvider and are always enabled.
        items.add(createAlreadyHaveAnotherAccountItem());
        items.add(createDeleteAccountItem());

        return items;
    }

    /**
     * The top row combines the avatar with the display name. Tapping the avatar opens an image
     * picker, and tapping the row opens a text editor for the name.
     */
    private PreferencesItem createDisplayNameItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        // Wraps the profile's "DisplayName" string variable. Reads and writes go through
        // StringVariableProvider, so getValue always gives the profile's current value.
        final Data<String> displayName = new Data<String>(new StringVariableProvider("DisplayName", profile));
        // The picker shows the avatars in this list's order, so a picker index and an avatar name
        // convert through this same list both ways.
        final List<String> avatarsImageNames = UserProfile.getAvatarsForPlayers();
        // Wraps the profile's "Avatar" variable. It is read when the picker opens and written when
        // an image is chosen.
        final Data<String> avatar = new Data<String>(new StringVariableProvider("Avatar", smarty.getMySelf().getProfile()));

        // The first argument enables the row only when the profile has a "DisplayName" variable.
        return new PreferencesItem(
                profile.containsVariable("DisplayName"),
                new AvatarItemViewProvider(new AvatarItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return profile.getDisplayName();
                    }

                    @Override
                    public Resource getAvatarResource() {
                        // Resolves the avatar currently stored in the profile, at normal size,
                        // each time the row is drawn.
                        return resourcesProvider.getAvatarResource(profile, ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable() {
                        return resourcesProvider.getAvatarMaskDrawable(ResourceSize.NORMAL);
                    }

                    // Opens the avatar picker. It uses the Runnable to refresh the list after a
                    // successful change.
                    @Override
                    public void onClick(Context context, final Runnable onDataSetChanged) {
                        // Without an "Avatar" variable in the profile, tapping the avatar does
                        // nothing.
                        if (!profile.containsVariable("Avatar")) {
                            return;
                        }

                        SelectImageDialog dialog = new SelectImageDialog(context, false);
                        dialog.setTitle(getString(R.string.smarty__user_profile__text_avatar));
                        List<Drawable> imageDrawables = new ArrayList<>();
                        // Builds one drawable per name in the same order as avatarsImageNames, so
                        // picker position i matches the name at index i.
                        for (String avatarName : UserProfile.getAvatarsForPlayers()) {
                            Resource avatar = resourcesProvider.getLocalAvatarResource(avatarName, ResourceSize.NORMAL);
                            imageDrawables.add(AndroidUtils.getDrawable(UserProfileActivity.this, avatar.getResId(), getTheme()));
                        }
                        dialog.setImagesDrawables(imageDrawables);
                        // Preselects the current avatar. For example, with names [a, b, c] a value
                        // of "b" selects 1. A null value, or a name not in the list, leaves
                        // nothing selected.
                        dialog.setImageId(avatar.getValue() == null ? null : avatarsImageNames.indexOf(avatar.getValue()) != -1 ? avatarsImageNames.indexOf(avatar.getValue()) : null);
                        dialog.setImageSetAction(new SelectImageDialog.ImageSetAction() {
                            @Override
                            public void setImageId(final Integer imageId, final CompletionHandler completionHandler) {
                                // Turns the picked index back into a name. A null index stores
                                // null, which clears the avatar.
                                String avatarValue = imageId == null ? null : avatarsImageNames.get(imageId);
                                // The write is asynchronous. The dialog is told the result only
                                // from these callbacks.
                                avatar.setValue(avatarValue, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.imageSetSuccess(imageId);
                                        // Refreshes the list only after the dialog has been told
                                        // about the success, so the row redraws with the new
                                        // avatar.
                                        onDataSetChanged.run();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        // The dialog gets only printed text for a failed avatar
                                        // write, with no field name.
                                        completionHandler.imageSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    // Tapping the row, rather than the avatar, edits the display name in a text
                    // dialog.
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        EditTextDialog dialog = new EditTextDialog(context, true);
                        dialog.setTitle(getString(R.string.smarty__user_profile__text_display_name));
                        // Starts from the profile's current value, which may be null.
                        dialog.setText(displayName.getValue());
                        dialog.setTextSetAction(new EditTextDialog.TextSetAction() {
                            @Override
                            public void setText(String text, final CompletionHandler completionHandler) {
                                // The new text is written to the profile asynchronously. The
                                // dialog waits on the callbacks below.
                                displayName.setValue(text, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.textSetSuccess(value);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        // An error tied to the provider's "value" field is
                                        // reported as the dialog's "text" field, so the dialog can
                                        // mark its input. Any other field name is passed through
                                        // unchanged.
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, "value", "text"));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Stores gender as an integer index into the three localized names below. Values outside that
     * range are shown as empty and logged.
     */
    private PreferencesItem createGenderItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String itemName = getString(R.string.smarty__user_profile__text_gender);
        // The list position is the stored value: 0 is male, 1 female and 2 other. Reordering these
        // lines changes how stored values are shown.
        final List<String> genders = new ArrayList<>();
        genders.add(getString(R.string.smarty__user_profile__text_gender_male));
        genders.add(getString(R.string.smarty__user_profile__text_gender_female));
        genders.add(getString(R.string.smarty__user_profile__text_gender_other));

        // Wraps the profile's integer "Gender" variable.
        final Data<Integer> gender = new Data<Integer>(new IntegerVariableProvider("Gender", profile));
        return new PreferencesItem(
                profile.containsVariable("Gender"),
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        // A missing gender shows no subtext.
                        if (gender.getValue() == null) {
                            return null;
                        } else {
                            // Only 0 to 2 are valid indexes for three names. For example, a stored
                            // 5 logs a warning and shows no subtext instead of failing on the list
                            // lookup.
                            if (gender.getValue() >= 0 && gender.getValue() < genders.size()) {
                                return genders.get(gender.getValue());
                            } else {
                                logger.warn("Unknown gender id. genderId: {}", gender.getValue());
                                return null;
                            }
                        }
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        final SelectItemDialog dialog = new SelectItemDialog(context, false);
                        dialog.setTitle(itemName);
                        dialog.setSelectionsNames(genders);
                        // Uses the same range check as getSubtext, so an unknown stored value
                        // opens the dialog with nothing selected.
                        if (gender.getValue() == null) {
                            dialog.setSelection(null);
                        } else {
                            if (gender.getValue() >= 0 && gender.getValue() < genders.size()) {
                                dialog.setSelection(gender.getValue());
                            } else {
                                logger.warn("Unknown gender id. genderId: {}", gender.getValue());
                                dialog.setSelection(null);
                            }
                        }
                        dialog.setSelectionSetAction(new SelectItemDialog.SelectionSetAction() {
                            @Override
                            public void setSelection(final Integer selection, final CompletionHandler completionHandler) {
                                // The selected index is stored as is. A null selection writes null
                                // to the profile.
                                gender.setValue(selection, new Data.OnValueSetListener<Integer>() {
                                    @Override
                                    public void onValueSetSuccess(Integer value) {
                                        // Reports the selection the user made, not the value
                                        // returned by the write, and then redraws the list.
                                        completionHandler.selectionSetSuccess(selection);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.selectionSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Shows and edits the year of birth through a number picker bounded by the current calendar
     * year.
     */
    private PreferencesItem createYearOfBirthItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String itemName = getString(R.string.smarty__user_profile__text_year_of_birth);

        // Wraps the profile's integer "YearOfBirth" variable.
        final Data<Integer> yearOfBirth = new Data<Integer>(new IntegerVariableProvider("YearOfBirth", profile));
        return new PreferencesItem(
                profile.containsVariable("YearOfBirth"),
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        // A missing year shows no subtext, and any stored integer is shown as its
                        // decimal text.
                        if (yearOfBirth.getValue() == null) {
                            return null;
                        } else {
                            return yearOfBirth.getValue().toString();
                        }
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // Read on each tap, so the bounds follow the device clock at the time the
                        // dialog opens.
                        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                        final SelectIntegerDialog dialog = new SelectIntegerDialog(context, false);
                        dialog.setTitle(itemName);
                        // The range covers 129 years: from currentYear - 128 up to currentYear,
                        // both included.
                        dialog.setMinValue(currentYear - 128);
                        dialog.setMaxValue(currentYear);
                        // The second argument is passed along with the stored value, which may be
                        // null. The current year is what the dialog receives for that case.
                        dialog.setValue(yearOfBirth.getValue(), currentYear);
                        dialog.setIntegerSetAction(new SelectIntegerDialog.IntegerSetAction() {
                            @Override
                            public void setInteger(final Integer integer, final CompletionHandler completionHandler) {
                                // Writes the picked year asynchronously. Success reports the
                                // picked value back to the dialog, then redraws.
                                yearOfBirth.setValue(integer, new Data.OnValueSetListener<Integer>() {
                                    @Override
                                    public void onValueSetSuccess(Integer value) {
                                        completionHandler.integerSetSuccess(integer);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.integerSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Free-text city row with the same read, edit and write flow as the display name, minus the
     * avatar.
     */
    private PreferencesItem createCityItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String itemName = getString(R.string.smarty__user_profile__text_city);

        // Wraps the profile's "City" string variable.
        final Data<String> city = new Data<String>(new StringVariableProvider("City", profile));
        return new PreferencesItem(
                profile.containsVariable("City"),
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        // Shows the stored text directly. Null shows no subtext.
                        return city.getValue();
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        final EditTextDialog dialog = new EditTextDialog(context, false);
                        dialog.setTitle(itemName);
                        dialog.setText(city.getValue());
                        dialog.setTextSetAction(new EditTextDialog.TextSetAction() {
                            @Override
                            public void setText(String text, final CompletionHandler completionHandler) {
                                city.setValue(text, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.textSetSuccess(value);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        // Maps an error on the provider's "value" field to the
                                        // dialog's "text" field, and passes any other field name
                                        // through.
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, "value", "text"));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * The profile stores a country code. The row and the picker convert between codes, names and
     * list positions through resourcesProvider.
     */
    private PreferencesItem createCountryItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String itemName = getString(R.string.smarty__user_profile__text_country);

        // Wraps the profile's "Country" string variable, which holds a code rather than a display
        // name.
        final Data<String> country = new Data<String>(new StringVariableProvider("Country", profile));
        return new PreferencesItem(
                profile.containsVariable("Country"),
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        // Turns the stored code into a display name on every redraw.
                        return resourcesProvider.getCountryName(country.getValue());
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        final SelectItemDialog dialog = new SelectItemDialog(context, false);
                        dialog.setTitle(itemName);
                        // The names list and the index lookups below all come from
                        // resourcesProvider, so a position means the same country in all three
                        // calls.
                        dialog.setSelectionsNames(resourcesProvider.getCountriesNames());
                        // Preselects the position of the stored code.
                        dialog.setSelection(resourcesProvider.getCountryIdxByCountryCode(country.getValue()));
                        dialog.setSelectionSetAction(new SelectItemDialog.SelectionSetAction() {
                            @Override
                            public void setSelection(final Integer selectionIdx, final CompletionHandler completionHandler) {
                                // Turns the chosen position back into the code that is actually
                                // stored.
                                String countryCode = resourcesProvider.getCountryCodeByIdx(selectionIdx);
                                country.setValue(countryCode, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.selectionSetSuccess(selectionIdx);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.selectionSetFailed(errorPrinter.print(error));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Always-enabled row whose button connects or disconnects the Facebook account through
     * fbLoginHelper.
     */
    private PreferencesItem createFacebookConnectItem() {
        // The text and button label are read from fbLoginHelper on every redraw, so they follow
        // the current connection status.
        return new PreferencesItem(true, new ImageWithTextWithSubtextItemViewProvider(false,
                new ImageWithTextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public Drawable getImageDrawable() {
                        return AndroidUtils.getDrawable(UserProfileActivity.this, R.drawable.smarty_facebook, getTheme());
                    }

                    @Override
                    public String getText() {
                        return getString(R.string.smarty__facebook__name);
                    }

                    @Override
                    public String getSubtext() {
                        // Shows the connected or disconnected label based on whether a Facebook
                        // account is linked right now.
                        return fbLoginHelper.connectedToFacebookAccount() ? getString(R.string.smarty__common__text_connected) : getString(R.string.smarty__common__text_disconnected);
                    }

                    @Override
                    public String getButtonText() {
                        return fbLoginHelper.connectedToFacebookAccount() ? getString(R.string.smarty__common__text_disconnect) : getString(R.string.smarty__common__text_connect);
                    }

                    @Override
                    public void onClick(Context context, Runnable onDataSetChanged) {
                        // Disconnects when linked and connects otherwise. The same check drives
                        // the subtext and the button label.
                        if (fbLoginHelper.connectedToFacebookAccount()) {
                            fbLoginHelper.disconnect();
                        } else {
                            fbLoginHelper.connect();
                        }
                    }
                }
        ), new PreferencesItem.OnItemClickListener() {
            // Tapping the row itself does nothing. Only the button inside the row acts.
            @Override
            public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                // button has action on its own
            }
        });
    }

    /**
     * Changes the account's user name. The change is confirmed with the password through the user
     * account manager rather than through a profile variable.
     */
    private PreferencesItem createUserNameItem() {
        final String itemName = getString(R.string.smarty__user_profile__text_user_name);
        // Read when the items are built and replaced after each successful change, because the
        // logged-in user's name changes only on the next login. The subtext and the dialog's
        // starting text read it from here.
        final String[] userName = {smarty.getMySelf().getName()};

        // Always enabled, unlike the profile rows, which depend on the profile having the
        // variable.
        return new PreferencesItem(
                true,
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        return userName[0];
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        final EditTextAndConfirmWithPasswordDialog dialog = new EditTextAndConfirmWithPasswordDialog(context, true);
                        dialog.setTitle(itemName);
                        dialog.setText(userName[0]);
                        // When the account manager keeps the password readable, it is filled in
                        // and shown as normal text, so the user does not have to type it again.
                        if (smarty.getUserAccountManager().isPasswordOpen()) {
                            dialog.setPassword(smarty.getUserAccountManager().getPassword());
                            dialog.setPasswordInputTypeVariation(InputType.TYPE_TEXT_VARIATION_NORMAL);
                        }
                        dialog.setTextSetAction(new EditTextAndConfirmWithPasswordDialog.TextSetAction() {
                            @Override
                            public void setText(String newUserName, String password, final CompletionHandler completionHandler) {
                                // Sends the new name and the password together. The local copy is
                                // updated only in the success callback below.
                                smarty.getUserAccountManager().changeUserName(newUserName, password, new UserNameChangeRequest.OnUserNameChangeListener() {
                                    @Override
                                    public void onUserNameChangeSuccess(String changedUserName) {
                                        // Storing the confirmed name in the shared array lets both
                                        // getSubtext and the next dialog show it.
                                        userName[0] = changedUserName;
                                        completionHandler.textSetSuccess(changedUserName);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onUserNameChnageFailed(Error error) {
                                        // Translates request field names into the dialog's field
                                        // names. For example, an error on "newUserName" is
                                        // reported on "text", and an error on "password" keeps its
                                        // name.
                                        Map<String, String> nameMap = new HashMap<>();
                                        nameMap.put("newUserName", "text");
                                        nameMap.put("password", "password");

                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, nameMap));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Shows the password, either in full or masked, and changes it through an old-password and
     * new-password dialog.
     */
    private PreferencesItem createPasswordItem() {
        final String itemName = getString(R.string.smarty__user_profile__text_password);

        // The view provider is kept in a local so the success callback can update it after a
        // change. Its first argument is the inverse of the account manager's open-password flag.
        final TextWithSubtextItemViewProvider passwordItemView = new TextWithSubtextItemViewProvider(
                !smarty.getUserAccountManager().isPasswordOpen(),
                new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        // Read on every redraw from the account manager, so the row always shows
                        // the current password state.
                        String password = smarty.getUserAccountManager().getPassword();
                        if (password == null) {
                            return null;
                        } else if (smarty.getUserAccountManager().isPasswordOpen()) {
                            return password;
                        } else {
                            // Any hidden password shows as the same six asterisks, whatever its
                            // length.
                            return "******";
                        }
                    }
                }
        );

        // Always enabled. It uses the view provider built above so the success callback can act on
        // that same instance.
        return new PreferencesItem(
                true,
                passwordItemView,
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        final EditPasswordDialog dialog = new EditPasswordDialog(context, true);
                        dialog.setTitle(itemName);
                        // A readable current password is filled in as the old password, so the
                        // user only types the new one.
                        if (smarty.getUserAccountManager().isPasswordOpen()) {
                            dialog.setOldPasswordOpen(smarty.getUserAccountManager().getPassword());
                        }
                        dialog.setPasswordSetAction(new EditPasswordDialog.PasswordSetAction() {
                            @Override
                            public void setPassword(String oldPassword, String newPassword, final CompletionHandler completionHandler) {
                                // The change runs asynchronously. The row view, the dialog and the
                                // list are updated only from the success callback.
                                smarty.getUserAccountManager().changePassword(oldPassword, newPassword, new ChangePasswordRequest.OnPasswordChangeListener() {
                                    @Override
                                    public void onPasswordChangeSuccess() {
                                        // Calls setPassword(true) on the row's view provider
                                        // before the dialog and list hear about the success.
                                        passwordItemView.setPassword(true);
                                        completionHandler.passwordSetSuccess();
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onPasswordChnageFailed(Error error) {
                                        // Both request field names keep the same names in the
                                        // dialog. The map still makes getMappedFieldName check the
                                        // error's field against a known name.
                                        Map<String, String> nameMap = new HashMap<>();
                                        nameMap.put("oldPassword", "oldPassword");
                                        nameMap.put("newPassword", "newPassword");

                                        completionHandler.passwordSetFailed(errorPrinter.print(error), getMappedFieldName(error, nameMap));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Editable email row that follows the city flow, with an email keyboard variation on the text
     * field.
     */
    private PreferencesItem createEmailItem() {
        final UserProfile profile = smarty.getMySelf().getProfile();
        final String itemName = getString(R.string.smarty__user_profile__text_email);

        // Wraps the profile's "Email" string variable.
        final Data<String> email = new Data<String>(new StringVariableProvider("Email", profile));
        return new PreferencesItem(
                profile.containsVariable("Email"),
                new TextWithSubtextItemViewProvider(false, new TextWithSubtextItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }

                    @Override
                    public String getSubtext() {
                        return email.getValue();
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        final EditTextDialog dialog = new EditTextDialog(context, false);
                        dialog.setTitle(itemName);
                        dialog.setText(email.getValue());
                        // Asks the input method for an email-address layout.
                        dialog.setInputTypeVariation(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                        dialog.setTextSetAction(new EditTextDialog.TextSetAction() {
                            @Override
                            public void setText(String text, final CompletionHandler completionHandler) {
                                email.setValue(text, new Data.OnValueSetListener<String>() {
                                    @Override
                                    public void onValueSetSuccess(String value) {
                                        completionHandler.textSetSuccess(value);
                                        onDataSetChangeListener.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onValueSetFailed(Error error) {
                                        completionHandler.textSetFailed(errorPrinter.print(error), getMappedFieldName(error, "value", "text"));
                                    }
                                });
                            }
                        });
                        dialogPresenter.show(dialog);
                    }
                }
        );
    }

    /**
     * Returns mappedFieldName when the error's field equals fieldName, and otherwise the error's
     * own field name. For example, with "value" and "text", an error on "value" gives "text", an
     * error on "email" gives "email", and an error with no field and a non-null fieldName gives
     * null.
     */
    private String getMappedFieldName(Error error, String fieldName, String mappedFieldName) {
        String errorFieldName = error.getFieldName();
        // null matches null, otherwise names must be equal
        if (errorFieldName == null && fieldName == null || errorFieldName != null && errorFieldName.equals(fieldName)) {
            // Reached when both names are null or both are equal strings.
            return mappedFieldName;
        }
        // Unmatched names go through unchanged, so the dialog receives the server's field name as
        // it is.
        return errorFieldName;
    }

    /**
     * Looks the error's field up in nameMap and reuses the three-argument method to translate it.
     * For example, {"newUserName": "text"} turns an error on "newUserName" into "text".
     */
    private String getMappedFieldName(Error error, Map<String, String> nameMap) {
        String errorFieldName = error.getFieldName();
        // A field not in the map, including null with a HashMap, which has no null key here, is
        // returned unchanged. Otherwise the three-argument overload matches it against its own key
        // and returns the mapped name.
        return nameMap.containsKey(errorFieldName) ? getMappedFieldName(error, errorFieldName, nameMap.get(errorFieldName)) : errorFieldName;
    }

    /**
     * Button row that opens the login dialog so the user can sign in to a different account.
     */
    private PreferencesItem createAlreadyHaveAnotherAccountItem() {
        final String itemName = getString(R.string.smarty__user_profile__button_already_have_another_account);

        return new PreferencesItem(
                true,
                new ButtonItemViewProvider(new ButtonItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // Uses the activity's framework fragment manager, with a fixed tag.
                        new LoginDialogFragment().show(getFragmentManager(), "LoginDialogFragment");
                    }
                }
        );
    }

    /**
     * Button row that deletes the account only after the user confirms in an alert dialog.
     */
    private PreferencesItem createDeleteAccountItem() {
        final String itemName = getString(R.string.smarty__user_profile__button_delete_account);

        return new PreferencesItem(
                true,
                new ButtonItemViewProvider(new ButtonItemViewProvider.DataProvider() {
                    @Override
                    public String getText() {
                        return itemName;
                    }
                }),
                new PreferencesItem.OnItemClickListener() {
                    @Override
                    public void onItemClick(Context context, final OnDataSetChangeListener onDataSetChangeListener) {
                        // Built fresh on every tap, with this activity as its context.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserProfileActivity.this);
                        alertDialogBuilder.setTitle(R.string.smarty__user_profile__button_delete_account);
                        alertDialogBuilder.setMessage(R.string.smarty__user_profile__text_delete_account_confirmation);
                        alertDialogBuilder.setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // delete account
                                        smarty.getUserAccountManager().deleteAccount(new DeleteAccountRequest.OnDeleteAccountListener() {
                                            @Override
                                            public void onDeleteAccountSuccess() {
                                                // After a successful deletion the screen closes.
                                                finish();
                                            }

                                            @Override
                                            public void onDeleteAccountFailed(Error error) {
                                                // A failure is logged and shown to the user, and
                                                // the screen stays open.
                                                logger.error("Delete account failed. error: {}", error);
                                                Toast.makeText(UserProfileActivity.this, errorPrinter.print(error), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                        );
                        // A null listener on Cancel only closes the alert. No request is sent.
                        alertDialogBuilder.setNegativeButton(android.R.string.cancel, null);
                        // Back or a tap outside also dismisses the alert without deleting
                        // anything.
                        alertDialogBuilder.setCancelable(true);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
        );
    }

    /**
     * Adapts one named string variable of a profile to Data.Provider, so a row can read and write
     * it without knowing which variable it is.
     */
    private static class StringVariableProvider implements Data.Provider<String> {

        private String variableName;
        private UserProfile profile;

        public StringVariableProvider(String variableName, UserProfile profile) {
            this.variableName = variableName;
            this.profile = profile;
        }

        @Override
        public String getValue() {
            // Reads straight from the profile on each call. No value is cached in this class.
            return profile.getStringVariable(variableName);
        }

        @Override
        public void setValue(String value, final Data.OnValueSetListener<String> onValueSetListener) {
            // The profile call returns a PendingResult. The outcome is reported through its finish
            // listener.
            profile.setStringVariable(variableName, value).setOnFinishListener(new PendingResult.OnFinishListener<String>() {
                @Override
                public void onFinish(String result, Error error) {
                    // A null listener makes the write fire-and-forget.
                    if (onValueSetListener != null) {
                        // Success is decided only by the error being null. The listener then gets
                        // the result value from the PendingResult, not the value that was passed
                        // in.
                        if (error == null) {
                            onValueSetListener.onValueSetSuccess(result);
                        } else {
                            onValueSetListener.onValueSetFailed(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Integer counterpart of StringVariableProvider, used for gender and year of birth.
     */
    private static class IntegerVariableProvider implements Data.Provider<Integer> {

        private String variableName;
        private UserProfile profile;

        public IntegerVariableProvider(String variableName, UserProfile profile) {
            this.variableName = variableName;
            this.profile = profile;
        }

        @Override
        public Integer getValue() {
            // May return null. The rows treat null as "not set" before they compare or convert the
            // value.
            return profile.getIntVariable(variableName);
        }

        @Override
        public void setValue(Integer value, final Data.OnValueSetListener<Integer> onValueSetListener) {
            // Same asynchronous flow as the string provider: null error means success, and a null
            // listener gets no callback.
            profile.setIntVariable(variableName, value).setOnFinishListener(new PendingResult.OnFinishListener<Integer>() {
                @Override
                public void onFinish(Integer result, Error error) {
                    if (onValueSetListener != null) {
                        if (error == null) {
                            onValueSetListener.onValueSetSuccess(result);
                        } else {
                            onValueSetListener.onValueSetFailed(error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Thin typed wrapper around a Provider. The row code works only with Data, and the provider
     * decides where values live.
     */
    private static class Data<T> {

        private Data.Provider<T> provider;

        /**
         * getValue is synchronous. setValue reports its outcome later through the listener.
         */
        public interface Provider<T> {
            T getValue();

            void setValue(T value, OnValueSetListener<T> onValueSetListener);
        }

        /**
         * Exactly one of these is called per write, when a listener is given. Success receives the
         * value reported back by the profile.
         */
        public interface OnValueSetListener<T> {
            void onValueSetSuccess(T value);

            void onValueSetFailed(Error error);
        }

        public Data(Data.Provider<T> provider) {
            this.provider = provider;
        }

        /**
         * Delegates every read, so a redraw always reflects the provider's current value.
         */
        public T getValue() {
            return provider.getValue();
        }

        /**
         * Passes the listener straight through. Null handling is left to the provider.
         */
        public void setValue(T value, OnValueSetListener<T> onValueSetListener) {
            provider.setValue(value, onValueSetListener);
        }
    }
}

/*
 * Runs the match-making screen: it either creates and joins a lobby from the given game settings
 * (with optional buddy ids to invite), or joins an existing lobby by id and password. onCreate
 * resets the game manager, starts the lobby action, attaches a state listener and replays an enter
 * event for the state the manager is already in. Every input (buttons, menu, back key, picker
 * result, room user enter/exit, countdown ticks, manager state enter/exit) is turned into an event
 * and passed to onStateChange. That method switches on the manager state to show or hide views,
 * rebuild the players list and call the manager. The activity finishes with RESULT_OK and the game
 * room id once PLAYING is entered, or with RESULT_CANCELED.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.ActivityIndicatorItemViewProvider;
import com.brasavo.smarty.sdk.internal.prefs.items.AvatarItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Event;
import com.brasavo.smarty.sdk.internal.utils.SmartyActivityApplicationRestoreHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchMakingActivity extends AppCompatActivity
{
    private static final Logger logger = LoggerFactory.getLogger(MatchMakingActivity.class);

    /**
     * Key of the game room id extra in the result intent that finishWithSuccess returns.
     */
    public static final String RESULT_OK_PARAM_GAME_ROOM_ID = "gameRoomId";

    /**
     * Action strings are prefixed with the class name; onCreate accepts only these two,
     * ACTION_VIEW or no action at all.
     */
    public static final String ACTION_CREATE = MatchMakingActivity.class.getName()+".CREATE";
    public static final String ACTION_JOIN = MatchMakingActivity.class.getName()+".JOIN";

    public static final String EXTRA_GAME_SETTINGS = "GameSettings";
    public static final String EXTRA_INVTEES_IDS = "InviteesIds";

    public static final String EXTRA_LOBBY_ROOM_ID = "LobbyRoomId";
    public static final String EXTRA_LOBBY_ROOM_PASSWORD = "LobbyRoomPassword";

    /**
     * The settings are put as an extra and read back in onCreate with getSerializableExtra. A null
     * invitee list leaves the extra absent, so no invitations are sent when the lobby is entered.
     */
    public static Intent intentForCreateAndJoinLobbyAction(Context context, GameSettings game, List<Integer> inviteesIds)
    {
        Intent intent = new Intent(context, MatchMakingActivity.class);
        intent.setAction(ACTION_CREATE);

        intent.putExtra(EXTRA_GAME_SETTINGS, game);

        if (inviteesIds != null)
            intent.putIntegerArrayListExtra(EXTRA_INVTEES_IDS, new ArrayList<>(inviteesIds));

        return intent;
    }

    /**
     * onCreate treats a lobby id of -1 as missing and a null password as missing, and finishes in
     * either case.
     */
    public static Intent intentForJoinLobbyAction(Context context, int lobbyRoomId, String lobbyRoomPassword)
    {
        Intent intent = new Intent(context, MatchMakingActivity.class);
        intent.setAction(ACTION_JOIN);

        intent.putExtra(EXTRA_LOBBY_ROOM_ID, lobbyRoomId);
        intent.putExtra(EXTRA_LOBBY_ROOM_PASSWORD, lobbyRoomPassword);

        return intent;
    }

    /**
     * Tags the PlayersActivity pick request so onActivityResult can tell its result apart from
     * others.
     */
    private static final int REQUEST_CODE_INVITE_BUDDY = 12;

    private Smarty smarty;
    private GameManager.StateListener stateListener;
    private ResourcesProvider resourcesProvider;
    private PreferencesArrayAdapter listAdapterPlayers;
    private ListView listPlayers;
    private GameRoom.CountdownListener countdownListener;
    private Room.UserListener roomUserListener;
    private ProgressBar progressBar;
    private ViewGroup errorLayout;
    private TextView errorText;
    private Button buttonCancel;
    private Button buttonPlay;
    private ErrorPrinter errorPrinter;
    /**
     * Adapter index of the status row (searching or game starting). It is set when AUTOMATCHING or
     * WAITING_FOR_PLAYERS_READY is entered, and shifted by playersListAddUser and
     * playersListRemoveUser so that it keeps pointing at that row.
     */
    private int statusItemIdx;
    private SmartyActivityApplicationRestoreHandler smartyActivityApplicationRestoreHandler;
    private MenuItem menuItemInviteBuddy;

    private GameSettings gameSettings;
    private int lobbyRoomId;
    private String lobbyRoomPassword;

    /**
     * Pending invitees, sent once on the first LOBBY enter and then nulled so that entering LOBBY
     * again does not resend them.
     */
    private List<Integer> inviteesIds;

    /**
     * Event kinds made with Event.createEvent, next to the enter and exit events. COUNTDOWN_TICK
     * carries the countdown value, INVITE_PLAYER an Integer user id, and USER_ENTER_ROOM and
     * USER_EXIT_ROOM the User concerned.
     */
    private enum EventType
    {
        PLAY,
        CANCEL,
        COUNTDOWN_TICK,
        PICK_PLAYER,
        INVITE_PLAYER,
        USER_ENTER_ROOM,
        USER_EXIT_ROOM
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        smartyActivityApplicationRestoreHandler = new SmartyActivityApplicationRestoreHandler();
        // When the restore handler refuses creation, saved state is dropped by passing null to
        // super and the activity finishes before any field is set, which is why onDestroy checks
        // smarty for null.
        if (!smartyActivityApplicationRestoreHandler.shouldPerformCreate())
        {
            super.onCreate(null);
            finish();
            return;
        }

        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();
        // Unknown actions are rejected before the layout is inflated, so nothing is shown for
        // them.
        if (action != null &&
                !action.equals(Intent.ACTION_VIEW) &&
                !action.equals(ACTION_CREATE) &&
                !action.equals(ACTION_JOIN))
        {
            logger.error("Unsupported action. action: {}", action);
            finish();
            return;
        }

        setTitle(getString(R.string.smarty__match_making__text_title));
        setContentView(R.layout.smarty_fragment_match_making);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        this.listPlayers = findViewById(R.id.smarty__fragment_match_making__list_players);
        // The adapter starts empty; every row is added by onStateChange as states are entered.
        this.listAdapterPlayers = new PreferencesArrayAdapter(this, new ArrayList<PreferencesItem>());
        this.listPlayers.setAdapter(listAdapterPlayers);
        // A row click is delegated to the item's own listener. Only empty slots from
        // createEmptyItem have one; user and status items pass null, so clicking them does
        // nothing.
        this.listPlayers.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                final ArrayAdapter parentDataProvider = (ArrayAdapter) parent.getAdapter();
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);

                if (item.getOnItemClickListener() != null)
                {
                    // The callback lets the item ask the adapter to redraw after it changes data.
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener()
                    {
                        @Override
                        public void notifyDataSetChanged()
                        {
                            parentDataProvider.notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        this.progressBar = findViewById(R.id.smarty__fragment_match_making__progress_bar);
        this.errorLayout = findViewById(R.id.smarty__fragment_match_making__layout_error);
        this.errorText = findViewById(R.id.smarty__fragment_match_making__text_error);
        this.buttonCancel = findViewById(R.id.smarty__fragment_match_making__button_cancel);
        this.buttonPlay = findViewById(R.id.smarty__fragment_match_making__button_play);

        this.buttonCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel and Play do not act directly. They send an event for the current state,
                // so the effect depends on it: PLAY is handled only in LOBBY, and CANCEL finishes
                // at once only in some states.
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.CANCEL, MatchMakingActivity.this, null));
            }
        });

        this.buttonPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.PLAY, MatchMakingActivity.this, null));
            }
        });

        // Every view starts hidden. Each state's enter branch shows its own set and its exit
        // branch hides them again, so only the current state's views are visible.
        this.listPlayers.setVisibility(View.INVISIBLE);
        this.buttonCancel.setVisibility(View.INVISIBLE);
        this.buttonPlay.setVisibility(View.INVISIBLE);
        this.progressBar.setVisibility(View.INVISIBLE);
        this.errorLayout.setVisibility(View.INVISIBLE);

        this.smarty = SmartyProvider.getInstance().getSmarty();
        this.errorPrinter = new ErrorPrinter(this);
        this.resourcesProvider = new ResourcesProvider(this);
        // The listeners are created once and kept in fields so that the same instances can later
        // be removed from the manager and rooms.
        this.stateListener = createStateListener();
        this.countdownListener = createCountdownListener();
        this.roomUserListener = createRoomUserListener();

        Intent intent = getIntent();

        // No action and ACTION_VIEW are handled like ACTION_CREATE, so they too need the
        // GameSettings extra.
        if (action == null || action.equals(Intent.ACTION_VIEW) || action.equals(ACTION_CREATE))
        {
            this.gameSettings = (GameSettings) intent.getSerializableExtra(EXTRA_GAME_SETTINGS);
            if (this.gameSettings == null)
            {
                logger.error("Missing {} extra.", EXTRA_GAME_SETTINGS);
                finish();
                return;
            }

            // Stays null when the extra is absent; the LOBBY enter branch then sends no
            // invitations.
            this.inviteesIds = intent.getIntegerArrayListExtra(EXTRA_INVTEES_IDS);
        }
        else
        {
            // -1 is the "missing" default, so a stored id of -1 is also rejected.
            this.lobbyRoomId = intent.getIntExtra(EXTRA_LOBBY_ROOM_ID, -1);
            if (this.lobbyRoomId == -1)
            {
                logger.error("Missing {} extra.", EXTRA_LOBBY_ROOM_ID);
                finish();
                return;
            }
            this.lobbyRoomPassword = intent.getStringExtra(EXTRA_LOBBY_ROOM_PASSWORD);
            if (this.lobbyRoomPassword == null)
            {
                logger.error("Missing {} extra.", EXTRA_LOBBY_ROOM_PASSWORD);
                finish();
                return;
            }
        }

        // The manager is reset before the new lobby request.
        smarty.getGameManager().reset();

        if (action == null || action.equals(Intent.ACTION_VIEW) || action.equals(ACTION_CREATE))
        {
            smarty.getGameManager().createAndJoinLobby(gameSettings);
        }
        else
        {
            smarty.getGameManager().joinLobby(lobbyRoomId, lobbyRoomPassword);
        }

        // The listener hears only transitions made after it is added, so the next line sends an
        // enter event by hand for whatever state is current, bringing the views in line with it.
        smarty.getGameManager().addStateListener(stateListener);

        onStateChange(smarty.getGameManager().getState(), Event.enterEvent(null));
    }

    @Override
    protected void onDestroy()
    {
        // Only when the restore handler allows it and onCreate got as far as smarty, an exit for
        // the current state is sent first, so views are hidden and room listeners removed. After
        // that, the state listener is detached.
        if (smartyActivityApplicationRestoreHandler.shouldPerformDestroy() && smarty != null)
        {
            onStateChange(smarty.getGameManager().getState(), Event.exitEvent());
            smarty.getGameManager().removeStateListener(stateListener);
        }

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.smarty__match_making__menu, menu);

        menuItemInviteBuddy = menu.findItem(R.id.smarty__match_making_menu__action_invite_buddy);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The invite item is shown only in LOBBY and only to the host. LOBBY enter and exit call
     * invalidateOptionsMenu so that this runs again. menuItemInviteBuddy is assigned in
     * onCreateOptionsMenu, which runs before this.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        GameManager gameManager = smarty.getGameManager();
        boolean visible = gameManager.getState().equals(GameManager.State.LOBBY) && gameManager.getLobbyRoom().iAmHost();

        menuItemInviteBuddy.setVisible(visible);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            // Up navigation goes through onBackPressed, so it is handled as a CANCEL event like
            // the back key.
            onBackPressed();
            return true;
        }
        else if (itemId == R.id.smarty__match_making_menu__action_invite_buddy)
        {
            // The menu item sends the same PICK_PLAYER event as tapping an empty slot.
            onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.PICK_PLAYER, this, null));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_CODE_INVITE_BUDDY)
        {
            // Non-OK results from the picker are ignored. A result without a user id reads as -1
            // and is dropped too.
            if (resultCode == RESULT_OK)
            {
                int userId = data.getIntExtra(PlayersActivity.RESULT_EXTRA_USER_ID, -1);

                if (userId != -1)
                    onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.INVITE_PLAYER, this, userId));
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * super is not called, so back never finishes the activity by itself. It finishes at once only
     * where the current state's CANCEL branch calls finishDueToCancel (NOT_CONNECTED,
     * NOT_AUTHENTICATED, READY, LOBBY). In JOINING_LOBBY, AUTOMATCHING and
     * WAITING_FOR_PLAYERS_READY it only asks the manager to cancel and the screen follows the
     * resulting state change. In PLAYING it is ignored.
     */
    @Override
    public void onBackPressed()
    {
        onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.CANCEL, this, null));
    }

    /**
     * One listener instance is attached to the lobby room or the game room, depending on the
     * state. Each callback is routed by the manager state at the moment it arrives, so the same
     * user event updates the list differently in LOBBY, AUTOMATCHING and
     * WAITING_FOR_PLAYERS_READY.
     */
    private Room.UserListener createRoomUserListener()
    {
        return new Room.UserListener()
        {
            @Override
            public void onUserEnterRoom(Room room, User user)
            {
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.USER_ENTER_ROOM, MatchMakingActivity.this, user));
            }

            @Override
            public void onUserExitRoom(Room room, User user)
            {
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.USER_EXIT_ROOM, MatchMakingActivity.this, user));
            }
        };
    }

    private GameRoom.CountdownListener createCountdownListener()
    {
        return new GameRoom.CountdownListener()
        {
            @Override
            public void onTick(GameRoom room)
            {
                // The value is attached to the event, but the COUNTDOWN_TICK branch reads it again
                // from the manager's game room.
                onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.COUNTDOWN_TICK, MatchMakingActivity.this, room.getCountdownValue()));
            }
        };
    }

    /**
     * The state passed in by the manager is used rather than getState(), so an exit event runs the
     * branch of the state being left and undoes exactly what its enter did.
     */
    private GameManager.StateListener createStateListener()
    {
        return new GameManager.StateListener()
        {
            @Override
            public void onStateEnter(GameManager aManager, GameManager.State aState)
            {
                onStateChange(aState, Event.enterEvent(null));
            }

            @Override
            public void onStateExit(GameManager aManager, GameManager.State aState)
            {
                onStateChange(aState, Event.exitEvent());
            }
        };
    }

    /**
     * Central dispatcher for all events. Enter and exit are tested before getType, so the
     * type-specific branches see only events made with createEvent. An event type a state does not
     * handle is silently ignored.
     */
    private void onStateChange(GameManager.State aState, Event<EventType> aEvent)
    {
        switch (aState)
        {
            case NOT_CONNECTED:
                if (aEvent.isEnter())
                {
                    // A generic connection error is shown along with Cancel only; no list is shown
                    // while disconnected.
                    Error error = Error.createConnectionError();

                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(errorPrinter.print(error));
                    buttonCancel.setVisibility(View.VISIBLE);
                }
                else if (aEvent.isExit())
                {
                    errorLayout.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    finishDueToCancel();
                }
                break;

            case NOT_AUTHENTICATED:
                if (aEvent.isEnter())
                {
                    Error authenticationError = smarty.getAuthenticationError();
                    // No stored authentication error is shown as a spinner; a stored error is
                    // shown as text. Cancel is shown in both cases.
                    if (authenticationError == null)
                    {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(errorPrinter.print(authenticationError));
                    }
                    buttonCancel.setVisibility(View.VISIBLE);
                }
                else if (aEvent.isExit())
                {
                    // Both the spinner and the error layout are hidden on exit, since either may
                    // have been shown on enter.
                    progressBar.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    finishDueToCancel();
                }
                break;

            case READY:
                if (aEvent.isEnter())
                {
                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    this.listAdapterPlayers.add(createUserItem(smarty.getMySelf()));

                    finishDueToCancel();
                }
                else if (aEvent.isExit())
                {
                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    this.listAdapterPlayers.clear();
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    finishDueToCancel();
                }
                break;

            case JOINING_LOBBY:
                if (aEvent.isEnter())
                {
                    // While joining, the list holds only the player's own row; the full slot
                    // layout is built on LOBBY enter.
                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    this.listAdapterPlayers.add(createUserItem(smarty.getMySelf()));
                }
                else if (aEvent.isExit())
                {
                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    this.listAdapterPlayers.clear();
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    // The activity stays open here and follows whatever state the manager moves to
                    // next.
                    smarty.getGameManager().cancel();
                }
                break;

            case LOBBY:
                if (aEvent.isEnter())
                {
                    // Invitations can only be built once the lobby exists, because they carry its
                    // id and password, so pending invitees are sent here rather than in onCreate.
                    if (inviteesIds != null)
                    {
                        inviteUsers(inviteesIds);
                        inviteesIds = null;
                    }

                    LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    lobbyRoom.addUserListener(roomUserListener);

                    // Makes onPrepareOptionsMenu run again, so the invite item appears for the
                    // host now that the state is LOBBY.
                    ActivityCompat.invalidateOptionsMenu(this);

                    listPlayers.setVisibility(View.VISIBLE);
                    // The host gets Play and a guest gets Cancel; the host can still leave with
                    // the back key.
                    if (lobbyRoom.iAmHost())
                        buttonPlay.setVisibility(View.VISIBLE);
                    else
                        buttonCancel.setVisibility(View.VISIBLE);

                    // Builds one row per seat: own row first, other joined users, then empty slots
                    // up to the room's maximum.
                    playersListSetup(listAdapterPlayers, lobbyRoom);
                }
                else if (aEvent.isExit())
                {
                    LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    // The manager may already have dropped the room when this exit arrives, so it
                    // is checked before the listener is removed.
                    if (lobbyRoom != null)
                        lobbyRoom.removeUserListener(roomUserListener);

                    ActivityCompat.invalidateOptionsMenu(this);

                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonPlay.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    playersListClear(listAdapterPlayers);
                }
                else if (aEvent.getType().equals(EventType.USER_ENTER_ROOM))
                {
                    User user = (User) aEvent.getData();

                    // A joining user takes the first empty slot, so the row count stays at the
                    // room's maximum.
                    playersListAddUserToEmptySlot(listAdapterPlayers, user);
                }
                else if (aEvent.getType().equals(EventType.USER_EXIT_ROOM))
                {
                    User user = (User) aEvent.getData();

                    // A leaving user's row turns back into an empty slot instead of being removed.
                    playersListRemoveUserFromSlot(listAdapterPlayers, user);
                }
                else if (aEvent.getType().equals(EventType.PLAY))
                {
                    // Only the host sees Play, so in practice only the host starts automatching.
                    smarty.getGameManager().startAutomatching();
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    smarty.getGameManager().cancel();
                    finishDueToCancel();
                }
                else if (aEvent.getType().equals(EventType.PICK_PLAYER))
                {
                    // Host status is checked again because tapping an empty slot sends PICK_PLAYER
                    // for guests too.
                    LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();

                    if (lobbyRoom.iAmHost())
                    {
                        Intent intent = PlayersActivity.intentForPickAction(this);

                        startActivityForResult(intent, REQUEST_CODE_INVITE_BUDDY);
                    }
                }
                else if (aEvent.getType().equals(EventType.INVITE_PLAYER))
                {
                    // Comes from onActivityResult, which only sends this event with a user id
                    // other than -1.
                    Integer userId = (Integer) aEvent.getData();

                    inviteUser(userId);
                }
                break;

            case AUTOMATCHING:
                if (aEvent.isEnter())
                {
                    LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    lobbyRoom.addUserListener(roomUserListener);

                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    // The slot rows are built first, and the status row goes after them. Example:
                    // a room of 4 with 2 joined gives 2 user rows and 2 empty rows at indices 0 to
                    // 3, so statusItemIdx is 4.
                    playersListSetup(listAdapterPlayers, lobbyRoom);

                    statusItemIdx = listAdapterPlayers.getCount();
                    // A room with free seats shows the searching row; a full room shows "game
                    // starting" with no countdown. This row is not updated by later user events in
                    // this state.
                    if ((lobbyRoom.getMaxUsers() - lobbyRoom.getJoinedUsers().size()) > 0)
                    {
                        this.listAdapterPlayers.add(createWaitingForPlayersItem());
                    }
                    else
                    {
                        this.listAdapterPlayers.add(createGameStartingItem(null));
                    }
                }
                else if (aEvent.isExit())
                {
                    LobbyRoom lobbyRoom = smarty.getGameManager().getLobbyRoom();
                    if (lobbyRoom != null)
                        lobbyRoom.removeUserListener(roomUserListener);

                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    playersListClear(listAdapterPlayers);
                }
                else if (aEvent.getType().equals(EventType.USER_ENTER_ROOM))
                {
                    User user = (User) aEvent.getData();

                    playersListAddUserToEmptySlot(listAdapterPlayers, user);
                }
                else if (aEvent.getType().equals(EventType.USER_EXIT_ROOM))
                {
                    User user = (User) aEvent.getData();

                    playersListRemoveUserFromSlot(listAdapterPlayers, user);
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    smarty.getGameManager().cancel();
                }
                break;

            case WAITING_FOR_PLAYERS_READY:
                if (aEvent.isEnter())
                {
                    GameRoom gameRoom = smarty.getGameManager().getGameRoom();
                    // Both the countdown and the user listener are attached here; the exit branch
                    // removes both, checking first that the room still exists.
                    gameRoom.addCountdownListener(countdownListener);
                    gameRoom.addUserListener(roomUserListener);

                    listPlayers.setVisibility(View.VISIBLE);
                    buttonCancel.setVisibility(View.VISIBLE);

                    // Only joined users are listed, with no empty slots. Example: 3 users fill
                    // rows 0 to 2, so statusItemIdx becomes 3 and the countdown row sits at index
                    // 3.
                    playersListSetup2(listAdapterPlayers, gameRoom);

                    statusItemIdx = listAdapterPlayers.getCount();
                    listAdapterPlayers.add(createGameStartingItem(gameRoom.getCountdownValue()));
                }
                else if (aEvent.isExit())
                {
                    GameRoom gameRoom = smarty.getGameManager().getGameRoom();
                    if (gameRoom != null)
                    {
                        gameRoom.removeCountdownListener(countdownListener);
                        gameRoom.removeUserListener(roomUserListener);
                    }

                    listPlayers.setVisibility(View.INVISIBLE);
                    buttonCancel.setVisibility(View.INVISIBLE);

                    playersListClear(listAdapterPlayers);
                }
                else if (aEvent.getType().equals(EventType.USER_ENTER_ROOM))
                {
                    User user = (User) aEvent.getData();

                    // Joining users are inserted just above the status row rather than into a
                    // slot.
                    playersListAddUser(listAdapterPlayers, user);
                }
                else if (aEvent.getType().equals(EventType.USER_EXIT_ROOM))
                {
                    User user = (User) aEvent.getData();

                    playersListRemoveUser(listAdapterPlayers, user);
                }
                else if (aEvent.getType().equals(EventType.CANCEL))
                {
                    smarty.getGameManager().cancel();
                }
                else if (aEvent.getType().equals(EventType.COUNTDOWN_TICK))
                {
                    GameRoom gameRoom = smarty.getGameManager().getGameRoom();
                    // The countdown text is fixed when an item is created, so each tick replaces
                    // the status row at the same index with a new item.
                    listAdapterPlayers.remove(listAdapterPlayers.getItem(statusItemIdx));
                    listAdapterPlayers.insert(createGameStartingItem(gameRoom.getCountdownValue()), statusItemIdx);
                }
                break;

            case PLAYING:
                if (aEvent.isEnter())
                {
                    GameRoom gameRoom = smarty.getGameManager().getGameRoom();

                    // Entering PLAYING always ends the activity and returns the game room id;
                    // other events in this state are ignored.
                    finishWithSuccess(gameRoom);
                }
                break;
        }
    }

    /**
     * Expects an empty adapter, which every exit branch guarantees by clearing it. The joined list
     * is copied before the loop. The own user is inserted at index 0 and others are appended in
     * room order. Example: max 4 with joined [A, me, B] gives me, A, B, then one empty slot. No
     * slots are added when the joined count is already at or above the maximum.
     */
    private void playersListSetup(PreferencesArrayAdapter aAdapter, Room aRoom)
    {
        logger.debug("Players list - setup. users: {}", aRoom.getJoinedUsers());

        List<User> joinedUsers = new ArrayList<>(aRoom.getJoinedUsers());
        for (User user : joinedUsers)
        {
            if (user.isItMe())
                aAdapter.insert(createUserItem(user), 0);
            else
                aAdapter.add(createUserItem(user));
        }

        for (int count = aAdapter.getCount(); count < aRoom.getMaxUsers(); count++)
        {
            aAdapter.add(createEmptyItem());
        }
    }

    /**
     * Same ordering as playersListSetup but without empty slots, because in
     * WAITING_FOR_PLAYERS_READY the status row follows the user rows directly.
     */
    private void playersListSetup2(PreferencesArrayAdapter aAdapter, Room aRoom)
    {
        logger.debug("Players list - setup2. users: {}", aRoom.getJoinedUsers());

        List<User> joinedUsers = new ArrayList<>(aRoom.getJoinedUsers());
        for (User user : joinedUsers)
        {
            if (user.isItMe())
                aAdapter.insert(createUserItem(user), 0);
            else
                aAdapter.add(createUserItem(user));
        }
    }

    private void playersListClear(PreferencesArrayAdapter aAdapter)
    {
        logger.debug("Players list - clear.");

        aAdapter.clear();
    }


    /**
     * Finds the first row whose user data is null, meaning an empty slot, and swaps in the user's
     * row at that index with remove and insert. When none is found the error is logged and the
     * user gets no row.
     */
    private void playersListAddUserToEmptySlot(PreferencesArrayAdapter aAdapter, User user)
    {
        logger.debug("Players list - add user to empty slot. user: {}", user);

        int slotIdx = -1;

        for (int idx = 0; idx < aAdapter.getCount(); idx++)
        {
            PreferencesItem item = aAdapter.getItem(idx);
            if (item.getUserData() == null)
            {
                slotIdx = idx;
                break;
            }
        }

        if (slotIdx != -1)
        {
            aAdapter.remove(aAdapter.getItem(slotIdx));
            aAdapter.insert(createUserItem(user), slotIdx);
        }
        else
        {
            logger.error("Failed to find empty slot.");
        }
    }

    /**
     * Finds the first row whose user data equals the user and puts an empty slot in its place, so
     * the seat stays listed.
     */
    private void playersListRemoveUserFromSlot(PreferencesArrayAdapter aAdapter, User user)
    {
        logger.debug("Players list - remove user from slot. user: {}", user);

        int slotIdx = -1;

        for (int idx = 0; idx < aAdapter.getCount(); idx++)
        {
            PreferencesItem item = aAdapter.getItem(idx);
            if (user.equals(item.getUserData()))
            {
                slotIdx = idx;
                break;
            }
        }

        if (slotIdx != -1)
        {
            aAdapter.remove(aAdapter.getItem(slotIdx));
            aAdapter.insert(createEmptyItem(), slotIdx);
        }
        else
        {
            logger.error("Failed to find user slot. user: {}", user);
        }
    }

    /**
     * Inserting at the status index pushes the status row down by one, so the index is incremented
     * to keep it pointing there. Example: users at 0 to 2 and status at 3; a new user goes to 3
     * and the status moves to 4.
     */
    private void playersListAddUser(PreferencesArrayAdapter aAdapter, User user)
    {
        logger.debug("Players list - add user. user: {}", user);

        aAdapter.insert(createUserItem(user), statusItemIdx);
        statusItemIdx++;
    }

    /**
     * The loop has no break, so the last matching row is removed. User rows always lie above the
     * status row in this state, so removing one moves the status row up and the index is
     * decremented.
     */
    private void playersListRemoveUser(PreferencesArrayAdapter aAdapter, User user)
    {
        logger.debug("Players list - remove user. user: {}", user);

        int idx = -1;
        for (int i = 0; i < aAdapter.getCount(); i++)
        {
            PreferencesItem item = aAdapter.getItem(i);
            if (user.equals(item.getUserData()))
                idx = i;
        }

        if (idx != -1)
        {
            aAdapter.remove(aAdapter.getItem(idx));
            statusItemIdx--;
        }
        else
        {
            logger.error("Failed to find user that exit game room. user: {}", user);
        }
    }

    /**
     * Name and avatar are read from the user's profile whenever the row is drawn, not when the
     * item is created. There is no click listener, so tapping a player row does nothing. The user
     * is stored as the row's user data, which the slot and removal searches compare against.
     */
    private PreferencesItem createUserItem(final User aUser)
    {
        PreferencesItem item = new PreferencesItem(
                true,
                new AvatarItemViewProvider(new AvatarItemViewProvider.DataProvider()
                {
                    @Override
                    public String getText()
                    {
                        return aUser.getProfile().getDisplayName();
                    }

                    @Override
                    public Resource getAvatarResource()
                    {
                        return resourcesProvider.getAvatarResource(aUser.getProfile(), ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable()
                    {
                        return resourcesProvider.getAvatarMaskDrawable(ResourceSize.NORMAL);
                    }

                    @Override
                    public void onClick(Context aContext, Runnable aCallback)
                    {

                    }
                }),
                null);
        item.setUserData(aUser);

        return item;
    }

    /**
     * An unoccupied seat: a random-player label and the offline avatar. Tapping it sends
     * PICK_PLAYER, which only acts in LOBBY and only for the host.
     */
    private PreferencesItem createEmptyItem()
    {
        PreferencesItem item = new PreferencesItem(
                true,
                new AvatarItemViewProvider(new AvatarItemViewProvider.DataProvider()
                {
                    @Override
                    public String getText()
                    {
                        return getString(R.string.smarty__match_making__text_random_player);
                    }

                    @Override
                    public Resource getAvatarResource()
                    {
                        return resourcesProvider.getAvatarForOfflineUsageResource(ResourceSize.NORMAL);
                    }

                    @Override
                    public Drawable getAvatarMaskDrawable()
                    {
                        return resourcesProvider.getAvatarMaskDrawable(ResourceSize.NORMAL);
                    }

                    @Override
                    public void onClick(Context aContext, Runnable aCallback)
                    {

                    }
                }),
                new PreferencesItem.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(Context aContext, OnDataSetChangeListener aDataChangeListener)
                    {
                        onStateChange(smarty.getGameManager().getState(), Event.createEvent(EventType.PICK_PLAYER, MatchMakingActivity.this, null));
                    }
                });
        // Null user data is what playersListAddUserToEmptySlot looks for to detect a free slot.
        item.setUserData(null);

        return item;
    }

    /**
     * Status row with an activity indicator, shown in AUTOMATCHING while seats are still free.
     */
    private PreferencesItem createWaitingForPlayersItem()
    {
        return new PreferencesItem(
                true,
                new ActivityIndicatorItemViewProvider(new ActivityIndicatorItemViewProvider.DataProvider()
                {
                    @Override
                    public String getText()
                    {
                        return getString(R.string.smarty__match_making__text_status_searching_players);
                    }
                }),
                null);
    }

    /**
     * A null countdown gives the plain "game starting" text; otherwise the value is formatted into
     * the text. The value is captured when the item is created, so a new item is needed for each
     * tick.
     */
    private PreferencesItem createGameStartingItem(final Integer aCountdownValue)
    {
        return new PreferencesItem(
                true,
                new ActivityIndicatorItemViewProvider(new ActivityIndicatorItemViewProvider.DataProvider()
                {
                    @Override
                    public String getText()
                    {
                        if (aCountdownValue == null)
                            return getString(R.string.smarty__match_making__text_status_game_starting);
                        else
                            return getString(R.string.smarty__match_making__text_status_game_starting_countdown, aCountdownValue);
                    }
                }),
                null);
    }

    private void inviteUser(Integer userId)
    {
        inviteUsers(Collections.singletonList(userId));
    }

    /**
     * Builds a lobby invitation payload carrying the same lobby room id and password that
     * intentForJoinLobbyAction needs, and sends it to all the given ids at once. It reads the
     * manager's lobby room, so it is only called while in LOBBY.
     */
    private void inviteUsers(List<Integer> aUserIds)
    {
        Data customPayload = new Data();
        customPayload.putString(Invitation.PARAM_TYPE, InvitationType.LOBBY.toString());
        customPayload.putInt(Invitation.LOBBY_INVITATION_PARAM_LOBBY_ROOM_ID, smarty.getGameManager().getLobbyRoom().getId());
        customPayload.putString(Invitation.LOBBY_INVITATION_PARAM_LOBBY_ROOM_PASSWORD, smarty.getGameManager().getLobbyRoomPassword());

        smarty.getInvitationManager().sendInvitation(aUserIds, 30, customPayload);
    }

    /**
     * Returns the game room id to the caller under RESULT_OK_PARAM_GAME_ROOM_ID.
     */
    private void finishWithSuccess(GameRoom aRoom)
    {
        Intent resultData = new Intent();
        resultData.putExtra(RESULT_OK_PARAM_GAME_ROOM_ID, aRoom.getId());
        setResult(RESULT_OK, resultData);
        finish();
    }

    /**
     * The result intent carries no extras; the caller sees only RESULT_CANCELED.
     */
    private void finishDueToCancel()
    {
        Intent resultData = new Intent();
        setResult(RESULT_CANCELED, resultData);
        finish();
    }
}

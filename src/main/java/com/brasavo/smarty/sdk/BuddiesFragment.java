/*
 * Shows the current user's buddies in a list, limited by the mode passed to newInstance to either
 * unblocked or blocked buddies. onCreateView binds the views, registers a state listener with the
 * buddy manager and replays the manager's current state as an enter event. onDestroyView replays
 * that state as an exit event and then unregisters. Every callback (state enter and exit, buddy
 * add and remove, per-buddy online, block and data changes) goes through onStateChange, which
 * switches the progress, error and list views and edits the adapter only while the manager is
 * READY. Tapping an item passes the buddy to the hosting activity if that activity implements
 * Listener.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasavo.smarty.sdk.internal.prefs.PreferencesArrayAdapter;
import com.brasavo.smarty.sdk.internal.prefs.PreferencesItem;
import com.brasavo.smarty.sdk.internal.prefs.items.BuddyItemViewProvider;
import com.brasavo.smarty.sdk.internal.sm.Event;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuddiesFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(BuddiesFragment.class);

    // Arguments key
    public static final String ARG_MODE = "mode";

    // UI elements
    private View layoutBuddies;
    private ProgressBar progressBar;
    private ViewGroup errorLayout;
    private TextView errorText;
    /**
     * The ListView shows this view by itself whenever the adapter is empty, and its text is picked
     * per mode in onCreateView.
     */
    private TextView listBuddiesEmpty;
    private ListView listBuddies;

    // Adapters
    private PreferencesArrayAdapter listAdapterBuddies;

    // Listeners
    private BuddyManager.StateListener stateListener;
    /**
     * Registered on the buddy manager only between READY enter and READY exit, so add and remove
     * callbacks arrive only while the adapter is populated.
     */
    private BuddyManager.BuddyListener buddyListener; // Listener for add and remove callbacks
    /**
     * The same instance is attached to every buddy so that the exact object can later be removed
     * from each one.
     */
    private Buddy.OnlineStateListener buddyOnlineStateListener;
    private Buddy.BlockStateListener buddyBlockStateListener;
    private Buddy.DataUpdateListener buddyDataUpdateStateListener;

    private Mode mode;

    // Utilities
    private Smarty smarty;
    private ErrorPrinter errorPrinter;
    private ResourcesProvider resourcesProvider;

    public enum Mode {
        NORMAL,
        BLOCKED
    }

    /**
     * Typed events passed to onStateChange besides plain enter and exit events; only the READY
     * case acts on them.
     */
    private enum EventType {
        BUDDY_ADD,
        BUDDY_REMOVE,
        BUDDY_UPDATE,
    }

    /**
     * Fragment listener interface.
     * Make sure to implement it in the activity.
     */
    public interface Listener {

        /**
         * Called when current user select a buddy from buddies list.
         *
         * @param buddiesFragment buddies fragment instance
         * @param buddy           selected buddy
         */
        void onBuddiesFragmentBuddySelected(BuddiesFragment buddiesFragment, Buddy buddy);

    }

    /**
     * Creates a new instance of BuddiesFragment.
     *
     * @param mode start mode
     * @return new instance of BuddiesFragment.
     */
    public static BuddiesFragment newInstance(Mode mode) {
        Bundle args = new Bundle();
        // Stored as a Serializable argument so the framework keeps the mode when it recreates the
        // fragment; onCreateView reads it back from the same key.
        args.putSerializable(ARG_MODE, mode);

        BuddiesFragment fragment = new BuddiesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        // Fetched on every view creation from the shared provider, which must already hold an
        // initialised instance.
        smarty = SmartyProvider.getInstance().getSmarty();
        errorPrinter = new ErrorPrinter(context);
        resourcesProvider = new ResourcesProvider(context);
        // Needs the arguments set by newInstance; without them getArguments() returns null and
        // this call throws.
        mode = (Mode) getArguments().getSerializable(ARG_MODE);

        // Create listeners
        stateListener = createStateListener();
        // Each listener is created once per view, so the instances that later remove calls pass
        // are the same ones that were added.
        buddyListener = createBuddyListener();
        buddyOnlineStateListener = createBuddyOnlineStateListener();
        buddyBlockStateListener = createBuddyBlockStateListener();
        buddyDataUpdateStateListener = createBuddyDataUpdateListener();

        View view = inflater.inflate(R.layout.smarty_fragment_buddies, container, false);

        // Bind views.
        layoutBuddies = view.findViewById(R.id.smarty__fragment_buddies__layout_buddies);
        listBuddiesEmpty = view.findViewById(R.id.smarty__fragment_buddies__list_buddies_empty);
        listBuddies = view.findViewById(R.id.smarty__fragment_buddies__list_buddies);
        progressBar = view.findViewById(R.id.smarty__fragment_buddies__progress_bar);
        errorLayout = view.findViewById(R.id.smarty__fragment_buddies__layout_error);
        errorText = view.findViewById(R.id.smarty__fragment_buddies__text_error);

        if (mode == Mode.NORMAL) {
            listBuddiesEmpty.setText(R.string.smarty__buddies__text_no_buddies);
        } else {
            listBuddiesEmpty.setText(R.string.smarty__buddies__text_no_blocked_users);
        }

        // Starts empty and is filled only when the READY state is entered.
        listAdapterBuddies = new PreferencesArrayAdapter(context, new ArrayList<PreferencesItem>());

        // Configure list view.
        listBuddies.setAdapter(listAdapterBuddies);
        listBuddies.setEmptyView(this.listBuddiesEmpty);

        listBuddies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click goes to the item's own handler; for buddy items built by
                // createBuddyItem that handler reports the selected buddy to the activity.
                PreferencesItem item = (PreferencesItem) parent.getItemAtPosition(position);
                if (item.getOnItemClickListener() != null) {
                    item.getOnItemClickListener().onItemClick(parent.getContext(), new PreferencesItem.OnItemClickListener.OnDataSetChangeListener() {
                        @Override
                        public void notifyDataSetChanged() {
                            ((ArrayAdapter) parent.getAdapter()).notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        // Buddies data set state.
        layoutBuddies.setVisibility(View.GONE);

        // Progress bar state.
        progressBar.setVisibility(View.GONE);

        // Error layout.
        errorLayout.setVisibility(View.GONE);

        // Add state listener.
        smarty.getBuddyManager().addStateListener(stateListener);

        // Update data set.
        onStateChange(smarty.getBuddyManager().getState(), Event.enterEvent(null));

        return view;
    }

    @Override
    public void onDestroyView() {
        // Remove buddy manager added listeners.
        onStateChange(smarty.getBuddyManager().getState(), Event.<EventType>exitEvent());
        // The exit event is replayed before unregistering so READY cleanup (detaching buddy
        // listeners, clearing the adapter, removing the buddy listener) still runs while this
        // fragment is subscribed.
        smarty.getBuddyManager().removeStateListener(stateListener);

        super.onDestroyView();
    }

    /**
     * Enter and exit callbacks are turned into events for onStateChange, so live transitions and
     * the replays in onCreateView and onDestroyView follow the same code path.
     */
    private BuddyManager.StateListener createStateListener() {
        return new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
                onStateChange(state, Event.<EventType>enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
                onStateChange(state, Event.<EventType>exitEvent());
            }
        };
    }

    /**
     * A single dispatcher: an enter event shows the views for the state, an exit event hides them,
     * and any other event is a typed buddy event that only READY handles. The enter and exit
     * branches for each state must undo each other, because the views are shared across states.
     */
    private void onStateChange(BuddyManager.State state, Event<EventType> event) {
        switch (state) {
            case INITIALIZING:
                if (event.isEnter()) {
                    // Show progress bar.
                    progressBar.setVisibility(View.VISIBLE);
                } else if (event.isExit()) {
                    // Hide progress bar.
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case NOT_AUTHENTICATED:
                if (event.isEnter()) {
                    // A null error means authentication is still in progress, so a spinner is
                    // shown instead of an error.
                    Error authenticationError = smarty.getAuthenticationError();
                    if (authenticationError == null) {
                        // Authenticating. Show progress bar.
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        // Authentication failed. Print error.
                        errorLayout.setVisibility(View.VISIBLE);
                        errorText.setText(errorPrinter.print(authenticationError));
                    }
                } else if (event.isExit()) {
                    // Hide progress bar and error layout.
                    progressBar.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                }
                break;
            case NOT_CONNECTED: {
                if (event.isEnter()) {
                    // This state always shows a connection error; no error value from the manager
                    // is consulted.
                    Error error = Error.createConnectionError();

                    // Connection error. Print error.
                    errorLayout.setVisibility(View.VISIBLE);
                    errorText.setText(errorPrinter.print(error));
                } else if (event.isExit()) {
                    errorLayout.setVisibility(View.GONE);
                }
                break;
            }
            case READY: {
                if (event.isEnter()) {
                    // The buddies are taken from the manager at the moment the state is entered.
                    Collection<Buddy> buddies = smarty.getBuddyManager().getMyBuddies();
                    layoutBuddies.setVisibility(View.VISIBLE);

                    // Listeners go on every buddy, including those hidden by the current mode, so
                    // a later block change can still raise BUDDY_UPDATE and move the buddy into
                    // the list.
                    for (Buddy buddy : buddies) {
                        buddy.addOnlineStateListener(buddyOnlineStateListener);
                        buddy.addBlockStateListener(buddyBlockStateListener);
                        buddy.addDataUpdateListener(buddyDataUpdateStateListener);

                        if (!shouldShowBuddy(buddy)) {
                            continue;
                        }

                        listAdapterBuddies.add(createBuddyItem(buddy));
                    }

                    // Sorted once after the bulk add instead of once per buddy.
                    sortAndNotifyDatasetChanged();
                    // Added only after the list is populated, so an add callback cannot create a
                    // duplicate of an item already inserted by the loop.
                    smarty.getBuddyManager().addBuddyListener(buddyListener);
                } else if (event.isExit()) {
                    // Detaches from the buddies the manager reports now; a buddy missing from that
                    // collection keeps these listeners.
                    Collection<Buddy> buddies = smarty.getBuddyManager().getMyBuddies();
                    layoutBuddies.setVisibility(View.GONE);

                    for (Buddy buddy : buddies) {
                        buddy.removeOnlineStateListener(buddyOnlineStateListener);
                        buddy.removeBlockStateListener(buddyBlockStateListener);
                        buddy.removeDataUpdateListener(buddyDataUpdateStateListener);
                    }
                    // Cleared so the next READY enter rebuilds the list from scratch.
                    listAdapterBuddies.clear();
                    smarty.getBuddyManager().removeBuddyListener(buddyListener);
                } else {
                    // Add, remove and update events come from createBuddyListener and the three
                    // per-buddy listeners, each carrying the buddy as the event data.
                    if (event.getType().equals(EventType.BUDDY_ADD)) {
                        Buddy buddy = (Buddy) event.getData();
                        buddy.addOnlineStateListener(buddyOnlineStateListener);
                        buddy.addBlockStateListener(buddyBlockStateListener);
                        buddy.addDataUpdateListener(buddyDataUpdateStateListener);

                        if (!shouldShowBuddy(buddy)) {
                            // This break leaves the switch after the listeners are attached, so a
                            // hidden buddy is still tracked for later updates.
                            break;
                        }

                        listAdapterBuddies.add(createBuddyItem(buddy));
                        sortAndNotifyDatasetChanged();
                    } else if (event.getType().equals(EventType.BUDDY_REMOVE)) {
                        Buddy buddy = (Buddy) event.getData();
                        buddy.removeOnlineStateListener(buddyOnlineStateListener);
                        buddy.removeBlockStateListener(buddyBlockStateListener);
                        buddy.removeDataUpdateListener(buddyDataUpdateStateListener);

                        // A buddy hidden by the mode was never put in the adapter, so there is
                        // nothing to remove; the check uses the buddy's block state at the time of
                        // removal.
                        if (!shouldShowBuddy(buddy)) {
                            break;
                        }

                        PreferencesItem item = findBuddyItem(buddy);
                        listAdapterBuddies.remove(item);
                        sortAndNotifyDatasetChanged();
                    } else if (event.getType().equals(EventType.BUDDY_UPDATE)) {
                        Buddy buddy = (Buddy) event.getData();
                        PreferencesItem item = findBuddyItem(buddy);

                        // Reconciles one buddy with the list. In NORMAL mode, a buddy that becomes
                        // blocked is no longer shown but still has an item, so the item is
                        // removed. In BLOCKED mode the same change matches the first branch and
                        // adds an item. A buddy that is shown and already listed is only
                        // re-sorted, since its online state or name may have changed its position.
                        if (shouldShowBuddy(buddy) && item == null) {
                            // Add to list.
                            listAdapterBuddies.add(createBuddyItem(buddy));
                            sortAndNotifyDatasetChanged();
                        } else if (!shouldShowBuddy(buddy) && item != null) {
                            // Remove from list.
                            listAdapterBuddies.remove(item);
                            sortAndNotifyDatasetChanged();
                        } else if (item != null) {
                            sortAndNotifyDatasetChanged();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Find list model linked to given buddy.
     * @param buddy buddy to search
     * @return list item, otherwise null
     */
    private PreferencesItem findBuddyItem(final Buddy buddy) {
        PreferencesItem item = null;
        // A linear scan; matching uses Buddy.equals, which compares buddy names, so any item whose
        // user data is a buddy with the same name matches.
        for (int i = 0; i < listAdapterBuddies.getCount(); i++) {
            PreferencesItem temp = listAdapterBuddies.getItem(i);
            if (temp.getUserData().equals(buddy)) {
                item = temp;
                break;
            }
        }

        return item;
    }

    /**
     * Checks if given buddy should be shown in the list view for the current mode.
     * @param buddy buddy to check.
     * @return true if buddy should be shown in the list view.
     */
    private boolean shouldShowBuddy(final Buddy buddy) {
        // Each buddy matches exactly one of the two modes; the local user is never blocked, so it
        // can only appear in NORMAL mode.
        return (mode == Mode.NORMAL && !buddy.isBlocked()) ||
                (mode == Mode.BLOCKED && buddy.isBlocked());
    }

    /**
     * Sort list model and notify listeners.
     */
    private void sortAndNotifyDatasetChanged() {
        // Orders by online-and-available first, then by display name with String.compareTo, which
        // is case-sensitive, so "Zed" sorts before "adam".
        listAdapterBuddies.sort(new Comparator<PreferencesItem>() {
            @Override
            public int compare(PreferencesItem item1, PreferencesItem item2) {
                Buddy buddy1 = (Buddy) item1.getUserData();
                Buddy buddy2 = (Buddy) item2.getUserData();

                // If one is online and available and other is not. The first one will be first.
                // Otherwise names will be compared.
                int onlineStatusComp = Utils.booleanCompare(buddy1.isOnline() && buddy1.getState() == UserState.AVAILABLE,
                        buddy2.isOnline() && buddy2.getState() == UserState.AVAILABLE) * -1;
                return onlineStatusComp == 0 ?
                        buddy1.getProfile().getDisplayName().compareTo(buddy2.getProfile().getDisplayName()) :
                        onlineStatusComp;
            }
        });
        listAdapterBuddies.notifyDataSetChanged();
    }

    /**
     * Create buddy data set item.
     * @param buddy buddy to create
     * @return data set item
     */
    private PreferencesItem createBuddyItem(final Buddy buddy) {
        // The data provider reads from the buddy each time it is asked, so a redraw after
        // notifyDataSetChanged shows current name, avatar and status without building a new item.
        PreferencesItem item = new PreferencesItem(
                true,
                new BuddyItemViewProvider(new BuddyItemViewProvider.DataProvider() {

            @Override
            public Resource getAvatarResource() {
                return resourcesProvider.getAvatarResource(buddy.getProfile(), ResourceSize.SMALL);
            }

            @Override
            public Drawable getAvatarMaskDrawable() {
                return resourcesProvider.getBuddyStateAvatarMaskDrawable(ResourceSize.SMALL);
            }

            @Override
            public String getName() {
                return buddy.getProfile().getDisplayName();
            }

            @Override
            public Drawable getStatusDrawable() {
                return resourcesProvider.getBuddyStateDrawable(buddy.isOnline(), buddy.getState(), ResourceSize.SMALL);
            }

            @Override
            public String getStatusText() {
                return resourcesProvider.getBuddyStateName(buddy.isOnline(), buddy.getState());
            }
        }), new PreferencesItem.OnItemClickListener() {
            @Override
            public void onItemClick(Context context, OnDataSetChangeListener listener) {
                notifyBuddySelected(buddy);
            }
        });

        // findBuddyItem and the sort comparator both read the buddy back from this field and cast
        // it.
        item.setUserData(buddy);

        return item;
    }

    /**
     * Creates the buddy manager listener for handling buddy add/remove callbacks.
     *
     * @return The listener.
     */
    private BuddyManager.BuddyListener createBuddyListener() {
        // Both callbacks pass the manager's current state, so the events take effect only while it
        // is READY.
        return new BuddyManager.BuddyListener() {
            @Override
            public void onBuddyAdd(BuddyManager buddyManager, Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_ADD, BuddiesFragment.this, buddy));
            }

            @Override
            public void onBuddyRemove(BuddyManager buddyManager, Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_REMOVE, BuddiesFragment.this, buddy));
            }
        };
    }

    /**
     * Creates buddy online state listener.
     *
     * @return The listener.
     */
    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
        return new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                // Online, block and data changes all become BUDDY_UPDATE, because each of them can
                // change visibility or sort order in the same way.
                onStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    /**
     * Creates buddy block state listener.
     *
     * @return The listener.
     */
    private Buddy.BlockStateListener createBuddyBlockStateListener() {
        return new Buddy.BlockStateListener() {
            @Override
            public void onBuddyBlockStateChanged(Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    /**
     * Creates buddy variables listener.
     *
     * @return The listener.
     */
    private Buddy.DataUpdateListener createBuddyDataUpdateListener() {
        return new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                onStateChange(smarty.getBuddyManager().getState(),
                        Event.createEvent(EventType.BUDDY_UPDATE, BuddiesFragment.this, buddy));
            }
        };
    }

    /**
     * Notify listener that user selected a buddy.
     *
     * @param buddy buddy clicked on.
     */
    private void notifyBuddySelected(Buddy buddy) {
        logger.debug("Notify buddy selected. buddy: {}", buddy);
        // If the activity does not implement Listener, the selection is only logged.
        if (getActivity() != null && getActivity() instanceof Listener) {
            ((Listener) getActivity()).onBuddiesFragmentBuddySelected(BuddiesFragment.this, buddy);
        }
    }

}

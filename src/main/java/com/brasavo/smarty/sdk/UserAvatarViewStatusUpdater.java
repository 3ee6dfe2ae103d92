package com.brasavo.smarty.sdk;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.brasavo.smarty.sdk.internal.sm.Event;

/**
 * This class contain logic for updating user's status image.
 * This class follows buddy manager's state to update the view.
 * Next actions could be done manually:
 * - call {@link #start()} to start listening framework's events and updating the status image.
 * - call {@link #stop()} to stop listening framework's events and stop updating the status image.
 */
class UserAvatarViewStatusUpdater {

    /**
     * Possible buddy events.
     */
    private enum BuddyStateEventType {
        /**
         * This event is raised when buddy's online state changes.
         * For this event status widget should call {@link Buddy#isOnline()} and {@link  Buddy#getState()} of corresponding buddy.
         * And then display new status image that corresponds to new data.
         */
        BUDDY_ONLINE_STATE_CHANGED,

        /**
         * This event is raised when buddy's data changes.
         * For this event status widget should call {@link Buddy#isOnline()} and {@link  Buddy#getState()} of corresponding buddy.
         * And then display new status image that corresponds to new data.
         */
        BUDDY_DATA_CHANGED,
    }

    //--------------------------------------------------
    // VARIABLES
    //--------------------------------------------------

    private ResourceSize size;
    private Smarty smarty;
    private ResourcesProvider resourcesProvider;
    private BuddyManager.StateListener buddyManagerStateListener;
    private ImageView imageStatus;
    private Buddy.OnlineStateListener buddyOnlineStateListener;
    private Buddy.DataUpdateListener buddyDataUpdateListener;


    //--------------------------------------------------
    // CONSTRUCTORS
    //--------------------------------------------------

    /**
     * Create updater for the status image.
     *
     * @param size        desired size of the resource.
     * @param smarty      used instance of the Smarty SDK.
     * @param imageStatus view widget that display image.
     */
    public UserAvatarViewStatusUpdater(ResourceSize size, Smarty smarty, ImageView imageStatus) {
        this.smarty = smarty;
        this.imageStatus = imageStatus;
        this.resourcesProvider = new ResourcesProvider(imageStatus.getContext());
        this.size = size;

        // Each listener is created once, so that stop() and READY exit can remove the same
        // instances that were added.
        buddyManagerStateListener = createBuddyManagerStateListener();
        buddyOnlineStateListener = createBuddyOnlineStateListener();
        buddyDataUpdateListener = createBuddyDataUpdateListener();
    }

    //--------------------------------------------------
    // PUBLIC INTERFACE
    //--------------------------------------------------

    /**
     * Start updater: it will start listening needed events.
     */
    public void start() {
        BuddyManager buddyManager = smarty.getBuddyManager();
        // The listener is added first. The current state is then replayed as an enter event, so
        // the icon is right without waiting for the next state change.
        buddyManager.addStateListener(buddyManagerStateListener);

        // Uses the same entry path as a real state change, e.g. READY here also registers the
        // buddy listeners.
        onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.<BuddyStateEventType>enterEvent(null));
    }

    /**
     * Stop updater: it will stop listening needed events.
     */
    public void stop() {
        BuddyManager buddyManager = smarty.getBuddyManager();
        buddyManager.removeStateListener(buddyManagerStateListener);

        // Sends an exit for the current state. In READY this removes the buddy listeners added on
        // entry. Other states ignore exit.
        onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.<BuddyStateEventType>exitEvent());
    }

    //--------------------------------------------------
    // PRIVATE HELPERS
    //--------------------------------------------------

    /**
     * Helper method for processing any changes in buddy manager's state.
     *
     * @param state current buddy manager's state.
     * @param event event, which trigger buddy manager's state change.
     */
    private void onBuddyManagerStateChange(BuddyManager.State state, Event<BuddyStateEventType> event) {
        // This class has no state machine of its own. The buddy manager's state drives it, and
        // each case acts only on the event kinds it expects.
        switch (state) {
            case NOT_CONNECTED: {
                if (event.isEnter()) {
                    // NOT_CONNECTED, NOT_AUTHENTICATED and INITIALIZING all show the offline icon
                    // with no user state.
                    Drawable offlineDrawable = resourcesProvider.getBuddyStateDrawable(false, null, size);
                    imageStatus.setImageDrawable(offlineDrawable);
                }
            }
            break;
            case NOT_AUTHENTICATED: {
                if (event.isEnter()) {
                    Drawable offlineDrawable = resourcesProvider.getBuddyStateDrawable(false, null, size);
                    imageStatus.setImageDrawable(offlineDrawable);
                }
            }
            break;
            case INITIALIZING: {
                if (event.isEnter()) {
                    Drawable offlineDrawable = resourcesProvider.getBuddyStateDrawable(false, null, size);
                    imageStatus.setImageDrawable(offlineDrawable);
                }
            }
            break;
            case READY: {
                if (event.isEnter()) {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();

                    // Listeners are added before the state is read, so a change made right after
                    // this point still triggers a redraw.
                    mySelf.addOnlineStateListener(buddyOnlineStateListener);
                    mySelf.addDataUpdateListener(buddyDataUpdateListener);

                    boolean isOnline = mySelf.isOnline();
                    UserState userState = mySelf.getState();

                    Drawable drawable = resourcesProvider.getBuddyStateDrawable(isOnline, userState, size);
                    imageStatus.setImageDrawable(drawable);
                } else if (event.isExit()) {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();

                    mySelf.removeOnlineStateListener(buddyOnlineStateListener);
                    mySelf.removeDataUpdateListener(buddyDataUpdateListener);
                } else if (event.getType() == BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED || event.getType() == BuddyStateEventType.BUDDY_DATA_CHANGED) {
                    Buddy mySelf = smarty.getBuddyManager().getMySelf();
                    boolean isOnline = mySelf.isOnline();
                    UserState userState = mySelf.getState();
                    Drawable drawable = resourcesProvider.getBuddyStateDrawable(isOnline, userState, size);
                    imageStatus.setImageDrawable(drawable);
                }
            }
            break;
            // Any other buddy manager state leaves the icon unchanged.
            default:
                break;
        }
    }

    /**
     * Helper method for creating new instance of buddy manager's state listener.
     *
     * @return new instance of buddy manager's state listener.
     */
    private BuddyManager.StateListener createBuddyManagerStateListener() {
        return new BuddyManager.StateListener() {
            @Override
            public void onStateEnter(BuddyManager buddyManager, BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>enterEvent(null));
            }

            @Override
            public void onStateExit(BuddyManager buddyManager, BuddyManager.State state) {
                onBuddyManagerStateChange(state, Event.<BuddyStateEventType>exitEvent());
            }
        };
    }

    /**
     * Helper method for creating new instance of buddy's online state listener.
     *
     * @return new instance of buddy's online state listener.
     */
    private Buddy.OnlineStateListener createBuddyOnlineStateListener() {
        return new Buddy.OnlineStateListener() {
            @Override
            public void onBuddyOnlineStateChanged(Buddy buddy) {
                // Buddy callbacks go through the manager's current state. They only redraw while
                // that state is READY. In other states they match no branch and have no effect.
                onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.createEvent(BuddyStateEventType.BUDDY_ONLINE_STATE_CHANGED, buddy, null));
            }
        };
    }

    /**
     * Helper method for creating new instance of buddy's data update listener.
     *
     * @return new instance of buddy's data update listener.
     */
    private Buddy.DataUpdateListener createBuddyDataUpdateListener() {
        return new Buddy.DataUpdateListener() {
            @Override
            public void onBuddyDataUpdate(Buddy buddy) {
                onBuddyManagerStateChange(smarty.getBuddyManager().getState(), Event.createEvent(BuddyStateEventType.BUDDY_DATA_CHANGED, buddy, null));
            }
        };
    }
}

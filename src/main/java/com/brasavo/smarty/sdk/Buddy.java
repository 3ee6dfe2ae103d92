package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Listeners;
import com.smartfoxserver.v2.entities.data.ISFSArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sfs2x.client.entities.variables.BuddyVariable;
import sfs2x.client.entities.variables.SFSBuddyVariable;
import sfs2x.client.requests.buddylist.BlockBuddyRequest;
import sfs2x.client.requests.buddylist.GoOnlineRequest;
import sfs2x.client.requests.buddylist.SetBuddyVariablesRequest;

/**
 * Wraps a SmartFox buddy. A null SmartFox buddy stands for the local user, whose values are read
 * from the SmartFox buddy manager's "my" accessors instead.
 */
class Buddy {

    private static final String VARIABLE_NAME_PROFILE = "$profile";

    private static final Logger logger = LoggerFactory.getLogger(Buddy.class);

    /**
     * Online state listener.
     */
    public interface OnlineStateListener {

        /**
         * Called when buddy online state changes.
         *
         * @param buddy buddy
         */
        void onBuddyOnlineStateChanged(Buddy buddy);

    }

    /**
     * Block state listener.
     */
    public interface BlockStateListener {

        /**
         * Called when buddy block state changes.
         *
         * @param buddy buddy
         */
        void onBuddyBlockStateChanged(Buddy buddy);

    }

    /**
     * Data update listener.
     */
    public interface DataUpdateListener {

        /**
         * Called when buddy variables change.
         *
         * @param buddy buddy
         */
        void onBuddyDataUpdate(Buddy buddy);

    }

    private sfs2x.client.entities.Buddy sfsBuddy;
    private Smarty smarty;
    private UserProfile profile;
    private Listeners<OnlineStateListener> onlineStateListeners;
    private Listeners<BlockStateListener> blockStateListeners;
    private Listeners<DataUpdateListener> dataUpdateListeners;

    /**
     * The profile variable is read here, so it must already be set on the buddy, or on the local
     * user's own variables, before a Buddy is constructed.
     */
    Buddy(sfs2x.client.entities.Buddy sfsBuddy, Smarty smarty) {
        this.sfsBuddy = sfsBuddy;
        this.smarty = smarty;

        this.onlineStateListeners = new Listeners<>(this);
        this.blockStateListeners = new Listeners<>(this);
        this.dataUpdateListeners = new Listeners<>(this);

        ISFSArray userProfileData = isItMe() ?
                smarty.getSmartFox().getBuddyManager().getMyVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue() :
                sfsBuddy.getVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();
        // The profile is created once. Later changes are applied to this same instance through
        // onProfileUpdate, so callers holding the profile see them.
        profile = new UserProfile(null, userProfileData, false, smarty);
    }

    /**
     * Identity is by name only and matches hashCode. Two wrappers with the same name are equal,
     * which lets the fragment find list items by name.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Buddy) {
            Buddy other = (Buddy) o;
            return getName().equals(other.getName());
        }

        return false;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }

    @Override
    public String toString() {
        Map<String, Object> vars = new HashMap<>();
        for (BuddyVariable var : isItMe() ?
                smarty.getSmartFox().getBuddyManager().getMyVariables() : sfsBuddy.getVariables()) {
            vars.put(var.getName(), var.getValue().toString());
        }

        // Locale.US keeps the number formatting the same whatever the device locale is.
        return String.format(Locale.US, "{%s id: %d, name: %s, online: %s, state: %s, isItMe: %s, vars: %s}",
                getClass().getSimpleName(),
                getId(),
                getName(),
                Boolean.toString(isOnline()),
                getState(),
                Boolean.toString(isItMe()),
                vars);
    }

    /**
     * Gets buddy id.
     *
     * @return The id.
     */
    public int getId() {
        if (isItMe()) {
            return smarty.getMySelf().getId();
        } else {
            return sfsBuddy.getId();
        }
    }

    /**
     * Gets buddy name.
     *
     * @return The name.
     */
    public String getName() {
        if (isItMe()) {
            return smarty.getMySelf().getName();
        } else {
            return sfsBuddy.getName();
        }
    }

    /**
     * Gets user profile associated to buddy.
     *
     * @return The user profile.
     */
    public UserProfile getProfile() {
        return this.profile;
    }

    /**
     * Check if this "me" object.
     *
     * @return true if it's a representation of the local client, false otherwise
     */
    public boolean isItMe() {
        // Only the local user is built with a null SmartFox buddy, so this is the single switch
        // between "me" and a remote buddy.
        return sfsBuddy == null;
    }

    /**
     * Returns buddy online state.
     *
     * @return false when buddy is off-line
     */
    public boolean isOnline() {
        if (isItMe()) {
            return smarty.getSmartFox().getBuddyManager().getMyOnlineState();
        } else {
            return sfsBuddy.isOnline();
        }
    }

    /**
     * Sets user online state.
     * Online state can only be set for current user.
     *
     * @param isOnline on-line state
     */
    void setOnline(boolean isOnline) {
        // Only the local user's online state can be set. Any other buddy throws.
        if (!isItMe()) {
            throw new RuntimeException("Failed to set online state. Online state can only be set for current user.");
        }

        // Send go online request.
        GoOnlineRequest request = new GoOnlineRequest(isOnline);
        // Only a request is sent here. isOnline goes on reading the SmartFox buddy manager's
        // value, not this argument.
        smarty.getSmartFox().send(request);
    }

    /**
     * Returns buddy state.
     *
     * @return buddy state
     */
    public UserState getState() {
        return UserState.fromSfsState(isItMe() ?
                smarty.getSmartFox().getBuddyManager().getMyState() : sfsBuddy.getState());
    }

    /**
     * Sets user state.
     *
     * @param state state
     */
    void setState(UserState state) {
        logger.debug("Set state. state: {}, buddy: {}", state, this);
        // A null state is logged and nothing is sent.
        if (state != null) {
            List<BuddyVariable> vars = new ArrayList<>();
            // The state goes out as a buddy variable. getState converts the value back with
            // fromSfsState.
            vars.add(new SFSBuddyVariable("$__BV_STATE__", state.getName()));

            // Send buddy variables request with new state.
            SetBuddyVariablesRequest request = new SetBuddyVariablesRequest(vars);
            smarty.getSmartFox().send(request);
        } else {
            logger.error("Failed to set state. state: {}, buddy: {}", state, this);
        }
    }

    /**
     * Checks if user is buddy is blocked by current user.
     *
     * @return true is buddy is blocked otherwise false.
     */
    public boolean isBlocked() {
        // The local user is never blocked, so in NORMAL mode it always passes the mode filter.
        if (isItMe()) {
            // Current user can't block himself.
            return false;
        } else {
            return sfsBuddy.isBlocked();
        }
    }

    /**
     * Blocks or un block the buddy.
     *
     * @param block true to block, false otherwise.
     */
    void setBlocked(boolean block) {
        // Blocking yourself is logged and ignored rather than thrown, unlike setOnline.
        if (isItMe()) {
            logger.warn("Can't block myself.");
            return;
        }

        // Block buddy request.
        BlockBuddyRequest request = new BlockBuddyRequest(getName(), block);
        // The block request names the buddy, so the name is what the server acts on.
        smarty.getSmartFox().send(request);
    }

    /**
     * Get internal sfs buddy object.
     *
     * @return The sfs buddy object.
     */
    sfs2x.client.entities.Buddy getSfsBuddy() {
        return sfsBuddy;
    }

    public boolean containsOnlineStateListener(OnlineStateListener listener) {
        return onlineStateListeners.containsListener(listener);
    }

    public void addOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.addListener(listener);
    }

    public void removeOnlineStateListener(OnlineStateListener listener) {
        onlineStateListeners.removeListener(listener);
    }

    /**
     * Listeners receive this wrapper. The fragment uses it to look up the matching list item.
     */
    private void notifyOnlineStateChanged() {
        logger.debug("Notify buddy online state change. buddy: {}", this);
        onlineStateListeners.notifyListeners(new Listeners.Notifier<OnlineStateListener>() {
            @Override
            public void notify(OnlineStateListener listener) {
                listener.onBuddyOnlineStateChanged(Buddy.this);
            }
        });
    }

    public boolean containsBlockStateListener(BlockStateListener listener) {
        return blockStateListeners.containsListener(listener);
    }

    public void addBlockStateListener(BlockStateListener listener) {
        blockStateListeners.addListener(listener);
    }

    public void removeBlockStateListener(BlockStateListener listener) {
        blockStateListeners.removeListener(listener);
    }

    private void notifyBlockStateChanged() {
        logger.debug("Notify block state changed. buddy: {}", this);
        blockStateListeners.notifyListeners(new Listeners.Notifier<BlockStateListener>() {
            @Override
            public void notify(BlockStateListener listener) {
                listener.onBuddyBlockStateChanged(Buddy.this);
            }
        });
    }

    public void addDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.addListener(listener);
    }

    public void removeDataUpdateListener(DataUpdateListener listener) {
        dataUpdateListeners.removeListener(listener);
    }

    public boolean containsDataUpdateListener(DataUpdateListener listener) {
        return dataUpdateListeners.containsListener(listener);
    }

    private void notifyDataUpdate(List<String> changedBuddyVariables) {
        logger.debug("Buddy variables update. buddy: {}, changedVars: {}", this, changedBuddyVariables);
        dataUpdateListeners.notifyListeners(new Listeners.Notifier<DataUpdateListener>() {
            @Override
            public void notify(DataUpdateListener listener) {
                listener.onBuddyDataUpdate(Buddy.this);
            }
        });
    }

    /**
     * Called on buddy online state change event.
     */
    void onSmartFoxBuddyOnlineStateChange() {
        notifyOnlineStateChanged();
    }

    /**
     * Called on buddy block event.
     */
    void onSmartFoxBuddyBlock() {
        notifyBlockStateChanged();
    }

    /**
     * Called on buddy variables update event.
     *
     * @param changedBuddyVariables changed buddy variables
     */
    void onSmartFoxBuddyVariablesUpdate(List<String> changedBuddyVariables) {
        // The profile is re-read only when the profile variable is among the changed ones. Any
        // other change just notifies listeners.
        if (changedBuddyVariables.contains(VARIABLE_NAME_PROFILE)) {
            ISFSArray userProfileData = isItMe() ?
                    smarty.getSmartFox().getBuddyManager().getMyVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue() :
                    sfsBuddy.getVariable(VARIABLE_NAME_PROFILE).getSFSArrayValue();
            profile.onProfileUpdate(userProfileData);
        }

        // This notification runs after the profile update, so listeners already see the new
        // display name and avatar.
        notifyDataUpdate(changedBuddyVariables);
    }

}

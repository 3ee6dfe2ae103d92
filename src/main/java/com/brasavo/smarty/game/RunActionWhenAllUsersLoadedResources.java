package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.GameRoom;
import com.brasavo.smarty.sdk.User;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs an action once all joined users of the game room have loaded resources.
 * Must be inited before use and deinited when no longer needed.
 */
class RunActionWhenAllUsersLoadedResources implements GameRoom.UserResourcesLoadedListener {
    private static final Logger logger = LoggerFactory.getLogger(RunActionWhenAllUsersLoadedResources.class);

    private Object owner;
    private GameRoom gameRoom;
    /**
     * Filled on the first run call and never reset. Later calls reuse whatever users are still
     * pending.
     */
    private List<Integer> pendingUsersIds;
    private Runnable pendingAction;

    /**
     * @param gameRoom
     * @param owner    is used only in toString for logging.
     */
    RunActionWhenAllUsersLoadedResources(GameRoom gameRoom, Object owner) {
        this.gameRoom = gameRoom;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return String.format("{%s owner: %s}", this.getClass().getName(), owner);
    }

    public void init() {
        logger.debug("Init.");
        gameRoom.addUserResourcesLoadedListener(this);
    }

    public void deinit() {
        logger.debug("Deinit.");
        gameRoom.removeUserResourcesLoadedListener(this);
    }

    public void run(Runnable action) {
        // Initialize pending users that should load resources first
        if (pendingUsersIds == null) {
            // This is a snapshot, so users who join later are not waited for.
            pendingUsersIds = new ArrayList<>();
            for (User joinedUser : gameRoom.getJoinedUsers()) {
                if (!gameRoom.isUserResourcesLoaded(joinedUser)) {
                    pendingUsersIds.add(joinedUser.getId());
                }
            }
        }

        if (pendingUsersIds.isEmpty()) {
            action.run();
        } else {
            logger.debug("Wait until everyone load resources. this: {}, gameRoom: {}", this, gameRoom);
            // Calling run again while waiting replaces the earlier action, and that earlier action
            // never runs.
            pendingAction = action;
        }
    }

    @Override
    public void onUserResourcesLoaded(GameRoom gameRoom, User user) {
        logger.debug("User loaded resources. this: {}, gameRoom: {}, user: {}", this, gameRoom, user);

        // Track loaded users only while an action is waiting
        if (pendingAction != null) {
            // The Integer cast selects remove(Object). An int would be treated as a list index.
            pendingUsersIds.remove((Integer) user.getId());

            if (pendingUsersIds.isEmpty()) {
                logger.debug("All users loaded resources. this: {}, gameRoom: {}", this, gameRoom);
                pendingAction.run();
                pendingAction = null;
            }
        }
    }
}

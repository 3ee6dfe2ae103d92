package sfs2x.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import sfs2x.client.entities.Buddy;
import sfs2x.client.entities.variables.BuddyVariable;

/**
 * Stands in for the SmartFox client API's buddy manager (own code written from the project's
 * callers): the buddy list with one stable Buddy per entry, and the local user's own buddy
 * variables, online state and state. SmartFox fills and updates it on its reader thread before it
 * dispatches each buddy event.
 */
public class SFSBuddyManager {

    private volatile boolean inited;
    private final List<Buddy> buddies = new CopyOnWriteArrayList<>();
    private final Map<String, BuddyVariable> myVariables = new ConcurrentHashMap<>();
    private volatile boolean myOnlineState;
    private volatile String myState;

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }

    /** A copy: later adds and removes do not show in it, updates to its buddies do. */
    public List<Buddy> getBuddyList() {
        return new ArrayList<>(buddies);
    }

    /** Null when there is no variable of that name. */
    public BuddyVariable getMyVariable(String name) {
        return myVariables.get(name);
    }

    public List<BuddyVariable> getMyVariables() {
        return new ArrayList<>(myVariables.values());
    }

    public boolean getMyOnlineState() {
        return myOnlineState;
    }

    /** The local user's $__BV_STATE__. */
    public String getMyState() {
        return myState;
    }

    void init(List<Buddy> list, List<BuddyVariable> variables, boolean onlineState, String state) {
        clear();
        buddies.addAll(list);
        for (BuddyVariable variable : variables) {
            setMyVariable(variable);
        }
        myOnlineState = onlineState;
        myState = state;
        inited = true;
    }

    void clear() {
        inited = false;
        buddies.clear();
        myVariables.clear();
        myOnlineState = false;
        myState = null;
    }

    /** The listed buddy with that id, or null. */
    Buddy find(int id) {
        for (Buddy buddy : buddies) {
            if (buddy.getId() == id) {
                return buddy;
            }
        }
        return null;
    }

    void add(Buddy buddy) {
        buddies.add(buddy);
    }

    void remove(Buddy buddy) {
        buddies.remove(buddy);
    }

    void setMyVariable(BuddyVariable variable) {
        myVariables.put(variable.getName(), variable);
        if (variable.getName().equals(Buddy.VARIABLE_STATE)) {
            myState = (String) variable.getValue();
        }
    }

    void setMyOnlineState(boolean onlineState) {
        myOnlineState = onlineState;
    }
}

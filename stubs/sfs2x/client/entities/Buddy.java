package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.BuddyVariable;

/**
 * Stands in for the SmartFox client API's Buddy (own code written from the project's callers). One
 * instance per buddy-list entry: SmartFox updates it in place, on its reader thread, while the SDK
 * keeps and reads the same instance.
 */
public class Buddy {

    /** The buddy variable that holds the buddy's state. */
    public static final String VARIABLE_STATE = "$__BV_STATE__";

    private final int id;
    private final String name;
    private volatile boolean blocked;
    private volatile boolean online;
    private final Map<String, BuddyVariable> variables = new ConcurrentHashMap<>();

    public Buddy(int id, String name, boolean blocked, boolean online) {
        this.id = id;
        this.name = name;
        this.blocked = blocked;
        this.online = online;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isOnline() {
        return online;
    }

    /** The value of the $__BV_STATE__ variable; null without it. */
    public String getState() {
        BuddyVariable state = variables.get(VARIABLE_STATE);
        return state == null ? null : (String) state.getValue();
    }

    /** Null when the buddy has no variable of that name. */
    public BuddyVariable getVariable(String name) {
        return variables.get(name);
    }

    public List<BuddyVariable> getVariables() {
        return new ArrayList<>(variables.values());
    }

    /** Used by SmartFox: takes the flags and variables of a newer copy of this buddy. */
    public void update(Buddy newer) {
        blocked = newer.blocked;
        online = newer.online;
        variables.putAll(newer.variables);
    }

    /** Used by SmartFox; replaces the variable of the same name. */
    public void setVariable(BuddyVariable variable) {
        variables.put(variable.getName(), variable);
    }

    @Override
    public String toString() {
        return "{Buddy id: " + id + ", name: " + name + ", online: " + online + ", blocked: " + blocked + "}";
    }
}

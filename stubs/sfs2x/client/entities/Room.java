package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * Stands in for the SmartFox client API's Room (own code written from the project's callers). One
 * instance per joined room: SmartFox applies enters, exits and variable changes to it in place, on
 * its reader thread, while the SDK keeps and reads the same instance.
 */
public class Room {

    private final int id;
    private final String name;
    private final boolean isGame;
    private final int maxUsers;
    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final Map<String, RoomVariable> variables = new ConcurrentHashMap<>();

    public Room(int id, String name, boolean isGame, int maxUsers) {
        this.id = id;
        this.name = name;
        this.isGame = isGame;
        this.maxUsers = maxUsers;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isGame() {
        return isGame;
    }

    public int getMaxUsers() {
        return maxUsers;
    }

    /** A copy: later enters and exits do not show in it. */
    public List<User> getUserList() {
        return new ArrayList<>(users.values());
    }

    public boolean containsVariable(String name) {
        return variables.containsKey(name);
    }

    /** Null when the room has no variable of that name. */
    public RoomVariable getVariable(String name) {
        return variables.get(name);
    }

    /** Used by SmartFox; a user already in the room is replaced. */
    public void addUser(User user) {
        users.put(user.getId(), user);
    }

    /** Used by SmartFox. */
    public void removeUser(User user) {
        users.remove(user.getId());
    }

    /** Used by SmartFox; replaces the variable of the same name. */
    public void setVariable(RoomVariable variable) {
        variables.put(variable.getName(), variable);
    }

    @Override
    public String toString() {
        return "{Room id: " + id + ", name: " + name + ", isGame: " + isGame + ", users: " + users.size() + "}";
    }
}

package sfs2x.client.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stands in for the SmartFox client API's SFSUser (own code written from the project's callers).
 * The client's reader thread changes the name and variables while the SDK reads them.
 */
public class SFSUser implements User {

    private final int id;
    private volatile String name;
    private final boolean isItMe;
    private final Map<String, UserVariable> variables = new ConcurrentHashMap<>();

    public SFSUser(int id, String name, boolean isItMe) {
        this.id = id;
        this.name = name;
        this.isItMe = isItMe;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Used by SmartFox when the server confirms a name change. */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isItMe() {
        return isItMe;
    }

    @Override
    public UserVariable getVariable(String name) {
        return variables.get(name);
    }

    @Override
    public List<UserVariable> getVariables() {
        return new ArrayList<>(variables.values());
    }

    /** Used by SmartFox; replaces the variable of the same name. */
    public void setVariable(UserVariable variable) {
        variables.put(variable.getName(), variable);
    }

    @Override
    public String toString() {
        return "{SFSUser id: " + id + ", name: " + name + ", isItMe: " + isItMe + "}";
    }
}

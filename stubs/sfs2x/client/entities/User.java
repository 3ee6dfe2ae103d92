package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stands in for the SmartFox client API's User (own code written from the project's callers).
 */
public interface User {

    int getId();

    String getName();

    boolean isItMe();

    /** Null when the user has no variable of that name. */
    UserVariable getVariable(String name);

    List<UserVariable> getVariables();
}

package sfs2x.client.requests;

import java.util.ArrayList;
import java.util.List;

import sfs2x.client.entities.variables.RoomVariable;

/**
 * Stands in for the SmartFox client API's RoomSettings (own code written from the project's
 * callers): what CreateRoomRequest sends. Without setters called, SmartFox's defaults apply: no
 * password, 10 users, group "default", no variables.
 */
public class RoomSettings {

    final String name;
    String password;
    int maxUsers = 10;
    String groupId = "default";
    List<RoomVariable> variables = new ArrayList<>();

    public RoomSettings(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMaxUsers(int maxUsers) {
        this.maxUsers = maxUsers;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setVariables(List<RoomVariable> variables) {
        this.variables = variables;
    }
}

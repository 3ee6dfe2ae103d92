package sfs2x.client.entities.variables;

/**
 * Stands in for the SmartFox client API's SFSBuddyVariable (own code written from the project's
 * callers).
 */
public class SFSBuddyVariable extends BaseVariable implements BuddyVariable {

    public SFSBuddyVariable(String name, Object value) {
        super(name, value);
    }
}

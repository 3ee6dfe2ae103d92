package sfs2x.client.entities.variables;

/**
 * Stands in for the SmartFox client API's BuddyVariable (own code written from the project's
 * callers).
 */
public interface BuddyVariable extends Variable {
}

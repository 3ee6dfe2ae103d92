package sfs2x.client.entities.variables;

/**
 * Stands in for the SmartFox client API's UserVariable (own code written from the project's
 * callers).
 */
public interface UserVariable extends Variable {
}

package sfs2x.client.entities.variables;

/**
 * Stands in for the SmartFox client API's SFSUserVariable (own code written from the project's
 * callers).
 */
public class SFSUserVariable extends BaseVariable implements UserVariable {

    /**
     * type is SmartFox's variable type code (0 null, 1 bool, 2 int, ...). The value's own Java
     * type decides its wire type, so the code is not kept.
     */
    public SFSUserVariable(String name, Object value, int type) {
        super(name, value);
    }
}

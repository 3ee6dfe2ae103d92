package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collection;

import sfs2x.client.ISmartFox;
import sfs2x.client.bitswarm.IMessage;
import sfs2x.client.bitswarm.Message;
import sfs2x.client.entities.variables.Variable;

/**
 * Stands in for the SmartFox client API's BaseRequest (own code written from the project's
 * callers). A request is its kind and its parameters, which SmartFox.send writes as
 * {c: kind, p: parameters} (protocol.md). Each subclass fills the parameters in its constructor.
 */
public class BaseRequest implements IRequest {

    private final String kind;
    private final IMessage message = new Message();
    /** The parameters; the message's content. */
    protected final ISFSObject sfso = new SFSObject();

    protected BaseRequest(String kind) {
        this.kind = kind;
        message.setContent(sfso);
    }

    /** The request kind, the c of protocol.md. */
    public String getKind() {
        return kind;
    }

    @Override
    public IMessage getMessage() {
        return message;
    }

    /** The stand-in transport has no encryption and no controllers: false and 0, setters ignored. */
    @Override
    public boolean isEncrypted() {
        return false;
    }

    @Override
    public void setEncrypted(boolean encrypted) {
    }

    @Override
    public int getTargetController() {
        return 0;
    }

    @Override
    public void setTargetController(int targetController) {
    }

    /** The parameters are complete once constructed, so there is nothing left to check or build. */
    @Override
    public void validate(ISmartFox smartFox) {
    }

    @Override
    public void execute(ISmartFox smartFox) {
    }

    /** The vars object of protocol.md: each variable's name to its typed value. */
    protected static ISFSObject toSFSObject(Collection<? extends Variable> variables) {
        ISFSObject vars = new SFSObject();
        for (Variable variable : variables) {
            String name = variable.getName();
            Object value = variable.getValue();
            if (value == null) {
                vars.putNull(name);
            } else if (value instanceof Boolean) {
                vars.putBool(name, (Boolean) value);
            } else if (value instanceof Integer) {
                vars.putInt(name, (Integer) value);
            } else if (value instanceof String) {
                vars.putUtfString(name, (String) value);
            } else {
                throw new IllegalArgumentException("Unsupported variable value type: " + value.getClass().getName());
            }
        }
        return vars;
    }

    /** The kind only: the SDK logs requests, and some carry passwords. */
    @Override
    public String toString() {
        return "{" + getClass().getSimpleName() + " " + kind + "}";
    }
}

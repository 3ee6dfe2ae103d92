/*
 * Thread-marshalling wrappers around User: every method runs one User call inside
 * Sync.runOnUIThread and returns its result, so code on other threads reads or changes a user from
 * the UI thread. Each method builds a Profiler keyed by the User method's name, passes it into the
 * Sync call, and logs it afterwards, with any argument, to one shared logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSync {

    /**
     * Created for User.class rather than UserSync, so output from these wrappers is filed under
     * the User class's logger name.
     */
    public static final Logger logger = LoggerFactory.getLogger(User.class);

    public static boolean equals(final User user, final Object other){
        // Whether trace is enabled is read once per call and given to the Profiler; the same
        // profiler then goes to Sync.runOnUIThread and to the log call below.
        Profiler profiler = new Profiler("User.equals", UserSync.logger.isTraceEnabled());

        // The result comes back boxed; returning it as a primitive boolean unboxes it, which needs
        // runOnUIThread to yield a non-null value.
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return user.equals(other);
            }
        }, RuntimeException.class, profiler);

        // Logged only after the UI-thread call returns, with the compared object as arg0.
        profiler.log(UserSync.logger, "arg0: {}", other);

        return result;
    }

    public static int getId(final User user){
        Profiler profiler = new Profiler("User.getId", UserSync.logger.isTraceEnabled());

        // Same unboxing rule as equals: the Integer must be non-null for the int return.
        Integer id = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return user.getId();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return id;
    }

    public static String getName(final User user){
        Profiler profiler = new Profiler("User.getName", UserSync.logger.isTraceEnabled());

        String name = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return user.getName();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return name;
    }

    public static UserProfile getProfile(final User user){
        Profiler profiler = new Profiler("User.getProfile", UserSync.logger.isTraceEnabled());

        UserProfile profile = Sync.runOnUIThread(new Sync.Func<UserProfile, RuntimeException>() {
            @Override
            public UserProfile apply() {
                return user.getProfile();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return profile;
    }

    public static sfs2x.client.entities.User getSfsUser(final User user){
        Profiler profiler = new Profiler("User.getSfsUser", UserSync.logger.isTraceEnabled());

        // Fully qualified because the SDK's own User class in this package has the same simple
        // name.
        sfs2x.client.entities.User sfsUser = Sync.runOnUIThread(new Sync.Func<sfs2x.client.entities.User, RuntimeException>() {
            @Override
            public sfs2x.client.entities.User apply() {
                return user.getSfsUser();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return sfsUser;
    }

    public static UserVariable getUserVariable(final User user, final String varName){
        Profiler profiler = new Profiler("User.getUserVariable", UserSync.logger.isTraceEnabled());

        UserVariable userVar = Sync.runOnUIThread(new Sync.Func<UserVariable, RuntimeException>() {
            @Override
            public UserVariable apply() {
                // Looked up by name on the UI thread; whatever User.getUserVariable returns for an
                // unknown name is passed through unchanged.
                return user.getUserVariable(varName);
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger, "arg0: {}", varName);

        return userVar;
    }

    public static List<UserVariable> getUserVariables(final User user){
        Profiler profiler = new Profiler("User.getUserVariables", UserSync.logger.isTraceEnabled());

        List<UserVariable> vars = Sync.runOnUIThread(new Sync.Func<List<UserVariable>, RuntimeException>() {
            @Override
            public List<UserVariable> apply() {
                return user.getUserVariables();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return vars;
    }

    public static int hashCode(final User user){
        Profiler profiler = new Profiler("User.hashCode", UserSync.logger.isTraceEnabled());

        Integer hash = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return user.hashCode();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return hash;
    }

    public static boolean isItMe(final User user){
        Profiler profiler = new Profiler("User.isItMe", UserSync.logger.isTraceEnabled());

        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return user.isItMe();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return result;
    }

    public static void notify(final User user){
        Profiler profiler = new Profiler("User.notify", UserSync.logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Object.notify throws IllegalMonitorStateException unless the caller holds the
                // monitor, so the UI thread locks user first; a thread waiting on user is woken
                // from there.
                synchronized (user) { user.notify(); }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);
    }

    public static void notifyAll(final User user){
        Profiler profiler = new Profiler("User.notifyAll", UserSync.logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // Same monitor rule as notify; here every thread waiting on user is woken.
                synchronized (user) { user.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);
    }

    public static void setUserVariables(final User user, final Collection<UserVariable> newVars){
        Profiler profiler = new Profiler("User.setUserVariables", UserSync.logger.isTraceEnabled());

        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                // The collection is handed to User.setUserVariables as given; returning null only
                // satisfies the Void result type.
                user.setUserVariables(newVars);
                return null;
            }
        }, RuntimeException.class, profiler);

        // The new variables are formatted into the trace line only after they have been applied.
        profiler.log(UserSync.logger, "arg0: {}", newVars);
    }

    public static String toString(final User user){
        Profiler profiler = new Profiler("User.toString", UserSync.logger.isTraceEnabled());

        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return user.toString();
            }
        }, RuntimeException.class, profiler);

        profiler.log(UserSync.logger);

        return result;
    }

}

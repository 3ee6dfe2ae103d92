/*
 * Exposes Error's factories and accessors, including its package-private ones, as public static
 * methods. Each method wraps one Error call in an anonymous Sync.Func and passes it, with
 * RuntimeException.class and a new Profiler, to Sync.runOnUIThread. It then logs the profiler
 * along with any arguments other than the Error, and returns the result where there is one. Every
 * Profiler is named after the Error method it mirrors and receives the logger's trace flag. Apart
 * from the monitor locking in notify and notifyAll, no method adds behaviour, so results and
 * failures come from Error and Sync.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;
import com.smartfoxserver.v2.entities.data.ISFSObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorSync {
    /**
     * Created for Error.class, so these calls log under Error's logger name and follow its trace
     * level.
     */
    public static final Logger logger = LoggerFactory.getLogger(Error.class);

    public static Error createAuthenticationError() {
        Profiler profiler = new Profiler("Error.createAuthenticationError", logger.isTraceEnabled());
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createAuthenticationError();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Shares its profiler name with the overload above, so the logged arg0 is what tells the two
     * apart in the log.
     */
    public static Error createAuthenticationError(final short errorCode) {
        Profiler profiler = new Profiler("Error.createAuthenticationError", logger.isTraceEnabled());
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createAuthenticationError(errorCode);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", errorCode);
        return result;
    }

    /**
     * Gives the connection error, which ErrorPrinter maps to its connection message.
     */
    public static Error createConnectionError() {
        Profiler profiler = new Profiler("Error.createConnectionError", logger.isTraceEnabled());
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createConnectionError();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Gives an error with id INTERNAL_ERROR and an empty params object, the same id that getId
     * falls back to.
     */
    public static Error createInternalError() {
        Profiler profiler = new Profiler("Error.createInternalError", logger.isTraceEnabled());
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createInternalError();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The boxed Short is passed through as given, and both arguments are logged after the call.
     */
    public static Error createSmartFoxError(final Short errorCode, final String msg) {
        Profiler profiler = new Profiler("Error.createSmartFoxError", logger.isTraceEnabled());
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createSmartFoxError(errorCode, msg);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", errorCode, msg);
        return result;
    }

    /**
     * Parameters are final so that the anonymous Sync.Func can capture them.
     */
    public static Error createValueTooShortError(final int minLength, final String fieldName) {
        Profiler profiler = new Profiler("Error.createValueTooShortError", logger.isTraceEnabled());
        Error result = Sync.runOnUIThread(new Sync.Func<Error, RuntimeException>() {
            @Override
            public Error apply() {
                return Error.createValueTooShortError(minLength, fieldName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}, arg1: {}", minLength, fieldName);
        return result;
    }

    /**
     * Error does not override equals, so this compares identity and is true only when o is the
     * same Error instance. The error must be non-null, as in every method here that takes one,
     * because it is dereferenced inside apply.
     */
    public static boolean equals(final Error error, final Object o) {
        Profiler profiler = new Profiler("Error.equals", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return error.equals(o);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", o);
        return result;
    }

    /**
     * getDump formats the wrapped object directly, so an Error built from a null object fails
     * here, unlike toString.
     */
    public static String getDump(final Error error, final boolean formatted) {
        Profiler profiler = new Profiler("Error.getDump", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.getDump(formatted);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", formatted);
        return result;
    }

    /**
     * Wraps a package-private accessor, making the field name readable outside the package.
     */
    public static String getFieldName(final Error error) {
        Profiler profiler = new Profiler("Error.getFieldName", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.getFieldName();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Unlike the other accessors, getId checks validity itself and returns INTERNAL_ERROR for an
     * invalid error.
     */
    public static String getId(final Error error) {
        Profiler profiler = new Profiler("Error.getId", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.getId();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Reads paramName from the error's params; for example, after createValueTooShortError(6,
     * name), paramName "min" gives 6.
     */
    public static Integer getIntParam(final Error error, final String paramName) {
        Profiler profiler = new Profiler("Error.getIntParam", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return error.getIntParam(paramName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", paramName);
        return result;
    }

    /**
     * Passes through Error.getParams, which does not check validity.
     */
    public static ISFSObject getParams(final Error error) {
        Profiler profiler = new Profiler("Error.getParams", logger.isTraceEnabled());
        ISFSObject result = Sync.runOnUIThread(new Sync.Func<ISFSObject, RuntimeException>() {
            @Override
            public ISFSObject apply() {
                return error.getParams();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * For a SmartFox error, paramName "errorCode" returns the code given to createSmartFoxError.
     */
    public static Short getShortParam(final Error error, final String paramName) {
        Profiler profiler = new Profiler("Error.getShortParam", logger.isTraceEnabled());
        Short result = Sync.runOnUIThread(new Sync.Func<Short, RuntimeException>() {
            @Override
            public Short apply() {
                return error.getShortParam(paramName);
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger, "arg0: {}", paramName);
        return result;
    }

    /**
     * Error does not override hashCode, so this is the identity hash; the boxed Integer is unboxed
     * to int on return.
     */
    public static int hashCode(final Error error) {
        Profiler profiler = new Profiler("Error.hashCode", logger.isTraceEnabled());
        Integer result = Sync.runOnUIThread(new Sync.Func<Integer, RuntimeException>() {
            @Override
            public Integer apply() {
                return error.hashCode();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * Returns the flag computed when the Error was built.
     */
    public static boolean isValid(final Error error) {
        Profiler profiler = new Profiler("Error.isValid", logger.isTraceEnabled());
        Boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
            @Override
            public Boolean apply() {
                return error.isValid();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }

    /**
     * The synchronized block is required because Object.notify throws IllegalMonitorStateException
     * unless the caller holds the object's monitor. It wakes one thread waiting on this Error.
     */
    public static void notify(final Error error) {
        Profiler profiler = new Profiler("Error.notify", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (error) { error.notify(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Same as notify, but wakes every thread waiting on the Error's monitor.
     */
    public static void notifyAll(final Error error) {
        Profiler profiler = new Profiler("Error.notifyAll", logger.isTraceEnabled());
        Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
            @Override
            public Void apply() {
                synchronized (error) { error.notifyAll(); }
                return null;
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
    }

    /**
     * Error.toString handles a null wrapped object by printing null for its dump.
     */
    public static String toString(final Error error) {
        Profiler profiler = new Profiler("Error.toString", logger.isTraceEnabled());
        String result = Sync.runOnUIThread(new Sync.Func<String, RuntimeException>() {
            @Override
            public String apply() {
                return error.toString();
            }
        }, RuntimeException.class, profiler);
        profiler.log(logger);
        return result;
    }
}

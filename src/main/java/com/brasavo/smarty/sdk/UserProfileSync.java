/*
 * Exposes each UserProfile operation, instance and static, as a static method that can be called
 * from any thread. Every method follows the same path: it creates a Profiler labelled with the
 * UserProfile method name and the current trace flag, then hands a Sync.Func closure to
 * Sync.runOnUIThread with RuntimeException as the declared exception type. After that call
 * returns, it logs through the profiler, with the arguments where the method has any, and returns
 * the result. The profile itself is never held in a field; each call receives it as a parameter,
 * and nothing else is shared between calls except the logger.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code UserProfileSync} represents a thread-safe wrapper around {@code UserProfile} which allows to use the {@code UserProfile} methods safely (and synchronously) from non-UI threads.
 */
public class UserProfileSync {

  /**
   * Obtained under UserProfile's class, not this one, so trace output from these wrappers appears
   * in the same logger category as UserProfile itself; every Profiler reads
   * logger.isTraceEnabled() once, at the start of its call.
   */
  public static final Logger logger = LoggerFactory.getLogger(UserProfile.class);

  /**
   * The closure returns Void and yields null only because Sync.Func always needs a return value;
   * the listener registration is the only effect.
   */
  public static void addUpdateListener(final UserProfile profile, final UserProfile.UpdateListener listener) {
    final Profiler profiler = new Profiler("UserProfile.addUpdateListener", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        profile.addUpdateListener(listener);
        return null;
      }
    }, RuntimeException.class, profiler);
    // Logging runs only after Sync.runOnUIThread has returned, so the recorded profile covers the
    // whole call, and the listener is passed as the single placeholder argument.
    profiler.log(logger, "arg0: {}", listener); 
  }

  /**
   * The Boolean produced inside the closure is unboxed into a primitive when assigned, so a null
   * coming back from Sync.runOnUIThread would throw NullPointerException here.
   */
  public static boolean containsUpdateListener(final UserProfile profile, final UserProfile.UpdateListener listener) {
    final Profiler profiler = new Profiler("UserProfile.containsUpdateListener", logger.isTraceEnabled());
    boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
      @Override
      public Boolean apply() throws RuntimeException {
        return profile.containsUpdateListener(listener);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", listener); 
    return result;
  }

  /**
   * Looks a variable up by name on the profile and returns the result unboxed, in the same way as
   * containsUpdateListener.
   */
  public static boolean containsVariable(final UserProfile profile, final String name) {
    final Profiler profiler = new Profiler("UserProfile.containsVariable", logger.isTraceEnabled());
    boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
      @Override
      public Boolean apply() throws RuntimeException {
        return profile.containsVariable(name);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", name); 
    return result;
  }

  /**
   * A static two-argument overload, not an override of Object.equals; it runs
   * profile.equals(other) inside the closure and unboxes the answer.
   */
  public static boolean equals(final UserProfile profile, final Object other) {
    final Profiler profiler = new Profiler("UserProfile.equals", logger.isTraceEnabled());
    boolean result = Sync.runOnUIThread(new Sync.Func<Boolean, RuntimeException>() {
      @Override
      public Boolean apply() throws RuntimeException {
        return profile.equals(other);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", other); 
    return result;
  }

  /**
   * Returns whatever string the profile holds, null included, because String needs no unboxing.
   */
  public static java.lang.String getAvatar(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getAvatar", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getAvatar();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * Calls a static UserProfile method, so it takes no profile argument, yet it is still routed
   * through Sync.runOnUIThread like the instance calls.
   */
  public static java.lang.String getAvatarForAIPlayer() {
    final Profiler profiler = new Profiler("UserProfile.getAvatarForAIPlayer", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return UserProfile.getAvatarForAIPlayer();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  public static java.lang.String getAvatarForOfflineUsage() {
    final Profiler profiler = new Profiler("UserProfile.getAvatarForOfflineUsage", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return UserProfile.getAvatarForOfflineUsage();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * The list is returned exactly as UserProfile.getAvatarsForPlayers produced it, without any copy
   * made here.
   */
  public static java.util.List<String> getAvatarsForPlayers() {
    final Profiler profiler = new Profiler("UserProfile.getAvatarsForPlayers", logger.isTraceEnabled());
    java.util.List<String> result = Sync.runOnUIThread(new Sync.Func<java.util.List<String>, RuntimeException>() {
      @Override
      public java.util.List<String> apply() throws RuntimeException {
        return UserProfile.getAvatarsForPlayers();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * Keeps the boxed Boolean type end to end, so an absent or null variable reaches the caller as
   * null rather than failing in an unboxing step.
   */
  public static java.lang.Boolean getBoolVariable(final UserProfile profile, final java.lang.String name) {
    final Profiler profiler = new Profiler("UserProfile.getBoolVariable", logger.isTraceEnabled());
    java.lang.Boolean result = Sync.runOnUIThread(new Sync.Func<java.lang.Boolean, RuntimeException>() {
      @Override
      public java.lang.Boolean apply() throws RuntimeException {
        return profile.getBoolVariable(name);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", name); 
    return result;
  }

  public static java.lang.String getCity(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getCity", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getCity();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  public static java.lang.String getCountry(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getCountry", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getCountry();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  public static java.lang.String getDisplayName(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getDisplayName", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getDisplayName();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  public static java.lang.String getEmail(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getEmail", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getEmail();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  public static java.lang.String getFacebookId(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getFacebookId", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getFacebookId();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * Returns a boxed Integer, so null passes through unchanged, unlike getSize and hashCode, which
   * unbox to int.
   */
  public static java.lang.Integer getGender(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getGender", logger.isTraceEnabled());
    java.lang.Integer result = Sync.runOnUIThread(new Sync.Func<java.lang.Integer, RuntimeException>() {
      @Override
      public java.lang.Integer apply() throws RuntimeException {
        return profile.getGender();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * The variable name is logged as arg0 after the call; the boxed Integer result is returned
   * without conversion.
   */
  public static java.lang.Integer getIntVariable(final UserProfile profile, final java.lang.String name) {
    final Profiler profiler = new Profiler("UserProfile.getIntVariable", logger.isTraceEnabled());
    java.lang.Integer result = Sync.runOnUIThread(new Sync.Func<java.lang.Integer, RuntimeException>() {
      @Override
      public java.lang.Integer apply() throws RuntimeException {
        return profile.getIntVariable(name);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", name); 
    return result;
  }

  /**
   * Returns the owning User object that the profile reports, with no copy made.
   */
  public static com.brasavo.smarty.sdk.User getOwner(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getOwner", logger.isTraceEnabled());
    com.brasavo.smarty.sdk.User result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.User, RuntimeException>() {
      @Override
      public com.brasavo.smarty.sdk.User apply() throws RuntimeException {
        return profile.getOwner();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * The closure yields an Integer that is unboxed into int on assignment; for example, a profile
   * reporting 4 returns 4, and a null would throw NullPointerException.
   */
  public static int getSize(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getSize", logger.isTraceEnabled());
    int result = Sync.runOnUIThread(new Sync.Func<java.lang.Integer, RuntimeException>() {
      @Override
      public java.lang.Integer apply() throws RuntimeException {
        return profile.getSize();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  public static java.lang.String getStringVariable(final UserProfile profile, final java.lang.String name) {
    final Profiler profiler = new Profiler("UserProfile.getStringVariable", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.getStringVariable(name);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", name); 
    return result;
  }

  /**
   * Boxed Integer, so a missing year of birth comes back as null.
   */
  public static java.lang.Integer getYearOfBirth(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.getYearOfBirth", logger.isTraceEnabled());
    java.lang.Integer result = Sync.runOnUIThread(new Sync.Func<java.lang.Integer, RuntimeException>() {
      @Override
      public java.lang.Integer apply() throws RuntimeException {
        return profile.getYearOfBirth();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * A static overload taking the profile, so it sits beside Object.hashCode instead of replacing
   * it; the value is unboxed to int.
   */
  public static int hashCode(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.hashCode", logger.isTraceEnabled());
    int result = Sync.runOnUIThread(new Sync.Func<java.lang.Integer, RuntimeException>() {
      @Override
      public java.lang.Integer apply() throws RuntimeException {
        return profile.hashCode();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * A static overload alongside the final Object.notify; it wakes one thread waiting on the
   * profile's monitor.
   */
  public static void notify(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.notify", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        // The synchronized block is required because Object.notify throws
        // IllegalMonitorStateException unless the calling thread owns the profile's monitor.
        synchronized (profile) { profile.notify(); }
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
  }

  /**
   * Same pattern as notify, but it wakes every thread waiting on the profile's monitor, and the
   * monitor is held for the call for the same reason.
   */
  public static void notifyAll(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.notifyAll", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        synchronized (profile) { profile.notifyAll(); }
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
  }

  /**
   * Passes the SmartFox ISFSArray straight to the profile inside the closure, and logs it as arg0
   * after the call.
   */
  public static void onProfileUpdate(final UserProfile profile, final com.smartfoxserver.v2.entities.data.ISFSArray data) {
    final Profiler profiler = new Profiler("UserProfile.onProfileUpdate", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        profile.onProfileUpdate(data);
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", data); 
  }

  /**
   * Counterpart of addUpdateListener; it removes the listener inside the closure and logs it as
   * arg0 once the call has returned.
   */
  public static void removeUpdateListener(final UserProfile profile, final UserProfile.UpdateListener listener) {
    final Profiler profiler = new Profiler("UserProfile.removeUpdateListener", logger.isTraceEnabled());
    Sync.runOnUIThread(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        profile.removeUpdateListener(listener);
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}", listener); 
  }

  /**
   * The PendingResult is created by the profile inside the closure and returned to the caller
   * unchanged, so any later completion is observed through that object; both name and value are
   * logged.
   */
  public static com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Boolean> setBoolVariable(final UserProfile profile, final java.lang.String name, final java.lang.Boolean value) {
    final Profiler profiler = new Profiler("UserProfile.setBoolVariable", logger.isTraceEnabled());
    com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Boolean> result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Boolean>, RuntimeException>() {
      @Override
      public com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Boolean> apply() throws RuntimeException {
        return profile.setBoolVariable(name, value);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}, arg1: {}", name, value); 
    return result;
  }

  /**
   * Same flow as setBoolVariable, for an Integer value; the name and value are logged as arg0 and
   * arg1 after the call.
   */
  public static com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Integer> setIntVariable(final UserProfile profile, final java.lang.String name, final java.lang.Integer value) {
    final Profiler profiler = new Profiler("UserProfile.setIntVariable", logger.isTraceEnabled());
    com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Integer> result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Integer>, RuntimeException>() {
      @Override
      public com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.Integer> apply() throws RuntimeException {
        return profile.setIntVariable(name, value);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}, arg1: {}", name, value); 
    return result;
  }

  /**
   * Same flow as setBoolVariable, for a String value.
   */
  public static com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.String> setStringVariable(final UserProfile profile, final java.lang.String name, final java.lang.String value) {
    final Profiler profiler = new Profiler("UserProfile.setStringVariable", logger.isTraceEnabled());
    com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.String> result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.String>, RuntimeException>() {
      @Override
      public com.brasavo.smarty.sdk.pendingresult.PendingResult<java.lang.String> apply() throws RuntimeException {
        return profile.setStringVariable(name, value);
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger, "arg0: {}, arg1: {}", name, value); 
    return result;
  }

  /**
   * Converts the profile inside the closure and returns the resulting DataArray as given.
   */
  public static com.brasavo.smarty.sdk.DataArray toDataArray(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.toDataArray", logger.isTraceEnabled());
    com.brasavo.smarty.sdk.DataArray result = Sync.runOnUIThread(new Sync.Func<com.brasavo.smarty.sdk.DataArray, RuntimeException>() {
      @Override
      public com.brasavo.smarty.sdk.DataArray apply() throws RuntimeException {
        return profile.toDataArray();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * Produces the profile's SmartFox ISFSArray form inside the closure, the reverse direction of
   * what onProfileUpdate receives.
   */
  public static com.smartfoxserver.v2.entities.data.ISFSArray toSFSProfile(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.toSFSProfile", logger.isTraceEnabled());
    com.smartfoxserver.v2.entities.data.ISFSArray result = Sync.runOnUIThread(new Sync.Func<com.smartfoxserver.v2.entities.data.ISFSArray, RuntimeException>() {
      @Override
      public com.smartfoxserver.v2.entities.data.ISFSArray apply() throws RuntimeException {
        return profile.toSFSProfile();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

  /**
   * A static overload, not Object.toString; it returns the profile's own string form, produced
   * inside the closure.
   */
  public static java.lang.String toString(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfile.toString", logger.isTraceEnabled());
    java.lang.String result = Sync.runOnUIThread(new Sync.Func<java.lang.String, RuntimeException>() {
      @Override
      public java.lang.String apply() throws RuntimeException {
        return profile.toString();
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger); 
    return result;
  }

}

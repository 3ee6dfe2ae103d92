/*
 * Adapts a DelegateCallbackO to UserProfile.UpdateListener: onUpdate forwards the updated profile
 * to the delegate through Sync.run, profiled under the UpdateListener logger. The listener's
 * identity is the int handed to the constructor, because both hashCode and equals use only that
 * value and ignore the delegate.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserProfileUpdateListenerOnUpdateUnity implements UserProfile.UpdateListener {

  public static final Logger logger = LoggerFactory.getLogger(UserProfile.UpdateListener.class);

  private int hashCode;
  private DelegateCallbackO delegate;

  public UserProfileUpdateListenerOnUpdateUnity(int hashCode, DelegateCallbackO delegate) {
    this.hashCode = hashCode;
    this.delegate = delegate;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  /**
   * Two instances with the same hashCode count as equal even when they hold different delegates,
   * so any equality-based lookup, such as a hash-based collection, treats them as one listener.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    UserProfileUpdateListenerOnUpdateUnity other = (UserProfileUpdateListenerOnUpdateUnity)obj;
    return (hashCode == other.hashCode);
  }

  @Override
  public void onUpdate(final UserProfile profile) {
    final Profiler profiler = new Profiler("UserProfileUpdateListenerOnUpdateUnity.onUpdate", logger.isTraceEnabled());
    // Uses Sync.run, not runOnUIThread, and passes the profile object unchanged to the delegate.
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        delegate.call(profile);
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger);
  }

  public DelegateCallbackO getDelegate() {
    return delegate;
  }
}

/*
 * Adapts a GameCreateListener call to a DelegateCallbackOO delegate. The delegate call runs
 * through Sync.run with a Profiler, and the profiler is enabled only when trace logging is on and
 * is logged after the call returns. Identity comes from the hash code passed to the constructor:
 * equals and hashCode use only that number. So two wrappers built with the same code count as the
 * same listener even when their delegates differ.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameCreateListenerOnGameCreateUnity implements GameCreateListener {
  /**
   * The logger uses the GameCreateListener category, so that category's trace level decides
   * whether the call is profiled.
   */
  public static final Logger logger = LoggerFactory.getLogger(GameCreateListener.class);

  private int hashCode;
  private DelegateCallbackOO delegate;

  public GameCreateListenerOnGameCreateUnity(int hashCode, DelegateCallbackOO delegate) {
    this.hashCode = hashCode;
    this.delegate = delegate;
  }

  @Override
  public int hashCode() {
    return hashCode;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;
    GameCreateListenerOnGameCreateUnity other = (GameCreateListenerOnGameCreateUnity) obj;
    return hashCode == other.hashCode;
  }

  // GameCreateListener.

  @Override
  public void onGameCreate(final Object sender, final List<Integer> inviteesIds) {
    // The profiler label names this class and method, so its log lines can be told apart from the
    // join adapter's.
    Profiler profiler = new Profiler("GameCreateListenerOnGameCreateUnity.onGameCreate", logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        delegate.call(sender, inviteesIds);
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger);
  }

  public DelegateCallbackOO getDelegate() {
    return delegate;
  }
}

/*
 * Adapts a GameJoinListener call to a DelegateCallbackOIO delegate, forwarding the sender, lobby
 * room id and password. The call runs through Sync.run with a Profiler, and the profiler is
 * enabled only when trace logging is on and is logged afterwards. equals and hashCode depend only
 * on the constructor's hash code, so wrappers that share a code are interchangeable as listeners
 * whatever their delegates.
 */
package com.brasavo.smarty.sdk;

import com.brasavo.smarty.sdk.internal.platformbridge.android.sdk.DelegateCallbackOIO;
import com.brasavo.smarty.sdk.internal.utils.Profiler;
import com.brasavo.smarty.sdk.internal.utils.Sync;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameJoinListenerOnGameJoinUnity implements GameJoinListener {
  /**
   * The logger uses the GameJoinListener category, so that category's trace level decides whether
   * the call is profiled.
   */
  public static final Logger logger = LoggerFactory.getLogger(GameJoinListener.class);

  private int hashCode;
  private DelegateCallbackOIO delegate;

  public GameJoinListenerOnGameJoinUnity(int hashCode, DelegateCallbackOIO delegate) {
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
    GameJoinListenerOnGameJoinUnity other = (GameJoinListenerOnGameJoinUnity) obj;
    return hashCode == other.hashCode;
  }

  // GameJoinListener.

  @Override
  public void onGameJoin(final Object sender, final int lobbyRoomId, final String lobbyRoomPassword) {
    // The profiler label names this class and method, so its log lines can be told apart from the
    // create adapter's.
    Profiler profiler = new Profiler("GameJoinListenerOnGameJoinUnity.onGameJoin", logger.isTraceEnabled());
    Sync.run(new Sync.Func<Void, RuntimeException>() {
      @Override
      public Void apply() throws RuntimeException {
        delegate.call(sender, lobbyRoomId, lobbyRoomPassword);
        return null;
      }
    }, RuntimeException.class, profiler);
    profiler.log(logger);
  }

  public DelegateCallbackOIO getDelegate() {
    return delegate;
  }
}

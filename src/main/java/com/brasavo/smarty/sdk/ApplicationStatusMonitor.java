/*
 * Tracks whether any activity of the application is started by counting onActivityStarted and
 * onActivityStopped callbacks, which the constructor subscribes to by registering the monitor with
 * the Application. Transitions of that counter drive the listeners: going from zero to one fires
 * applicationWentForeground on each registered listener, and going from one to zero fires
 * applicationWentBackground. The other lifecycle callbacks only log. The same counter answers
 * isInForeground, so callers can either poll or subscribe.
 */
package com.brasavo.smarty.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
   Monitors the state of Application and provides listener support.
 */
class ApplicationStatusMonitor implements Application.ActivityLifecycleCallbacks {

  private static final Logger logger
    = LoggerFactory.getLogger(ApplicationStatusMonitor.class);


  public interface ApplicationRunningStatusListener {
    void applicationWentForeground();
    void applicationWentBackground();
  };

  /**
   * Listeners must not add or remove themselves from inside a notification, since the for-each
   * loops over this ArrayList would then throw ConcurrentModificationException.
   */
  private List<ApplicationRunningStatusListener> listeners;
  /**
   * Activities between onActivityStarted and onActivityStopped; zero means the app is in the
   * background.
   */
  private int numOfStartedActivities;

  public ApplicationStatusMonitor(Application application) {
    this(application, 0);
  }

  /**
   * The seed sets the starting count; with seed 1, the next start raises it to 2 without a
   * foreground event, and background is reported once the count falls back to 0.
   */
  public ApplicationStatusMonitor(Application application,
                                  int numOfStartedActivities) {
    this.numOfStartedActivities = numOfStartedActivities;
    this.listeners = new ArrayList<>();
    application.registerActivityLifecycleCallbacks(this);
  }

  @Override
  public void onActivityCreated(Activity activity,
                                Bundle savedInstanceState) {
    logger.debug("ActivityCreated. activity: {}",
                 activity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    logger.debug("ActivityDestroyed. activity: {}",
                 activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {
    logger.debug("ActivityPaused. activity: {}",
                 activity);
  }
  
  @Override
  public void onActivityResumed(Activity activity) {
    logger.debug("ActivityResumed. activity: {}",
                 activity);
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity,
                                          Bundle outState) {
    
  }

  @Override
  public void onActivityStarted(Activity activity) {
    logger.debug("ActivityStared. activity: {}",
                 activity);
    // Checked before the increment, so only the start that moves the count from 0 to 1 notifies; a
    // start from 1 to 2 does not.
    boolean applicationWentForeground = (this.numOfStartedActivities == 0);
    ++(this.numOfStartedActivities);
    if (applicationWentForeground) {
      logger.debug("App went foreground.");
      for (ApplicationRunningStatusListener listener
             : this.listeners) {
        listener.applicationWentForeground();
      }
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {
    logger.debug("ActivityStopped. activity: {}",
                 activity);
    // Pre-decrement then compare, so only the stop that moves the count from 1 to 0 notifies
    // listeners.
    boolean applicationWentBackground
      = (--(this.numOfStartedActivities) == 0);
    if (applicationWentBackground) {
      logger.debug("App went background.");
      for (ApplicationRunningStatusListener listener
             : this.listeners) {
        listener.applicationWentBackground();
      }
    }
  }

  public boolean isInForeground() {
    return (this.numOfStartedActivities > 0);
  }

  /**
   * Duplicates are allowed, so a listener added twice is notified twice, and removeListener drops
   * only its first occurrence.
   */
  public void addListener(ApplicationRunningStatusListener listener) {
    this.listeners.add(listener);
  }

  public void removeListener(ApplicationRunningStatusListener listener) {
    this.listeners.remove(listener);
  }

  public boolean containsListener(ApplicationRunningStatusListener listener) {
    return this.listeners.contains(listener);
  }
}

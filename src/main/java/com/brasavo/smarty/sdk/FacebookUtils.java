/*
 * Resolves the Facebook SDK's Graph API version once, when the class loads, by calling
 * ServerProtocol's version getter through reflection. The method getDefaultAPIVersion is tried
 * before getAPIVersion, so the lookup works with whichever of the two the linked SDK provides. Any
 * reflection failure is swallowed, and API_VERSION is null if neither call succeeds.
 */
package com.brasavo.smarty.sdk;

import com.facebook.internal.ServerProtocol;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class FacebookUtils {
  public static String API_VERSION = getApiVersion();

  private static String getApiVersion() {
    String apiVersion = getApiVersionInternal();

    if (apiVersion != null) {
      return apiVersion;
    }

    // Fallback to legacy method.
    return getFbApiVersionLegacyInternal();
  }

  private static String getApiVersionInternal() {
    try {
      Method method = ServerProtocol.class.getMethod("getDefaultAPIVersion");
      return (String)method.invoke(null);

    } catch (NoSuchMethodException e) {

    } catch (IllegalAccessException e) {

    } catch (InvocationTargetException e) {
    }
    return null;
  }

  private static String getFbApiVersionLegacyInternal() {
    try {
      Method method = ServerProtocol.class.getMethod("getAPIVersion");
      return (String)method.invoke(null);

    } catch (NoSuchMethodException e) {

    } catch (IllegalAccessException e) {

    } catch (InvocationTargetException e) {
    }
    return null;
  }
}

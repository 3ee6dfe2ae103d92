/*
 * Checks at run time that an activity's manifest entry declares a fixed set of configChanges
 * flags. If it does not, it throws with a manifest snippet ready to paste. A static block builds
 * the flag mask and its manifest text side by side, and validateManifestConfiguration compares the
 * mask against the activity's declared configChanges.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityConfigurationValidator {

    public static final Logger logger = LoggerFactory.getLogger(ActivityConfigurationValidator.class);

    /**
     * Bit mask of the ActivityInfo CONFIG_ flags that the activity must declare. It is built once
     * in the static block.
     */
    private static int requiredConfigChanges;

    /**
     * Manifest text for the same flags, joined by the pipe that the configChanges attribute uses.
     */
    private static String requiredConfigChangesString = "";

    static {
        requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_KEYBOARD;
        requiredConfigChangesString += "keyboard";

        requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        requiredConfigChangesString += "|keyboardHidden";

        requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_ORIENTATION;
        requiredConfigChangesString += "|orientation";

        requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_UI_MODE;
        requiredConfigChangesString += "|uiMode";

        requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_SCREEN_LAYOUT;
        requiredConfigChangesString += "|screenLayout";

        addHoneycombRequiredConfigChanges();
    }

    /**
     * The two screen size bits are only required on API 13 and up, but their names are always
     * appended to the snippet text.
     */
    private static void addHoneycombRequiredConfigChanges() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_SCREEN_SIZE;
            requiredConfigChanges |= android.content.pm.ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE;
        }

        requiredConfigChangesString += "|screenSize";
        requiredConfigChangesString += "|smallestScreenSize";
    }

    public static void validateManifestConfiguration(Class<? extends Activity> activityClass, Context context) {
        String activityClassCanonicalName = activityClass.getCanonicalName();
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Failed to find package info. package: " + packageName, e);
        }

        // Matched against Class.getName, while the message uses the canonical name; the two differ
        // only for nested classes. If no manifest entry matches, nothing is checked and the call
        // returns normally.
        ActivityInfo activityInfo = findActivityInfo(activityClass.getName(), packageInfo);

        if (activityInfo != null) {
            int configChanges = activityInfo.configChanges;
            // Every required bit must be set, and extra bits are allowed. Example: declaring only
            // keyboard|orientation leaves the uiMode bit out of the AND, so the result differs
            // from the mask and the check fails.
            boolean validConfigChanges = (configChanges & requiredConfigChanges) == requiredConfigChanges;

            if (!validConfigChanges) {
                throw new RuntimeException(String.format("%s is not properly configured in AndroidManifest.xml. Please add below config to your AndroidManifest.xml:\n%s",
                        activityClassCanonicalName,
                        validManifestConfig(activityClass)));
            }
        }
    }

    private static ActivityInfo findActivityInfo(String name, PackageInfo packageInfo) {
        for (ActivityInfo activityInfo : packageInfo.activities) {
            if (activityInfo.name.equals(name)) {
                return activityInfo;
            }
        }
        return null;
    }

    private static String validManifestConfig(Class<? extends Activity> activityClass) {
        return "<activity" +
                "    android:name=\"" + activityClass.getCanonicalName() + "\"" +
                "    android:configChanges=\"" + requiredConfigChangesString + "\" />";
    }
}

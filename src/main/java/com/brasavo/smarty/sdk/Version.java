/*
 * Holds the SDK version string as a constant visible only within this package.
 */
package com.brasavo.smarty.sdk;

interface Version {
    String NAME = "1.5.0";
}

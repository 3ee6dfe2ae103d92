/*
 * Compile-time constants describing this package's build: version name and code, build type,
 * flavor, debug flag and package name, plus a deprecated legacy copy of that name.
 */
package com.huawei.hms.ads.base;

public final class BuildInfo {
    public static final String VERSION_NAME = "13.4.64.302";
    public static final int VERSION_CODE = 130464302;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "security";
    public static final boolean IS_DEBUG = false;
    public static final String PACKAGE_NAME = "com.huawei.hms.ads.base";
    @Deprecated
    public static final String LEGACY_PACKAGE_NAME = "com.huawei.hms.ads.base";
}

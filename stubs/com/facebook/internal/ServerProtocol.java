// Stands in for the Facebook SDK (com.facebook.internal.ServerProtocol): the Graph API version
// that FacebookUtils reads by reflection.
package com.facebook.internal;

public final class ServerProtocol {
    private ServerProtocol() {
    }

    public static String getDefaultAPIVersion() {
        return "v16.0";
    }
}

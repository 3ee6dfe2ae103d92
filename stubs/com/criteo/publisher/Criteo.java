// Stand-in for the Criteo Publisher SDK's entry point: its version.
package com.criteo.publisher;

public class Criteo {
    public static String getVersion() {
        return "1.0.0";
    }
}

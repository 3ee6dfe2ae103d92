// Stand-in for the Teads SDK's entry point: its version.
package tv.teads.sdk;

public class TeadsSDK {
    public static String getSdkVersion() {
        return "1.0.0";
    }
}

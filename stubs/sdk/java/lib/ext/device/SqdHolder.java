// Stand-in for the device-fingerprint SDK's holder (lib.ext.device), which no registry serves: nothing fills it.
package lib.ext.device;

public class SqdHolder {

    /**
     * The fingerprint. No SDK fills it here, so it stays null until the app sets it (Login waits 3 s,
     * then uses "default").
     */
    public static String sqd;
}

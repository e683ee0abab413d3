// Stand-in for the ad-aggregation SDK's manager (modules.adsdk.core), which no registry serves: its init flag.
package modules.adsdk.core.state;

public class AdSdkState {

    /**
     * Set by the app once its SDK init has completed.
     */
    public static boolean initialized;
}

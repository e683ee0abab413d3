// Stand-in for the ad-aggregation SDK (com.meltezo.adsdkgroup), which no registry serves: its listener interfaces.
package app.adsdk.core.listener;

/**
 * One of the two is called once per load, on the main thread.
 */
public interface AdLoadListener<T> {

    void onAdLoad(T ad);

    void onAdFail(String error);
}

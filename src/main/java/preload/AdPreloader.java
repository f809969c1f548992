/*
 * Warms up the open flow's ads before they are needed by starting Unity Ads loads for three
 * placements. Results are ignored, so callers learn nothing here about whether any ad became
 * ready.
 */
package preload;

import android.app.Activity;

import ads.AdController;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;

/** Loads the open flow's ads ahead; shownCount counts the interstitials shown in this flow. */
public class AdPreloader {
    /**
     * Static and never reset in this class, so it holds across every screen and AdHelper instance;
     * AdHelper.show() raises it and AdHelper.start() reads it.
     */
    public static int shownCount;

    public static void preload(Activity activity) {
        // One listener with empty callbacks, shared by all three loads, because only the loading
        // is wanted and neither success nor failure needs handling.
        IUnityAdsLoadListener ignore = new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {}

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {}
        };
        // Loads run in this order, and each call only starts a load, so one placement's failure
        // never stops the next from being tried.
        for (String placement : new String[]{"OpenAfter", "OpenLWP", AdController.PLACEMENT}) {
            UnityAds.load(placement, ignore);
        }
    }
}

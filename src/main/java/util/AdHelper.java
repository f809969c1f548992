/*
 * Wraps a single Unity Ads placement for one screen, so the screen can load an interstitial, hear
 * that it is ready and then show it. start() loads, but only while no interstitial has been shown
 * yet; its success reaches the listener, and show() raises the shared count before showing. Both
 * the end of the ad and a failed show report a dismissal, so the caller continues either way.
 */
package util;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import preload.AdPreloader;

/**
 * An interstitial shown once per open flow: start() loads it while AdPreloader.shownCount is 0
 * and tells the listener when it is ready; show() shows it.
 */
public class AdHelper {

    /**
     * Callbacks to the screen: onAdDisplayed fires when the load succeeds, before anything is on
     * screen, and onAdDismissed fires after show(), whether it completed or failed.
     */
    public interface Listener {
        void onAdDisplayed();

        void onAdDismissed();
    }

    /**
     * The activity handed to UnityAds.show(); start() does not use it.
     */
    private final Activity activity;
    private final String placement;
    private final Listener listener;

    public AdHelper(Activity activity, String placement, Listener listener) {
        this.activity = activity;
        this.placement = placement;
        this.listener = listener;
    }

    public void start() {
        // Once any interstitial has been shown in this flow (shownCount 1 or more), start() loads
        // nothing, and the listener is never called.
        if (AdPreloader.shownCount > 0) return;
        UnityAds.load(placement, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Runs on a successful load, which makes it the caller's cue that show() can now
                // be called.
                listener.onAdDisplayed();
            }

            // A failed load reports nothing, so the listener never hears from this helper and the
            // caller has to continue without it.
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {}
        });
    }

    public void show() {
        // Counted before the show is even tried, so a show that fails still keeps every later
        // start() from loading.
        AdPreloader.shownCount++;
        UnityAds.show(activity, placement, new IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                // A failed show is reported as a dismissal so that the caller's flow goes on just
                // as it does after a finished ad.
                listener.onAdDismissed();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {}

            @Override
            public void onUnityAdsShowClick(String placementId) {}

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                // Called for every completion state, so skipping the ad and watching it to the end
                // lead the same way.
                listener.onAdDismissed();
            }
        });
    }
}

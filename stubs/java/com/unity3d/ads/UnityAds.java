// Stand-in for the Unity Ads SDK (see README): no ad network is reached and no ad is drawn.
// Every call answers on the main looper: initialization completes, a load succeeds unless a test
// has set failNextLoad, and a show starts and completes.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UnityAds {
    // Only a load can fail here, so the other error enums have no values.
    public enum UnityAdsInitializationError {}

    public enum UnityAdsLoadError { NO_FILL }

    public enum UnityAdsShowError {}

    public enum UnityAdsShowCompletionState { COMPLETED }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static void initialize(Context context, String gameId, IUnityAdsInitializationListener listener) {
        initialize(context, gameId, false, listener);
    }

    /**
     * Context, gameId and testMode are ignored, so any game ID completes here, whereas the real
     * SDK can report an initialization failure.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        if (listener != null) post(listener::onInitializationComplete);
    }

    // Set by a test: the next load answers with no fill.
    public static boolean failNextLoad;

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        if (failNextLoad) {
            failNextLoad = false;
            post(() -> listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "No fill"));
            return;
        }
        post(() -> listener.onUnityAdsAdLoaded(placementId));
    }

    /**
     * The activity is unused, and unlike the real SDK, a show can never end as SKIPPED.
     */
    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        post(() -> {
            listener.onUnityAdsShowStart(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}

/*
 * Holds process-wide Unity Ads settings: a test-mode flag, and an initialization listener that
 * only logs success or the failure's error and message. Both are static, so they can be reached
 * without an instance.
 */
package com.rallarel.wallpaper;

import android.app.Application;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

/** The application: the Unity Ads settings that the screens share. */
public class MyAplication extends Application {
    public static boolean testMode = false;

    public static IUnityAdsInitializationListener unityInitListener = new IUnityAdsInitializationListener() {
        @Override
        public void onInitializationComplete() {
            Log.d("UnityAds", "initialized");
        }

        @Override
        public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
            Log.w("UnityAds", "initialization failed: " + error + " " + message);
        }
    };
}

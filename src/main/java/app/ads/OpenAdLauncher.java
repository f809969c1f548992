/*
 * Shows a Unity Ads placement before a chosen video is applied as the live wallpaper. setVideoPath
 * starts the SDK, and its completion callback loads the placement; open saves the path, tries to
 * show the ad, and puts up a non-cancelable progress dialog with a 3-second fallback timer. The
 * flags adReady, showPending and loadFailed are shared between caller code and SDK callbacks, so a
 * show requested before loading ends is replayed by the load callback. Ad completion, ad failure
 * and the timer all lead to applyWallpaper, which clears the timer and dialog before finishing the
 * activity or announcing or offering the wallpaper.
 */
package app.ads;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.os.Handler;
import android.widget.Toast;

import com.rallarel.wallpaper.MyAplication;
import com.rallarel.wallpaper.engine.LWPService;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import app.wallpaper.WallpaperUtils;

import app.wallpaper.ActivityUtils;
import app.wallpaper.WallpaperPrefs;

import rallarel.wallpaper.anime.girl.R;

public class OpenAdLauncher {
    /**
     * One placement id serves both load and show.
     */
    private final String adPlacement = "OpenLWP";
    private Activity activity;
    private boolean adReady;
    private boolean showPending;
    private boolean loadFailed;
    /**
     * When true, applyWallpaper sends the task back and finishes the activity instead of showing a
     * toast or the picker.
     */
    private boolean finishOnShow;
    /**
     * Null whenever no fallback timer is pending.
     */
    private Handler timeoutHandler;
    private ProgressDialog loadingDialog;
    private String videoPath;

    public OpenAdLauncher(Activity activity) {
        this(activity, false);
    }

    public OpenAdLauncher(Activity activity, boolean finishOnShow) {
        this.activity = activity;
        this.finishOnShow = finishOnShow;
    }

    /**
     * Only dismisses the dialog; a pending fallback timer still fires.
     */
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Cancels the fallback timer as well as the dialog, so the delayed runnable cannot touch a
     * closed activity.
     */
    public void release() {
        clearPending();
    }

    private void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            try {
                loadingDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // Each new video path re-initialises the SDK and resets all ad state, so no ready flag
        // carries over from an earlier video.
        initAds();
    }

    private void initAds() {
        loadFailed = false;
        adReady = false;
        showPending = false;
        String gameId = activity.getResources().getString(R.string.unity_ads);
        IUnityAdsInitializationListener initListener =
                new IUnityAdsInitializationListener() {
                    @Override
                    public void onInitializationComplete() {
                        loadAd();
                    }

                    @Override
                    public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {}
                };
        UnityAds.initialize(activity, gameId, MyAplication.testMode, initListener);
    }

    public void open() {
        // The path is saved before any ad, so it is stored whether or not an ad appears.
        WallpaperPrefs.setWallpaper(activity, videoPath);
        showAd();
        // A repeat call while the dialog is up starts no second timer, though showAd has already
        // run again.
        if (loadingDialog != null && loadingDialog.isShowing()) return;
        loadingDialog = ProgressDialog.show(activity, "", "Loading... Please wait...", true, false);
        timeoutHandler = new Handler();
        // apply the wallpaper anyway if no ad covers the screen after 3 seconds
        timeoutHandler.postDelayed(new Runnable() {
            public void run() {
                if (activity != null && !activity.isFinishing()) {
                    // Cleared so a load finishing after the timeout does not show the ad.
                    showPending = false;
                    // The wallpaper is applied only when the root view reports isShown; otherwise
                    // this runnable applies nothing.
                    if (activity.getWindow().getDecorView().getRootView().isShown()) applyWallpaper();
                }
            }
        }, 3000);
    }

    private void applyWallpaper() {
        clearPending();
        ActivityUtils.update(activity, 2520);
        if (finishOnShow) {
            if (activity != null && !activity.isFinishing()) {
                activity.moveTaskToBack(true);
                activity.finish();
            }
        } else {
            // If LWPService is already the active wallpaper a toast is enough; otherwise the
            // system picker opens for it.
            if (WallpaperUtils.isActive(activity)) {
                Toast.makeText(activity, "New Live Wallpaper!", Toast.LENGTH_LONG).show();
            } else {
                WallpaperUtils.openPicker(activity, new ComponentName(activity, LWPService.class));
            }
        }
    }

    private void loadAd() {
        IUnityAdsLoadListener loadListener =
                new IUnityAdsLoadListener() {
                    @Override
                    public void onUnityAdsAdLoaded(String placementId) {
                        adReady = true;
                        loadFailed = false;
                        // A show requested while loading is carried out here.
                        if (showPending) {
                            showAd();
                        }
                    }

                    @Override
                    public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                        // The next showAd call retries the load.
                        loadFailed = true;
                    }
                };
        UnityAds.load(adPlacement, loadListener);
    }

    private void clearPending() {
        // Passing null removes every queued runnable, including the timeout.
        if (timeoutHandler != null) timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler = null;
        dismissDialog();
    }

    private void showAd() {
        // After a failed load, a new load starts; adReady is still false then, so showPending
        // stays true and the new load callback shows the ad.
        if (loadFailed) {
            loadAd();
        }
        showPending = true;
        if (adReady) {
            // Shown now, so no later load callback shows it again.
            showPending = false;
            if (activity != null && !activity.isFinishing()) {
                IUnityAdsShowListener showListener =
                        new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowStart(String placementId) {}

                            @Override
                            public void onUnityAdsShowClick(String placementId) {}

                            @Override
                            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                                // Finished or skipped, the ad leads to the wallpaper being
                                // applied.
                                applyWallpaper();
                            }

                            @Override
                            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                                // A failed show still applies the wallpaper, so the user is not
                                // left on the dialog.
                                applyWallpaper();
                            }
                        };
                UnityAds.show(activity, adPlacement, showListener);
            }
        }
    }
}

/*
 * Loads and shows a Unity rewarded ad on request, and keeps a coin count on screen. showRewardAd
 * loads the placement and, once it has loaded, shows it through showListener. That listener clears
 * adOpen and credits one coin through CoinWallet on a completed view. The count label is refreshed
 * from CoinWallet whenever the app's preferences change, but only between resume and pause.
 * destroy stops the listener and makes any load that finishes later do nothing.
 */
package ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import app.wallpaper.SharedPrefs;
import wallpaper.CoinWallet;

import rallarel.wallpaper.anime.girl.R;

/**
 * The reward ad: a completed view earns one coin. The key view shows the coin count while the
 * activity is resumed; adOpen is true while the ad shows.
 */
public class AdController {
    public static final String PLACEMENT = "Rewarded";
    /**
     * Set just before show is called and cleared on show failure or completion; a failed load
     * never sets it.
     */
    public boolean adOpen;
    private final Activity activity;
    private final TextView coinsView;
    private boolean destroyed;
    /**
     * Refreshes the label on any change to the preferences file, whatever the key.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener coinsListener = (prefs, key) -> showCoins();

    public AdController(Activity activity, RelativeLayout keyView, boolean showOnLoad) {
        this.activity = activity;
        coinsView = keyView.findViewById(R.id.activity_open_key_tv);
        showCoins();
        // With showOnLoad the ad is requested at once, so it shows as soon as it has loaded.
        if (showOnLoad) showRewardAd();
    }

    private void showCoins() {
        coinsView.setText(CoinWallet.getCoins(activity) + " \ud83d\udd11");
    }

    public void showRewardAd() {
        UnityAds.load(PLACEMENT, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Skips showing when the load finishes after destroy or while the activity is
                // finishing.
                if (destroyed || activity.isFinishing()) return;
                adOpen = true;
                UnityAds.show(activity, placementId, showListener);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {}
        });
    }

    private final IUnityAdsShowListener showListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            adOpen = false;
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {}

        @Override
        public void onUnityAdsShowClick(String placementId) {}

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            adOpen = false;
            // Only a view to the end earns the coin.
            if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) CoinWallet.addCoins(activity, 1);
        }
    };

    public void resume() {
        // Changes made while paused were not heard, so the label is read again before listening
        // resumes.
        showCoins();
        SharedPrefs.getPreferences(activity).registerOnSharedPreferenceChangeListener(coinsListener);
    }

    public void pause() {
        SharedPrefs.getPreferences(activity).unregisterOnSharedPreferenceChangeListener(coinsListener);
    }

    public void destroy() {
        destroyed = true;
        pause();
    }
}

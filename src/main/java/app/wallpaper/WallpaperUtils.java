/*
 * Helpers for screens about the network and the live wallpaper. isOnline and the two prompts let a
 * screen check connectivity and tell the user about it. isActive checks whether LWPService is the
 * current live wallpaper, and openPicker opens the system screen that sets one.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.rallarel.wallpaper.engine.LWPService;

public class WallpaperUtils {

    public static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // When there is no active network the info is null, which counts as offline.
        return network != null && network.isConnected();
    }

    public static void showUnavailable(Context context) {
        Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
    }

    /** Asks the user to connect, with a way to the network settings. */
    public static void promptConnect(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage("Connect to the internet to get the wallpapers.")
                .setPositiveButton("Settings", (dialog, which) -> activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                .setNegativeButton("Cancel", null)
                .show();
    }

    /** True while LWPService is the live wallpaper. */
    public static boolean isActive(Context context) {
        // A static wallpaper gives null info, so it reads as not active.
        WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
        // Compares full component names, so another app's live wallpaper is never taken for this
        // one.
        return info != null && info.getComponent().equals(new ComponentName(context, LWPService.class));
    }

    /** Opens the system preview of the live wallpaper component, where the user sets it. */
    public static void openPicker(Activity activity, ComponentName component) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, component);
        activity.startActivity(intent);
    }
}

/*
 * Sends the in-package update broadcast that a running LWPService listens for, and sets window
 * flags for a screen.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

public class ActivityUtils {
    /** The broadcast that tells a running LWPService to load WallpaperPrefs.getWallpaper again. */
    public static final String ACTION_UPDATE = "rallarel.wallpaper.anime.girl.UPDATE";

    public static void update(Activity activity, int code) {
        // setPackage limits delivery to this app, which matches the receiver's not-exported
        // registration.
        Intent intent = new Intent(ACTION_UPDATE).setPackage(activity.getPackageName());
        intent.putExtra("code", code);
        activity.sendBroadcast(intent);
    }

    /** Keeps the screen on while the activity shows. */
    public static void configure(Activity activity, int code) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

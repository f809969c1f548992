/*
 * Shows the more button's two-item dialog, which either opens the saved wallpapers screen or hands
 * this app's live wallpaper service to the system picker. Every call builds and shows a new
 * dialog.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;

import com.rallarel.wallpaper.engine.LWPService;
import com.rallarel.wallpaper.saved.ActivitySaved;

import app.wallpaper.WallpaperUtils;

/** The more button's menu: the saved wallpapers, and setting the live wallpaper. */
public class MoreMenu {
    private final Activity activity;

    public MoreMenu(Activity activity) {
        this.activity = activity;
    }

    /**
     * The index passed to the click handler is the position of the tapped item in the array.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"Saved wallpapers", "Set live wallpaper"}, (dialog, which) -> {
                    // Index 0 is "Saved wallpapers".
                    if (which == 0) {
                        activity.startActivity(new Intent(activity, ActivitySaved.class));
                    } else {
                        // Any index other than 0, which is only "Set live wallpaper" here, opens
                        // the picker for LWPService.
                        WallpaperUtils.openPicker(activity, new ComponentName(activity, LWPService.class));
                    }
                })
                .show();
    }
}

/*
 * Tests the main screen's pager, whose page 0 is the saved page and whose later pages are the
 * catalog's categories. A connectivity broadcast downloads the catalog into the "j31" preference,
 * which adds the category pages; without the server nothing is stored and the saved page stays
 * alone. Other tests check what a selected page shows, the category's video and preview
 * preloading, the more menu, and tapping while offline.
 */
package com.rallarel.wallpaper.main;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rallarel.wallpaper.TestSupport;
import com.rallarel.wallpaper.engine.LWPService;
import com.rallarel.wallpaper.saved.ActivitySaved;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.data.StorageUtils;
import app.wallpaper.SharedPrefs;

import java.io.File;

import rallarel.wallpaper.anime.girl.R;

/**
 * Tests that need a catalog without any download store it first with storeCatalog().
 */
public class ActivityMainTest extends TestSupport {

    private ActivityController<ActivityMain> start() {
        return Robolectric.buildActivity(ActivityMain.class).setup();
    }

    private static int pages(ActivityMain activity) {
        // Counts the pages through the adapter, including pages whose fragments are not yet made.
        return ((ViewPager2) activity.findViewById(R.id.activity_main_vp2)).getAdapter().getItemCount();
    }

    private static String text(android.view.View view, int id) {
        // Reads a child TextView of the given view as a string, so it can be compared with
        // assertEquals.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void firstStartPromptsToConnectAndShowsTheSavedPageAlone() throws Exception {
        ActivityMain activity = start().get();
        // Page fragments are made after setup, so this waits for page 0's view.
        waitFor(() -> page(activity, 0) != null);

        // With no catalog stored, the screen opens a dialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, pages(activity));
        // The bundled wallpaper alone gives a count of one, shown in the singular.
        assertEquals("1 wallpaper", text(page(activity, 0), R.id.activity_main_item_tv_count));
    }

    @Test
    public void connectivityBroadcastDownloadsTheCatalogAndShowsItsCategories() throws Exception {
        // Runs AsyncTasks inline on the thread that executes them, so the download needs no
        // background scheduling.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<ActivityMain> controller = start();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Three pages means the saved page plus the catalog's two categories.
        waitFor(() -> pages(controller.get()) == 3 && page(controller.get(), 1) != null);

        // The downloaded catalog is stored under "j31", the key that storeCatalog() writes.
        assertNotNull(SharedPrefs.getPreferences(context).getString("j31", null));
        assertEquals("Look up, the sky is wide", text(page(controller.get(), 1), R.id.activity_main_item_tv_quote));
        assertEquals("3 wallpapers", text(page(controller.get(), 1), R.id.activity_main_item_tv_count));
    }

    @Test
    public void unreachableServerStoresNothingAndKeepsOnePage() throws Exception {
        // Stopped before the activity starts, so the download cannot reach the server.
        server.stop(0);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityMain activity = start().get();
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();

        // A failed download leaves no "j31" key at all, not even an empty one.
        assertFalse(SharedPrefs.getPreferences(context).contains("j31"));
        assertEquals(1, pages(activity));
    }

    @Test
    public void selectingACachedPageShowsItsQuoteBlurredStillAndColour() throws Exception {
        storeCatalog();
        // The category's image is cached in advance, so the blurred background can load without
        // the server.
        cache("wallpapers/sky.jpg");
        ActivityMain activity = start().get();
        ((ViewPager2) activity.findViewById(R.id.activity_main_vp2)).setCurrentItem(1, false);
        ImageView background = activity.findViewById(R.id.activity_main_background);
        waitFor(() -> background.getDrawable() != null);
        // Gives timed work after the image has loaded half a second to finish before the window
        // colours are read.
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        assertEquals("Look up, the sky is wide", ((TextView) activity.findViewById(R.id.activity_main_tv_title)).getText());
        // The status bar takes a colour from the page's image rather than staying black.
        assertNotEquals(Color.BLACK, activity.getWindow().getStatusBarColor());
        // The navigation bar gets the same colour.
        assertEquals(activity.getWindow().getStatusBarColor(), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void categoryPagePlaysItsVideoAndPreloadsItsPreviews() throws Exception {
        storeCatalog();
        ActivityMain activity = start().get();
        ((ViewPager2) activity.findViewById(R.id.activity_main_vp2)).setCurrentItem(1, false);
        // sky3 is the last of the Sky category's previews, so its file appearing shows that the
        // preload went through the whole category.
        File preview = new File(StorageUtils.getThumbDirectory(context), "sky3.webp");
        waitFor(preview::exists);

        assertTrue(preview.exists());
        Player player = ((PlayerView) page(activity, 1).findViewById(R.id.activity_main_item_video)).getPlayer();
        // The category page plays the category's video from the server and repeats that one item.
        assertEquals("http://localhost:8765/wallpapers/sky.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
    }

    @Test
    public void moreMenuOpensTheSavedWallpapersAndTheLiveWallpaperPicker() throws Exception {
        ActivityMain activity = start().get();
        activity.findViewById(R.id.activity_main_iv_more).performClick();
        // Item 0 opens the saved wallpapers screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(ActivitySaved.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.activity_main_iv_more).performClick();
        // Item 1 opens the picker for this app's LWPService.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(activity, LWPService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void tappingACategoryOfflineSaysSoAndOpensNothing() throws Exception {
        storeCatalog();
        // With no active network, the tap is treated as offline.
        shadowOf((ConnectivityManager) context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityMain activity = start().get();
        ((ViewPager2) activity.findViewById(R.id.activity_main_vp2)).setCurrentItem(1, false);
        waitFor(() -> page(activity, 1) != null);
        page(activity, 1).findViewById(R.id.activity_main_item_background).performClick();

        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
        // Offline, the tap starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

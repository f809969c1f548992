/*
 * Walks the paths from the main pager into the gallery, saved and wallpaper screens. Each test
 * taps a view and then starts the next screen from the intent the tap produced, just as Android
 * would. Several tests store the catalog first, so that category pages exist without any network
 * download. Served files come from port 8765, and the tests check both the extras passed between
 * screens and what each screen shows or stores.
 */
package com.rallarel.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.rallarel.wallpaper.gallery.ActivityGallery;
import com.rallarel.wallpaper.livewallpaper.ActivityWallpaper;
import com.rallarel.wallpaper.main.ActivityMain;
import com.rallarel.wallpaper.open.ActivityOpenLoading;
import com.rallarel.wallpaper.saved.ActivitySaved;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.data.StorageUtils;
import app.wallpaper.SavedWallpapers;
import app.wallpaper.WallpaperPrefs;

import java.io.File;
import java.util.Arrays;

import rallarel.wallpaper.anime.girl.R;

/** The category, saved and wallpaper screens, reached as the app reaches them. */
public class ScreensTest extends TestSupport {

    /** Taps a page of ActivityMain and returns the screen that it starts, or null. */
    private Intent tapPage(ActivityMain activity, int position) throws Exception {
        ((ViewPager2) activity.findViewById(R.id.activity_main_vp2)).setCurrentItem(position, false);
        // Pages are made lazily after setCurrentItem, so the fragment's view has to exist before
        // it can be clicked.
        waitFor(() -> page(activity, position) != null);
        page(activity, position).findViewById(R.id.activity_main_item_background).performClick();
        // Returns the next started intent that has not yet been read, or null when the tap started
        // nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView grid(Activity activity) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.activity_gallery_rv);
        // The adapter fills the grid asynchronously, so this waits for at least one child; it does
        // not fail on a timeout, and the callers' assertions do that.
        waitFor(() -> grid.getChildCount() > 0);
        return grid;
    }

    @Test
    public void categoryOpensItsGalleryWhoseTapStartsTheOpenFlowThere() throws Exception {
        // Stores the catalog directly, so that page 1 is the first category without any download.
        storeCatalog();
        Intent gallery = tapPage(Robolectric.buildActivity(ActivityMain.class).setup().get(), 1);
        assertEquals(ActivityGallery.class.getName(), gallery.getComponent().getClassName());

        ActivityGallery activity = Robolectric.buildActivity(ActivityGallery.class, gallery).setup().get();
        RecyclerView grid = grid(activity);
        // Waits for the third thumbnail, which is loaded from the server and cached under the
        // thumbnail directory, as checked on the next line.
        waitFor(() -> ((ImageView) grid.getChildAt(2)).getDrawable() != null);
        assertTrue(new File(StorageUtils.getThumbDirectory(context), "sky3.webp").exists());
        assertEquals("Sky", ((TextView) activity.findViewById(R.id.activity_gallery_tv_title)).getText());
        // The Sky category has three wallpapers, so there are three cells.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertNotNull(((ImageView) grid.getChildAt(2)).getDrawable());

        // Tapping cell 1 of sky1, sky2 and sky3 passes the names from that cell to the end, so the
        // open flow receives sky2 and sky3 under "l1".
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOpenLoading.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("sky2", "sky3"), open.getStringArrayListExtra("l1"));
    }

    /**
     * With no catalog and only the bundled wallpaper saved, page 0 opens the wallpaper screen
     * directly rather than the saved list.
     */
    @Test
    public void savedPageWithTheBundledWallpaperAloneOpensIt() throws Exception {
        Intent wallpaper = tapPage(Robolectric.buildActivity(ActivityMain.class).setup().get(), 0);

        assertEquals(ActivityWallpaper.class.getName(), wallpaper.getComponent().getClassName());
        for (String extra : new String[]{"u1", "u2", "u3"}) {
            // The video, preview and still extras all point to the bundled wallpaper.
            assertEquals(SavedWallpapers.BUNDLED, wallpaper.getStringExtra(extra));
        }
    }

    @Test
    public void unlockedWallpaperCountsOnTheSavedPageAndOpensFromTheSavedList() throws Exception {
        ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class).setup();
        // Added after the activity is created, so the saved page can only show it once the
        // activity is refreshed.
        SavedWallpapers.add(context, "sky1");
        // Running back through pause, stop, restart and resume makes the activity reload its saved
        // list on resume.
        main.pause().stop().restart().start().resume();
        shadowOf(getMainLooper()).idle();
        // Two means the bundled wallpaper plus sky1.
        assertEquals("2 wallpapers", ((TextView) page(main.get(), 0).findViewById(R.id.activity_main_item_tv_count)).getText());

        // With more than one saved wallpaper, page 0 leads to the saved list instead of straight
        // to a wallpaper.
        Intent saved = tapPage(main.get(), 0);
        assertEquals(ActivitySaved.class.getName(), saved.getComponent().getClassName());
        ActivitySaved activity = Robolectric.buildActivity(ActivitySaved.class, saved).setup().get();
        RecyclerView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Cell 1 is sky1, since the bundled wallpaper is first.
        grid.getChildAt(1).performClick();
        Intent wallpaper = shadowOf(activity).getNextStartedActivity();
        // An unlocked wallpaper plays from its local video file, while its preview still comes
        // from the server.
        assertEquals(SavedWallpapers.getVideoPath(context, "sky1.mp4"), wallpaper.getStringExtra("u1"));
        assertEquals("http://localhost:8765/previews/sky1.webp", wallpaper.getStringExtra("u2"));
    }

    @Test
    public void wallpaperScreenPlaysTheVideoOverTheStillAndSetsIt() throws Exception {
        // u1 is the video, and u2 and u3 are both set to the same preview.
        Intent intent = new Intent(context, ActivityWallpaper.class)
                .putExtra("u1", "http://localhost:8765/wallpapers/sea1.mp4")
                .putExtra("u2", "http://localhost:8765/previews/sea1.webp")
                .putExtra("u3", "http://localhost:8765/previews/sea1.webp");
        ActivityWallpaper activity = Robolectric.buildActivity(ActivityWallpaper.class, intent).setup().get();
        ImageView still = activity.findViewById(R.id.activity_wallpaper_still);
        waitFor(() -> still.getDrawable() != null);
        Player player = ((PlayerView) activity.findViewById(R.id.activity_wallpaper_video)).getPlayer();
        // The player plays the u1 URL, over a still that has already loaded.
        assertEquals("http://localhost:8765/wallpapers/sea1.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertNotNull(still.getDrawable());

        // Tapping set stores the video as the wallpaper and opens the system's live wallpaper
        // picker.
        activity.findViewById(R.id.activity_wallpaper_set).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("http://localhost:8765/wallpapers/sea1.mp4", WallpaperPrefs.getWallpaper(context));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // The screen stays open after opening the picker.
        assertFalse(activity.isFinishing());
    }
}

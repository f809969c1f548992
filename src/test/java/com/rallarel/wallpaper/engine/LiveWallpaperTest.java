/*
 * Tests applying a wallpaper through OpenAdLauncher and playing it in LWPService's engine. The
 * launcher stores the video path right away and, once its ad has ended or after three seconds
 * without an ad, opens the system picker exactly once. When this app's service is already the live
 * wallpaper, the running engine switches videos instead of opening the picker. The engine tests
 * drive the engine's callbacks by hand and read its player.
 */
package com.rallarel.wallpaper.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.Player;

import com.rallarel.wallpaper.TestSupport;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ads.OpenAdLauncher;
import app.wallpaper.SavedWallpapers;
import app.wallpaper.WallpaperPrefs;

import java.time.Duration;

/**
 * Each test builds the activities and engines it needs, because the launcher and the engine both
 * depend on state left by earlier steps.
 */
public class LiveWallpaperTest extends TestSupport {

    private Activity activity() {
        // A plain activity is enough, because only the launcher's started intents and its
        // finishing are observed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private LWPService.VideoEngine engine() {
        // Takes the engine from a service that Robolectric has set up, then gives it a surface by
        // hand, since no real wallpaper host exists.
        LWPService.VideoEngine engine = (LWPService.VideoEngine) Robolectric.setupService(LWPService.class).onCreateEngine();
        SurfaceHolder holder = new SurfaceView(context).getHolder();
        engine.onCreate(holder);
        // onCreate comes before onSurfaceCreated, which is the order the system uses for a
        // wallpaper engine.
        engine.onSurfaceCreated(holder);
        return engine;
    }

    private static String playing(LWPService.VideoEngine engine) {
        // The URI of the item the engine's player currently has loaded.
        return engine.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void openStoresTheWallpaperShowsTheAdAndOpensThePickerWhenItCompletes() {
        Activity activity = activity();
        OpenAdLauncher launcher = new OpenAdLauncher(activity);
        launcher.setVideoPath("/videos/sky1.mp4");
        launcher.open();
        // The path is stored as soon as open() is called, before any ad runs.
        assertEquals("/videos/sky1.mp4", WallpaperPrefs.getWallpaper(context));
        // Nothing is started synchronously; the picker waits for the ad.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Running the queued tasks lets the ad finish, and its completion then opens the picker.
        shadowOf(getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(context, LWPService.class), picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Four more seconds pass the three-second fallback, and no second picker follows the
        // first.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoadThatFailedIsRetriedOnOpenAndItsAdAppliesTheWallpaperOnce() {
        Activity activity = activity();
        // Set before the launcher exists, so a load it starts can fail before open() is called.
        UnityAds.failNextLoad = true;
        OpenAdLauncher launcher = new OpenAdLauncher(activity);
        launcher.setVideoPath("/videos/sky1.mp4");
        // Lets the first load finish before open().
        shadowOf(getMainLooper()).idle();
        launcher.open();
        // Runs the tasks one at a time rather than idling, so that only the work queued by open()
        // and the tasks it posts in turn are run.
        for (int i = 0; i < 20; i++) shadowOf(getMainLooper()).runOneTask();

        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // Exactly one picker opens, even though a retried ad and the fallback could each apply the
        // wallpaper.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withNoAdTheWallpaperIsAppliedOnceAfterThreeSeconds() {
        Activity activity = activity();
        // No video path is set, so this shows the timing alone.
        new OpenAdLauncher(activity).open();
        // At 2900 ms, still nothing has been started.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // By 3100 ms the three-second fallback has opened the picker.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        // A later ad result or timer does not apply the wallpaper a second time.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void applyingWhileActiveSwitchesTheRunningEngineOrFinishesOnShow() throws Exception {
        // The permission that setWallpaperComponent needs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        // Makes LWPService the current live wallpaper, which is the case where no picker is
        // needed.
        WallpaperManager.getInstance(context).setWallpaperComponent(new ComponentName(context, LWPService.class));
        LWPService.VideoEngine engine = engine();
        Activity activity = activity();
        OpenAdLauncher launcher = new OpenAdLauncher(activity);
        launcher.setVideoPath("/videos/sea2.mp4");
        launcher.open();
        shadowOf(getMainLooper()).idle();

        // The toast replaces the picker as the sign that the wallpaper was applied.
        assertEquals("New Live Wallpaper!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The engine that was already running now plays the new video.
        assertEquals("/videos/sea2.mp4", playing(engine));

        // The second constructor argument makes the launcher finish its activity once the
        // wallpaper is applied.
        OpenAdLauncher finishing = new OpenAdLauncher(activity, true);
        finishing.setVideoPath("/videos/sea3.mp4");
        finishing.open();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Destroying the surface lets the engine release its player.
        engine.onSurfaceDestroyed(null);
    }

    @Test
    public void engineLoopsTheStoredWallpaperAndPausesWhileHidden() {
        LWPService.VideoEngine engine = engine();
        // With no wallpaper stored, the engine plays the bundled one.
        assertEquals(SavedWallpapers.BUNDLED, playing(engine));
        assertEquals(Player.REPEAT_MODE_ONE, engine.player.getRepeatMode());

        engine.onVisibilityChanged(true);
        // Plays only while visible and pauses when hidden, which keeps the loop from running while
        // the wallpaper is off screen.
        assertTrue(engine.player.getPlayWhenReady());
        engine.onVisibilityChanged(false);
        assertFalse(engine.player.getPlayWhenReady());
        engine.onSurfaceDestroyed(null);
    }
}

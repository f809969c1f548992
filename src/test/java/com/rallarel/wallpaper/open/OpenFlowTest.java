/*
 * Tests the open flow, which goes from the loading screen to the pager of wallpapers to unlock and
 * set. The wallpaper names travel under "l1" in each intent. A page reads Loading... until its
 * video exists and then Unlock; tapping Unlock either shows the reward ad when there are no coins
 * or spends a coin and saves the wallpaper, after which the page reads Set Wallpaper. Each page
 * keeps its own state, and the open flow's interstitial is shown only once.
 */
package com.rallarel.wallpaper.open;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.rallarel.wallpaper.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.wallpaper.SavedWallpapers;
import app.wallpaper.WallpaperPrefs;
import preload.AdPreloader;
import wallpaper.CoinWallet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import rallarel.wallpaper.anime.girl.R;

public class OpenFlowTest extends TestSupport {

    /**
     * Sets the component by package and class name, and passes the names as an ArrayList, which is
     * the type that getStringArrayListExtra reads.
     */
    private static Intent names(Class<?> screen, String... names) {
        return new Intent().setClassName("rallarel.wallpaper.anime.girl", screen.getName())
                .putExtra("l1", new ArrayList<>(Arrays.asList(names)));
    }

    private ActivityOpen open(String... names) {
        return Robolectric.buildActivity(ActivityOpen.class, names(ActivityOpen.class, names)).setup().get();
    }

    private static String label(ActivityOpen activity) {
        // The text of the main button, which holds the page's current state.
        return ((TextView) activity.findViewById(R.id.activity_open_setwallpaper_tv)).getText().toString();
    }

    /** Waits for the button to read label, then lets its fade-in end. */
    private static void waitForLabel(ActivityOpen activity, String label) throws Exception {
        // Does not fail on a timeout; the test's later assertions do that.
        waitFor(() -> label.equals(label(activity)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void loadingShowsTheFirstThumbnailThenHandsTheListToTheOpenScreen() throws Exception {
        // Caches the first name's thumbnail, so the loading screen can show it without the server.
        cache("previews/sky1.webp");
        ActivityOpenLoading activity = Robolectric.buildActivity(ActivityOpenLoading.class, names(ActivityOpenLoading.class, "sky1", "sky2", "sky3")).setup().get();
        ImageView background = activity.findViewById(R.id.activity_open_loading_background);
        waitFor(() -> background.getDrawable() != null);
        assertNotNull(background.getDrawable());
        // Nothing is started at first; the hand-off is delayed.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // After 1500 ms the loading screen starts ActivityOpen with the full list.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityOpen.class.getName(), open.getComponent().getClassName());
        assertEquals(Arrays.asList("sky1", "sky2", "sky3"), open.getStringArrayListExtra("l1"));
        // The loading screen closes after the hand-off, so going back does not return to it.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screensWithoutNamesCloseAtOnce() {
        // The first screen has no "l1" extra at all, and the second has an empty list; both close
        // straight away.
        assertTrue(Robolectric.buildActivity(ActivityOpenLoading.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(ActivityOpenLoading.class, names(ActivityOpenLoading.class)).setup().get().isFinishing());
        // As Android does after finish() in onCreate: straight to onDestroy.
        assertTrue(Robolectric.buildActivity(ActivityOpen.class, names(ActivityOpen.class)).create().destroy().get().isFinishing());
    }

    @Test
    public void pageReadsLoadingUntilItsVideoIsHereThenOffersTheUnlock() throws Exception {
        // The server has no video for "missing", so its page stays at Loading....
        ActivityOpen missing = open("missing");
        waitForLabel(missing, "Loading...");
        // The button stays disabled while the page is loading.
        assertFalse(missing.findViewById(R.id.activity_open_setwallpaper).isEnabled());

        ActivityOpen activity = open("sky1");
        waitForLabel(activity, "Unlock");
        // The second label shows the unlock cost next to the main button.
        assertEquals("(-1\ud83d\udd11)", ((TextView) activity.findViewById(R.id.activity_open_setwallpaper_tv2)).getText());
        assertTrue(activity.findViewById(R.id.activity_open_setwallpaper).isEnabled());
    }

    @Test
    public void unlockWithoutCoinsShowsTheRewardAdWhichAddsOne() throws Exception {
        // The test starts with zero coins, since nothing has added any.
        ActivityOpen activity = open("sky1");
        waitForLabel(activity, "Unlock");
        activity.findViewById(R.id.activity_open_setwallpaper).performClick();
        // Idling lets the reward ad run through to its reward.
        shadowOf(getMainLooper()).idle();

        // The reward adds exactly one coin, and the key counter shows it.
        assertEquals(1, CoinWallet.getCoins(context));
        assertEquals("1 \ud83d\udd11", ((TextView) activity.findViewById(R.id.activity_open_key_tv)).getText());
        // The reward alone does not unlock, so the page still reads Unlock.
        assertEquals("Unlock", label(activity));
    }

    @Test
    public void unlockWithACoinSpendsItSavesTheWallpaperAndSetsIt() throws Exception {
        // One coin is exactly enough for a single unlock.
        CoinWallet.addCoins(context, 1);
        ActivityOpen activity = open("sky1");
        waitForLabel(activity, "Unlock");
        activity.findViewById(R.id.activity_open_setwallpaper).performClick();
        // Spending the coin moves the page to Set Wallpaper.
        waitForLabel(activity, "Set Wallpaper");

        assertEquals(0, CoinWallet.getCoins(context));
        // The unlocked wallpaper is added to the saved list after the bundled one.
        assertEquals(Arrays.asList(SavedWallpapers.BUNDLED, "sky1"), SavedWallpapers.load(context));
        activity.findViewById(R.id.activity_open_setwallpaper).performClick();
        shadowOf(getMainLooper()).idle();
        // Setting it stores the local copy of the video, not its server URL.
        assertEquals(SavedWallpapers.getVideoPath(context, "sky1.mp4"), WallpaperPrefs.getWallpaper(context));
        // The open screen closes once the wallpaper is set.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipingShowsEachPagesOwnStateAndOtherPagesResultsChangeNothing() throws Exception {
        // Saved beforehand, so page 0 starts at Set Wallpaper while page 1 (sky2) starts at
        // Unlock.
        SavedWallpapers.add(context, "sky1");
        ActivityOpen activity = open("sky1", "sky2");
        waitForLabel(activity, "Set Wallpaper");

        ((ViewPager2) activity.findViewById(R.id.activity_open_vp2)).setCurrentItem(1, false);
        waitForLabel(activity, "Unlock");
        // Builds a fragment result for position 0, as page 0 would send it.
        Bundle other = new Bundle();
        other.putInt(ActivityOpen.positionKey, 0);
        other.putSerializable(ActivityOpen.stateKey, ActivityOpen.WallpaperState.SET_WALLPAPER);
        activity.getSupportFragmentManager().setFragmentResult(ActivityOpen.requestKey, other);
        shadowOf(getMainLooper()).idle();
        // A result for another page leaves the current page's button as it is.
        assertEquals("Unlock", label(activity));
    }

    @Test
    public void theOpenAfterInterstitialShowsOncePerOpenFlow() {
        // shownCount is static, so the test sets a known starting value.
        AdPreloader.shownCount = 0;
        open("sky1");
        shadowOf(getMainLooper()).idle();
        // The first open flow shows the interstitial once.
        assertEquals(1, AdPreloader.shownCount);
        open("sky2");
        shadowOf(getMainLooper()).idle();
        // The second flow does not show it again, because AdHelper.start() returns early once
        // shownCount is above zero.
        assertEquals(1, AdPreloader.shownCount);
    }
}

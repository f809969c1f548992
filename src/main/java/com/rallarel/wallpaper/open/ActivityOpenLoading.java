package com.rallarel.wallpaper.open;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.Lifecycle;

import com.rallarel.wallpaper.MyAplication;
import com.unity3d.ads.UnityAds;

import app.data.StorageUtils;

import app.image.ImageLoader;

import preload.AdPreloader;

import app.wallpaper.ActivityUtils;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;

import rallarel.wallpaper.anime.girl.R;

/**
 * This is a loading screen. It shows the first thumbnail for 1500 ms of foreground time and then
 * hands the same name list to ActivityOpen.
 */
public class ActivityOpenLoading extends AppCompatActivity {

    // List of wallpaper filenames passed from previous screen
    private List<String> wallpaperNames;
    // Background image shown during loading
    private ImageView backgroundView;
    // Handler used to delay the opening of the next activity
    private Handler handler;
    // Delay before triggering ActivityOpen
    private final int delayMillis = 1500;

    /**
     * Called when the activity is starting.
     * Initializes UI and retrieves arguments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve input wallpaper list from intent extras
        Bundle b = getIntent().getExtras();
        if (b == null) {
            finish();
            return;
        } else {
            wallpaperNames = b.getStringArrayList("l1");
            // A missing or empty list closes the screen before the ad SDK, the layout or the
            // preload start.
            if (wallpaperNames == null || wallpaperNames.size() < 1) {
                finish();
                return;
            }
        }

        UnityAds.initialize(getApplicationContext(), getString(R.string.unity_ads), MyAplication.unityInitListener);

        // Set the layout for the loading screen
        setContentView(R.layout.activity_open_loading);

        // Get background ImageView for the loading background
        backgroundView = findViewById(R.id.activity_open_loading_background);

        // Load the first wallpaper as background
        String path = StorageUtils.getThumbDirectory(this) + wallpaperNames.get(0) + ".webp";
        // This is the same first-thumbnail path that ActivityOpen loads for index 0, so the
        // shared-element transition starts and ends on the same image.
        ImageLoader.with(this)
                .load(path)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .transform(new BlurTransformation(50, 10))
                .into(backgroundView);

        // Hide system UI for an immersive experience
        hideSystemUi();

        ActivityUtils.configure(this, 2520);

        AdPreloader.preload(this);
        // The counter is reset each time this screen is created.
        AdPreloader.shownCount = 0;
    }

    /**
     * Hides status and navigation bars for fullscreen mode.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        );
    }

    /**
     * Called when transitioning is allowed, and starts ActivityOpen with the wallpaper list.
     */
    private void proceedToOpenActivity() {
        // Safeguard against lifecycle issues
        if (isFinishing() || !getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            // The delayed runnable can fire after the activity has begun finishing or dropped
            // below STARTED. In that case the next screen is not started.
            return;
        }

        // Launch ActivityOpen
        Intent intent = new Intent(this, ActivityOpen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        // The list goes under the "l1" key, which ActivityOpen requires; without it, that activity
        // finishes at once.
        intent.putExtra("l1", new ArrayList<>(wallpaperNames));

        // Cancel any pending runnable to avoid duplicate starts
        cancelDelayedOpen();

        // Apply shared element transition on the background view
        final String transition = ViewCompat.getTransitionName(backgroundView);
        Bundle bundle = ActivityOptionsCompat
                .makeSceneTransitionAnimation(this, backgroundView, transition)
                .toBundle();
        startActivity(intent, bundle);

        finish();
    }

    /**
     * Schedules transition to ActivityOpen after 1500 ms.
     */
    private void scheduleDelayedOpen() {
        // A new Handler is made on every resume. onPause removes its callbacks, so the open
        // happens only after 1500 ms in the foreground without a pause.
        handler = new Handler();
        handler.postDelayed(() -> proceedToOpenActivity(), delayMillis);
    }

    /**
     * Cancels the delayed transition runnable.
     */
    private void cancelDelayedOpen() {
        if (handler != null) {
            // A null token removes every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Cleanup when activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A rotation recreates this screen, so only a real finish closes the affinity group.
        if (!isChangingConfigurations()) finishAffinity(); // close all tasks in affinity group
    }

    /**
     * Lifecycle: called when activity becomes visible, schedules next screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume restarts the full 1500 ms wait.
        scheduleDelayedOpen(); // Start countdown to launch ActivityOpen
    }

    /**
     * Ignores back presses while loading.
     */
    @Override
    public void onBackPressed() {
        // Do nothing to ensure user doesn't exit prematurely
    }

    /**
     * Cancels pending transitions when paused.
     */
    @Override
    protected void onPause() {
        cancelDelayedOpen();
        super.onPause();
    }

    /**
     * Only the back key gets the default handling; other keys are not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Keys other than back are reported as not handled and never reach the default handling.
        return false;
    }

}

/*
 * Shows one wallpaper's preview and lets the user apply it. The video extra is handed to an
 * OpenAdLauncher, and the set button calls its open method. The video player is created on each
 * resume and released on each pause, so it never plays in the background. The launcher is released
 * only when the screen is destroyed.
 */
package com.rallarel.wallpaper.livewallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.ads.OpenAdLauncher;
import app.gallery.WallpaperItemFragment;
import app.video.VideoPlayerHelper;

import rallarel.wallpaper.anime.girl.R;

/**
 * Previews one wallpaper: its video (extra u1) over its still (u2) on a background (u3). The set
 * button stores and applies the video as the live wallpaper.
 */
public class ActivityWallpaper extends AppCompatActivity {
    private String video;
    private VideoPlayerHelper player;
    private OpenAdLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        video = getIntent().getStringExtra("u1");
        WallpaperItemFragment.loadImageWithCache(this, getIntent().getStringExtra("u3"), findViewById(R.id.activity_wallpaper_background));
        WallpaperItemFragment.loadImageWithCache(this, getIntent().getStringExtra("u2"), findViewById(R.id.activity_wallpaper_still));

        launcher = new OpenAdLauncher(this);
        launcher.setVideoPath(video);
        findViewById(R.id.activity_wallpaper_set).setOnClickListener(v -> launcher.open());
    }

    @Override
    protected void onResume() {
        super.onResume();
        player = new VideoPlayerHelper(this, findViewById(R.id.activity_wallpaper_video));
        // Loops the preview until the screen pauses.
        player.play(video, true);
    }

    @Override
    protected void onPause() {
        // A new player is built on every resume, so the old one must be freed here.
        player.release();
        launcher.hideLoading();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        launcher.release();
        super.onDestroy();
    }
}

/*
 * Runs the live wallpaper. Each engine creates an ExoPlayer when its surface appears, plays the
 * URI from WallpaperPrefs.getWallpaper on it muted and looping, and frees it when the surface
 * goes. Playback follows visibility, and an update broadcast makes the engine reload the current
 * wallpaper into the same player. The receiver lives from engine create to engine destroy, while
 * the player exists only between surface create and surface destroy.
 */
package com.rallarel.wallpaper.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import app.wallpaper.ActivityUtils;
import app.wallpaper.WallpaperPrefs;

/**
 * The live wallpaper: plays WallpaperPrefs.getWallpaper looping on the wallpaper's surface,
 * paused while hidden, and loads it again on ActivityUtils.update.
 */
public class LWPService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        ExoPlayer player;

        private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Before a surface exists, load finds no player and does nothing; the surface's
                // own load will then read the newest choice.
                load();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The receiver is not exported, so only broadcasts from this app reach it.
            ContextCompat.registerReceiver(LWPService.this, updateReceiver, new IntentFilter(ActivityUtils.ACTION_UPDATE), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            player = new ExoPlayer.Builder(LWPService.this).build();
            player.setVideoSurface(holder.getSurface());
            player.setRepeatMode(Player.REPEAT_MODE_ONE);
            player.setVolume(0f);
            load();
        }

        private void load() {
            if (player == null) return;
            player.setMediaItem(MediaItem.fromUri(WallpaperPrefs.getWallpaper(LWPService.this)));
            player.prepare();
            // Starts playing only if the wallpaper is visible now; after this, onVisibilityChanged
            // controls playback.
            player.setPlayWhenReady(isVisible());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player != null) player.setPlayWhenReady(visible);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (player != null) player.release();
            // Set to null so that load and onVisibilityChanged skip until a new surface builds a
            // player.
            player = null;
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            unregisterReceiver(updateReceiver);
            super.onDestroy();
        }
    }
}

/*
 * Wraps one ExoPlayer bound to a PlayerView. play sets the loop mode and the media, then starts
 * playback. release detaches the player from the view and frees it, after which the helper cannot
 * be used again. onStarted is an empty hook, called on each first rendered frame, for subclasses
 * to override.
 */
package app.video;

import android.content.Context;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

/** Plays one video in a PlayerView; onStarted runs when its first frame shows. */
public class VideoPlayerHelper {
    private final PlayerView playerView;
    private final ExoPlayer player;

    public VideoPlayerHelper(Context context, PlayerView playerView) {
        this.playerView = playerView;
        player = new ExoPlayer.Builder(context).build();
        player.addListener(new Player.Listener() {
            @Override
            public void onRenderedFirstFrame() {
                onStarted();
            }
        });
        playerView.setPlayer(player);
    }

    public void play(String uri, boolean loop) {
        player.setRepeatMode(loop ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        player.setMediaItem(MediaItem.fromUri(uri));
        player.prepare();
        player.play();
    }

    public void release() {
        // Detaches the view before releasing, so the view is not left holding a released player.
        playerView.setPlayer(null);
        player.release();
    }

    public void onStarted() {
    }
}

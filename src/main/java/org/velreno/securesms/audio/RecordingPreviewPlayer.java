/*
 * Plays a recorded audio file through a newly built ExoPlayer and passes the player's state
 * changes on to one optional Listener. Each call to play releases the previous player before
 * building the next, so only one player is held at a time. stop releases the player and clears the
 * field, after which isPlaying, getCurrentPosition and getDuration return false and 0. The
 * listener can be set or replaced at any time, because each callback reads the field when it
 * fires.
 */
package org.velreno.securesms.audio;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;

import java.io.File;

import org.velreno.securesms.logging.Log;

public class RecordingPreviewPlayer {
    private static final String TAG = "RecordingPreviewPlayer";

    public ExoPlayer player;
    public final Context context;
    public Listener listener;

    public interface Listener {
        void onPlaybackStarted();
        void onPlaybackPaused();
        void onPlaybackCompleted();
    }

    public RecordingPreviewPlayer(Context context) {
        // The application context is kept, so the object can outlive the caller's context without
        // holding on to it.
        this.context = context.getApplicationContext();
    }

    public void play(File audioFile) {
        Log.i(TAG, "Starting preview playback from file: " + audioFile.getAbsolutePath());

        // The earlier player is stopped and released first, so an older recording is not still
        // playing when the new one starts.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }

        player = new ExoPlayer.Builder(context).build();
        // The false argument tells the player not to manage audio focus itself.
        player.setAudioAttributes(
                new AudioAttributes.Builder()
                        .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                        .setUsage(C.USAGE_MEDIA)
                        .build(),
                false
        );

        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (listener == null) return;
                // STATE_READY is entered again after any rebuffering, not only at the first start,
                // so onPlaybackStarted may fire more than once for one file.
                if (state == Player.STATE_ENDED) {
                    listener.onPlaybackCompleted();
                } else if (state == Player.STATE_READY) {
                    listener.onPlaybackStarted();
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (listener == null) return;
                // Playback stopping counts as a pause only while the player is still buffering or
                // ready. Reaching the end is reported as completion instead, and going idle is not
                // reported.
                if (!isPlaying && player != null && player.getPlaybackState() != Player.STATE_ENDED
                        && player.getPlaybackState() != Player.STATE_IDLE) {
                    listener.onPlaybackPaused();
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.w(TAG, "Preview playback error", error);
                if (listener != null) {
                    // An error is reported as completion, so the listener gets the same end signal
                    // either way.
                    listener.onPlaybackCompleted();
                }
            }
        });

        MediaItem mediaItem = MediaItem.fromUri(Uri.fromFile(audioFile));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
    }

    public void stop() {
        if (player != null) {
            Log.i(TAG, "Stopping preview playback");
            player.stop();
            player.release();
            player = null;
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        // While the length is still unknown, ExoPlayer returns C.TIME_UNSET here, not 0.
        return player != null ? player.getDuration() : 0;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}

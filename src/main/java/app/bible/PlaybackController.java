/*
 * Drives one ExoPlayer kept in a public field, tracks a playing flag beside it, and posts PLAY and
 * STOP PlaybackEvents on the default EventBus. The player has to be assigned from outside; stop
 * and releasePlayer both leave it null.
 */
package app.bible;

import com.google.android.exoplayer2.ExoPlayer;

import org.greenrobot.eventbus.EventBus;

public final class PlaybackController {

    public static PlaybackController instance;
    public ExoPlayer player;
    public boolean playing;

    /**
     * With no player this does nothing, so calling it again after a release changes nothing.
     */
    public final void releasePlayer() {
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            exoPlayer.release();
            player = null;
            playing = false;
        }
    }

    public final void play() {
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            try {
                exoPlayer.prepare();
                // Reads player again after prepare(), and setPlayWhenReady(true) is skipped if it is null by then.
                ExoPlayer currentPlayer = player;
                if (currentPlayer != null) {
                    currentPlayer.setPlayWhenReady(true);
                }
                playing = true;
                EventBus.getDefault().post(new PlaybackEvent("PLAY"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases the player after stopping it, so play does nothing until a new player is assigned;
     * an IllegalStateException skips the flag change, the release and the STOP event.
     */
    public final void stop() {
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            try {
                exoPlayer.stop();
                playing = false;
                releasePlayer();
                EventBus.getDefault().post(new PlaybackEvent("STOP"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 0 when no player is assigned, as after stop.
     */
    public final long getPosition() {
        ExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            return exoPlayer.getCurrentPosition();
        }
        return 0L;
    }
}

package app.bible;

import com.google.android.exoplayer2.Player;

import org.greenrobot.eventbus.EventBus;

public final class PlayerListener implements Player.Listener {

    public final PlaybackController playbackController;

    public PlayerListener(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    @Override
    public final void onPlaybackStateChanged(int state) {
        // Only STATE_ENDED reacts. The player is released before DONE is posted, so receivers find no
        // player.
        if (state == Player.STATE_ENDED) {
            this.playbackController.releasePlayer();
            EventBus.getDefault().post(new PlaybackEvent("DONE"));
        }
    }
}

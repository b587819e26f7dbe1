package app.bible;

import h1.i1_2;

public final class PlayerListener implements i1_2.b_2 {

    public final PlaybackController playbackController;

    public PlayerListener(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    @Override
    public final void F(int state) {
        // Only state 4 reacts. The player is released before DONE is posted, so receivers find no
        // player.
        if (state == 4) {
            this.playbackController.releasePlayer();
            x5.c_2.b().i(new PlaybackEvent("DONE"));
        }
    }
}

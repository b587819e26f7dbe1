package app.bible;

import android.media.AudioTrack;
import android.util.Log;
import android.view.Surface;

import androidx.appcompat.widget.b0_2;
import androidx.fragment.app.v_2;

import h1.g1_2;
import h1.h0_2;
import h1.m0_2;
import h1.n0_2;
import h1.n_2;
import h1.s1_2;

import h4.d0_2;

import java.util.HashSet;

import x2.c0_2;
import x2.p_2;

public final class PlaybackController {

    public static PlaybackController instance;
    public h0_2 player;
    public boolean playing;

    /**
     * Does nothing when no player is held. After the first call, player is null, so a second call
     * is a no-op.
     */
    public final void releasePlayer() {
        h0_2 exoPlayer = player;
        if (exoPlayer != null) {
            String hash = Integer.toHexString(System.identityHashCode(exoPlayer));
            String platformVersion = c0_2.e;
            HashSet<String> registeredModules = n0_2.a;
            String modules;
            synchronized (n0_2.class) {
                modules = n0_2.b;
            }
            Log.i("ExoPlayerImpl",
                    b0_2.g(androidx.activity.b_2.d(modules, androidx.activity.b_2.d(platformVersion, androidx.activity.b_2.d(hash, 36))),
                    "Release ", hash, " [", "ExoPlayerLib/2.17.1").append("] [").append(platformVersion).append("] [").append(modules)
                    .append("]").toString());
            exoPlayer.J();
            if (c0_2.a < 21) {
                AudioTrack track = exoPlayer.L;
                if (track != null) {
                    track.release();
                    exoPlayer.L = null;
                }
            }
            exoPlayer.x.a();
            s1_2 volumeManager = exoPlayer.z;
            s1_2.b_2 volumeReceiver = volumeManager.e;
            if (volumeReceiver != null) {
                // A failure here is logged, not rethrown, so the rest of the release still runs.
                try {
                    volumeManager.a.unregisterReceiver(volumeReceiver);
                } catch (RuntimeException e) {
                    p_2.d("StreamVolumeManager", "Error unregistering stream volume receiver", e);
                }
                volumeManager.e = null;
            }
            exoPlayer.A.b = false;
            exoPlayer.B.b = false;
            h1.d_2 audioFocusManager = exoPlayer.y;
            audioFocusManager.c = null;
            audioFocusManager.a();
            m0_2 internalPlayer = exoPlayer.k;
            boolean released;
            synchronized (internalPlayer) {
                // When the internal player is already marked released or its thread is no longer
                // alive, it counts as released without waiting.
                if (!internalPlayer.E && internalPlayer.n.isAlive()) {
                    internalPlayer.m.g(7);
                    internalPlayer.n0(new v_2(internalPlayer, 1), internalPlayer.A);
                    released = internalPlayer.E;
                } else {
                    released = true;
                }
            }
            // Event 10 goes out through l only when the internal release did not complete, and it
            // is sent before l is cleared.
            if (!released) {
                exoPlayer.l.d(10, n_2.h);
            }
            exoPlayer.l.c();
            exoPlayer.i.a();
            exoPlayer.t.a(exoPlayer.r);
            g1_2 playbackInfo = exoPlayer.Z.f(1);
            exoPlayer.Z = playbackInfo;
            g1_2 resetInfo = playbackInfo.a(playbackInfo.b);
            exoPlayer.Z = resetInfo;
            resetInfo.q = resetInfo.s;
            exoPlayer.Z.r = 0L;
            exoPlayer.r.a();
            Surface surface = exoPlayer.N;
            if (surface != null) {
                surface.release();
                exoPlayer.N = null;
            }
            h4.p_2.b_2 emptyIterator = h4.p_2.g;
            d0_2 emptyList = d0_2.j;
            // Cleared last, so play, stop and getPosition act as no-ops until a new player is set.
            player = null;
            playing = false;
        }
    }

    public final void play() {
        h0_2 exoPlayer = player;
        if (exoPlayer != null) {
            try {
                exoPlayer.A();
                // Reads player again after A(), and D(true) is skipped if it is null by then.
                h0_2 currentPlayer = player;
                if (currentPlayer != null) {
                    currentPlayer.D(true);
                }
                // Set only when no IllegalStateException was thrown above.
                playing = true;
                x5.c_2.b().i(new PlaybackEvent("PLAY"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stops and then releases, so a later play needs a new player. If an IllegalStateException is
     * thrown before releasePlayer, the player stays held and STOP is not posted.
     */
    public final void stop() {
        h0_2 exoPlayer = player;
        if (exoPlayer != null) {
            try {
                exoPlayer.J();
                exoPlayer.J();
                exoPlayer.y.e(exoPlayer.u(), 1);
                exoPlayer.F(null);
                h4.p_2.b_2 emptyIterator = h4.p_2.g;
                d0_2 emptyList = d0_2.j;
                playing = false;
                releasePlayer();
                x5.c_2.b().i(new PlaybackEvent("STOP"));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public final long getPosition() {
        h0_2 exoPlayer = player;
        if (exoPlayer != null) {
            return exoPlayer.k();
        }
        // Without a player this returns 0, which looks the same as the start position.
        return 0L;
    }
}

/*
 * Carries the action posted on EventBus; the senders here pass PLAY, STOP or DONE.
 */
package app.bible;

public final class PlaybackEvent {

    public final String action;

    public PlaybackEvent(String action) {
        this.action = action;
    }
}

package app.bible;

/** Posted on EventBus when a download list (the audio Bibles) has been read. */
public final class DownloadsChangedEvent {
}

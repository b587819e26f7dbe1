package app.fragment.strict;

import android.media.MediaCodec;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import audio.AudioListener;

import codec.CodecCallback;

import decoder.DecoderStats;

import events.FragmentBus;

import java.util.List;
import java.util.Objects;

import media.LoadingPeriod;
import media.LoadingSource;

import net.fennelia.fennelia.R;

import player.InternalPlayer;
import player.PlayerException;
import player.QueuedMessage;
import player.TrackFormat;

import seeking.SeekIndex;

import session.SessionEventHandler;
import session.SessionManager;

import app.ui.BibleFragment;
import app.ui.CommentaryFragment;
import ui.ResultListener;
import ui.SearchResultsFragment;
import app.ui.TooltipFragment;

import util.Logger;
import util.Platform;

import video.VideoListener;

// Runs one of several deferred callbacks, selected by caseId.
public final class DispatchingRunnable implements Runnable {
    /**
     * Selects the callback in run(). Each case casts first and second to fixed types, except case
     * 9, which swaps them.
     */
    public final int caseId;
    public final Object first;
    public final Object second;

    public DispatchingRunnable(Object first, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Only case 7 uses these. They start at the non-live values.
        boolean isLive = false;
        int dataType = 1;
        switch (this.caseId) {
            case 0:
                String location = (String) this.first;
                FragmentViolation deathViolation = (FragmentViolation) this.second;
                o2.a_2.r(deathViolation, "$violation");
                // The violation is logged before it is rethrown unchanged, so the thread running
                // this task fails with it.
                Log.e("FragmentStrictMode", o2.a_2.X("Policy violation with PENALTY_DEATH in ", location), deathViolation);
                throw deathViolation;
            case 1:
                InternalPlayer internalPlayer = (InternalPlayer) this.first;
                QueuedMessage message = (QueuedMessage) this.second;
                Objects.requireNonNull(internalPlayer);
                try {
                    internalPlayer.deliverMessage(message);
                    return;
                } catch (PlayerException e) {
                    // A checked PlayerException cannot leave run(), so it is logged and then
                    // wrapped in a RuntimeException.
                    Logger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    throw new RuntimeException(e);
                }
            case 2:
                AudioListener.EventDispatcher audioDispatcher = (AudioListener.EventDispatcher) this.first;
                DecoderStats audioStats = (DecoderStats) this.second;
                AudioListener audioListener = audioDispatcher.listener;
                int enabledSdkInt = Platform.SDK_INT;
                audioListener.onEnabled(audioStats);
                return;
            case 3:
                AudioListener.EventDispatcher errorDispatcher = (AudioListener.EventDispatcher) this.first;
                Exception codecError = (Exception) this.second;
                AudioListener errorListener = errorDispatcher.listener;
                int codecErrorSdkInt = Platform.SDK_INT;
                errorListener.onCodecError(codecError);
                return;
            case 4:
                SessionManager.SessionReference reference = (SessionManager.SessionReference) this.first;
                TrackFormat format = (TrackFormat) this.second;
                SessionManager sessionManager = reference.this$0;
                // Acquisition is skipped once the manager has no references or this reference was
                // released, so a task that runs late does not reopen a session.
                if (sessionManager.referenceCount != 0 && !reference.released) {
                    Looper looper = sessionManager.playbackLooper;
                    Objects.requireNonNull(looper);
                    reference.session = sessionManager.acquireSession(looper, reference.eventDispatcher, format, false);
                    // The reference is tracked only after it holds a session.
                    reference.this$0.references.add(reference);
                }
                return;
            case 5:
                SessionEventHandler.Event event = (SessionEventHandler.Event) this.first;
                ((SessionEventHandler) this.second).onEvent(event.id, event.data);
                return;
            case 6:
                CodecCallback callback = (CodecCallback) this.first;
                MediaCodec mediaCodec = (MediaCodec) this.second;
                synchronized (callback.lock) {
                    // All flush bookkeeping happens under the callback lock. After shutdown the
                    // task does nothing.
                    if (!callback.shutDown) {
                        // Each queued task takes one from the count, and only the task that
                        // reaches 0 flushes and restarts. For example, two queued flushes give a
                        // count of 2: the first task leaves 1 and stops, and the second reaches 0
                        // and restarts. A count below 0 is stored as an error.
                        long pending = callback.pendingFlushCount - 1;
                        callback.pendingFlushCount = pending;
                        if (pending <= 0) {
                            if (pending < 0) {
                                callback.setInternalException(new IllegalStateException());
                            } else {
                                callback.flushInternal();
                                // A null codec skips the restart. Start failures are stored rather
                                // than thrown, and other exceptions are wrapped so the stored
                                // error is always an IllegalStateException.
                                if (mediaCodec != null) {
                                    try {
                                        mediaCodec.start();
                                    } catch (IllegalStateException startError) {
                                        callback.setInternalException(startError);
                                    } catch (Exception startFailure) {
                                        callback.setInternalException(new IllegalStateException(startFailure));
                                    }
                                }
                            }
                        }
                    }
                }
                return;
            case 7:
                LoadingPeriod period = (LoadingPeriod) this.first;
                SeekIndex seekIndex = (SeekIndex) this.second;
                // When headers is non-null the stored index is unseekable, but the duration and
                // seekability reported below still come from the given seekIndex.
                period.seekIndex = period.headers == null ? seekIndex : new SeekIndex.Unseekable(-9223372036854775807L);
                period.durationUs = seekIndex.durationUs();
                // An unknown length together with an unknown duration marks a live stream.
                if (period.length == -1 && seekIndex.durationUs() == -9223372036854775807L) {
                    isLive = true;
                }
                period.isLive = isLive;
                if (isLive) {
                    dataType = 7;
                }
                period.dataType = dataType;
                ((LoadingSource) period.listener).onSourceInfoChanged(period.durationUs, seekIndex.isSeekable(), period.isLive);
                // Preparation is completed from here only while prepared is false. Later updates
                // only report the new source info.
                if (!period.prepared) {
                    period.maybeFinishPrepare();
                    return;
                }
                return;
            case 8:
                VideoListener.EventDispatcher videoDispatcher = (VideoListener.EventDispatcher) this.first;
                DecoderStats videoStats = (DecoderStats) this.second;
                VideoListener videoListener = videoDispatcher.listener;
                int videoEnabledSdkInt = Platform.SDK_INT;
                videoListener.onEnabled(videoStats);
                return;
            case 9:
                // Here first holds the html and second the fragment, the reverse of the other
                // fragment cases, matching the two-argument constructor.
                BibleFragment bibleFragment = (BibleFragment) this.second;
                String html = (String) this.first;
                o2.a_2.r(bibleFragment, "this$0");
                o2.a_2.r(html, "$html");
                FragmentManager fragmentManager = bibleFragment.requireActivity().getSupportFragmentManager();
                o2.a_2.q(fragmentManager, "requireActivity().supportFragmentManager");
                fragmentManager.d0("TOOLTIP_RESULT_KEY", bibleFragment.u(), new ResultListener(bibleFragment, 2));
                String string = bibleFragment.requireContext().getString(R.string.HIGHLIGHTED_VERSES);
                o2.a_2.q(string, "requireContext().getStri…tring.HIGHLIGHTED_VERSES)");
                TooltipFragment tooltip = TooltipFragment.companion.newInstance(html, string);
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                transaction.e();
                transaction.i(R.id.activity_fragment_container, tooltip, null, 1);
                transaction.k((Fragment) android.support.v4.media.b_2.d(transaction, null, fragmentManager, 0));
                transaction.g();
                return;
            case 10:
                CommentaryFragment commentaryFragment = (CommentaryFragment) this.first;
                List<Object> commentaryComponents = (List) this.second;
                int commentaryFlag = CommentaryFragment.CommentaryWebViewClient.NONE;
                o2.a_2.r(commentaryFragment, "this$0");
                o2.a_2.r(commentaryComponents, "$components");
                FragmentBus.publish(commentaryFragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(new w4.b_2[]{new w4.b_2("biblesearch", commentaryComponents.get(1))}));
                return;
            default:
                // Every caseId outside 0–10 lands here, so an unknown id fails on this cast unless
                // first is a SearchResultsFragment.
                SearchResultsFragment searchResultsFragment = (SearchResultsFragment) this.first;
                List<Object> resultComponents = (List) this.second;
                int resultsFlag = SearchResultsFragment.SearchResultsWebViewClient.DEFAULT_FLAG;
                o2.a_2.r(searchResultsFragment, "this$0");
                o2.a_2.r(resultComponents, "$components");
                FragmentBus.publish(searchResultsFragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(new w4.b_2[]{new w4.b_2("biblesearch", resultComponents.get(1))}));
                return;
        }
    }

    /**
     * caseId is fixed to 9 and the arguments are stored swapped to match that case.
     */
    public DispatchingRunnable(BibleFragment fragment, String html) {
        this.caseId = 9;
        this.second = fragment;
        this.first = html;
    }
}

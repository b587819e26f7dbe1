package app.fragment.strict;

import audio.AudioListener;

import decoder.DecoderStats;

import events.FragmentBus;

import java.util.List;
import java.util.Objects;

import app.ui.BibleFragment;
import ui.DictionaryFragment;
import app.ui.ReferenceFragment;
import ui.SearchFragment;

import util.Platform;
import util.StateObserver;

import video.FrameSize;
import video.VideoListener;

// Runs one of several deferred callbacks, selected by caseId.
public final class ChainedRunnable implements Runnable {
    /**
     * Selects the callback in run(). Each case casts first and second to fixed types, so a
     * mismatched pair throws ClassCastException only when run.
     */
    public final int caseId;
    public final Object first;
    public final Object second;

    public ChainedRunnable(Object first, Object second, int caseId) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                ViolationHandler.Policy policy = (ViolationHandler.Policy) this.first;
                FragmentViolation violation = (FragmentViolation) this.second;
                // This case forwards the violation to the policy's listener without passing the
                // violation object itself.
                o2.a_2.r(policy, "$policy");
                o2.a_2.r(violation, "$violation");
                policy.listener.onViolation();
                return;
            case 1:
                AudioListener.EventDispatcher audioDispatcher = (AudioListener.EventDispatcher) this.first;
                DecoderStats audioStats = (DecoderStats) this.second;
                Objects.requireNonNull(audioDispatcher);
                // Acquiring the lock makes the latest stats visible to this thread.
                synchronized (audioStats) {
                }
                AudioListener audioListener = audioDispatcher.listener;
                int disabledSdkInt = Platform.SDK_INT;
                audioListener.onDisabled(audioStats);
                return;
            case 2:
                AudioListener.EventDispatcher errorDispatcher = (AudioListener.EventDispatcher) this.first;
                Exception sinkError = (Exception) this.second;
                AudioListener errorListener = errorDispatcher.listener;
                int sinkErrorSdkInt = Platform.SDK_INT;
                errorListener.onSinkError(sinkError);
                return;
            case 3:
                final StateObserver observer = (StateObserver) this.first;
                final StateObserver.Listener observerListener = (StateObserver.Listener) this.second;
                int state;
                // The state is read under the observer's lock but the listener is called outside
                // it, so the listener gets a snapshot and may run while the state changes again.
                synchronized (observer.lock) {
                    state = observer.state;
                }
                observerListener.onStateChanged(state);
                return;
            case 4:
                VideoListener.EventDispatcher videoDispatcher = (VideoListener.EventDispatcher) this.first;
                DecoderStats videoStats = (DecoderStats) this.second;
                Objects.requireNonNull(videoDispatcher);
                // Acquiring the lock makes the latest stats visible to this thread.
                synchronized (videoStats) {
                }
                VideoListener videoListener = videoDispatcher.listener;
                int videoDisabledSdkInt = Platform.SDK_INT;
                videoListener.onDisabled(videoStats);
                return;
            case 5:
                VideoListener.EventDispatcher sizeDispatcher = (VideoListener.EventDispatcher) this.first;
                FrameSize frameSize = (FrameSize) this.second;
                VideoListener sizeListener = sizeDispatcher.listener;
                int sizeSdkInt = Platform.SDK_INT;
                sizeListener.onVideoSizeChanged(frameSize);
                return;
            case 6:
                VideoListener.EventDispatcher codecDispatcher = (VideoListener.EventDispatcher) this.first;
                Exception codecError = (Exception) this.second;
                VideoListener codecListener = codecDispatcher.listener;
                int codecErrorSdkInt = Platform.SDK_INT;
                codecListener.onCodecError(codecError);
                return;
            case 7:
                BibleFragment bibleFragment = (BibleFragment) this.first;
                List<Object> categoryComponents = (List) this.second;
                int bibleFlag = BibleFragment.BibleWebViewClient.DEFAULT_FLAG;
                o2.a_2.r(bibleFragment, "this$0");
                o2.a_2.r(categoryComponents, "$components");
                // Only element 1 of the components list is published, so the list needs at least
                // two entries or get(1) throws IndexOutOfBoundsException.
                FragmentBus.publish(bibleFragment, "CATEGORY_RESULT_KEY", o2.a_2.i(new w4.b_2[]{new w4.b_2("category", categoryComponents.get(1))}));
                return;
            case 8:
                DictionaryFragment dictionaryFragment = (DictionaryFragment) this.first;
                List<Object> dictionaryComponents = (List) this.second;
                int dictionaryFlag = DictionaryFragment.DictionaryWebViewClient.DEFAULT_FLAG;
                o2.a_2.r(dictionaryFragment, "this$0");
                o2.a_2.r(dictionaryComponents, "$components");
                // This follows the same element-1 rule as case 7, but under the search
                // notification key.
                FragmentBus.publish(dictionaryFragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(new w4.b_2[]{new w4.b_2("biblesearch", dictionaryComponents.get(1))}));
                return;
            case 9:
                SearchFragment searchFragment = (SearchFragment) this.first;
                List<Object> searchComponents = (List) this.second;
                int searchFlag = SearchFragment.SearchWebViewClient.DEFAULT_FLAG;
                o2.a_2.r(searchFragment, "this$0");
                o2.a_2.r(searchComponents, "$components");
                FragmentBus.publish(searchFragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(new w4.b_2[]{new w4.b_2("biblesearch", searchComponents.get(1))}));
                return;
            // Every caseId outside 0–9 lands here, so an unknown id is treated as a
            // ReferenceFragment request and fails on the cast unless first really is one.
            default:
                ReferenceFragment referenceFragment = (ReferenceFragment) this.first;
                List<Object> referenceComponents = (List) this.second;
                int referenceFlag = ReferenceFragment.ReferenceWebViewClient.DEFAULT_FLAG;
                o2.a_2.r(referenceFragment, "this$0");
                o2.a_2.r(referenceComponents, "$components");
                FragmentBus.publish(referenceFragment, "BIBLE_SEARCH_NOTIFICATION", o2.a_2.i(new w4.b_2[]{new w4.b_2("biblesearch", referenceComponents.get(1))}));
                return;
        }
    }
}

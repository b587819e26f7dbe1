/*
 * Shows HTML in a TooltipFragment over the main screen and routes the popup's link results back to
 * the fragment that opened it. run chooses a listener by kind, registers it for the tooltip result
 * key on the fragment's view lifecycle, then pushes the popup with showScreen. The shared
 * linkListener turns "verseid:", "lexiconnum:" and "biblesearch:" links into the Bible, lexicon
 * and search notifications. For kinds 0, 2 and 3 the kind must match the fragment's class, because
 * their listeners cast it.
 */
package app.common;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;

import java.util.List;

import app.fragment.strict.ChainedRunnable;
import app.ui.BibleFragment;
import app.ui.CommentaryFragment;
import app.ui.CommentaryLinkListener;
import app.ui.LexiconFragment;
import app.ui.NavigationResultListener;
import app.ui.ResultLinkListener;
import app.ui.TooltipFragment;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import net.fennelia.fennelia.MainActivity;

/**
 * Opens a link's passage or entry in a popup over the main screen. The tab's link listener hears
 * the links tapped in the popup (TOOLTIP_RESULT_KEY): kind 0 the Bible, 1 the dictionary,
 * 2 the lexicon, 3 the commentary, 4 the reference book, 5 the devotional.
 */
public final class LoadVerseTask implements Runnable {
    public final Fragment fragment;
    public final String html;
    public final Ref.ObjectRef title;
    public final int kind;

    public LoadVerseTask(Fragment fragment, String html, Ref.ObjectRef title, int kind) {
        this.fragment = fragment;
        this.html = html;
        this.title = title;
        this.kind = kind;
    }

    @Override
    public void run() {
        FragmentResultListener listener;
        // The casts below throw ClassCastException if kind names a different tab than the fragment
        // passed.
        switch (kind) {
            case 0:
                listener = new NavigationResultListener((BibleFragment) fragment, 4);
                break;
            case 2:
                listener = new ResultLinkListener((LexiconFragment) fragment, 1);
                break;
            case 3:
                listener = new CommentaryLinkListener((CommentaryFragment) fragment, 1);
                break;
            default:
                // The dictionary and reference tabs pass a Bible search on through ChainedRunnable
                // 8 and its default case.
                listener = linkListener(fragment, kind == 1 ? 8 : kind);
                break;
        }
        FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();
        // Registering replaces any earlier listener for this key. Tying it to the view lifecycle
        // drops it once the tab's view is destroyed.
        manager.setFragmentResultListener(TooltipFragment.TOOLTIP_RESULT_KEY, fragment.getViewLifecycleOwner(), listener);
        // title is read only now, so its element must be set before run; it is cast to String.
        TooltipFragment tooltip = TooltipFragment.Companion.newInstance(html, (String) title.element);
        MainActivity.showScreen(manager, tooltip);
    }

    private static FragmentResultListener linkListener(Fragment fragment, int searchCase) {
        return (key, result) -> {
            String url = result.getString("url", "");
            // Splits at the first colon only: "verseid:43.3.16" gives "verseid" and "43.3.16",
            // while a url with no colon gives one part and is ignored.
            List<String> parts = StringsKt.split(url, new String[]{":"}, false, 2);
            if (parts.size() != 2) return;
            switch (parts.get(0)) {
                case "verseid":
                    // Sent through the fragment's parent manager, where BibleFragment listens for
                    // this key.
                    FragmentKt.setFragmentResult(fragment, "BIBLE_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("verseId", parts.get(1))));
                    break;
                case "lexiconnum":
                    FragmentKt.setFragmentResult(fragment, "LEXICON_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("lexiconnum", parts.get(1))));
                    break;
                case "biblesearch":
                    // The devotional has no ChainedRunnable case: it posts the search itself.
                    Runnable search = searchCase == 5 ? () -> FragmentKt.setFragmentResult(fragment, "BIBLE_SEARCH_NOTIFICATION",
                            BundleKt.bundleOf(new Pair<>("biblesearch", parts.get(1)))) : new ChainedRunnable(fragment, parts, searchCase);
                    // The search runs 100 ms later on the main looper, outside this result
                    // callback.
                    new Handler(Looper.getMainLooper()).postDelayed(search, 100);
                    break;
                default:
                    break;
            }
        };
    }
}

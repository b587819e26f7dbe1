/*
 * Shows the Bible tab: a WebView renders the HTML that ReaderViewModel builds, with a spinner for
 * the five layouts, previous and next by button or horizontal fling, a Bible picker and an audio
 * icon. onCreate registers fragment-result listeners on the parent manager, so lookups, searches,
 * history, bookmarks, notes, tags and categories from other screens move this page. onViewCreated
 * wires the buttons and renders the first page. BibleWebViewClient sends links tapped in the page
 * to popups through LoadVerseTask. EventBus is registered only between onStart and onStop, for
 * playback state and the arrival of the audio list.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.core.os.BundleKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import app.bible.BibleDatabase;
import app.bible.DownloadAudioBiblesListKt;
import app.bible.DownloadsChangedEvent;
import app.bible.PlaybackController;
import app.bible.PlaybackEvent;
import app.bible.PlayerListener;
import app.bible2.ReaderViewModel;
import app.common.LoadVerseTask;
import app.model.FileHeader;
import app.model.RecordDraft;
import kotlin.Pair;
import kotlin.jvm.internal.Ref;
import net.fennelia.fennelia.MainActivity;
import net.fennelia.fennelia.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Bible tab: the current chapter of the current Bible in a WebView, in the layout the spinner
 * picks, with previous / next by buttons and fling, the navigator, search, bookmarks and the
 * highlighted verses, the Bible picker and the audio icon.
 */
public final class BibleFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public static final int FLAG = 0;
    public static final int DEFAULT_SCROLL = 0;
    public ReaderViewModel viewModel;
    public WebView webView;
    public Button bibleButton;
    public ImageView audioImageView;
    public Spinner spinner;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public GestureDetector gestureDetector;
    /**
     * The shared PlaybackController singleton, so playback state outlives this fragment.
     */
    public PlaybackController playerManager;
    /** The search settings: sent to the search screen and returned with its hits. */
    public ContentValues settings = new ContentValues();
    /** The search highlight script run once the next page has loaded, when needsRefresh. */
    public String cachedText = "";
    /**
     * Read and cleared in onPageFinished, so the script runs after one page load only.
     */
    public boolean needsRefresh;
    /**
     * Cleared whenever showBible makes another Bible current.
     */
    public boolean isRefMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to this fragment, so the view model and its state.mode survive configuration
        // changes but not the fragment's removal.
        viewModel = new ViewModelProvider(this).get(ReaderViewModel.class);
        // Created lazily and kept in the static field, so every Bible tab instance shares one
        // player.
        if (PlaybackController.instance == null) {
            PlaybackController.instance = new PlaybackController();
        }
        playerManager = PlaybackController.instance;
        // The audio list is requested here only when it is empty; onDownloadsChanged updates the
        // icon when it arrives.
        if (viewModel.globals.audioBibles.isEmpty()) {
            DownloadAudioBiblesListKt.downloadAudioBiblesList(viewModel.repository);
        }
        FragmentManager manager = getParentFragmentManager();
        // Each listener has this fragment as lifecycle owner, so results are delivered only while
        // it is at least started.
        manager.setFragmentResultListener("BIBLE_LOOKUP_NOTIFICATION", this, (key, result) -> {
            String verseId = result.getString("verseId");
            // Without a verseId, the current page is simply rebuilt in the current layout.
            if (verseId != null) {
                viewModel.setVerseId(verseId);
            }
            loadPage(viewModel.buildHtml(viewModel.state.mode));
        });
        // A commentary picked on the commentary tab: the commentary mode shows it on this page. A
        // deleted current Bible left another one current: it shows as if picked.
        manager.setFragmentResultListener("BIBLE_REFRESH_NOTIFICATION", this, (key, result) -> {
            // The button text stands for the Bible shown, so a mismatch means the current Bible
            // was changed elsewhere.
            if (!viewModel.getBibleTitle().contentEquals(bibleButton.getText())) showBible(viewModel.globals.currentBible);
            else loadPage(viewModel.buildHtml(viewModel.state.mode));
        });
        manager.setFragmentResultListener("BIBLE_SEARCH_NOTIFICATION", this, (key, result) -> {
            // "KJV+.H430" searches the KJV+ for H430; a plain word searches the current Bible.
            String search = result.getString("biblesearch", "");
            // Only a dot after the first character splits. In "KJV+.H430" the dot is at 4, giving
            // the Bible "KJV+" and the term "H430". A header of type 1 leaves the current Bible.
            int dot = search.indexOf('.');
            if (dot > 0) {
                FileHeader bible = viewModel.repository.findBook(search.substring(0, dot));
                if (bible.type != 1) showBible(bible);
                search = search.substring(dot + 1);
            }
            // Fresh settings carry only the terms. The tab then switches to 0 and search opens
            // through the search button's own listener, kind 2.
            settings = new ContentValues();
            settings.put("terms", search);
            FragmentKt.setFragmentResult(this, "CHANGE_TAB_NOTIFICATION", BundleKt.bundleOf(new Pair<>("tabPosition", 0)));
            new ReaderMenuClickListener(this, 2).onClick(null);
        });
        // History results go to NavigationResultListener kind 0, and links that no popup handles
        // use kind 4.
        manager.setFragmentResultListener("HISTORY_RESULT_KEY", this, new NavigationResultListener(this, 0));
        // Bookmarks opened from the menu come back here too, as from the bookmarks button.
        manager.setFragmentResultListener("BOOKMARK_RESULT_KEY", this, new NavigationResultListener(this, 3));
        // Note and tagged-verse results carry a record whose values hold book, chapter and verse.
        manager.setFragmentResultListener("NOTE_RESULT_KEY", this, this::showVerse);
        manager.setFragmentResultListener("TAGGED_RESULT_KEY", this, this::showVerse);
        manager.setFragmentResultListener("CATEGORY_RESULT_KEY", this, (key, result) -> {
            // The category arrives as a String and is handed on under "CATEGORY" to a new
            // TaggedVersesFragment; an absent one becomes an empty string.
            Bundle arguments = new Bundle();
            arguments.putSerializable("CATEGORY", result.getString("category", ""));
            TaggedVersesFragment taggedVerses = new TaggedVersesFragment();
            taggedVerses.setArguments(arguments);
            MainActivity.showScreen(requireActivity().getSupportFragmentManager(), taggedVerses);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bible, container, false);
        webView = view.findViewById(R.id.bible_webview);
        bibleButton = view.findViewById(R.id.bible_abbreviation_button);
        audioImageView = view.findViewById(R.id.bible_audio_imageview);
        spinner = view.findViewById(R.id.bible_mode_spinner);
        previousButton = view.findViewById(R.id.bible_previous_button);
        nextButton = view.findViewById(R.id.bible_next_button);
        // Fixed text size without pinch zoom. JavaScript is needed for the highlight script run in
        // onPageFinished.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new BibleWebViewClient());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 may be null, and such a fling is ignored.
                if (e1 == null) return false;
                float x = e2.getX() - e1.getX();
                DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
                // A fling is rejected if it drifts more than half an inch vertically, is slower
                // than 1000 dp per second, or travels under three quarters of an inch. On a 160
                // dpi screen with density 1, a 150 px swipe right at 1200 px/s drifting 40 px
                // passes (40 < 80, 1200 >= 1000, 150 >= 120) and goes back.
                if (Math.abs(e1.getY() - e2.getY()) > metrics.ydpi * 0.5) return false;
                if (Math.abs(velocityX) < metrics.density * 1000) return false;
                if (Math.abs(x) < metrics.xdpi * 0.75) return false;
                (x > 0 ? previousButton : nextButton).callOnClick();
                // callOnClick calls the button's listener directly, so flinging turns pages even
                // when showNavigation hides the buttons.
                return true;
            }
        });
        webView.setOnTouchListener(new GestureTouchListener(this, 0));
        // The order matches layout numbers 1 to 5, so spinner position is mode - 1.
        String[] modes = {getString(R.string.CHAPTER), getString(R.string.VERSE), getString(R.string.PARALLEL),
                getString(R.string.COMPARE), getString(R.string.COMMENTARY)};
        spinner.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.dropdown_text_mode, modes));
        // Selected without animation before the listener is attached. Any initial selection
        // callback is ignored by the check in onItemSelected.
        spinner.setSelection(viewModel.state.mode - 1, false);
        spinner.setOnItemSelectedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bibleButton.setText(viewModel.getBibleTitle());
        bibleButton.setOnClickListener(v -> {
            // Registered on each click, replacing any previous listener for the key, so the picked
            // Bible is handled only when the picker was opened from here.
            getParentFragmentManager().setFragmentResultListener("VOLUME_RESULT_KEY", this, (key, result) -> {
                FileHeader bible = viewModel.repository.findBook(result.getString("abbreviation", ""));
                if (bible.type != 1) showBible(bible);
            });
            Bundle arguments = new Bundle();
            arguments.putSerializable("TYPE", 1);
            VolumeFragment volumeFragment = new VolumeFragment();
            volumeFragment.setArguments(arguments);
            MainActivity.showScreen(requireActivity().getSupportFragmentManager(), volumeFragment);
        });
        // ReaderMenuClickListener kinds: 4 previous, 0 next, 1 navigator, 2 search, 3 bookmarks.
        // Flings and search results reuse 4, 0 and 2.
        previousButton.setOnClickListener(new ReaderMenuClickListener(this, 4));
        nextButton.setOnClickListener(new ReaderMenuClickListener(this, 0));
        view.findViewById(R.id.bible_navigator_button).setOnClickListener(new ReaderMenuClickListener(this, 1));
        view.findViewById(R.id.bible_search_button).setOnClickListener(new ReaderMenuClickListener(this, 2));
        view.findViewById(R.id.bible_bookmarks_button).setOnClickListener(new ReaderMenuClickListener(this, 3));
        view.findViewById(R.id.bible_highlights_button).setOnClickListener(v ->
                new app.fragment.strict.DispatchingRunnable(this, viewModel.repository.renderHighlightedVerses("")).run());
        int navigation = viewModel.globals.showNavigation ? View.VISIBLE : View.GONE;
        previousButton.setVisibility(navigation);
        nextButton.setVisibility(navigation);
        // The icon appears only when the current Bible has an audio Bible, and starts lit if the
        // shared player is already playing.
        audioImageView.setVisibility(viewModel.hasAudio() ? View.VISIBLE : View.GONE);
        audioImageView.setActivated(playerManager.playing);
        audioImageView.setOnClickListener(v -> playAudio());
        // Each new view records the current passage in history before the first render.
        viewModel.addToHistory();
        loadPage(viewModel.buildHtml(viewModel.state.mode));
    }

    /** Makes a Bible current and shows its page, its button text and its audio Bible. */
    public void showBible(FileHeader bible) {
        // The Bible is made current first so the title, the audio list request and the HTML all
        // refer to it. The search state is cleared so the old search highlight is not replayed.
        viewModel.globals.setCurrentBible(bible);
        bibleButton.setText(bible.name);
        DownloadAudioBiblesListKt.downloadAudioBiblesList(viewModel.repository);
        viewModel.reset();
        settings = new ContentValues();
        cachedText = "";
        isRefMode = false;
        loadPage(viewModel.buildHtml(viewModel.state.mode));
    }

    /** Shows the verse of a record (its values book, chapter, verse) on the Bible tab. */
    private void showVerse(String key, Bundle result) {
        // The record must carry book, chapter and verse. A missing one becomes "null" in the verse
        // id, and parseInt in setVerseId throws.
        RecordDraft record = result.getParcelable("record");
        viewModel.setVerseId(record.values.getAsInteger("book") + "." + record.values.getAsInteger("chapter") + "."
                + record.values.getAsInteger("verse"));
        loadPage(viewModel.buildHtml(viewModel.state.mode));
        // Here the history entry is added after rendering, then the tab switches to 0 so the verse
        // is in view.
        viewModel.addToHistory();
        FragmentKt.setFragmentResult(this, "CHANGE_TAB_NOTIFICATION", BundleKt.bundleOf(new Pair<>("tabPosition", 0)));
    }

    private void loadPage(String html) {
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions are 0-based and modes 1-based, so reselecting the layout already shown does
        // not rebuild the page.
        if (position + 1 == viewModel.state.mode) return;
        loadPage(viewModel.buildHtml(position + 1));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so playback and download events sent while stopped are
        // not received.
        EventBus.getDefault().register(this);
        // The audio list may have come in before this registered.
        onDownloadsChanged(null);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * The audio icon: plays the current chapter of the audio Bible (its path, then book/chapter.mp3)
     * or, while it plays, stops it.
     */
    private void playAudio() {
        // A tap while playing stops playback instead of restarting it.
        if (playerManager.playing) {
            playerManager.stop();
            return;
        }
        // Any previous player is released before a new ExoPlayer is built for this chapter; book
        // 43 chapter 3 plays the audio path followed by /43/3.mp3.
        playerManager.releasePlayer();
        ExoPlayer player = new ExoPlayer.Builder(requireContext()).build();
        player.setMediaItem(MediaItem.fromUri(viewModel.globals.audioBible.path + "/"
                + viewModel.globals.book + "/" + viewModel.globals.chapter + ".mp3"));
        player.addListener(new PlayerListener(playerManager));
        playerManager.player = player;
        playerManager.play();
    }

    /** PLAY lights the audio icon; STOP and DONE put it out. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackEvent(PlaybackEvent event) {
        // Any action other than "PLAY" turns the icon off.
        audioImageView.setActivated(event.action.equals("PLAY"));
    }

    /** The audio list is in: the icon shows when the current Bible has an audio Bible. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadsChanged(DownloadsChangedEvent event) {
        // The event is not read, which lets onStart call this with null.
        audioImageView.setVisibility(viewModel.hasAudio() ? View.VISIBLE : View.GONE);
    }

    /**
     * ref:, num:, note:, tag: and notelink: links open the passage, the Strong's entry, the verse's
     * note or tags or the Bible's translator's note in a popup; web links open
     * outside; the others go where NavigationResultListener sends a "url".
     */
    public final class BibleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = String.valueOf(request.getUrl());
            // http, https and data URLs go to another app through ACTION_VIEW. Returning true
            // stops the WebView from loading them itself.
            if (url.startsWith("https:") || url.startsWith("http:") || url.startsWith("data:")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            Ref.ObjectRef<String> title = new Ref.ObjectRef<>();
            String html;
            // Each prefix is cut off before the lookup, so "ref:John.3.16" passes "John.3.16"; the
            // title names the popup.
            if (url.startsWith("ref:")) {
                title.element = viewModel.getBibleTitle();
                html = BibleDatabase.buildPassageHtml(viewModel.repository, url.substring(4));
            } else if (url.startsWith("num:")) {
                title.element = getString(R.string.STRONGS);
                html = viewModel.repository.getLexiconEntry(url.substring(4));
            } else if (url.startsWith("note:")) {
                title.element = getString(R.string.NOTES);
                html = viewModel.repository.getVerseNote(url.substring(5));
            } else if (url.startsWith("tag:")) {
                title.element = getString(R.string.CATEGORIES);
                html = viewModel.repository.getVerseTags(url.substring(4));
            } else if (url.startsWith("notelink:")) {
                title.element = viewModel.getBibleTitle();
                html = BibleDatabase.buildNoteHtml(viewModel.repository, url.substring(9));
            } else {
                // Any other scheme is handled as if tapped in a popup, through
                // NavigationResultListener kind 4, and no popup opens.
                new NavigationResultListener(BibleFragment.this, 4).onFragmentResult("TOOLTIP_RESULT_KEY",
                        BundleKt.bundleOf(new Pair<>("url", url)));
                return true;
            }
            // Kind 0 makes links tapped inside the popup come back to this tab.
            new LoadVerseTask(BibleFragment.this, html, title, 0).run();
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The script runs only after the new page has finished loading. The flag is cleared so
            // later loads skip it.
            if (needsRefresh) {
                view.evaluateJavascript(cachedText, null);
                needsRefresh = false;
            }
            super.onPageFinished(view, url);
        }
    }
}

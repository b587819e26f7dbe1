/*
 * Shows commentary HTML in a WebView and lets the user switch between book, chapter and verse
 * views with a spinner, swipes or buttons. onCreate obtains the view model and registers a refresh
 * listener, onCreateView inflates the layout and stores each view in a field, and onViewCreated
 * wires click listeners and loads the first page, so those three must run in that order. Link taps
 * go through CommentaryWebViewClient: web and data links leave the app, while ref: and num: links
 * load passage or lexicon text. showSearchResult arms a one-shot script that onPageFinished runs,
 * and the scroll offset survives recreation through the saved-state bundle.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import app.bible.BibleDatabase;
import app.bible2.CommentaryViewModel;
import app.common.LoadVerseTask;
import app.model.RecordDraft;
import modes.BibleModes;

import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own spinner listener; onCreateView attaches it to the mode spinner.
 */
public final class CommentaryFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public static final int NONE = 0;
    public static final int DEFAULT_MODE = 0;

    /**
     * Set in onCreate. Reads in the lifecycle and listener methods check it and throw
     * UninitializedPropertyAccessException while it is still null.
     */
    public CommentaryViewModel viewModel;

    /**
     * The view fields below are filled in onCreateView and stay null until it runs.
     */
    public ImageView searchImageView;
    public Button commentaryButton;
    public WebView webView;

    /**
     * Holds the fling detector built in onCreateView.
     */
    public GestureDetector gestureDetector;

    public ImageButton nextButton;
    public ImageButton previousButton;

    public Spinner modeSpinner;

    /**
     * Script produced by showSearchResult from the search settings; onPageFinished evaluates it
     * once, after the search page loads.
     */
    public String pendingScript = "";
    /**
     * True only while a search page is loading with a non-empty script. onPageFinished clears it
     * after one use, so later loads from the spinner, the refresh listener or a link do not run
     * the script again.
     */
    public boolean scrollPending = false;
    /**
     * Search settings taken from the last result bundle; showSearchResult replaces it each time
     * and passes it to buildSearchScript.
     */
    public ContentValues contentValues = new ContentValues();

    /**
     * Decides what happens to link taps inside the commentary page; onCreateView sets it on the
     * WebView.
     */
    public final class CommentaryWebViewClient extends WebViewClient {
        public static final int NONE = 0;

        public CommentaryWebViewClient() {
        }

        /**
         * Returns false, letting the WebView load the URL itself, only for an empty URL; every
         * other URL returns true and never navigates inside the page.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            // A null request becomes the text "null", which is not empty and matches no prefix, so
            // it ends up loading nothing and returning true.
            String url = String.valueOf(webResourceRequest != null ? webResourceRequest.getUrl() : null);
            String referenceString;
            if (url.length() == 0) {
                return false;
            }

            // Prefix checks ignore case, so "HTTPS:" also opens externally. These links go to
            // whatever app handles ACTION_VIEW, and the page itself does not change.
            if (StringsKt.startsWith(url, "https:", true) || StringsKt.startsWith(url, "http:", true) || StringsKt.startsWith(url, "data:", true)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // URL.
                CommentaryFragment.this.startActivity(intent);
                return true;
            }
            // title starts empty and gets a value only for ref: or num: links. Other links keep the
            // empty title and load no text.
            Ref.ObjectRef title = new Ref.ObjectRef<>();
            title.element = "";
            if (StringsKt.startsWith(url, "ref:", true)) {
                CommentaryViewModel commentaryViewModel = CommentaryFragment.this.viewModel;
                if (commentaryViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // For ref: links the title is the current Bible's name.
                referenceString = commentaryViewModel.settings.currentBible.name;
                title.element = referenceString;
            } else if (StringsKt.startsWith(url, "num:", true)) {
                // For num: links the title is the STRONGS string resource.
                referenceString = CommentaryFragment.this.requireContext().getString(net.fennelia.fennelia.R.string.STRONGS);
                Intrinsics.checkNotNullExpressionValue(referenceString, "requireContext().getString(R.string.STRONGS)");
                title.element = referenceString;
            }

            CommentaryViewModel commentaryViewModel2 = CommentaryFragment.this.viewModel;
            if (commentaryViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }

            String html = "";
            // Always true here, since empty URLs already returned false above.
            if (!(url.length() == 0)) {
                if (StringsKt.startsWith(url, "ref:", true)) {
                    // The passage is read only when the list has exactly two entries. Entry 1 is
                    // the reference passed to buildPassageHtml, and any other count leaves html empty.
                    List parts = StringsKt.split(url, new String[]{"ref:"}, false, 0);
                    // Example: "ref:John 3:16" splits into "" and "John 3:16". The split matches
                    // "ref:" case-sensitively, so "REF:John 3:16" passes the prefix check but
                    // stays one entry and loads nothing; a URL holding "ref:" twice gives three
                    // entries and also loads nothing.
                    if (parts.size() == 2) {
                        html = BibleDatabase.buildPassageHtml(commentaryViewModel2.database, (String) parts.get(1));
                    }
                } else if (StringsKt.startsWith(url, "num:", true)) {
                    // The same two-entry rule applies here, with entry 1 used as the lookup key
                    // for getLexiconEntry.
                    List parts = StringsKt.split(url, new String[]{"num:"}, false, 0);
                    // Example: "num:123" splits into "" and "123", and "123" is looked up. An
                    // uppercase "NUM:" fails the case-sensitive split the same way as for ref:.
                    if (parts.size() == 2) {
                        html = commentaryViewModel2.database.getLexiconEntry((String) parts.get(1));
                    }
                }
            }
            // Nothing is posted when html is empty: an unknown scheme such as "mailto:", a wrong
            // entry count or an empty lookup result. The method still returns true, so the current
            // page stays.
            if (html.length() > 0) {
                // The text is handed to LoadVerseTask on the main thread's handler; the title goes
                // as its Ref holder rather than the plain string.
                Handler handler = new Handler(Looper.getMainLooper());
                CommentaryFragment fragment = CommentaryFragment.this;
                handler.post(new LoadVerseTask(fragment, html, title, 3));
            }
            return true;
        }

        /**
         * Both scripts run only once a page has finished loading, so they act on the search page
         * rather than the one it replaced.
         */
        @Override
        public void onPageFinished(WebView webView, String url) {
            if (scrollPending) {
                if (webView != null) {
                    // The null callback discards whatever value the script returns.
                    webView.evaluateJavascript(pendingScript, null);
                }
                scrollPending = false;
                if (webView != null) {
                    // This needs an element with id "search" that has a parent. It relies on
                    // JavaScript being enabled in onCreateView.
                    String script = "document.getElementById('search').parentNode.scrollIntoView();";
                    webView.evaluateJavascript(script, null);
                }
            }
            super.onPageFinished(webView, url);
        }
    }

    /**
     * Builds the view. viewModel must already be set by onCreate, or the spinner setup cannot read the
     * current mode.
     */
    @Override // Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        // attachToRoot is false: the container supplies only layout parameters and the fragment
        // manager adds the returned view itself.
        View view = layoutInflater.inflate(net.fennelia.fennelia.R.layout.fragment_commentary, viewGroup, false);
        View viewFindViewById = view.findViewById(net.fennelia.fennelia.R.id.commentary_search_imageview);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById, "view.findViewById(R.id.c\u2026mentary_search_imageview)");
        this.searchImageView = (ImageView) viewFindViewById;
        Context context = requireContext();
        String string = context.getString(net.fennelia.fennelia.R.string.BOOK);
        Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.BOOK)");
        // Uppercasing with Locale.ROOT keeps the labels the same in every device language, for
        // example avoiding Turkish dotted and dotless i rules.
        String upperCase = string.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        // Array order fixes the spinner positions: 0 book, 1 chapter, 2 verse. onItemSelected and
        // showSearchResult both depend on this order.
        String[] modes = new String[3];
        modes[0] = upperCase;
        String string2 = context.getString(net.fennelia.fennelia.R.string.CHAPTER);
        Intrinsics.checkNotNullExpressionValue(string2, "context.getString(R.string.CHAPTER)");
        String upperCase2 = string2.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase2, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        modes[1] = upperCase2;
        String string3 = context.getString(net.fennelia.fennelia.R.string.VERSE);
        Intrinsics.checkNotNullExpressionValue(string3, "context.getString(R.string.VERSE)");
        String upperCase3 = string3.toUpperCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(upperCase3, "this as java.lang.String).toUpperCase(Locale.ROOT)");
        modes[2] = upperCase3;

        View viewFindViewById2 = view.findViewById(net.fennelia.fennelia.R.id.commentary_mode_spinner);
        Intrinsics.checkNotNullExpressionValue(viewFindViewById2, "view.findViewById(R.id.commentary_mode_spinner)");
        Spinner spinner = (Spinner) viewFindViewById2;
        this.modeSpinner = spinner;
        // The listener is attached before the adapter and the initial selection are set.
        spinner.setOnItemSelectedListener(this);
        ArrayAdapter adapter = new ArrayAdapter(context, net.fennelia.fennelia.R.layout.dropdown_text_mode, modes);
        Spinner spinner2 = this.modeSpinner;
        if (spinner2 != null) {
            spinner2.setAdapter(adapter);
            CommentaryViewModel commentaryViewModel = this.viewModel;
            if (commentaryViewModel != null) {
                // Only results 0, 1 and 2 change the selection; any other value leaves the spinner
                // on its default first entry, book.
                int mode = BibleModes.ordinal(commentaryViewModel.settings.commentaryMode);
                if (mode == 0) {
                    Spinner spinner3 = this.modeSpinner;
                    if (spinner3 != null) {
                        spinner3.setSelection(mode);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("modeSpinner");
                        throw null;
                    }
                } else if (mode == 1) {
                    Spinner spinner4 = this.modeSpinner;
                    if (spinner4 != null) {
                        spinner4.setSelection(1);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("modeSpinner");
                        throw null;
                    }
                } else if (mode == 2) {
                    Spinner spinner5 = this.modeSpinner;
                    if (spinner5 != null) {
                        spinner5.setSelection(2);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("modeSpinner");
                        throw null;
                    }
                }

                // These lookups happen only after viewModel passed its check; with no view model
                // the method throws before the WebView is configured.
                View viewFindViewById3 = view.findViewById(net.fennelia.fennelia.R.id.commentary_abbreviation_button);
                Intrinsics.checkNotNullExpressionValue(viewFindViewById3, "view.findViewById(R.id.c\u2026tary_abbreviation_button)");
                this.commentaryButton = (Button) viewFindViewById3;
                View viewFindViewById4 = view.findViewById(net.fennelia.fennelia.R.id.commentary_webview);
                Intrinsics.checkNotNullExpressionValue(viewFindViewById4, "view.findViewById(R.id.commentary_webview)");
                this.webView = (WebView) viewFindViewById4;
                // The client is set before any content loads, so links in the first page already
                // go through CommentaryWebViewClient.
                webView.setWebViewClient(new CommentaryWebViewClient());

                WebView webView = this.webView;
                if (webView != null) {
                    // Text zoom 100 keeps the page at its own font size whatever the system font
                    // scale, and zoom support is switched off next.
                    webView.getSettings().setTextZoom(100);
                    WebView webView2 = this.webView;
                    if (webView2 != null) {
                        webView2.getSettings().setSupportZoom(false);
                        WebView webView3 = this.webView;
                        if (webView3 != null) {
                            webView3.getSettings().setJavaScriptEnabled(true);
                            WebView webViewV = this.webView;
                            if (webViewV == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("webView");
                                throw null;
                            }
                            // Removes the process-text entries that other apps add to the text
                            // selection menu.
                            webViewV.getSettings().setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_PROCESS_TEXT);
                            // Swipes across the WebView trigger the next or previous button
                            // instead of scrolling sideways.
                            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                                @Override
                                public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
                                    // Intrinsics throws NullPointerException if either event is
                                    // null, before any setting is read.
                                    Intrinsics.checkNotNullParameter(motionEvent, "e1");
                                    Intrinsics.checkNotNullParameter(motionEvent2, "e2");
                                    CommentaryViewModel commentaryViewModel = CommentaryFragment.this.viewModel;
                                    if (commentaryViewModel == null) {
                                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                        throw null;
                                    }
                                    // Swipes act only when navigation is off, which is also when onViewCreated
                                    // hides the buttons. callOnClick still runs their listeners
                                    // while they are hidden.
                                    if (commentaryViewModel.settings.showNavigation) {
                                        return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
                                    }
                                    // deltaX is positive for a left-to-right swipe.
                                    float deltaX = motionEvent2.getX() - motionEvent.getX();
                                    // Thresholds use the system display metrics: on a device with
                                    // ydpi and xdpi of 420 and density 2.625, a swipe passes only
                                    // with at most 210 px vertical drift, at least 2625 px/s
                                    // horizontal speed and at least 315 px horizontal travel.
                                    DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
                                    // Ignore mostly vertical, slow or short swipes
                                    if (Math.abs(motionEvent.getY() - motionEvent2.getY()) > displayMetrics.ydpi * 0.5) {
                                        return false;
                                    }
                                    if (Math.abs(velocityX) < displayMetrics.density * 1000) {
                                        return false;
                                    }
                                    if (Math.abs(deltaX) < displayMetrics.xdpi * 0.75) {
                                        return false;
                                    }
                                    View button;
                                    // Left-to-right goes to the previous button and right-to-left
                                    // to the next one.
                                    if (deltaX > 0.0F) {
                                        button = CommentaryFragment.this.previousButton;
                                        if (button == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                                            throw null;
                                        }
                                    } else {
                                        button = CommentaryFragment.this.nextButton;
                                        if (button == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                                            throw null;
                                        }
                                    }
                                    button.callOnClick();
                                    // Returning true marks the fling as handled.
                                    return true;
                                }
                            });
                            this.gestureDetector = gestureDetector;
                            WebView webViewV2 = this.webView;
                            if (webViewV2 != null) {
                                // The touch listener is attached only after gestureDetector has
                                // been stored.
                                webViewV2.setOnTouchListener(new TouchListener(this, 0));
                                // The navigation buttons are looked up last; onViewCreated and the
                                // fling handler read these fields, so they must not be used before
                                // onCreateView returns.
                                View viewFindViewById5 = view.findViewById(net.fennelia.fennelia.R.id.commentary_next_button);
                                Intrinsics.checkNotNullExpressionValue(viewFindViewById5, "view.findViewById(R.id.commentary_next_button)");
                                this.nextButton = (ImageButton) viewFindViewById5;
                                View viewFindViewById6 = view.findViewById(net.fennelia.fennelia.R.id.commentary_previous_button);
                                Intrinsics.checkNotNullExpressionValue(viewFindViewById6, "view.findViewById(R.id.commentary_previous_button)");
                                this.previousButton = (ImageButton) viewFindViewById6;
                                return view;
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("modeSpinner");
            throw null;
        }
    }

    /**
     * Wires the views once they exist and loads the first page. Every view field must already be
     * set by onCreateView.
     */
    @Override // Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // Button width is capped at the screen width minus 208 dp. Example: 1080 px wide at
        // density 2.75 gives 1080 - 572 = 508 px, and the cast drops any fraction.
        int maxWidth = (int) ((((float) metrics.widthPixels) - (metrics.density * 208.0f)));
        // onViewCreated follows onCreateView, so every view field checked below is normally set; a
        // null one throws UninitializedPropertyAccessException naming the field.
        Button button = this.commentaryButton;
        if (button != null) {
            button.setMaxWidth(maxWidth);
            Button button2 = this.commentaryButton;
            if (button2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("commentaryButton");
                throw null;
            }
            CommentaryViewModel commentaryViewModel = this.viewModel;
            if (commentaryViewModel == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            // The button shows the name of the current commentary.
            button2.setText(commentaryViewModel.settings.currentCommentary.name);
            CommentaryViewModel commentaryViewModel2 = this.viewModel;
            if (commentaryViewModel2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                throw null;
            }
            // Buttons are shown only when navigation is enabled.
            if (commentaryViewModel2.settings.showNavigation) {
                ImageButton imageButton = this.nextButton;
                if (imageButton != null) {
                    imageButton.setVisibility(View.VISIBLE);
                    ImageButton imageButton2 = this.previousButton;
                    if (imageButton2 != null) {
                        imageButton2.setVisibility(View.VISIBLE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                    throw null;
                }
            } else {
                ImageButton imageButton3 = this.nextButton;
                if (imageButton3 != null) {
                    imageButton3.setVisibility(View.GONE);
                    ImageButton imageButton4 = this.previousButton;
                    if (imageButton4 != null) {
                        imageButton4.setVisibility(View.GONE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                    throw null;
                }
            }
            ImageView imageView = this.searchImageView;
            if (imageView != null) {
                // Listener indices: ToolbarClickListener 0 on the search image, 2 on next and 1 on
                // previous; ActionClickListener 0 on the commentary button. The fling handler's
                // callOnClick reaches the next and previous listeners set here.
                imageView.setOnClickListener(new ToolbarClickListener(this, 0));
                Button commentaryButton = this.commentaryButton;
                if (commentaryButton != null) {
                    commentaryButton.setOnClickListener(new ActionClickListener(this, 0));
                    ImageButton imageButton5 = this.nextButton;
                    if (imageButton5 != null) {
                        imageButton5.setOnClickListener(new ToolbarClickListener(this, 2));
                        ImageButton imageButton6 = this.previousButton;
                        if (imageButton6 != null) {
                            imageButton6.setOnClickListener(new ToolbarClickListener(this, 1));
                            WebView webView = this.webView;
                            if (webView != null) {
                                CommentaryViewModel viewModel = this.viewModel;
                                if (viewModel != null) {
                                    webView.loadDataWithBaseURL("file:///android_asset/", viewModel.buildHtml(viewModel.settings.commentaryMode), "text/html", "utf-8", "");
                                    return;
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                                    throw null;
                                }
                            }
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("previousButton");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("nextButton");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("commentaryButton");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("searchImageView");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("commentaryButton");
        throw null;
    }

    /**
     * Restores the scroll offset saved by onSaveInstanceState. The bundle is null on a first creation, and then
     * nothing is scrolled.
     */
    @Override // Fragment
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);

        if (bundle != null) {
            WebView webView = this.webView;
            if (webView != null) {
                // getInt returns 0 if "scrollY" is absent, which scrolls to the top.
                webView.scrollTo(0, bundle.getInt("scrollY"));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("webView");
                throw null;
            }
        }
    }

    /**
     * Shows a search hit (SEARCH_RESULT_KEY {record, settings}): the book, chapter or verse entry
     * its mode names, with the search terms highlighted.
     */
    public void showSearchResult(Bundle result) {
        // Both parcelables must be present and the record must hold integer "mode" and "rowid";
        // getAsInteger returns null for a missing key and unboxing that null throws
        // NullPointerException.
        RecordDraft record = result.getParcelable("record");
        contentValues = result.getParcelable("settings");
        int mode = record.values.getAsInteger("mode");
        int rowid = record.values.getAsInteger("rowid");
        // mode here runs from 1 to 3. It is stored before setSelection so that onItemSelected
        // compares the new spinner position with the new mode.
        viewModel.settings.commentaryMode = mode;
        // Example: mode 2 selects position 1, the chapter entry, and loads
        // loadChapterCommentary(rowid) below.
        modeSpinner.setSelection(mode - 1);
        pendingScript = viewModel.database.buildSearchScript(contentValues, "");
        // An empty script leaves scrollPending false, so onPageFinished neither runs a script nor
        // scrolls.
        scrollPending = pendingScript.length() > 0;
        // Mode 1 uses getCommentaryHtml, 2 uses loadChapterCommentary, and any other value, 3
        // included, uses loadCommentary.
        String html = mode == 1 ? viewModel.database.getCommentaryHtml(rowid)
                : mode == 2 ? viewModel.database.loadChapterCommentary(rowid) : viewModel.database.loadCommentary(rowid);
        // Same base URL as every other load, so asset references resolve alike on search pages.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
    }

    /**
     * The spinner position loads the page built with argument position + 1: Book builds 1, Chapter builds
     * 2, Verse builds 3.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        CommentaryViewModel commentaryViewModel = this.viewModel;
        if (commentaryViewModel != null) {
            // Selecting the item that already matches state.mode does nothing. That covers the
            // setSelection call in onCreateView and avoids a reload at start-up.
            if (position == BibleModes.ordinal(commentaryViewModel.settings.commentaryMode)) return;
            // Positions outside 0 to 2 load nothing. The selection only reloads the page;
            // settings.commentaryMode is not written here.
            if (position == 0) {
                WebView webView = this.webView;
                if (webView != null) {
                    String html = commentaryViewModel.buildHtml(1);
                    webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            } else if (position == 1) {
                WebView webView2 = this.webView;
                if (webView2 != null) {
                    String html = commentaryViewModel.buildHtml(2);
                    webView2.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            } else if (position == 2) {
                WebView webView3 = this.webView;
                if (webView3 != null) {
                    String html = commentaryViewModel.buildHtml(3);
                    webView3.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
            }
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        throw null;
    }

    /**
     * Nothing to do; the interface requires the method.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        return;
    }

    @Override // Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // comes back after a configuration change.
        CommentaryViewModel model = new ViewModelProvider(this).get(CommentaryViewModel.class);
        Intrinsics.checkNotNullExpressionValue(model, "ViewModelProvider(this).\u2026entViewModel::class.java)");
        viewModel = model;
        // Refresh handler. Both arguments are only checked for null. It reads webView, so it
        // expects onCreateView to have run first.
        final class CommentaryLoader extends Lambda implements Function2 {
            public CommentaryLoader() {
                super(2);
            }

            @Override
            public final Object invoke(Object requestKey, Object result) {
                // The casts throw ClassCastException if the key is not a String or the result is
                // not a Bundle.
                String key = (String) requestKey;
                Bundle bundle = (Bundle) result;
                Intrinsics.checkNotNullParameter(key, "<anonymous parameter 0>");
                Intrinsics.checkNotNullParameter(bundle, "<anonymous parameter 1>");
                WebView webView = CommentaryFragment.this.webView;
                if (webView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                CommentaryViewModel commentaryViewModel = CommentaryFragment.this.viewModel;
                if (commentaryViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // The result bundle's contents are ignored; any result under the key reloads the
                // page for the saved mode.
                webView.loadDataWithBaseURL("file:///android_asset/", commentaryViewModel.buildHtml(commentaryViewModel.settings.commentaryMode), "text/html", "utf-8", "");
                return Unit.INSTANCE;
            }
        }
        // The listener is registered on the parent FragmentManager, which delivers a result for
        // this key only once the fragment is at least started.
        FragmentKt.setFragmentResultListener(this, "COMMENTARY_REFRESH_NOTIFICATION", new CommentaryLoader());
    }

    /**
     * Saves the WebView's vertical scroll under "scrollY", the key onViewStateRestored reads back.
     */
    @Override // Fragment
    public final void onSaveInstanceState(Bundle bundle) {
        // The superclass saves the fragment's own state first; the scroll offset is added on top.
        super.onSaveInstanceState(bundle);
        WebView webView = this.webView;
        if (webView != null) {
            // The value is the raw pixel offset from the top of the page.
            bundle.putInt("scrollY", webView.getScrollY());
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("webView");
            throw null;
        }
    }
}

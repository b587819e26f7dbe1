/*
 * Shows the display options screen and keeps a preview in step with them. onCreate gets the
 * ThemeViewModel, and onCreateView inflates the layout, binds the widget fields and sets up the
 * preview WebView. onViewCreated reads both of those to copy the current globals into the widgets,
 * attach the change listeners and render the preview through updatePreview, so it must run after
 * them. On destroy, store writes the settings to the "Settings" preferences. Then, if the
 * navigation switch is unchanged, the parent gets a lookup result for the current verse; otherwise
 * the activity restarts.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import kotlin.jvm.internal.Ref;
import kotlin.Pair;
import androidx.fragment.app.Fragment;
import androidx.core.os.BundleKt;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import app.bible.BibleDatabase;
import app.bible2.ThemeViewModel;
import app.model.FileHeader;
import modes.BibleModes;

/** A class to set the "Display options" */
public final class DisplaySettingsFragment extends Fragment {
  public static final int STABILITY = 0;
  public WebView webView;
  public ThemeViewModel viewModel;
  public TextView fontSizeTextView;
  public SeekBar fontSizeSeekBar;
  public RadioGroup backgroundRadioGroup;
  public SwitchCompat redletterSwitch;
  public SwitchCompat pericopeSwitch;
  public SwitchCompat navigationSwitch;
  public ImageButton previousButton;
  public ImageButton nextButton;
  /**
   * Value of showNavigation when the view was set up; onDestroy compares the switch against it to
   * choose between a plain lookup and a restart.
   */
  public boolean navigationChecked;

  @Override
  public final void onDestroy() {
    // Settings are persisted first so that both the lookup and the restarted activity find the new
    // values already written.
    store(requireContext(), viewModel);
    super.onDestroy();
    // An unchanged navigation choice needs no restart, so the parent is asked to redisplay the
    // current verse instead.
    if (navigationSwitch.isChecked() == navigationChecked) {
      ThemeViewModel viewModel = this.viewModel;
      // Built as book.chapter.verse, so book 43, chapter 3, verse 3 gives "43.3.3", the same form
      // as the preview's verseid link.
      String verseId =
          viewModel.globals.book
              + "."
              + viewModel.globals.chapter
              + "."
              + viewModel.globals.verse;
      getParentFragmentManager().setFragmentResult(
          "BIBLE_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("verseId", verseId)));
    } else {
      // Restart the activity so the stored settings take effect
      requireActivity().finish();
      requireActivity().startActivity(requireActivity().getIntent());
    }
  }

  /**
   * Stores the session that the start restores: the current modules and verse, the compare and
   * parallel choices and the display settings (SharedPreferences "Settings"). MainActivity stores
   * it too whenever the app leaves the screen.
   */
  public static void store(Context context, ThemeViewModel viewModel) {
    // Store settings.
    SharedPreferences.Editor editor = context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit();
    editor.putString("backgroundColorScheme", viewModel.globals.theme);
    int bibleMode = viewModel.globals.layoutMode;
    // The layout mode is saved as the index from BibleModes.toIndex, not as the raw layoutMode
    // value.
    editor.putInt("bibleMode", BibleModes.toIndex(bibleMode));
    List<String> compareBibleFiles = new ArrayList<>();
    for (FileHeader compareBibleFile : viewModel.globals.compareBibles) {
      compareBibleFiles.add(compareBibleFile.name);
    }
    // An empty list removes the key rather than storing an empty string, so an absent key means no
    // compare Bibles; two names "A" and "B" are stored as "A~B".
    if (!compareBibleFiles.isEmpty()) {
      editor.putString("compareBibles", String.join("~", compareBibleFiles));
    } else {
      editor.remove("compareBibles");
    }
    List<String> compareLexiconFiles = new ArrayList<>();
    for (FileHeader compareLexiconFile : viewModel.globals.compareLexicons) {
      compareLexiconFiles.add(compareLexiconFile.name);
    }
    // Same rule as the compare Bibles: a list joined with "~", or no key at all when it is empty.
    if (!compareLexiconFiles.isEmpty()) {
      editor.putString(
          "compareLexicons", String.join("~", compareLexiconFiles));
    } else {
      editor.remove("compareLexicons");
    }
    editor.putInt("currentBibleBook", viewModel.globals.book);
    editor.putInt("currentBibleChapter", viewModel.globals.chapter);
    editor.putInt("currentBibleVerse", viewModel.globals.verse);
    // Each current volume is saved by its FileHeader name, so every one of these headers must be
    // non-null here.
    editor.putString("currentBibleVolume", viewModel.globals.currentBible.name);
    editor.putString("currentCommentaryVolume", viewModel.globals.currentCommentary.name);
    editor.putString("currentDevotionalVolume", viewModel.globals.currentDevotional.name);
    editor.putString("currentDictionaryVolume", viewModel.globals.currentDictionary.name);
    editor.putString("currentLexiconVolume", viewModel.globals.currentLexicon.name);
    editor.putString("currentReferenceVolume", viewModel.globals.currentReferenceBook.name);
    editor.putString("currentReferenceChapter", viewModel.globals.referenceChapter);
    editor.putString("currentReadingPlan", viewModel.globals.currentReadingPlan.name);
    editor.putBoolean("displayNavigation", viewModel.globals.showNavigation);
    editor.putBoolean("displayPericope", viewModel.globals.showPericopes);
    editor.putString("fontFamily", viewModel.globals.bodyFont);
    editor.putInt("fontSize", viewModel.globals.bodySize);
    List<String> parallelFiles = new ArrayList<>();
    for (FileHeader parallelFile : viewModel.globals.parallelBibles) {
      parallelFiles.add(parallelFile.name);
    }
    // Same rule again for parallel Bibles: a list joined with "~", or the key removed when the
    // list is empty.
    if (!parallelFiles.isEmpty()) {
      editor.putString("parallelBibles", String.join("~", parallelFiles));
    } else {
      editor.remove("parallelBibles");
    }
    editor.putBoolean("redLetterBible", viewModel.globals.redLetters);
    // apply queues the write in the background instead of blocking as commit would.
    editor.apply();
  }

  @Override
  public final void onViewCreated(View view, Bundle savedInstanceState) {
    // The size sits in an IntRef so that the seek bar listener shares one mutable value with this
    // method.
    Ref.IntRef fontSize = new Ref.IntRef();
    fontSize.element = viewModel.globals.bodySize;
    fontSizeTextView.setText(
        requireContext().getString(net.fennelia.fennelia.R.string.FONT_SIZE)
            + ": "
            + fontSize.element);
    // The seek bar starts at size 12: a size of 12 gives progress 0 and a size of 18 gives
    // progress 6.
    fontSizeSeekBar.setProgress(fontSize.element - 12);
    // A theme other than these four leaves no button checked; a null theme would throw, as a
    // switch on a String does.
    switch (viewModel.globals.theme) {
      case "daylight":
        backgroundRadioGroup.check(net.fennelia.fennelia.R.id.display_daylight_button);
        break;
      case "lamplight":
        backgroundRadioGroup.check(net.fennelia.fennelia.R.id.display_lamplight_button);
        break;
      case "dimlight":
        backgroundRadioGroup.check(net.fennelia.fennelia.R.id.display_dimlight_button);
        break;
      case "lowlight":
        backgroundRadioGroup.check(net.fennelia.fennelia.R.id.display_lowlight_button);
        break;
    }
    redletterSwitch.setChecked(viewModel.globals.redLetters);
    pericopeSwitch.setChecked(viewModel.globals.showPericopes);
    navigationChecked = viewModel.globals.showNavigation;
    navigationSwitch.setChecked(navigationChecked);
    // The previous and next buttons are shown only while navigation is on, so their visibility
    // mirrors the switch.
    if (navigationSwitch.isChecked()) {
      nextButton.setVisibility(View.VISIBLE);
      previousButton.setVisibility(View.VISIBLE);
    } else {
      nextButton.setVisibility(View.GONE);
      previousButton.setVisibility(View.GONE);
    }
    // Listeners are attached only after the initial values are set, so the setProgress, check and
    // setChecked calls above don't fire them.
    fontSizeSeekBar.setOnSeekBarChangeListener(
        new FontSizeSeekBarListener(fontSize, this));
    backgroundRadioGroup.setOnCheckedChangeListener(new DisplayOrSearchChangeListener(this, 0));
    redletterSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
    pericopeSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 0));
    navigationSwitch.setOnCheckedChangeListener(new CompoundCheckListener(this, 0));
    // Renders the preview once with the starting values.
    updatePreview();
  }

  /**
   * Renders John 3:3 as a sample, using the current font, size, colours and pericope choice from
   * the globals.
   */
  public final void updatePreview() {
    String appearance = "";
    if (viewModel.globals.showPericopes) {
      // The sample heading appears only when pericopes are shown.
      appearance += "<h2>You Must Be Born Again</h2>";
    }
    appearance +=
        "<p class=\"bible\"><a href=\"verseid:43.3.3\" id=\"43.3.3\"><span class=\"verse\">Joh 3:3</span>&nbsp;&nbsp;</a>Jesus answered and said unto him, <red>Verily, verily, I say unto thee, Except a man be born again, he cannot see the kingdom of God.</red></p>";
    // Font, size and colours go inline on the body, so a bodySize of 18 becomes "font-size:18px".
    String html =
        viewModel.globals.htmlHeader
            + "<body style=\"font-family:'"
            + viewModel.globals.bodyFont
            + "'; font-size:"
            + viewModel.globals.bodySize
            + "px; text-align:left; color:"
            + viewModel.globals.textColor
            + "; background-color:"
            + viewModel.globals.backgroundColor
            + ";\" id=\"body\">\n";
    html +=
        viewModel.utils.toHtml(appearance, true, true);
    html += "\n</body></html>";
    // The asset base URL lets relative references in htmlHeader resolve to files in the app's
    // assets.
    webView.loadDataWithBaseURL(
        "file:///android_asset/", html, "text/html", "utf-8", "");
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The provider is keyed to this fragment, so the ViewModel is created once and kept across
    // configuration changes.
    ThemeViewModel model = new ViewModelProvider(this).get(ThemeViewModel.class);
    viewModel = model;
  }

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view =
        inflater.inflate(net.fennelia.fennelia.R.layout.fragment_display, container, false);
    TextView textView = view.findViewById(net.fennelia.fennelia.R.id.display_textview);
    fontSizeTextView = view.findViewById(net.fennelia.fennelia.R.id.display_fontsize_textview);
    fontSizeSeekBar = view.findViewById(net.fennelia.fennelia.R.id.display_fontsize_seekbar);
    backgroundRadioGroup =
        view.findViewById(net.fennelia.fennelia.R.id.display_background_group);
    redletterSwitch = view.findViewById(net.fennelia.fennelia.R.id.display_redletter_switch);
    pericopeSwitch = view.findViewById(net.fennelia.fennelia.R.id.display_pericope_switch);
    navigationSwitch = view.findViewById(net.fennelia.fennelia.R.id.display_navigation_switch);
    previousButton = view.findViewById(net.fennelia.fennelia.R.id.display_previous_button);
    nextButton = view.findViewById(net.fennelia.fennelia.R.id.display_next_button);
    webView = view.findViewById(net.fennelia.fennelia.R.id.display_preview_webview);
    // A fixed 100 percent text zoom keeps the system font scale from changing the preview, so
    // bodySize shows exactly as chosen.
    webView.getSettings().setTextZoom(100);
    webView.getSettings().setSupportZoom(false);
    // Removes the share, web search and process text items from the preview's text selection menu.
    webView.getSettings().setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT);
    return view;
  }
}

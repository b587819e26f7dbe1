package app.ui;

import android.content.SharedPreferences;
import kotlin.jvm.internal.Ref;
import kotlin.Pair;
import androidx.fragment.app.FragmentKt;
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
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import app.bible.BibleDatabase;
import app.bible2.ThemeViewModel;
import app.model.FileHeader;
import app.util.BibleModes;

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
  public boolean navigationChecked;

  @Override
  public final void E() {
    // The navigation switch is compared with its value when the view was bound. If it is
    // unchanged, no restart is needed, so the current verse is sent back through a lookup
    // notification instead.
    if (navigationSwitch.isChecked() == navigationChecked) {
      ThemeViewModel viewModel = this.viewModel;
      // Built as book.chapter.verse. For example, book 43, chapter 3, verse 3 gives "43.3.3", the
      // same form as the anchor id in the preview markup.
      String verseId =
          viewModel.settings.currentBibleBook
              + "."
              + viewModel.settings.currentBibleChapter
              + "."
              + viewModel.settings.currentBibleVerse;
      FragmentKt.setFragmentResult(
          this, "BIBLE_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("verseId", verseId)));
      H = true;
    } else {
      // Store settings.
      SharedPreferences.Editor editor = U().getSharedPreferences("Settings", 0).edit();
      ThemeViewModel viewModel = this.viewModel;
      editor.putString("backgroundColorScheme", viewModel.settings.backgroundColorScheme);
      int bibleMode = viewModel.settings.bibleMode;
      editor.putInt("bibleMode", BibleModes.toIndex(bibleMode));
      List<String> compareBibleFiles = new ArrayList<>();
      for (FileHeader compareBibleFile : viewModel.settings.compareBibles) {
        compareBibleFiles.add(compareBibleFile.name);
      }
      // An empty selection removes the key, so no stale list from an earlier save is left behind.
      if (!compareBibleFiles.isEmpty()) {
        editor.putString("compareBibles", x4.f_2.b0(compareBibleFiles, "~", null, null, null, 62));
      } else {
        editor.remove("compareBibles");
      }
      List<String> compareLexiconFiles = new ArrayList<>();
      for (FileHeader compareLexiconFile : viewModel.settings.compareLexicons) {
        compareLexiconFiles.add(compareLexiconFile.name);
      }
      if (!compareLexiconFiles.isEmpty()) {
        editor.putString(
            "compareLexicons", x4.f_2.b0(compareLexiconFiles, "~", null, null, null, 62));
      } else {
        editor.remove("compareLexicons");
      }
      editor.putInt("currentBibleBook", viewModel.settings.currentBibleBook);
      editor.putInt("currentBibleChapter", viewModel.settings.currentBibleChapter);
      editor.putInt("currentBibleVerse", viewModel.settings.currentBibleVerse);
      editor.putString("currentBibleVolume", viewModel.settings.currentBibleVolume.name);
      editor.putString("currentCommentaryVolume", viewModel.settings.currentCommentaryVolume.name);
      editor.putString("currentDevotionalVolume", viewModel.settings.currentDevotionalVolume.name);
      editor.putString("currentDictionaryVolume", viewModel.settings.currentDictionaryVolume.name);
      editor.putString("currentLexiconVolume", viewModel.settings.currentLexiconVolume.name);
      editor.putString("currentReferenceVolume", viewModel.settings.currentReferenceVolume.name);
      editor.putString("currentReferenceChapter", viewModel.settings.currentReferenceChapter);
      editor.putString("currentReadingPlan", viewModel.settings.currentReadingPlan.name);
      editor.putBoolean("displayNavigation", viewModel.settings.displayNavigation);
      editor.putBoolean("displayPericope", viewModel.settings.displayPericope);
      editor.putString("fontFamily", viewModel.settings.fontFamily);
      editor.putInt("fontSize", viewModel.settings.fontSize);
      List<String> parallelFiles = new ArrayList<>();
      for (FileHeader parallelFile : viewModel.settings.parallelBibles) {
        parallelFiles.add(parallelFile.name);
      }
      if (!parallelFiles.isEmpty()) {
        editor.putString("parallelBibles", x4.f_2.b0(parallelFiles, "~", null, null, null, 62));
      } else {
        editor.remove("parallelBibles");
      }
      editor.putBoolean("redLetterBible", viewModel.settings.redLetterBible);
      // apply() updates the in-memory preferences at once and writes to disk later, so the
      // restarted activity in the same process reads the new values.
      editor.apply();
      H = true;

      // Restart the activity so the stored settings take effect
      T().finish();
      T().startActivity(T().getIntent());
    }
  }

  @Override
  public final void L(View view) {
    Ref.IntRef fontSettings = new Ref.IntRef();
    fontSettings.f = viewModel.settings.fontSize;
    fontSizeTextView.setText(
        U().getString(net.fennelia.fennelia.R.string.FONT_SIZE)
            + ": "
            + fontSettings.f);
    // The seek bar starts at size 12, so progress is size minus 12. For example, size 18 gives
    // progress 6.
    fontSizeSeekBar.setProgress(fontSettings.f - 12);
    // A scheme outside these four leaves no radio button checked.
    switch (viewModel.settings.backgroundColorScheme) {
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
    redletterSwitch.setChecked(viewModel.settings.redLetterBible);
    pericopeSwitch.setChecked(viewModel.settings.displayPericope);
    // Kept so the close path can tell whether navigation was toggled while the screen was open.
    navigationChecked = viewModel.settings.displayNavigation;
    navigationSwitch.setChecked(navigationChecked);
    if (navigationSwitch.isChecked()) {
      nextButton.setVisibility(View.VISIBLE);
      previousButton.setVisibility(View.VISIBLE);
    } else {
      nextButton.setVisibility(View.GONE);
      previousButton.setVisibility(View.GONE);
    }
    // Listeners are attached only after the initial values are set, so that loading the controls
    // does not fire change callbacks.
    fontSizeSeekBar.setOnSeekBarChangeListener(
        new FontSizeSeekBarListener(fontSettings, this));
    backgroundRadioGroup.setOnCheckedChangeListener(new DisplayOrSearchChangeListener(this, 0));
    redletterSwitch.setOnCheckedChangeListener(new SwitchCheckedListener(this));
    pericopeSwitch.setOnCheckedChangeListener(new CheckChangeHandler(this, 0));
    navigationSwitch.setOnCheckedChangeListener(new CompoundCheckListener(this, 0));
    updatePreview();
  }

  public final void updatePreview() {
    String appearance = "";
    // The pericope heading appears only when that setting is on, so the preview matches the
    // switch.
    if (viewModel.settings.displayPericope) {
      appearance += "<h2>You Must Be Born Again</h2>";
    }
    appearance +=
        "<p class=\"bible\"><a href=\"verseid:43.3.3\" id=\"43.3.3\"><span class=\"verse\">Joh 3:3</span>&nbsp;&nbsp;</a>Jesus answered and said unto him, <red>Verily, verily, I say unto thee, Except a man be born again, he cannot see the kingdom of God.</red></p>";
    // Font family, size in pixels and colours come straight from settings, so the preview reflects
    // unsaved changes each time it is rebuilt.
    String html =
        viewModel.settings.htmlHeader
            + "<body style=\"font-family:'"
            + viewModel.settings.fontFamily
            + "'; font-size:"
            + viewModel.settings.fontSize
            + "px; text-align:left; color:"
            + viewModel.settings.textColor
            + "; background-color:"
            + viewModel.settings.backgroundColor
            + ";\" id=\"body\">\n";
    html +=
        BibleDatabase.toHtml(
            viewModel.bibleDatabase, appearance, true, true, false, 8);
    html += "\n</body></html>";
    // The asset base URL lets relative references in the header resolve against the app's bundled
    // assets.
    webView.loadDataWithBaseURL(
        "file:///android_asset/", html, "text/html", "utf-8", "");
  }

  @Override
  public final void C(Bundle savedInstanceState) {
    super.C(savedInstanceState);
    // Scoped to this fragment, so the view model survives configuration changes of this screen
    // only.
    ViewModel viewModelProvider = new ViewModelProvider(this).get(ThemeViewModel.class);
    viewModel = (ThemeViewModel) viewModelProvider;
  }

  @Override
  public final View D(LayoutInflater inflater, ViewGroup container, Bundle b) {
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
    nextButton = view.findViewById(net.fennelia.fennelia.R.id.display_previous_button);
    previousButton = view.findViewById(net.fennelia.fennelia.R.id.display_next_button);
    webView = view.findViewById(net.fennelia.fennelia.R.id.display_preview_webview);
    // Fixed at 100% so the system font scale does not alter the preview, and the pixel size shows
    // as chosen.
    webView.getSettings().setTextZoom(100);
    webView.getSettings().setSupportZoom(false);
    // Removes share, web search and text processing from the selection menu of the preview.
    webView.getSettings().setDisabledActionModeMenuItems(WebSettings.MENU_ITEM_SHARE | WebSettings.MENU_ITEM_WEB_SEARCH | WebSettings.MENU_ITEM_PROCESS_TEXT);
    return view;
  }
}

/*
 * Hosts every screen of the app in one DrawerLayout. onCreate adds MainFragment to the content
 * container once and imports any module file the activity was opened on. onPostCreate shows the
 * intro on first start, and onStop stores the session. Menu items open screens by setting at most
 * one argument and calling showScreen, which adds the screen over the manager's first fragment,
 * hides that fragment and records the step on the back stack. The bookmark, history and download
 * items are found by their position in parallel tables, and that position gives the kind passed as
 * TYPE.
 */
package net.fennelia.fennelia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.Locale;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.bible2.ThemeViewModel;
import app.ui.BookFilterFragment;
import app.ui.BookmarkFragment;
import app.ui.CategoryFragment;
import app.ui.CompareFragment;
import app.ui.CopyFragment;
import app.ui.CustomFragment;
import app.ui.DisplaySettingsFragment;
import app.ui.HistoryFragment;
import app.ui.IntroFragment;
import app.ui.MainFragment;
import app.ui.NoteEditorFragment;
import app.ui.NoteFragment;
import app.ui.ResourceFragment;
import modes.BibleModes;

/**
 * The app's only activity: a DrawerLayout whose content is activity_fragment_container, where the
 * screens are shown, and whose END drawer is activity_bible_navigation, where the passage pickers are.
 */
public class MainActivity extends AppCompatActivity {
  public static final int DEFAULT_PAGE_INDEX = 0;

  /** The menu items of each kind (1 Bible ... 6 devotional), in kind order. */
  private static final int[] BOOKMARK_ITEMS = {R.id.menu_bookmarks_bible, R.id.menu_bookmarks_commentary,
      R.id.menu_bookmarks_dictionary, R.id.menu_bookmarks_lexicon, R.id.menu_bookmarks_reference, R.id.menu_bookmarks_devotional};
  /**
   * History items by kind: the entry at kind - 1 belongs to that kind, in the same order as
   * BOOKMARK_ITEMS.
   */
  private static final int[] HISTORY_ITEMS = {R.id.menu_history_bible, R.id.menu_history_commentary,
      R.id.menu_history_dictionary, R.id.menu_history_lexicon, R.id.menu_history_reference, R.id.menu_history_devotional};
  /**
   * Download items by kind, in the same order; the matching kind becomes BookFilterFragment's
   * TYPE.
   */
  private static final int[] DOWNLOAD_ITEMS = {R.id.menu_downloads_bibles, R.id.menu_downloads_commentaries,
      R.id.menu_downloads_dictionaries, R.id.menu_downloads_lexicons, R.id.menu_downloads_reference_books, R.id.menu_downloads_devotionals};

  public DrawerLayout drawerLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawerLayout = findViewById(R.id.activity_drawer_layout);
    // Only on a fresh start. After recreation the fragment manager restores MainFragment itself,
    // and adding it again would stack a second copy.
    if (savedInstanceState == null) {
      // MainFragment comes first, so that fragments[0] is the main screen the others open over.
      getSupportFragmentManager().beginTransaction()
          .add(R.id.activity_fragment_container, new MainFragment())
          .commitNow();
    }
    // Opened on a module file (ACTION_VIEW): a reading plan joins the plans, any other module its
    // kind's list.
    Intent intent = getIntent();
    Uri uri = intent.getData();
    // Also limited to a fresh start, so recreating the activity does not import the same file
    // again.
    if (savedInstanceState == null && Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null) {
      // The path is upper-cased with the root locale, so .brpi and .BRPI both match. A null path
      // becomes the text null and goes to the data-directory import.
      if (String.valueOf(uri.getPath()).toUpperCase(Locale.ROOT).endsWith(".BRPI")) {
        BibleDatabase.instance.copyUriToUserDirectory(uri);
      } else {
        BibleDatabase.instance.importUriToDataDirectory(uri);
      }
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // The intro shows once, on the first start, over the main screen; it comes after the tabs,
    // which MainFragment adds once its view exists, so that they stand in the order it reads back.
    SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
    // firstStart reads as true until it has been written, so a new install shows the intro.
    if (savedInstanceState == null && preferences.getBoolean("firstStart", true)) {
      // The flag is cleared before the intro is shown; apply writes it in the background.
      preferences.edit().putBoolean("firstStart", false).apply();
      showIntro();
    }
  }

  @Override
  protected void onStop() {
    // The session (current modules, verse and choices) is stored whenever the app leaves the screen.
    DisplaySettingsFragment.store(this, new ViewModelProvider(this).get(ThemeViewModel.class));
    super.onStop();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Kinds 1 to 6 are tried in turn. For example, the third history item matches at kind 3 and
    // opens HistoryFragment with TYPE 3.
    int id = item.getItemId();
    for (int kind = 1; kind <= 6; kind++) {
      if (id == BOOKMARK_ITEMS[kind - 1]) return open(new BookmarkFragment(), "TYPE", kind);
      if (id == HISTORY_ITEMS[kind - 1]) return open(new HistoryFragment(), "TYPE", kind);
      if (id == DOWNLOAD_ITEMS[kind - 1]) return open(new BookFilterFragment(), "TYPE", kind);
    }
    // The settings are read only by the note editor case, for the current verse.
    AppSettings settings = AppSettings.instance;
    switch (id) {
      case R.id.menu_installed:
        return open(new ResourceFragment(), null, null);
      case R.id.menu_categories:
        // The categories item passes TOTALS false, while the tag totals item goes through
        // CategoryFragment's companion factory instead.
        return open(new CategoryFragment(), "TOTALS", false);
      case R.id.menu_tag_totals:
        return open(CategoryFragment.Companion.newInstance(), null, null);
      case R.id.menu_custom_categories:
        return open(new CustomFragment(), null, null);
      // VERSEID joins book, chapter and verse with dots; for example, book 43, chapter 3, verse 16
      // gives 43.3.16.
      case R.id.menu_note_editor:
        // The editor acts on the current verse.
        return open(new NoteEditorFragment(), "VERSEID", settings.book + "." + settings.chapter + "." + settings.verse);
      case R.id.menu_notes:
        return open(new NoteFragment(), null, null);
      case R.id.menu_compare:
        // CompareFragment takes the kind as its stored value (ordinal + 1): 2 for Bibles.
        return open(CompareFragment.newInstance(BibleModes.VERSION.ordinal() + 1, true), null, null);
      case R.id.menu_parallel:
        return open(CompareFragment.newInstance(BibleModes.VERSION.ordinal() + 1, false), null, null);
      case R.id.menu_compare_lexicons:
        // LEXICON.ordinal() is 4, so compare lexicons passes 5.
        return open(CompareFragment.newInstance(BibleModes.LEXICON.ordinal() + 1, true), null, null);
      case R.id.menu_copy:
        return open(CopyFragment.Companion.newInstance(), null, null);
      case R.id.menu_display:
        return open(new DisplaySettingsFragment(), null, null);
      case R.id.menu_intro:
        // The menu can reopen the intro at any time, and doing so leaves firstStart untouched.
        showIntro();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /** Adds all the intro pages over the main screen, on the back stack: done (or back) pops them. */
  private void showIntro() {
    Bundle arguments = new Bundle();
    // INTRO true is IntroFragment's only argument.
    arguments.putSerializable("INTRO", true);
    IntroFragment intro = new IntroFragment();
    intro.setArguments(arguments);
    // Unlike showScreen, nothing is hidden: the intro is added over whatever the container shows,
    // under a null back-stack name.
    getSupportFragmentManager().beginTransaction()
        .setReorderingAllowed(true)
        .add(R.id.activity_fragment_container, intro, null)
        .addToBackStack(null)
        .commit();
  }

  /** Shows a screen over the first one in activity_fragment_container, with the back stack. */
  private boolean open(Fragment fragment, String key, Serializable value) {
    // With a null key no Bundle is set, so the screen has no arguments.
    if (key != null) {
      Bundle arguments = new Bundle();
      arguments.putSerializable(key, value);
      fragment.setArguments(arguments);
    }
    showScreen(getSupportFragmentManager(), fragment);
    // Always true, so the menu item counts as handled.
    return true;
  }

  /**
   * Shows a screen in activity_fragment_container over the first fragment (the main screen), which
   * it hides, on the back stack: the way every screen opens another.
   */
  public static void showScreen(FragmentManager manager, Fragment screen) {
    // get(0) requires at least one fragment in the manager. Only that first fragment is hidden, so
    // a screen opened from another screen is added over it while the earlier one stays beneath.
    // Popping the entry undoes both the add and the hide.
    manager.beginTransaction().setReorderingAllowed(true)
        .add(R.id.activity_fragment_container, screen, null)
        .hide(manager.getFragments().get(0))
        .addToBackStack(null)
        .commit();
  }
}

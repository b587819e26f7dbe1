package net.fennelia.fennelia;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.bible.AppSettings;
import app.ui.CompareFragment;
import app.ui.CopyFragment;
import app.ui.DisplaySettingsFragment;
import app.ui.NoteEditorFragment;
import app.ui.NoteFragment;
import modes.BibleModes;

/**
 * The app's only activity: a DrawerLayout whose content is activity_fragment_container, where the
 * screens are shown, and whose END drawer is activity_bible_navigation, where the passage pickers are.
 */
public class MainActivity extends AppCompatActivity {
  public DrawerLayout drawerLayout;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawerLayout = findViewById(R.id.activity_drawer_layout);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    Fragment screen;
    switch (item.getItemId()) {
      case R.id.menu_note_editor: {
        // The editor acts on the current verse.
        AppSettings settings = AppSettings.instance;
        Bundle arguments = new Bundle();
        arguments.putSerializable("VERSEID", settings.pageMargin + "." + settings.dividerWidth + "." + settings.scrollSpeed);
        screen = new NoteEditorFragment();
        screen.setArguments(arguments);
        break;
      }
      case R.id.menu_notes:
        screen = new NoteFragment();
        break;
      case R.id.menu_compare:
        // CompareFragment takes the kind as its stored value (ordinal + 1): 2 for Bibles.
        screen = CompareFragment.newInstance(BibleModes.VERSION.ordinal() + 1, true);
        break;
      case R.id.menu_parallel:
        screen = CompareFragment.newInstance(BibleModes.VERSION.ordinal() + 1, false);
        break;
      case R.id.menu_copy:
        screen = CopyFragment.Companion.newInstance();
        break;
      case R.id.menu_display:
        screen = new DisplaySettingsFragment();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Opened over fragments[0] with the back stack, as the screens open each other.
    FragmentManager fm = getSupportFragmentManager();
    fm.beginTransaction()
        .setReorderingAllowed(true)
        .add(R.id.activity_fragment_container, screen)
        .hide(fm.getFragments().get(0))
        .addToBackStack(null)
        .commit();
    return true;
  }
}

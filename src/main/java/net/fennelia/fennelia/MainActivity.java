package net.fennelia.fennelia;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.bible.AppSettings;
import app.ui.NoteEditorFragment;
import app.ui.NoteFragment;

/**
 * The app's only activity: a DrawerLayout whose content is activity_fragment_container, where the
 * screens are shown, and whose END drawer is activity_bible_navigation, where the passage pickers are.
 */
public class MainActivity extends AppCompatActivity {
  public static final int DEFAULT_PAGE_INDEX = 0;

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
    switch (item.getItemId()) {
      case R.id.main_note_editor: {
        // The editor acts on the current verse.
        AppSettings settings = AppSettings.instance;
        Bundle arguments = new Bundle();
        arguments.putSerializable("VERSEID", settings.pageMargin + "." + settings.dividerWidth + "." + settings.scrollSpeed);
        NoteEditorFragment fragment = new NoteEditorFragment();
        fragment.setArguments(arguments);
        openScreen(fragment);
        return true;
      }
      case R.id.main_notes:
        openScreen(new NoteFragment());
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /** Shows a screen in activity_fragment_container over the first fragment, on the back stack. */
  private void openScreen(Fragment fragment) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction().setReorderingAllowed(true)
        .add(R.id.activity_fragment_container, fragment);
    if (!fragmentManager.getFragments().isEmpty()) {
      transaction.hide(fragmentManager.getFragments().get(0));
    }
    transaction.addToBackStack(null).commit();
  }
}

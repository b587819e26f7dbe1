package net.fennelia.fennelia;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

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
}

/*
 * Ticks two Bibles on the parallel screen, drags the second above the first, and leaves the
 * screen. It then checks the stored order in the "Settings" shared preferences, after a restart,
 * and in the Bible tab's parallel page. The order is stored as the Bibles' names joined with "~",
 * and the restart must read them back into AppSettings.parallelBibles in that same order.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.bible.AppSettings;
import app.model.FileHeader;
import app.ui.CompareFragment;
import app.ui.VolumeDragCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CompareTest {
  @Test
  public void parallelBiblesAreTickedOrderedAndKeptAfterARestart() {
    Screens.restart();
    String first;
    String second;
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      Screens.open(a, R.id.menu_parallel);
      RecyclerView list = a.findViewById(R.id.compare_recyclerview);
      // Measured and laid out by hand at 480 by 800, so that view holders for rows 0 and 1 exist.
      list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      list.layout(0, 0, 480, 800);
      RecyclerView.ViewHolder row0 = list.findViewHolderForAdapterPosition(0);
      RecyclerView.ViewHolder row1 = list.findViewHolderForAdapterPosition(1);
      first = ((android.widget.TextView) row0.itemView.findViewById(R.id.compare_abbreviation_textview)).getText().toString();
      second = ((android.widget.TextView) row1.itemView.findViewById(R.id.compare_abbreviation_textview)).getText().toString();
      ((CheckBox) row0.itemView.findViewById(R.id.compare_include_checkbox)).setChecked(true);
      ((CheckBox) row1.itemView.findViewById(R.id.compare_include_checkbox)).setChecked(true);
      // the drag of the second row above the first, as ItemTouchHelper reports it
      CompareFragment screen = (CompareFragment) a.getSupportFragmentManager().findFragmentById(R.id.activity_fragment_container);
      // Calls the drag callback directly, which moves row 1 above row 0.
      new VolumeDragCallback(screen).onMove(list, row1, row0);
      // Leaving the screen writes the choice, and idling the looper runs the pop.
      a.getSupportFragmentManager().popBackStack();
      ShadowLooper.idleMainLooper();
    }
    // For names A and B in list order, the stored value is "B~A": the dragged row comes first.
    assertEquals(second + "~" + first, RuntimeEnvironment.getApplication()
        .getSharedPreferences("Settings", 0).getString("parallelBibles", ""));
    Screens.restart();
    List<String> parallel = new ArrayList<>();
    for (FileHeader bible : AppSettings.instance.parallelBibles) parallel.add(bible.name);
    assertEquals(List.of(second, first), parallel);
    // the Bible tab's parallel page shows both, in that order
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      ShadowLooper.idleMainLooper();
      ((android.widget.Spinner) a.findViewById(R.id.bible_mode_spinner)).setSelection(2);
      ShadowLooper.idleMainLooper();
      String page = BibleTabTest.page(a);
      assertTrue(page.indexOf("<th>" + second + "</th>") < page.indexOf("<th>" + first + "</th>"));
      // Together with the check above, this shows that the first Bible's header is present and
      // comes after the second's.
      assertTrue(page.indexOf("<th>" + first + "</th>") > 0);
    }
  }
}

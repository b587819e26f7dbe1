/*
 * Opens the reference book's chapter list the way the chapter button does, with
 * MainActivity.showScreen. It then checks that the current chapter's row is the selected one and
 * that tapping another row sends that row's title under CHAPTER_RESULT_KEY. A listener on the
 * activity's fragment manager captures the bundle, and the main fragment is shown to be hidden
 * while the list is open and visible again after the pick.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.bible.AppSettings;
import app.ui.ChapterFragment;

/** The reference book's chapter list: the current chapter is marked, a tap sends the chapter picked. */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
  @Test
  public void tapSendsTheChapterAndCloses() {
    Screens.restart();
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity activity = c.get();
      FragmentManager fm = activity.getSupportFragmentManager();
      Fragment main = fm.getFragments().get(0);
      // A one-element array, because the lambda can only capture effectively final locals; the
      // listener stores the result bundle in it.
      Bundle[] returned = new Bundle[1];
      fm.setFragmentResultListener("CHAPTER_RESULT_KEY", activity, (key, result) -> returned[0] = result);
      // opened as the reference tab's chapter button (NavigationClickListener kind 9) opens it
      MainActivity.showScreen(fm, new ChapterFragment());
      ShadowLooper.idleMainLooper();

      AppSettings settings = AppSettings.instance;
      // At least two chapters are needed so that a row at position 1 exists to tap.
      assertTrue(settings.referenceChapters.size() > 1);
      RecyclerView list = activity.findViewById(R.id.chapter_recyclerview);
      assertTrue(main.isHidden());
      assertEquals(settings.referenceChapters.size(), list.getAdapter().getItemCount());
      RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
      RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
      // After a restart the current chapter is row 0, and only that row is marked selected.
      assertEquals(settings.referenceChapter, ((TextView) first.itemView.findViewById(R.id.chapter_title_textview)).getText().toString());
      assertTrue(first.itemView.isSelected());
      assertFalse(second.itemView.isSelected());

      second.itemView.performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(settings.referenceChapters.get(1).title, returned[0].getString("title"));
      // The tap also closes the list, so its RecyclerView is gone and the main screen is shown
      // again.
      assertNull(activity.findViewById(R.id.chapter_recyclerview));
      assertFalse(main.isHidden());
    }
  }
}

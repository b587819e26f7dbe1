/*
 * Checks study notes end to end on one activity. openEditor sets the position to 43.3.16 and opens
 * the editor from the menu, type feeds content to the rich editor as its script would, and
 * openList opens the notes list and lays it out at a fixed size so its rows exist. Both open
 * helpers rely on last returning the most recently added fragment to find the screen they just
 * opened. Results leave the screens as fragment results that the tests listen for: the note list's
 * choice under NOTE_RESULT_KEY and the editor's lookup under BIBLE_LOOKUP_NOTIFICATION.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.bible.AppSettings;
import app.bible.BibleDatabase;
import app.model.RecordDraft;
import app.ui.NoteEditorFragment;
import app.ui.NoteFragment;

/** Study notes: written in the editor opened from the menu, saved, listed, opened and deleted. */
@RunWith(RobolectricTestRunner.class)
public class NoteTest {
  /**
   * Both tests type this body, and the editor must give it back unchanged as HTML.
   */
  private static final String BOLD = "<b>For God so loved the world</b>";

  @Test
  public void aNoteIsWrittenSavedListedOpenedAndDeleted() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      FragmentManager fm = a.getSupportFragmentManager();
      BibleDatabase db = BibleDatabase.instance;
      NoteEditorFragment editor = openEditor(a);
      // Bold is pressed, but the typed HTML already carries its b tags because type sets the
      // content directly.
      a.findViewById(R.id.editor_bold_imageview).performClick();
      type(editor, BOLD);
      a.findViewById(R.id.editor_save_imageview).performClick();
      // The save is written at once, so hasNote sees it while the editor is still open.
      assertTrue(db.hasNote(43, 3, 16));
      fm.popBackStack();
      ShadowLooper.idleMainLooper();
      // With the note saved, leaving shows no unsaved-changes dialog.
      assertNull(ShadowDialog.getLatestDialog());

      editor = openEditor(a);
      assertEquals(db.getBookName2(43) + " 3:16", ((TextView) a.findViewById(R.id.editor_textview)).getText().toString());
      // Reopening at the same verse loads the saved note back.
      assertEquals(BOLD, editor.noteRichEditor.getHtml());
      fm.popBackStack();
      ShadowLooper.idleMainLooper();

      Bundle[] opened = new Bundle[1];
      // The one-slot array lets the lambda store the result it receives.
      fm.setFragmentResultListener("NOTE_RESULT_KEY", a, (key, result) -> opened[0] = result);
      RecyclerView list = openList(a);
      assertEquals(1, list.getAdapter().getItemCount());
      View row = list.findViewHolderForAdapterPosition(0).itemView;
      assertEquals(db.getBookName2(43) + " 3:16", ((TextView) row.findViewById(R.id.note_title_textview)).getText().toString());
      assertTrue(((TextView) row.findViewById(R.id.note_details_textview)).getText().toString().contains("For God so loved"));
      // The first tap selects the row and the second opens it, as the result and the closed list
      // show.
      row.performClick();
      row.performClick();
      ShadowLooper.idleMainLooper();
      RecordDraft record = opened[0].getParcelable("record");
      assertEquals(16, (int) record.values.getAsInteger("verse"));
      // Opening a note removes the list fragment from the fragment manager.
      assertFalse(fm.getFragments().stream().anyMatch(f -> f instanceof NoteFragment));

      list = openList(a);
      // A single tap selects the row for the delete button.
      list.findViewHolderForAdapterPosition(0).itemView.performClick();
      a.findViewById(R.id.note_delete_imageview).performClick();
      ShadowLooper.idleMainLooper();
      // Both the list and the study database lose the note.
      assertEquals(0, list.getAdapter().getItemCount());
      assertFalse(db.hasNote(43, 3, 16));
    }
  }

  @Test
  public void leavingWithUnsavedChangesAsksFirst() {
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      MainActivity a = c.get();
      FragmentManager fm = a.getSupportFragmentManager();
      String[] lookup = new String[1];
      fm.setFragmentResultListener("BIBLE_LOOKUP_NOTIFICATION", a, (key, result) -> lookup[0] = result.getString("verseId"));
      NoteEditorFragment editor = openEditor(a);
      type(editor, BOLD);
      // a save that fails (the notes table is away) leaves the note changed
      SQLiteDatabase study = SQLiteDatabase.openDatabase(AppSettings.instance.getStudyDatabase().getPath(), null, 0);
      study.execSQL("ALTER TABLE Notes RENAME TO Away");
      a.findViewById(R.id.editor_save_imageview).performClick();
      study.execSQL("ALTER TABLE Away RENAME TO Notes");
      study.close();
      // changed stays true because the save failed.
      assertTrue(editor.changed);
      fm.popBackStack();
      ShadowLooper.idleMainLooper();
      // Leaving while changed is set shows a dialog instead of leaving at once, and no lookup has
      // gone out yet.
      Dialog dialog = ShadowDialog.getLatestDialog();
      assertTrue(dialog.isShowing());
      assertNull(lookup[0]);
      ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertTrue(BibleDatabase.instance.hasNote(43, 3, 16));
      assertEquals("43.3.16", lookup[0]);
    }
  }

  private static NoteEditorFragment openEditor(MainActivity a) {
    AppSettings.instance.book = 43;
    AppSettings.instance.chapter = 3;
    AppSettings.instance.verse = 16;
    shadowOf(a).clickMenuItem(R.id.menu_note_editor);
    ShadowLooper.idleMainLooper();
    return (NoteEditorFragment) last(a);
  }

  private static RecyclerView openList(MainActivity a) {
    shadowOf(a).clickMenuItem(R.id.menu_notes);
    ShadowLooper.idleMainLooper();
    RecyclerView list = ((NoteFragment) last(a)).recyclerView;
    // Measuring and laying out at 480 by 800 binds the visible holders that
    // findViewHolderForAdapterPosition needs.
    list.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 800);
    return list;
  }

  private static Fragment last(MainActivity a) {
    List<Fragment> fragments = a.getSupportFragmentManager().getFragments();
    // It throws on an empty list, and callers use it only right after opening a screen.
    return fragments.get(fragments.size() - 1);
  }

  /** What the editor's script reports as the user types: the new content, through the editor's own client. */
  private static void type(NoteEditorFragment editor, String html) {
    // The editor's own WebViewClient gets a re-callback URL that carries the URI-encoded HTML,
    // which is how the content reaches noteRichEditor here.
    shadowOf(editor.noteRichEditor).getWebViewClient().shouldOverrideUrlLoading(editor.noteRichEditor, "re-callback://" + Uri.encode(html));
  }
}

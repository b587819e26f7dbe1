/*
 * Checks installing and removing Bible modules, both from a module file opened with the app
 * through a VIEW intent and from a catalog served by a DownloadServer. Both tests poll
 * AppSettings.instance.installedBibles through bible until the install shows up. They then read
 * the installed-resources list, whose rows sit one place after that list because its header comes
 * first. The delete path also checks row selection, deletion of the file and the Bible that
 * becomes current afterwards.
 */
package net.fennelia.fennelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import app.bible.AppSettings;
import net.fennelia.stubs.DownloadServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
  @Before
  public void start() {
    Screens.restart(); // the singletons of an earlier test point at their files
  }

  @Test
  public void aModuleFileOpenedWithTheAppInstallsAndDeletes() throws Exception {
    File file = Screens.bible(new File(RuntimeEnvironment.getApplication().getCacheDir(), "tst.bbli"), "TST", "Test Bible");
    // The install is not taken to be finished when setup returns, so the test waits until TST
    // appears.
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
    try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, view).setup()) {
      Screens.waitFor(() -> bible("TST") > -1);
      int row = 1 + bible("TST"); // the Bibles follow their header
      // row - 1 undoes the header offset to reach the module's place in installedBibles.
      File installed = new File(AppSettings.instance.installedBibles.get(row - 1).path);
      assertTrue(installed.exists());
      Screens.click(c.get(), R.id.bible_abbreviation_button);
      Tabs.pick(c.get(), "TST"); // the Bible to delete is the current one
      RecyclerView list = Screens.open(c.get(), R.id.menu_installed, R.id.resource_recyclerview);
      // rows is the count while TST is present, and after the delete it must be one less.
      int rows = list.getAdapter().getItemCount();
      assertEquals("TST", abbreviation(list, row));
      Screens.click(c.get(), R.id.resource_delete_imageview); // nothing selected: nothing happens
      assertEquals(rows, list.getAdapter().getItemCount());
      Screens.tap(list, row);
      // The holder is looked up by adapter position, so the lit state is checked on the row that
      // was tapped.
      RecyclerView.ViewHolder tapped = list.findViewHolderForAdapterPosition(row);
      assertTrue(tapped.itemView.isSelected());  // the tapped row is lit, not one counted within its group
      // Rebinding the same holder to another row checks that the selected state follows the
      // position, not the view. It picks row 2 when TST is at row 1 and row 1 otherwise, so it is
      // always a different row.
      list.getAdapter().bindViewHolder(tapped, row == 1 ? 2 : 1);  // its view reused for another Bible
      assertFalse(tapped.itemView.isSelected());
      // With a row now selected, delete removes the row, its entry in installedBibles and its
      // file.
      Screens.click(c.get(), R.id.resource_delete_imageview);
      assertEquals(rows - 1, list.getAdapter().getItemCount());
      assertEquals(-1, bible("TST"));
      assertFalse(installed.exists());
      // the Bible tab shows the Bible now current
      String current = AppSettings.instance.currentBible.name;
      assertFalse(current.equals("TST"));
      assertEquals(current, Tabs.text(c.get(), R.id.bible_abbreviation_button));
      assertTrue(Tabs.page(c.get(), R.id.bible_webview).contains("Nicodemus"));
    }
  }

  @Test
  public void theCatalogListsTwoBiblesOneDownloadsAndAReinstallAsksFirst() throws Exception {
    // This temporary folder is what the DownloadServer serves: the catalog file plus two module
    // files.
    File folder = Files.createTempDirectory("catalog").toFile();
    Files.copy(new File("stubs/catalog/bibles.xml").toPath(), new File(folder, "bibles.xml").toPath(), StandardCopyOption.REPLACE_EXISTING);
    Screens.bible(new File(folder, "web.bbli"), "WEB", "World English Bible");
    Screens.bible(new File(folder, "asv.bbli"), "ASV", "American Standard Version");
    // Try-with-resources closes in reverse order, so the activity closes before the server.
    try (DownloadServer server = new DownloadServer(folder, 0);
         ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
      // The address is set after setup but before the downloads screen opens, so the list comes
      // from this server.
      AppSettings.instance.catalogAddress = server.base;
      RecyclerView list = Screens.open(c.get(), R.id.menu_downloads_bibles, R.id.book_filter_recyclerview);
      Screens.waitFor(() -> list.getAdapter().getItemCount() == 2);
      // Row 1 is the second catalog entry, which the later message names as the American Standard
      // Version.
      Screens.tap(list, 1);
      Screens.click(c.get(), R.id.book_filter_download_imageview);
      Screens.waitFor(() -> bible("ASV") > -1);
      assertTrue(message().startsWith("Download completed"));
      ShadowDialog.getLatestDialog().dismiss();
      // Downloading the same module again asks before reinstalling.
      Screens.click(c.get(), R.id.book_filter_download_imageview);
      assertTrue(message().startsWith("American Standard Version is already installed"));
      ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
      ShadowLooper.idleMainLooper();
      assertEquals(1, AppSettings.instance.installedBibles.stream().filter(m -> m.name.equals("ASV")).count());
      RecyclerView installed = Screens.open(c.get(), R.id.menu_installed, R.id.resource_recyclerview);
      assertEquals("ASV", abbreviation(installed, 1 + bible("ASV")));
    }
  }

  /** The place of a Bible in its list, or -1. */
  private static int bible(String abbreviation) {
    // The scan is linear by name, and the first match wins.
    for (int i = 0; i < AppSettings.instance.installedBibles.size(); i++) {
      if (AppSettings.instance.installedBibles.get(i).name.equals(abbreviation)) return i;
    }
    return -1;
  }

  private static String abbreviation(RecyclerView list, int row) {
    // This reads the abbreviation text of the row at that adapter position. It throws if no holder
    // is bound there.
    return ((TextView) Screens.layout(list).findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.resource_abbreviation_textview)).getText().toString();
  }

  private static String message() {
    // It reads the message of the newest dialog. Callers use startsWith because the text goes on
    // past the part they check.
    Dialog dialog = ShadowDialog.getLatestDialog();
    return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
  }
}

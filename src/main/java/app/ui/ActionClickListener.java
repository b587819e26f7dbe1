/*
 * Dispatches clicks from several screens through one View.OnClickListener: the integer fixed at
 * construction picks a switch branch, and that branch casts the stored owner to the screen type it
 * serves. Three branches open something on top of the current screen (VolumeFragment twice, an
 * ACTION_VIEW intent once), and the picker branches register a fragment-result listener first so
 * the reply reaches the owner. The others advance a ViewPager2, reload reading-plan HTML, delete a
 * tagged verse from the verse database, or add or rename a custom category and carry a rename over
 * to the tags. Both fields are final, so one instance always runs the same branch.
 */
package app.ui;

import android.content.ContentValues;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.Objects;

import app.bible.BibleDatabase;
import app.bible2.AppViewModel;
import app.bible2.BookFilterViewModel;
import app.bible2.CustomCategoryViewModel;
import app.bible2.TaggedViewModel;
import app.dialog.DialogActions;
import app.model.RecordDraft;
import app.model.ScheduleEntry;

import net.fennelia.fennelia.MainActivity;
import net.fennelia.fennelia.R;

/**
 * Handles several unrelated buttons. The action chosen at construction picks a branch, and each
 * branch casts owner to its own type: 0 CommentaryFragment, 1 CustomFragment, 2 DevotionalFragment, 4
 * ViewPager2, 5 WebLinkFragment, 6 ReadingFragment, anything else TaggedVersesFragment (the download
 * button of BookFilterFragment, once case 3, is its DownloadClickListener). A mismatched owner fails
 * the cast with ClassCastException.
 */
public final class ActionClickListener implements View.OnClickListener
{
    /**
     * Selects the switch branch in onClick; every value without a case of its own, such as 3 or 7,
     * falls to the default tagged-verse deletion.
     */
    public final int action;
    /**
     * Held as Object because each branch needs a different type; it is only cast when clicked, so
     * the pairing with action is never checked at construction.
     */
    public final Object owner;

    /**
     * Stores both values unchecked; a null instance is only caught inside onClick, where most
     * branches reject it with requireNonNull and the pager branch returns quietly.
     */
    public ActionClickListener(final Object instance, final int position)
    {
        action = position;
        owner = instance;
    }

    /**
     * Every branch ends in a return, so none falls through into the next; case order in the source
     * does not affect matching, so case 1, placed after default, still runs for action 1.
     */
    @Override
    public final void onClick(final View view)
    {
        final AlertDialog.Builder builder;

        switch (action)
        {
            case 0:
                // Opens the volume picker for the commentary screen; the reply comes back under
                // VOLUME_RESULT_KEY to a CommentaryLinkListener bound to this fragment.
                final CommentaryFragment fragment = (CommentaryFragment) owner;

                Objects.requireNonNull(fragment, "this$0");

                final FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();

                Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");

                // Registered before the transaction commits so the listener is already in place
                // when VolumeFragment posts its result; tied to the fragment's lifecycle, it
                // receives results only while that fragment is started, and a later registration
                // for the same key replaces it.
                manager.setFragmentResultListener("VOLUME_RESULT_KEY", fragment, new CommentaryLinkListener(fragment, 0));

                final FragmentTransaction transaction = manager.beginTransaction();
                transaction.setReorderingAllowed(true);

                final Bundle bundle1 = new Bundle();

                // TYPE differs per caller: 2 here, 6 in the devotional branch, and 4 in the lexicon
                // button. VolumeFragment reads it from its arguments.
                bundle1.putSerializable("TYPE", 2);

                final VolumeFragment fragment1 = new VolumeFragment();

                fragment1.setArguments(bundle1);

                // Added rather than replaced, so the screen underneath keeps its state and views
                // while the picker sits on top.
                transaction.add(R.id.activity_fragment_container, fragment1, null);

                // With the transaction on the back stack, Back undoes both the add and the hide
                // and returns to the hidden screen.
                transaction.addToBackStack(null);
                // Hides whichever fragment the manager lists first; at least one must already be
                // added, since get(0) on an empty list throws IndexOutOfBoundsException.
                transaction.hide(manager.getFragments().get(0));

                // commit is asynchronous, so the picker appears on a later main-thread pass, after
                // onClick has returned.
                transaction.commit();

                return;

            case 2:
                // Same picker flow as case 0, but with TYPE 6 and an inline handler: the reply's
                // abbreviation string, or an empty string when the bundle has none, goes to
                // setDevotional.
                final DevotionalFragment devotionalFragment = (DevotionalFragment) owner;

                Objects.requireNonNull(devotionalFragment, "this$0");

                final FragmentManager manager3 = devotionalFragment.requireActivity().getSupportFragmentManager();

                Intrinsics.checkNotNullExpressionValue(manager3, "requireActivity().supportFragmentManager");

                manager3.setFragmentResultListener("VOLUME_RESULT_KEY", devotionalFragment, (key, result) -> devotionalFragment.setDevotional(result.getString("abbreviation", "")));

                final FragmentTransaction transaction3 = manager3.beginTransaction();
                transaction3.setReorderingAllowed(true);

                final Bundle bundle4 = new Bundle();

                bundle4.putSerializable("TYPE", 6);

                final VolumeFragment fragment5 = new VolumeFragment();

                fragment5.setArguments(bundle4);

                transaction3.add(R.id.activity_fragment_container, fragment5, null);

                transaction3.addToBackStack(null);
                transaction3.hide(manager3.getFragments().get(0));

                transaction3.commit();

                return;

            case 4:
                // The only branch that tolerates a null owner: casting null succeeds and the check
                // below returns without effect.
                final ViewPager2 pager = (ViewPager2) owner;

                if (pager == null)
                    return;

                // Moves on to the next page.
                pager.setCurrentItem(pager.getCurrentItem() + 1);

                return;

            case 5:
                final WebLinkFragment webLinkFragment = (WebLinkFragment) owner;

                Objects.requireNonNull(webLinkFragment, "this$0");

                // Opens the fragment's link in whatever app handles that URI; if no installed
                // activity can handle it, startActivity throws ActivityNotFoundException, and this
                // branch does not catch it.
                final Intent intent = new Intent(Intent.ACTION_VIEW, webLinkFragment.link);

                webLinkFragment.startActivity(intent);

                return;

            case 6:
                // Reloads a reading-plan page into the fragment's WebView; webView and viewModel
                // must already be set, or UninitializedPropertyAccessException is thrown before
                // anything loads.
                final ReadingFragment readingFragment = (ReadingFragment) owner;

                Objects.requireNonNull(readingFragment, "this$0");

                final WebView webView = readingFragment.webView;

                if (webView == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");

                    throw null;
                }

                final AppViewModel appViewModel = readingFragment.viewModel;

                if (appViewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                final BibleDatabase utilities = appViewModel.utilities;

                // The previous day of the one shown; day 1 stays, as day 0 would mean the first day
                // not completed.
                final int day = Math.max(1, appViewModel.globals.readingPlanDay - 1);

                // Worked numbers: readingPlanDay 5 requests day 4, while readingPlanDay 1 or 0
                // gives 0 or -1, which Math.max lifts to 1; readingPlanDay itself is not assigned
                // here.
                final String content = utilities.readingPlanHtml(day, appViewModel.globals.currentReadingPlan);

                // The asset base URL lets relative links and stylesheets in the HTML resolve
                // against the app's bundled assets.
                webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "");

                return;

            default:
                // Deletes the selected tagged verse in this order: its row leaves the Tags table
                // first, and only after that succeeds is it taken out of the in-memory list, the
                // selection cleared and the adapter rebuilt.
                final TaggedVersesFragment taggedFragment = (TaggedVersesFragment) owner;
                Objects.requireNonNull(taggedFragment, "this$0");

                final TaggedViewModel taggedViewModel = taggedFragment.viewModel;

                if (taggedViewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                final RecordDraft information = taggedViewModel.selectedRecord;

                // -1 marks no selection, so a click with nothing selected does nothing at all.
                if (taggedViewModel.selectedPosition == -1)
                    return;

                Intrinsics.checkNotNullParameter(information, "record");

                final BibleDatabase utilities1 = taggedViewModel.bibleDatabase;

                Objects.requireNonNull(utilities1);

                // book, chapter and verse must all be present in the record's values; a missing
                // key makes getAsInteger return null, and the check below throws before any
                // database work starts.
                final Integer book = information.values.getAsInteger("book");

                Intrinsics.checkNotNullExpressionValue(book, "record.information.getAsInteger(\"book\")");

                final int bookNumber = book;

                final Integer chapter = information.values.getAsInteger("chapter");

                Intrinsics.checkNotNullExpressionValue(chapter, "record.information.getAsInteger(\"chapter\")");

                final int chapterNumber = chapter;

                final Integer verse = information.values.getAsInteger("verse");

                Intrinsics.checkNotNullExpressionValue(verse, "record.information.getAsInteger(\"verse\")");

                final int verseNumber = verse;

                String tag = information.values.getAsString("tag");

                Intrinsics.checkNotNullExpressionValue(tag, "record.information.getAsString(\"tag\")");

                // Doubles each single quote so the tag stays inside the quoted literal built
                // below: a tag it's becomes it''s.
                tag = StringsKt.replace(tag, "'", "''", false);

                try
                {
                    // Opened read-write for this click only and closed in the outer finally, so no
                    // connection outlives the branch.
                    SQLiteDatabase database = SQLiteDatabase.openDatabase(utilities1.settings.getVerseDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                    try
                    {
                        database.beginTransaction();

                        try
                        {
                            // Matches on all four columns, so only rows for that verse with this
                            // exact tag are removed; duplicate rows with the same four values all
                            // go together.
                            String condition = "Book = " + bookNumber + " AND Chapter = " + chapterNumber + " AND Verse = " + verseNumber + " AND Tag = '" + tag + "'";

                            database.delete("Tags", condition, null);

                            // Reaching setTransactionSuccessful is what makes endTransaction
                            // commit; if delete throws first, endTransaction rolls the delete
                            // back.
                            database.setTransactionSuccessful();
                        }
                        finally
                        {
                            database.endTransaction();
                        }
                    }
                    finally
                    {
                        database.close();
                    }
                }
                catch (SQLiteException e)
                {
                    // A database failure keeps the row on the screen, as it is still stored.
                    e.printStackTrace();

                    // Returning skips the list removal and the selection reset, so the in-memory
                    // list and the database keep matching.
                    return;
                }
                catch (RuntimeException e)
                {
                    // Any other runtime exception from opening or deleting is handled the same
                    // way: logged, with nothing changed on screen.
                    e.printStackTrace();

                    return;
                }

                final ArrayList<RecordDraft> list = taggedViewModel.taggedVerses;

                if (list == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("taggedVerses");

                    throw null;
                }

                // Removes the first list element equal to the selected record, using whatever
                // equality RecordDraft defines.
                list.remove(information);

                // A fresh empty draft together with position -1 restores the nothing-selected
                // state that the guard above tests for.
                taggedViewModel.selectedRecord = new RecordDraft();

                taggedViewModel.selectedPosition = -1;

                final Handler handler = new Handler(Looper.getMainLooper());

                // The adapter is rebuilt on the main thread about 100 ms later, after the list has
                // already been shortened.
                handler.postDelayed(taggedFragment::setupAdapter, 100L);

                return;

            // Adds a category, or renames the selected one, in the Categories table of the custom
            // database, after normalising the typed name and turning down any name already in use.
            case 1:
                final CustomFragment customFragment = (CustomFragment) owner;

                Objects.requireNonNull(customFragment, "this$0");

                final TextView editText = customFragment.customEditText;

                if (editText == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("customEditText");

                    throw null;
                }

                String input = String.valueOf(editText.getText());

                // Replaces each non-overlapping pair of spaces with one space in a single pass, so
                // runs are halved rather than collapsed: two spaces become one, but three become
                // two and four become two.
                input = StringsKt.replace(input, "  ", " ", false);

                String name = StringsKt.trim(input).toString();

                // A name that is empty after trimming, including input of spaces only, is dropped
                // without any message.
                if (name.length() <= 0)
                    return;

                final CustomCategoryViewModel categoryViewModel = customFragment.viewModel;

                if (categoryViewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                boolean exists;

                boolean saved = false;

                // selectedIndex -1 means no category is being edited, which picks the add path;
                // any other value renames selectedCategory.
                if (categoryViewModel.selectedIndex != -1)
                {
                    // Renaming an existing category
                    boolean contains = false;

                    boolean isPredefined = false;

                    // Comparison is exact and case-sensitive, so Love and love count as different
                    // names; the predefined list is loaded again on every click.
                    for (String category : categoryViewModel.utils.loadCategories())
                        if (name.contentEquals(category))
                        {
                            isPredefined = true;
                            break;
                        }

                    ArrayList<String> custom = categoryViewModel.customCategories;

                    if (custom == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("customCategories");

                        throw null;
                    }

                    for (String category : custom)
                        if (name.contentEquals(category))
                        {
                            contains = true;
                            break;
                        }

                    // A match in either list blocks the rename; saved stays false and the
                    // duplicate dialog is shown below.
                    exists = isPredefined || contains;

                    if (!exists)
                    {
                        BibleDatabase utilities2 = categoryViewModel.utils;
                        String query = categoryViewModel.selectedCategory;
                        Objects.requireNonNull(utilities2);
                        Intrinsics.checkNotNullParameter(query, "oldCategory");

                        SQLiteDatabase database = null;

                        try
                        {
                            // Categories and tags live in separate database files, so a rename is
                            // two independent transactions: the Categories update commits on its
                            // own before the Tags update begins.
                            database = SQLiteDatabase.openDatabase(utilities2.settings.getCustomDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                            // Only the old name needs escaping for the quoted WHERE literal; the
                            // new name travels in ContentValues and is bound as a parameter.
                            query = StringsKt.replace(query, "'", "''", false);

                            ContentValues values = new ContentValues();

                            values.put("Title", name);

                            database.beginTransaction();

                            try
                            {
                                // Renames the row titled with the old name. That name comes from
                                // the view model's selectedCategory field.
                                String where = "Title = '" + query + "'";

                                // Updates every row whose Title equals the old name; if none
                                // match, nothing changes and the flow still goes on as a success.
                                database.update("Categories", values, where, null);

                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                        }
                        // A failed rename leaves the tags and the form as they were.
                        catch (SQLiteException e)
                        {
                            e.printStackTrace();

                            return;
                        }
                        catch (RuntimeException e)
                        {
                            e.printStackTrace();

                            return;
                        }
                        finally
                        {
                            // Runs after either catch's return as well as after success, so an
                            // opened connection is closed on every path.
                            if (database != null)
                                database.close();
                        }

                        // Tags that used the old category name follow the rename
                        BibleDatabase utilities4 = categoryViewModel.utils;
                        // Read again from the view model instead of reusing the escaped query
                        // variable, so it is escaped separately below for the verse database.
                        String oldCategory = categoryViewModel.selectedCategory;
                        Objects.requireNonNull(utilities4);
                        Intrinsics.checkNotNullParameter(oldCategory, "oldCategory");

                        // name is already known to be non-empty; an empty old name skips the tag
                        // update entirely.
                        if (oldCategory.length() != 0 && name.length() != 0)
                        {
                            SQLiteDatabase database2 = null;

                            try
                            {
                                database2 = SQLiteDatabase.openDatabase(utilities4.settings.getVerseDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                                oldCategory = StringsKt.replace(oldCategory, "'", "''", false);

                                ContentValues values2 = new ContentValues();

                                values2.put("Tag", name);

                                database2.beginTransaction();

                                try
                                {
                                    String where = "Tag = '" + oldCategory + "'";

                                    // Moves every tag row carrying the old category name over to
                                    // the new name, matching the Categories rename above.
                                    database2.update("Tags", values2, where, null);

                                    database2.setTransactionSuccessful();
                                }
                                finally
                                {
                                    database2.endTransaction();
                                }
                            }
                            catch (SQLiteException e)
                            {
                                // Unlike a Categories failure, a Tags failure only logs and falls
                                // through, which can leave Categories holding the new title while
                                // Tags still carries the old one.
                                e.printStackTrace();
                            }
                            catch (RuntimeException e)
                            {
                                e.printStackTrace();
                            }
                            finally
                            {
                                if (database2 != null)
                                    database2.close();
                            }
                        }
                        categoryViewModel.reloadCategories();
                        // Saved is set even if the tag update failed and was only logged, so the
                        // form still resets.
                        saved = true;
                    }
                }
                else
                {
                    // Adding a new category
                    boolean contains = false;
                    boolean isPredefined = false;

                    for (String category : categoryViewModel.utils.loadCategories())
                        if (name.contentEquals(category))
                        {
                            isPredefined = true;
                            break;
                        }

                    ArrayList<String> custom = categoryViewModel.customCategories;

                    if (custom == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("customCategories");

                        throw null;
                    }

                    for (String category : custom)
                        if (name.contentEquals(category))
                        {
                            contains = true;
                            break;
                        }

                    exists = isPredefined || contains;

                    if (!exists)
                    {
                        BibleDatabase utilities3 = categoryViewModel.utils;

                        Objects.requireNonNull(utilities3);

                        SQLiteDatabase database = null;

                        try
                        {
                            database = SQLiteDatabase.openDatabase(utilities3.settings.getCustomDatabase().getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                            ContentValues values = new ContentValues();

                            values.put("Title", name);

                            database.beginTransaction();

                            try
                            {
                                database.insert("Categories", null, values);

                                database.setTransactionSuccessful();
                            }
                            finally
                            {
                                database.endTransaction();
                            }
                        }
                        // A failed insert leaves the form as it was.
                        catch (SQLiteException e)
                        {
                            e.printStackTrace();

                            return;
                        }
                        catch (RuntimeException e)
                        {
                            e.printStackTrace();

                            return;
                        }
                        finally
                        {
                            if (database != null)
                                database.close();
                        }

                        categoryViewModel.reloadCategories();
                        saved = true;
                    }
                }

                // saved is false only when the name already exists, because every failure that
                // aborts the add or the Categories rename has returned earlier.
                if (saved)
                {
                    customFragment.populateCategories();

                    TextView field = customFragment.customEditText;

                    if (field == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("customEditText");

                        throw null;
                    }

                    // Clearing the field and setting the button label to ADD puts the form back
                    // into its add state after either an add or a rename.
                    field.setText("");

                    final TextView button = customFragment.addEditButton;

                    if (button == null)
                    {
                        Intrinsics.throwUninitializedPropertyAccessException("addEditButton");

                        throw null;
                    }

                    button.setText(customFragment.requireContext().getString(R.string.ADD));
                }
                else
                {
                    builder = new AlertDialog.Builder(view.getContext());

                    // The message is formatted with the normalised name, so it shows the name
                    // after space halving and trimming, not the raw input.
                    String message = view.getContext().getString(R.string._IS_ALREADY_A_CATEGORY, new Object[]{name});

                    builder.setMessage(message);

                    // Back and taps outside the dialog do not close it; only its OK button does,
                    // through the shared CATEGORY_EXISTS listener.
                    builder.setCancelable(false);

                    builder.setNeutralButton(R.string.OK, DialogButtonListeners.CATEGORY_EXISTS);

                    builder.show();
                }
                return;
        }
    }
}

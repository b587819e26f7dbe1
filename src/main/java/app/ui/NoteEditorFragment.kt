/*
 * Loads the note stored for the current verse from a read-only study database, shows it in a rich
 * text editor with a formatting toolbar, and on pause either asks about saving or posts a lookup
 * result to the parent fragment manager. The lifecycle sets the order: onCreate reads the note
 * into viewModel.text before any view exists, onCreateView binds every lateinit view field, and
 * onViewCreated converts the stored text into editor HTML and wires the toolbar. The changed flag
 * and the view model are the state these steps share.
 */
package app.ui

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.bible2.NoteViewModel
import androidx.core.os.bundleOf
import jp.wasabeef.richeditor.RichEditor
import net.fennelia.fennelia.R

class NoteEditorFragment : Fragment() {

  /**
   * Created in onCreate; its text field carries the raw stored note from onCreate to
   * onViewCreated.
   */
  lateinit var viewModel: NoteViewModel
  /**
   * This and the other view fields are assigned only in onCreateView, so reading them earlier
   * throws UninitializedPropertyAccessException.
   */
  lateinit var textView: TextView
  lateinit var saveImageView: ImageView
  lateinit var noteRichEditor: RichEditor
  lateinit var boldImageView: ImageView
  lateinit var bulletsImageView: ImageView
  lateinit var centerImageView: ImageView
  lateinit var clearImageView: ImageView
  lateinit var indentImageView: ImageView
  lateinit var italicImageView: ImageView
  lateinit var leftImageView: ImageView
  lateinit var linkImageView: ImageView
  lateinit var numbersImageView: ImageView
  lateinit var outdentImageView: ImageView
  lateinit var redoImageView: ImageView
  lateinit var rightImageView: ImageView
  lateinit var underlineImageView: ImageView
  lateinit var undoImageView: ImageView
  @JvmField
  var changed = false

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // ViewModelProvider(this) scopes the view model to this fragment's own store.
    viewModel = ViewModelProvider(this).get(NoteViewModel::class.java)
    // The VERSEID argument must be present, since a null value fails this cast and throws outside
    // the try below.
    val verseId = arguments?.getSerializable("VERSEID") as String
    val settings = viewModel.utils.settings
    val book = settings.book
    val chapter = settings.chapter
    val verse = settings.verse
    // Stays empty if opening, querying or reading fails or no row matches, so the editor then
    // opens blank.
    var notes = ""
    try {
      // The nested try/finally blocks close the cursor first and the database second, even when a
      // read throws.
      val db = SQLiteDatabase.openDatabase(settings.studyDatabase.path, null, SQLiteDatabase.OPEN_READONLY);
      try {
        // Book, chapter and verse come from the settings fields book, chapter and
        // verse. The same three fields, read through globals, build the title and the lookup
        // id.
        val sql = "SELECT rowid,* FROM [Notes] WHERE Book = " + book + " AND Chapter = " + chapter + " AND Verse = " + verse;
        val cursor = db.rawQuery(sql,null)
        try {
          // Only the first matching row is read.
          if (cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException when there is no Note column,
            // and the RuntimeException catch below handles it.
            when (cursor.getType(cursor.getColumnIndexOrThrow("Note"))) {
              Cursor.FIELD_TYPE_STRING -> {
                val temp = cursor.getString(cursor.getColumnIndexOrThrow("Note"))
                notes = if (temp.isNotEmpty()) temp else ""
              }
              Cursor.FIELD_TYPE_BLOB -> {
                cursor.getBlob(cursor.getColumnIndexOrThrow("Note"))
              }
            }
          }
        } finally {
          cursor.close()
        }
      } finally {
        db.close()
      }
    } catch (exception: SQLiteException) {
      // SQLiteException is itself a RuntimeException, so it is caught first; both kinds are
      // printed and swallowed.
      exception.printStackTrace()
    } catch (exception: RuntimeException) {
      exception.printStackTrace()
    }
    // Raw stored text; onViewCreated runs later and converts it for the editor.
    viewModel.text = notes
  }

  override fun onPause() {
    // Joins book, chapter and verse with dots, so book 1, chapter 3, verse 16 gives "1.3.16".
    val verseId = "${viewModel.globals.book}.${viewModel.globals.chapter}.${viewModel.globals.verse}"
    // The manager outlives this screen, so the notification can still go once the dialog is answered.
    val fragmentManager = parentFragmentManager
    // Captures the manager and id now, so it can run either at once or later from the dialog.
    val postLookup = { fragmentManager.setFragmentResult("BIBLE_LOOKUP_NOTIFICATION", bundleOf("verseId" to verseId)) }
    if (changed) {
      // The dialog does not block. The lookup notification is posted when it is answered, after
      // a save.
      val builder = AlertDialog.Builder(requireContext())
      builder.setCancelable(true)
      builder.setMessage(requireContext().getString(R.string.DO_YOU_WANT_TO_SAVE_CHANGES_TO_YOUR))
      // The later call wins, so back presses and outside taps do not close the dialog and only its
      // buttons can.
      builder.setCancelable(false)
      builder.setPositiveButton(android.R.string.yes, SaveDialogPositiveListener(this))
      builder.setNegativeButton(android.R.string.no, DialogButtonListeners.NEGATIVE_LISTENER)
      // Pressing either button dismisses an AlertDialog, so this runs once whether the answer is
      // yes or no.
      builder.setOnDismissListener { postLookup() }
      val dialog = builder.create()
      dialog.show()
    } else {
      // With no pending changes the result is posted straight away.
      postLookup()
    }
    super.onPause()
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Builds a title as name, chapter and verse, so with getBookName2 returning "X", chapter 3 and
    // verse 16 it reads "X 3:16".
    textView.text = viewModel.utils.getBookName2(viewModel.globals.book) + " " + viewModel.globals.chapter + ":" + viewModel.globals.verse
    // Color.parseColor throws IllegalArgumentException if these globals strings are not valid
    // colour strings such as "#RRGGBB".
    noteRichEditor.setEditorBackgroundColor(Color.parseColor(viewModel.globals.backgroundColor))
    noteRichEditor.setEditorFontColor(Color.parseColor(viewModel.globals.editorTextColor))
    noteRichEditor.setEditorFontSize(viewModel.globals.editorFontSize)
    noteRichEditor.setPadding(8, 8, 8, 8)
    // Each of the four utils steps takes the previous one's output, and this order decides the
    // HTML the editor gets.
    var text = viewModel.utils.extractBody(viewModel.text)
    text = viewModel.utils.expandNoteTags(text)
    text = viewModel.utils.expandNoteLinks(text)
    text = viewModel.utils.toEditorHtml(text)
    noteRichEditor.html = text
    text = noteRichEditor.html
    // The number alone does not tell handlers apart, since 2 goes to NoteToolbarClickListener,
    // NoteFormatClickListener and AlignActionListener alike; the class and number pair does.
    saveImageView.setOnClickListener(NoteToolbarClickListener(this, 0))
    noteRichEditor.setOnTextChangeListener(OnTextChangeListener(this, 7))
    boldImageView.setOnClickListener(NoteFormatClickListener(this, 2))
    bulletsImageView.setOnClickListener(NoteToolbarClickListener(this, 3))
    centerImageView.setOnClickListener(AlignActionListener(this, 2))
    clearImageView.setOnClickListener(NoteFormatClickListener(this, 3))
    indentImageView.setOnClickListener(NoteToolbarClickListener(this, 4))
    italicImageView.setOnClickListener(AlignActionListener(this, 3))
    leftImageView.setOnClickListener(NoteFormatClickListener(this, 4))
    linkImageView.setOnClickListener(NoteToolbarClickListener(this, 5))
    numbersImageView.setOnClickListener(AlignActionListener(this, 0))
    outdentImageView.setOnClickListener(NoteFormatClickListener(this, 0))
    redoImageView.setOnClickListener(NoteToolbarClickListener(this, 1))
    rightImageView.setOnClickListener(AlignActionListener(this, 1))
    underlineImageView.setOnClickListener(NoteFormatClickListener(this, 1))
    undoImageView.setOnClickListener(NoteToolbarClickListener(this, 2))
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    val view: View = inflater.inflate(R.layout.fragment_editor, container, false)
    textView = view.findViewById(R.id.editor_textview)
    saveImageView = view.findViewById(R.id.editor_save_imageview)
    noteRichEditor = view.findViewById(R.id.editor_richeditor)
    // RichEditor is a WebView that carries out its formatting commands in JavaScript, so
    // JavaScript has to be on.
    noteRichEditor.settings.javaScriptEnabled = true
    boldImageView = view.findViewById(R.id.editor_bold_imageview)
    bulletsImageView = view.findViewById(R.id.editor_bullets_imageview)
    centerImageView = view.findViewById(R.id.editor_center_imageview)
    clearImageView = view.findViewById(R.id.editor_clear_imageview)
    indentImageView = view.findViewById(R.id.editor_indent_imageview)
    italicImageView = view.findViewById(R.id.editor_italic_imageview)
    leftImageView = view.findViewById(R.id.editor_left_imageview)
    linkImageView = view.findViewById(R.id.editor_link_imageview)
    numbersImageView = view.findViewById(R.id.editor_numbers_imageview)
    outdentImageView = view.findViewById(R.id.editor_outdent_imageview)
    redoImageView = view.findViewById(R.id.editor_redo_imageview)
    rightImageView = view.findViewById(R.id.editor_right_imageview)
    underlineImageView = view.findViewById(R.id.editor_underline_imageview)
    undoImageView = view.findViewById(R.id.editor_undo_imageview)
    return view
  }}

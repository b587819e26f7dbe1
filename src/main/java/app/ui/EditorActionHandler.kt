/*
 * Handles a text field's editor action for one of three screens, chosen by type: 0 hides the
 * keyboard and presses the CustomFragment's add-edit button, 1 runs a dictionary lookup and any
 * other value runs a lexicon lookup, each shown as HTML in that fragment's WebView. The fragment
 * is cast to the class its type expects only when an action arrives, so type and fragment must be
 * paired at construction.
 */
package app.ui

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment

class EditorActionHandler : TextView.OnEditorActionListener {
    /**
     * Selects the branch in onEditorAction and so the class fragment is cast to: 0 CustomFragment,
     * 1 DictionaryFragment, anything else LexiconFragment.
     */
    val type: Int
    /**
     * Supplies the context and window token used to hide the soft keyboard.
     */
    val view: View
    val fragment: Fragment

    constructor(
        fragment: Fragment,
        view: View,
        type: Int,
    ) {
        this.type = type
        this.fragment = fragment
        this.view = view
    }

    /**
     * Fixes type at 0, so the CustomFragment parameter makes the cast in that branch succeed.
     */
    constructor(
        view: View,
        fragment: CustomFragment,
    ) {
        type=0
        this.view = view

        this.fragment = fragment
    }

    /**
     * Returns true for every actionId and keyEvent, so the framework treats each action as
     * handled.
     */
    override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {

        when (type) {
            0 -> {

                val view: View = this.view
                val customFragment: CustomFragment = fragment as CustomFragment
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )

                customFragment.addEditButton.callOnClick()
            }

            1 -> {

                val view: View = this.view
                val dictionaryFragment: DictionaryFragment = fragment as DictionaryFragment
                // The lookup reads the typed text before the field is overwritten below; the asset
                // base URL lets the HTML refer to files bundled in the app's assets.
                dictionaryFragment.webView
                    .loadDataWithBaseURL(
                        "file:///android_asset/",
                        dictionaryFragment.viewModel.lookupDictionary(dictionaryFragment.dictionaryEditText.getText().toString()),
                        "text/html",
                        "utf-8",
                        ""
                    )
                // The field then shows the topic held in globals, read after the lookup call
                // returns.
                dictionaryFragment.dictionaryEditText
                    .setText(dictionaryFragment.viewModel.globals.dictionaryTopic)
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
                // Moving focus to the WebView after hiding the keyboard leaves the result focused
                // rather than the field.
                dictionaryFragment.webView.requestFocus()
            }

            else -> {

                val view: View = this.view
                val lexiconFragment: LexiconFragment = fragment as LexiconFragment
                lexiconFragment.webView
                    .loadDataWithBaseURL(
                        "file:///android_asset/",
                        lexiconFragment.viewModel.lookupStrongs(lexiconFragment.lexiconEditText.getText().toString()),
                        "text/html",
                        "utf-8",
                        ""
                    )
                lexiconFragment.lexiconEditText
                    .setText(lexiconFragment.viewModel.globals.lexiconTopic)
                (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(
                    view.windowToken,
                    0
                )
                lexiconFragment.webView.requestFocus()
            }
        }
        return true
    }
}

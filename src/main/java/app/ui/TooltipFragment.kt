/*
 * Shows a caption and an HTML snippet in a WebView and routes any link tapped in it. newInstance
 * stores both strings in the arguments, onCreate reads them back, and onViewCreated loads the HTML
 * against the app's asset folder. Web and data links open through another app, while any other
 * non-empty link goes back to the caller as a fragment result, and the fragment removes itself.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.bible2.TooltipViewModel
import net.fennelia.fennelia.R

class TooltipFragment : Fragment() {

    private var html: String = ""
    private var caption: String = ""
    private lateinit var textView: TextView
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewModelProvider(this).get(TooltipViewModel::class.java)
        // Both arguments must be present, as newInstance puts them; a missing one makes the cast
        // to String throw.
        html = arguments?.getSerializable(HTML_KEY) as String
        caption = arguments?.getSerializable(CAPTION_KEY) as String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_tooltip, container, false)
        textView = view.findViewById(R.id.tooltip_textview)
        webView = view.findViewById(R.id.tooltip_webview)
        webView.webViewClient = TooltipWebClient()
        // Text zoom stays at 100 percent and zoom support is off, so the snippet always renders at
        // one scale.
        webView.settings.textZoom = 100
        webView.settings.setSupportZoom(false)
        webView.settings.javaScriptEnabled = true
        // Removes text-processing actions from the selection menu shown for text chosen in the
        // tooltip.
        webView.settings.disabledActionModeMenuItems = WebSettings.MENU_ITEM_PROCESS_TEXT
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // With an empty caption, the text view keeps whatever text the layout gives it.
        if (caption.isNotEmpty()) {
            textView.text = caption
        }
        // With the asset base URL, relative links and resources in the snippet resolve to files
        // under the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "")
    }

    private inner class TooltipWebClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            if (url.isEmpty()) {
                // Returning false lets the WebView load the URL itself.
                return false
            }
            // Web and data links open externally; any other link is handed back to the caller
            return if (url.startsWith(HTTPS, true) || url.startsWith(HTTP, true) || url.startsWith(DATA, true)) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                // True stops the WebView from navigating, since another activity handles the link.
                true
            } else {
                val fm = requireActivity().supportFragmentManager
                val bundle = bundleOf(URL_KEY to url)
                fm.setFragmentResult(TOOLTIP_RESULT_KEY, bundle)
                val transaction = fm.beginTransaction()
                transaction.setReorderingAllowed(true)
                transaction.remove(this@TooltipFragment)
                transaction.show(fm.fragments[0])
                transaction.commit()
                fm.executePendingTransactions()
                true
            }
        }
    }

    companion object {
        const val TOOLTIP_RESULT_KEY = "TOOLTIP_RESULT_KEY"
        const val URL_KEY = "url"
        const val HTTPS = "https:"
        const val HTTP = "http:"
        const val DATA = "data:"

        private const val HTML_KEY = "HTML"
        private const val CAPTION_KEY = "CAPTION"

        /**
         * Putting the strings in the arguments lets the system rebuild the fragment with the same
         * content after recreation.
         */
        fun newInstance(html: String, caption: String): TooltipFragment {
            val args = Bundle().apply {
                putSerializable(HTML_KEY, html)
                putSerializable(CAPTION_KEY, caption)
            }
            return TooltipFragment().apply {
                arguments = args
            }
        }
    }
}

/*
 * Receives the copy screen's body html from evaluateJavascript and decodes it from JSON into a
 * plain Java string. It keeps the result in the shared html holder and puts it on the clipboard,
 * as html with a plain-text alternative.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.webkit.ValueCallback;

import org.json.JSONException;
import org.json.JSONTokener;

import kotlin.jvm.internal.Ref;

/**
 * Receives the copy screen's preview, the body's html as evaluateJavascript hands it over (a JSON
 * string), keeps it in html and puts it on the clipboard: the html, and its text for plain pastes.
 */
public final class PageHtmlCallback implements ValueCallback<String> {
    public final Ref.ObjectRef<String> html;
    public final CopyFragment fragment;

    public PageHtmlCallback(Ref.ObjectRef<String> html, CopyFragment fragment) {
        this.html = html;
        this.fragment = fragment;
    }

    @Override
    public void onReceiveValue(String value) {
        try {
            // nextValue unwraps the JSON string literal and its escapes. A JavaScript null arrives
            // as JSONObject.NULL, which is not a String, so html becomes empty.
            Object page = new JSONTokener(value).nextValue();
            html.element = page instanceof String ? (String) page : "";
        } catch (JSONException e) {
            html.element = "";
        }
        // The compact html-to-text conversion gives the plain form of the clip, and that form
        // decides whether anything is copied.
        String text = Html.fromHtml(html.element, Html.FROM_HTML_MODE_COMPACT).toString().trim();
        // Nothing is copied when the page shows no text, or when the fragment is no longer
        // attached, because requireContext would then throw.
        if (text.isEmpty() || fragment.getContext() == null) return;
        ClipboardManager clipboard = (ClipboardManager) fragment.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label is the app name; the text is the plain form and the html the rich form.
        clipboard.setPrimaryClip(ClipData.newHtmlText(fragment.getString(net.fennelia.fennelia.R.string.app_name), text, html.element));
    }
}

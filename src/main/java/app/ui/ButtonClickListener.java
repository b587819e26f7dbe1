/*
 * Handles two lexicon screen buttons. Kind 0 opens VolumeFragment with TYPE 4 on top of the
 * current screen and routes its VOLUME_RESULT_KEY reply to a ResultLinkListener for the owner. Any
 * other kind loads lexicon entry lexiconIndex - 1 into the WebView and puts lexiconTopic into the
 * text field.
 */
package app.ui;

import android.os.Bundle;
import kotlin.jvm.internal.Intrinsics;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

import app.bible.BibleDatabase;
import app.bible2.LexiconViewModel;

import net.fennelia.fennelia.R;

public final class ButtonClickListener implements View.OnClickListener
{
    /**
     * 0 opens the volume picker; every other value, not only 1, runs the reload branch.
     */
    public final int kind;
    public final LexiconFragment owner;

    public ButtonClickListener(final LexiconFragment instance, final int index)
    {
        kind = index;
        owner = instance;
    }

    @Override
    public final void onClick(final View view)
    {
        switch (kind)
        {
            case 0:
                final LexiconFragment fragment = owner;

                Objects.requireNonNull(fragment, "this$0");

                final FragmentManager manager = fragment.requireActivity().getSupportFragmentManager();

                Intrinsics.checkNotNullExpressionValue(manager, "requireActivity().supportFragmentManager");

                // Registered before commit and tied to the fragment's lifecycle, like the other
                // volume pickers; a new registration for this key replaces the previous listener.
                manager.setFragmentResultListener("VOLUME_RESULT_KEY", fragment, new ResultLinkListener(fragment, 0));

                FragmentTransaction transaction = manager.beginTransaction();
                transaction.setReorderingAllowed(true);

                final Bundle bundle = new Bundle();

                bundle.putSerializable("TYPE", 4);

                final VolumeFragment volumeFragment = new VolumeFragment();

                volumeFragment.setArguments(bundle);

                transaction.add(R.id.activity_fragment_container, volumeFragment, null);

                transaction.addToBackStack(null);
                // Hides the first fragment the manager lists, so one must already exist; Back
                // undoes both the add and the hide.
                transaction.hide(manager.getFragments().get(0));

                transaction.commit();

                return;

            default:
                final LexiconFragment lexiconFragment = owner;

                Objects.requireNonNull(lexiconFragment, "this$0");

                final WebView webView = lexiconFragment.webView;

                if (webView == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");

                    throw null;
                }

                final LexiconViewModel lexiconViewModel = lexiconFragment.viewModel;

                if (lexiconViewModel == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                final BibleDatabase utils = lexiconViewModel.utils;

                // No lower bound is applied: lexiconIndex 10 requests entry 9, and lexiconIndex 0
                // requests -1.
                final int item = lexiconViewModel.globals.lexiconIndex - 1;

                final String content = utils.loadLexiconEntry(item);

                webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", "");

                final TextView editText = lexiconFragment.lexiconEditText;

                if (editText == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("lexiconEditText");

                    throw null;
                }

                final LexiconViewModel viewModel6 = lexiconFragment.viewModel;

                if (viewModel6 == null)
                {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");

                    throw null;
                }

                // lexiconTopic is read after loadLexiconEntry returns, so the field shows the
                // topic as it stands once the entry has loaded.
                editText.setText(viewModel6.globals.lexiconTopic);

                return;
        }

    }
}

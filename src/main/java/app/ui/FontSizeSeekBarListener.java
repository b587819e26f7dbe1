/*
 * Turns a seek bar's progress into a font size by adding 12, stores it in the shared fontSize
 * holder, writes it to the fragment's label and passes it to the fragment's ThemeViewModel. The
 * three callbacks compute the same value, and only onProgressChanged also calls the fragment's
 * updatePreview. The size is read from fragment.fontSizeSeekBar rather than the seekBar argument,
 * so that field must be the bar this listener is attached to for the two to agree.
 */
package app.ui;

import android.widget.ProgressBar;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Intrinsics;
import android.widget.SeekBar;
import android.widget.TextView;

import net.fennelia.fennelia.R;

import app.bible2.ThemeViewModel;

/**
 * Keeps the font size in fontSize.element and the fragment's text label and view model in step with the
 * seek bar.
 */
public final class FontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Shared with the creator. Each callback overwrites element with the size it computes.
     */
    public final Ref.IntRef fontSize;

    /**
     * The fragment's seek bar, label and view model are looked up on each callback, not here, so
     * they only need to be set before the first callback fires.
     */
    public FontSizeSeekBarListener(Ref.IntRef fontSize, DisplaySettingsFragment fragment) {
        this.fontSize = fontSize;
        this.fragment = fragment;
    }
    public final DisplaySettingsFragment fragment;

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A null seekBar argument throws before anything is read, even though the argument is not
        // used afterwards.
        Intrinsics.checkNotNullParameter(seekBar, "seek");
        ProgressBar fontSizeSeekBar = fragment.fontSizeSeekBar;
        if (fontSizeSeekBar != null) {
            // Example: progress 0 gives size 12 and progress 8 gives 20, shown as the FONT_SIZE
            // text followed by ": 20".
            fontSize.element = fontSizeSeekBar.getProgress() + 12;
            TextView textView = fragment.fontSizeTextView;
            if (textView != null) {
                textView.setText(fragment.requireContext().getString(R.string.FONT_SIZE) + ": " + fontSize.element);
                ThemeViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    viewModel.setFontSize(fontSize.element);
                    // The preview is redrawn only from this callback, after the view model holds
                    // the new size.
                    fragment.updatePreview();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("fontSizeTextView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("fontSizeSeekBar");
            throw null;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Touch start repeats the update without redrawing the preview, so the label and view
        // model match the bar before any drag.
        Intrinsics.checkNotNullParameter(seekBar, "seek");
        ProgressBar fontSizeSeekBar = fragment.fontSizeSeekBar;
        if (fontSizeSeekBar != null) {
            fontSize.element = fontSizeSeekBar.getProgress() + 12;
            TextView textView = fragment.fontSizeTextView;
            if (textView != null) {
                textView.setText(fragment.requireContext().getString(R.string.FONT_SIZE) + ": " + fontSize.element);
                ThemeViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    viewModel.setFontSize(fontSize.element);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("fontSizeTextView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("fontSizeSeekBar");
            throw null;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seek");
        ProgressBar fontSizeSeekBar = fragment.fontSizeSeekBar;
        if (fontSizeSeekBar != null) {
            // On release the final value is written once more, again without a preview redraw.
            fontSize.element = fontSizeSeekBar.getProgress() + 12;
            TextView textView = fragment.fontSizeTextView;
            if (textView != null) {
                textView.setText(fragment.requireContext().getString(R.string.FONT_SIZE) + ": " + fontSize.element);
                ThemeViewModel viewModel = fragment.viewModel;
                if (viewModel != null) {
                    viewModel.setFontSize(fontSize.element);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("fontSizeTextView");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("fontSizeSeekBar");
            throw null;
        }
    }
}

/*
 * Writes the red-letters switch state into the display-settings globals, then asks the owning
 * DisplaySettingsFragment to refresh its preview.
 */
package app.ui;

import android.widget.CompoundButton;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import app.bible2.ThemeViewModel;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    public final DisplaySettingsFragment owner;

    public SwitchCheckedListener(final DisplaySettingsFragment instance)
    {
        owner = instance;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button,
                                       final boolean isChecked)
    {
        final DisplaySettingsFragment fragment = owner;

        Objects.requireNonNull(fragment, "this$0");

        final ThemeViewModel viewModel = fragment.viewModel;

        if (viewModel == null)
        {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");

            throw null;
        }

        // Stored before updatePreview runs, so a preview built from globals sees the new value; an
        // uninitialised viewModel throws before anything changes.
        viewModel.globals.redLetters = isChecked;

        fragment.updatePreview();
    }
}

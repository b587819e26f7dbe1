/*
 * Routes checkbox changes from two screens through one listener class, with kind choosing the
 * screen. Kind 0 treats fragment as a CompareFragment and target as one of its VolumeViewHolder
 * rows. It copies the new checked state into the matching FileHeader of the view model's
 * availableVolumes list. Any other kind treats fragment as a CopyFragment and target as
 * SharedPreferences. It sets the view model's translationName flag, refreshes the preview and
 * persists the flag.
 */
package app.ui;

import android.content.SharedPreferences;
import kotlin.jvm.internal.Intrinsics;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.List;

import app.bible2.CompareViewModel;
import app.bible2.ReferenceViewModel;
import app.model.FileHeader;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Chooses the branch in onCheckedChanged: 0 for a compare row, every other value for the copy
     * screen. The objects passed as fragment and target must match the branch, or the casts in
     * onCheckedChanged throw ClassCastException.
     */
    public final int kind;
    public final Fragment fragment;
    /**
     * Holds either a CompareFragment.VolumeViewHolder or a SharedPreferences, depending on kind.
     * It is typed Object so one class can serve both screens.
     */
    public final Object target;

    public CheckedChangeListener(Fragment fragment, Object target, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0: {
                CompareFragment compareFragment = (CompareFragment) this.fragment;
                CompareFragment.VolumeViewHolder holder = (CompareFragment.VolumeViewHolder) this.target;
                // A null fragment or holder stops here with an exception, before any view model
                // state changes.
                Intrinsics.checkNotNullParameter(compareFragment, "this$0");
                Intrinsics.checkNotNullParameter(holder, "this$1");
                // compareMode decides which flag the checkbox drives: compared while comparing,
                // parallel otherwise.
                if (compareFragment.compareMode) {
                    CompareViewModel compareViewModel = compareFragment.viewModel;
                    if (compareViewModel == null) {
                        // throwUninitializedPropertyAccessException always throws, so the throw
                        // null after it is never reached. Every such check in this class follows
                        // the same pattern.
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    FileHeader volume = holder.volume;
                    if (volume == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("volume");
                        throw null;
                    }
                    List<FileHeader> availableVolumes = compareViewModel.availableVolumes;
                    if (availableVolumes == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("availableVolumes");
                        throw null;
                    }
                    // This is a linear search by equals, where index counts positions and only the
                    // first matching entry is changed. Example: for [A, B, C] with holder.volume
                    // equal to B, the loop stops at index 1 and sets the flag on the list's own B,
                    // which need not be the same object as holder.volume. If nothing matches, the
                    // loop runs out and the method returns with no change.
                    Iterator<FileHeader> it = availableVolumes.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        int nextIndex = index + 1;
                        if (Intrinsics.areEqual(volume, it.next())) {
                            List<FileHeader> volumes = compareViewModel.availableVolumes;
                            if (volumes == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("availableVolumes");
                                throw null;
                            }
                            volumes.get(index).compared = isChecked;
                            return;
                        }
                        index = nextIndex;
                    }
                    return;
                } else {
                    // Runs the same search as the compare branch but writes parallel instead of
                    // compared.
                    CompareViewModel compareViewModel = compareFragment.viewModel;
                    if (compareViewModel == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                        throw null;
                    }
                    FileHeader volume = holder.volume;
                    if (volume == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("volume");
                        throw null;
                    }
                    List<FileHeader> availableVolumes = compareViewModel.availableVolumes;
                    if (availableVolumes == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("availableVolumes");
                        throw null;
                    }
                    Iterator<FileHeader> it = availableVolumes.iterator();
                    int index = 0;
                    while (it.hasNext()) {
                        int nextIndex = index + 1;
                        if (Intrinsics.areEqual(volume, it.next())) {
                            List<FileHeader> volumes = compareViewModel.availableVolumes;
                            if (volumes == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("availableVolumes");
                                throw null;
                            }
                            volumes.get(index).parallel = isChecked;
                            return;
                        }
                        index = nextIndex;
                    }
                    return;
                }
            }
            default: {
                // Reached for every kind other than 0.
                CopyFragment copyFragment = (CopyFragment) this.fragment;
                SharedPreferences preferences = (SharedPreferences) this.target;
                Intrinsics.checkNotNullParameter(copyFragment, "this$0");
                ReferenceViewModel referenceViewModel = copyFragment.viewModel;
                if (referenceViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // The view model is updated before updatePreview, so the preview reflects the new
                // choice. The value written to preferences below is read back from this same
                // field, so it equals isChecked.
                referenceViewModel.translationName = isChecked;
                copyFragment.updatePreview();
                SharedPreferences.Editor edit = preferences.edit();
                Intrinsics.checkNotNullExpressionValue(edit, "preferences.edit()");
                ReferenceViewModel referenceViewModel2 = copyFragment.viewModel;
                if (referenceViewModel2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // The flag is stored under "translationName", so any code that loads translationName
                // back must read that key. apply() updates the in-memory preferences at once and
                // writes to disk in the background.
                edit.putBoolean("translationName", referenceViewModel2.translationName);
                edit.apply();
                return;
            }
        }
    }
}

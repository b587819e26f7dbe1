/*
 * Keeps a CopyFragment's range label in step with its seek bar, rewriting the text on every
 * change, touch start and touch end.
 */
package app.ui;

import android.widget.SeekBar;

import androidx.annotation.NonNull;

public final class RangeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final CopyFragment rangeFragment;

    public RangeSeekListener(CopyFragment fragment) {
        rangeFragment = fragment;
    }

    @Override
    public void onProgressChanged(@NonNull SeekBar seek, int progress, boolean fromUser) {
        // Progress starts at 0, so 1 is added: progress 0 is shown as formatRange(1) and progress
        // 4 as formatRange(5).
        rangeFragment.rangeTextView.setText(rangeFragment.viewModel.formatRange(rangeFragment.rangeSeekBar.getProgress() + 1));
    }

    @Override
    public void onStartTrackingTouch(@NonNull SeekBar seek) {
        rangeFragment.rangeTextView.setText(rangeFragment.viewModel.formatRange(rangeFragment.rangeSeekBar.getProgress() + 1));
    }

    @Override
    public void onStopTrackingTouch(@NonNull SeekBar seek) {
        rangeFragment.rangeTextView.setText(rangeFragment.viewModel.formatRange(rangeFragment.rangeSeekBar.getProgress() + 1));
    }

}

/*
 * Lets the rows of a CompareFragment's volume list be reordered by vertical drag through
 * ItemTouchHelper. onMove moves the entry inside the fragment's viewModel.availableVolumes and
 * tells the adapter, so the list and the screen stay in the same order. onSelectedChanged dims the
 * row while it is dragged and clearView restores it once the drag ends.
 */
package app.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public final class VolumeDragCallback extends ItemTouchHelper.SimpleCallback {

   public final CompareFragment fragment;

   @SuppressWarnings("ConstantConditions")
   @Override
   public boolean onMove(@NonNull final RecyclerView recyclerView,
                 @NonNull final RecyclerView.ViewHolder viewHolder,
                 @NonNull final RecyclerView.ViewHolder target) {
      // Adapter positions are taken before the list changes, since both indices refer to the old
      // order.
      final var from = viewHolder.getAdapterPosition();
      final var to = target.getAdapterPosition();

      final var viewModel = fragment.viewModel;
      // Example: from 1 to 3 removes index 1, shifting later items down, then inserts at 3, so the
      // volume ends at position 3.
      final var fromVolume = viewModel.availableVolumes.remove(from);
      viewModel.availableVolumes.add(to, fromVolume);
      final var adapter = recyclerView.getAdapter();
      if (adapter != null) {
         adapter.notifyItemChanged(from);
      }
      final var movedAdapter = recyclerView.getAdapter();
      if (movedAdapter != null) {
         movedAdapter.notifyItemMoved(from, to);
      }
      // Returning true tells ItemTouchHelper the move was accepted.
      return true;
   }

   @Override
   public void onSwiped(@NonNull final RecyclerView.ViewHolder viewHolder, final int direction) {
      // Swiping is not handled
   }

   @Override
   public void onSelectedChanged(@Nullable final RecyclerView.ViewHolder viewHolder, final int actionState) {
      // Only drag starts dim a row; the idle state arrives with a null holder, hence the check.
      if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
         if (viewHolder != null) {
            viewHolder.itemView
                  .setAlpha(0.5f);
         }
      }
   }

   @Override
   public void clearView(@NonNull final RecyclerView recyclerView,
                 @NonNull final RecyclerView.ViewHolder viewHolder) {
      // Restores the full alpha that onSelectedChanged lowers to 0.5 while a row is dragged.
      super.clearView(recyclerView, viewHolder);
      viewHolder.itemView
            .setAlpha(1f);
   }

   public VolumeDragCallback(final CompareFragment fragment) {
      // Rows are dragged up and down; swiping is off.
      super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);

      this.fragment = fragment;
   }
}

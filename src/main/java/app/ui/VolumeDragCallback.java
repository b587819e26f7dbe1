package app.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user drag rows to reorder fragment.viewModel.availableVolumes, and dims the dragged
 * row.
 */
public final class VolumeDragCallback extends androidx.recyclerview.widget.q_2.g_2 {

   public final CompareFragment fragment;

   @SuppressWarnings("ConstantConditions")
   @Override
   public void h(@NonNull final RecyclerView recyclerView,
                 @NonNull final RecyclerView.b0_2 viewHolder,
                 @NonNull final RecyclerView.b0_2 target) {
      final var from = viewHolder.e();
      final var to = target.e();

      final var viewModel = fragment.viewModel;
      // Removes then inserts at to, so moving 0 to 2 in [A,B,C] gives [B,C,A].
      final var fromVolume = viewModel.availableVolumes.remove(from);
      viewModel.availableVolumes.add(to, fromVolume);
      final var adapter = recyclerView.getAdapter();
      if (adapter != null) {
         adapter.i(from);
      }
      final var movedAdapter = recyclerView.getAdapter();
      if (movedAdapter != null) {
         movedAdapter.j(from, to);
      }
   }

   @Override
   public void j(@NonNull final RecyclerView.b0_2 viewHolder) {
      // Swiping is not handled
   }

   @Override
   public void i(@Nullable final RecyclerView.b0_2 viewHolder, final int actionState) {
      // 2 is the drag state
      if (actionState == 2) {
         if (viewHolder != null) {
            viewHolder.f
                  .setAlpha(0.5f);
         }
      }
   }

   @Override
   public void a(@NonNull final RecyclerView recyclerView,
                 @NonNull final RecyclerView.b0_2 viewHolder) {
      // Restores the full alpha that i lowers to 0.5 while a row is dragged.
      super.a(recyclerView, viewHolder);
      viewHolder.f
            .setAlpha(1f);
   }

   public VolumeDragCallback(final CompareFragment fragment) {
      super();

      this.fragment = fragment;
   }
}

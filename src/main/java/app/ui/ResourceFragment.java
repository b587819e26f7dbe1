/*
 * Lists the installed volumes in six groups, each a header row followed by its volumes, and lets
 * the user pick one volume and delete it. populateAdapters asks the ItemListViewModel for each
 * group, puts every group in a VolumeAdapter behind a one-row HeaderAdapter, and joins all twelve
 * adapters into one ConcatAdapter. A tap on a volume stores it in viewModel.selection and its list
 * position in viewModel.pendingIndex; the delete icon then acts on that stored volume and rebuilds
 * the list. The lifecycle order onCreate, onCreateView, onViewCreated matters, because the
 * listeners and adapters need the view model and the views found before them.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bible2.ItemListViewModel;
import app.model.FileHeader;
import java.util.List;
import net.fennelia.fennelia.R;

public final class ResourceFragment extends Fragment {

    public static final int VOLUME_COUNT_UNUSED = 0;

    /**
     * Scoped to this fragment; holds the chosen volume and its row position, which the holders and
     * the delete listener share.
     */
    public ItemListViewModel viewModel;
    public ImageView deleteImageView;
    public RecyclerView recyclerView;
    private class ResourceDeleteClickListener implements View.OnClickListener {
        public void onClick(View view) {
            // Delete does nothing until a volume has been tapped.
            // Until then the selection is an empty FileHeader and pendingIndex is -1.
            if (viewModel.pendingIndex == -1) {
                return;
            }

            viewModel.deleteSelection();
            // A deleted current Bible leaves another one current, which the Bible tab shows.
            getParentFragmentManager().setFragmentResult("BIBLE_REFRESH_NOTIFICATION", new Bundle());
            // The lists changed: the rows are built again.
            populateAdapters();
        }

    }
    private class ResourceInfoClickListener implements View.OnClickListener {
        public void onClick(View view) {
        }

    }
    /**
     * Always reports one row, whatever the size of the group below it, so an empty group still
     * shows its header.
     */
    public final class HeaderAdapter extends RecyclerView.Adapter<HeaderViewHolder> {
        public String title;

        public HeaderAdapter(String title) {
            this.title = title;
        }

        @NonNull
        @Override
        public HeaderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.listitem_header, parent, false);
            return new HeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HeaderViewHolder holder, int position) {
            holder.titleTextView.setText(title);
        }

        @Override
        public int getItemCount() {
            return 1;
        }

    }
    /**
     * A header row; it holds only its title view.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.header_title_textview);
        }

    }
    /**
     * Rows for one group of volumes, each showing the volume's name and title.
     */
    public final class VolumeAdapter extends RecyclerView.Adapter<VolumeViewHolder> {
        public List<FileHeader> volumes;

        public VolumeAdapter(List<FileHeader> volumes) {
            this.volumes = volumes;
        }

        @NonNull
        @Override
        public VolumeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.listitem_resource, parent, false);
            return new VolumeViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VolumeViewHolder holder, int position) {
            // The highlight test compares object identity with viewModel.selection, so a row is
            // lit only when it holds that very FileHeader instance and not merely an equal one.
            FileHeader volume = volumes.get(position);
            holder.volume = volume;
            holder.abbreviationTextView.setText(volume.name);
            holder.titleTextView.setText(holder.volume.title);
            // Holders are recycled, so the highlight is set again on every bind.
            holder.itemView.setSelected(volume == viewModel.selection);
        }

        @Override
        public int getItemCount() {
            return volumes.size();
        }

    }
    /**
     * One volume row; a tap anywhere on the row selects the volume, and its info icon has a
     * listener of its own.
     */
    public final class VolumeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public static final int INITIAL_VALUE = 0;

        public final TextView abbreviationTextView;
        public final TextView titleTextView;
        public FileHeader volume;

        public VolumeViewHolder(View itemView) {
            super(itemView);

            abbreviationTextView = itemView.findViewById(R.id.resource_abbreviation_textview);
            titleTextView = itemView.findViewById(R.id.resource_title_textview);
            ImageView infoImageView = itemView.findViewById(R.id.resource_info_imageview);

            itemView.setOnClickListener(this);
            infoImageView.setOnClickListener(new ResourceInfoClickListener());
        }

        @Override
        public void onClick(View view) {
            selectVolume();
        }

        /**
         * viewModel.pendingIndex is the highlighted row, and -1 means none. Tapping the row that
         * is already highlighted does nothing, so a volume cannot be deselected by tapping it.
         * Positions are counted in the whole list (headers included), not within one group.
         */
        public void selectVolume() {
            int pendingIndex = viewModel.pendingIndex;
            if (pendingIndex == getAbsoluteAdapterPosition()) {
                return;
            }

            // The old row is unhighlighted directly when it is on screen; notifyItemChanged also
            // rebinds it on a later layout pass, and by then that rebind already sees the new
            // selection set below.
            if (pendingIndex > -1) {
                RecyclerView.ViewHolder pendingHolder = recyclerView.findViewHolderForAdapterPosition(pendingIndex);
                View itemView = pendingHolder != null ? pendingHolder.itemView : null;
                if (itemView != null) {
                    itemView.setSelected(false);
                }

                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyItemChanged(pendingIndex);
                }
            }
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(getAbsoluteAdapterPosition());
            // With no holder at the tapped position nothing in the view model changes and the tap
            // is ignored.
            if (holder == null) {
                return;
            }

            holder.itemView.setSelected(true);
            // Both fields are set together, because the delete listener checks pendingIndex and
            // deletes selection.
            viewModel.selection = volume;
            viewModel.pendingIndex = getAbsoluteAdapterPosition();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resource, container, false /*attachToRoot*/);

        TextView resourceTextView = view.findViewById(R.id.resource_textview);
        deleteImageView = view.findViewById(R.id.resource_delete_imageview);

        recyclerView = view.findViewById(R.id.resource_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }

    /**
     * Builds the whole list afresh, fetching type codes 1 to 6 in order and pairing them with the
     * Bible, commentary, dictionary, lexicon, reference book and devotional headers. Each header
     * takes one position, so the absolute positions shift by group: with two Bibles the Bible
     * header is at 0, the Bibles at 1 and 2, and the commentary header at 3.
     */
    public void populateAdapters() {
        List<FileHeader> bibleVolumes = viewModel.getItemsByType(1);
        List<FileHeader> commentaryVolumes = viewModel.getItemsByType(2);
        List<FileHeader> dictionaryVolumes = viewModel.getItemsByType(3);
        List<FileHeader> lexiconVolumes = viewModel.getItemsByType(4);
        List<FileHeader> referenceBookVolumes = viewModel.getItemsByType(5);
        List<FileHeader> devotionalVolumes = viewModel.getItemsByType(6);
        VolumeAdapter bibleAdapter = new VolumeAdapter(bibleVolumes);
        VolumeAdapter commentaryAdapter = new VolumeAdapter(commentaryVolumes);
        VolumeAdapter dictionaryAdapter = new VolumeAdapter(dictionaryVolumes);
        VolumeAdapter lexiconAdapter = new VolumeAdapter(lexiconVolumes);
        VolumeAdapter referenceBookAdapter = new VolumeAdapter(referenceBookVolumes);
        VolumeAdapter devotionalAdapter = new VolumeAdapter(devotionalVolumes);
        HeaderAdapter bibleHeaderAdapter = new HeaderAdapter(requireContext().getString(R.string.INSTALLED_BIBLES));
        HeaderAdapter commentaryHeaderAdapter = new HeaderAdapter(requireContext().getString(R.string.INSTALLED_COMMENTARIES));
        HeaderAdapter dictionaryHeaderAdapter = new HeaderAdapter(requireContext().getString(R.string.INSTALLED_DICTIONARIES));
        HeaderAdapter lexiconHeaderAdapter = new HeaderAdapter(requireContext().getString(R.string.INSTALLED_LEXICONS));
        HeaderAdapter referenceBookHeaderAdapter = new HeaderAdapter(requireContext().getString(R.string.INSTALLED_REFERENCE_BOOKS));
        HeaderAdapter devotionalHeaderAdapter = new HeaderAdapter(requireContext().getString(R.string.INSTALLED_DEVOTIONALS));
        // Isolated view types map each adapter's types to separate global types; both adapter
        // classes report the default type, so without this a header holder could be handed to a
        // volume adapter.
        ConcatAdapter concatAdapter = new ConcatAdapter(new ConcatAdapter.Config.Builder().setIsolateViewTypes(true).build(), bibleHeaderAdapter, bibleAdapter, commentaryHeaderAdapter, commentaryAdapter, dictionaryHeaderAdapter, dictionaryAdapter, lexiconHeaderAdapter, lexiconAdapter, referenceBookHeaderAdapter, referenceBookAdapter, devotionalHeaderAdapter, devotionalAdapter);
        recyclerView.setAdapter(concatAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is fetched before the view exists; populateAdapters and the listeners
        // read it later.
        viewModel = new ViewModelProvider(this).get(ItemListViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        deleteImageView.setOnClickListener(new ResourceDeleteClickListener());

        // The adapters are built for each created view, and again after a delete.
        populateAdapters();
    }

}

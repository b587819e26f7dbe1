/*
 * Lets the user keep a list of custom category names through a text field, an add/edit button, a
 * delete icon and a list of the existing names. The selection lives in the CustomCategoryViewModel
 * as selectedIndex and selectedCategory, with -1 meaning no row is chosen, and the rows, the
 * button label and the text field are kept in step through it. The lifecycle order matters:
 * onCreate gets the view model and reloads the names, onCreateView finds the views, and
 * onViewCreated attaches the listeners and builds the list. On pause it posts the current verse id
 * to its parent.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.bible2.CustomCategoryViewModel;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentKt;
import kotlin.Pair;
import net.fennelia.fennelia.R;

public final class CustomFragment extends Fragment {

    public static final int DEFAULT_INDEX = 0;

    /**
     * ViewModelProvider scopes this to the fragment, and every listener and holder below reads and
     * writes its selection fields directly.
     */
    public CustomCategoryViewModel viewModel;
    public TextInputEditText customEditText;
    public Button addEditButton;
    public ImageView deleteImageView;
    public RecyclerView recyclerView;
    /**
     * Removes the chosen category and puts the screen back in its add state; a tap with nothing
     * chosen (selectedIndex below 0) does nothing.
     */
    private class CustomDeleteClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int selectedIndex = viewModel.selectedIndex;
            if (selectedIndex < 0) {
                return;
            }

            // The index is copied before delete() so the removed row can still be reported to the
            // adapter afterwards.
            int deleteIndex = viewModel.selectedIndex;
            viewModel.delete();
            recyclerView.getAdapter().notifyItemRemoved(deleteIndex);
            // Clearing the field and the selection and labelling the button ADD makes the next
            // button tap add a new name rather than edit one.
            customEditText.setText("");
            viewModel.selectedCategory = "";
            viewModel.selectedIndex = -1;
            addEditButton.setText(requireContext().getString(R.string.ADD));
        }

    }
    /**
     * Consumes only the keyboard's Done action and hides the keyboard; any other action returns
     * false so the widget's default handling still runs.
     */
    private class EditorActionHandler implements TextView.OnEditorActionListener {
        private View view;

        /**
         * The view is the fragment's root view, and its window token is used to hide the keyboard.
         */
        EditorActionHandler(View view) {
            this.view = view;
        }

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }

            InputMethodManager inputManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            return true;
        }

    }
    /**
     * Passes the field's text to addEdit, which returns null on success or a message to show on
     * failure.
     */
    private class AddEditClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String addEditResult = viewModel.addEdit(customEditText.getText().toString());
            // On success the field and selection are reset and the adapter is rebuilt from the
            // view model's names, so an added or renamed entry appears.
            if (addEditResult == null) {
                customEditText.setText("");
                viewModel.selectedIndex = -1;
                addEditButton.setText(requireContext().getString(R.string.ADD));

                populateCategories();
                return;
            }

            // On failure the text and the selection stay as they were, so the user can correct the
            // entry after dismissing the dialog.
            new AlertDialog.Builder(requireContext()).setMessage(addEditResult).setPositiveButton(R.string.OK, null).show();
        }

    }
    /**
     * Shows the given names in order; populateCategories passes it the view model's
     * customCategories list object by reference.
     */
    public final class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        public List<String> categories;

        public CategoryAdapter(List<String> categories) {
            this.categories = categories;
        }

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.listitem_custom, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            String category = categories.get(position);
            holder.category = category;
            holder.titleTextView.setText(category);
            // Holders are reused, so the highlight is reset on every bind: only the row whose
            // position equals selectedIndex is lit, and with -1 no row is.
            holder.itemView.setSelected(Objects.equals(viewModel.selectedIndex, position));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

    }
    /**
     * One list row; it keeps the name it shows so a tap can copy that name into the view model and
     * the text field.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView titleTextView;
        public String category;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.custom_title_textview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int selectedIndex = viewModel.selectedIndex;
            // A tap on the row that is already chosen clears the choice, so a second tap on the
            // same name toggles it off.
            if (selectedIndex == getAdapterPosition()) {
                RecyclerView.ViewHolder selectedHolder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                View itemView = selectedHolder != null ? selectedHolder.itemView : null;
                if (itemView != null) {
                    itemView.setSelected(false);
                }

                viewModel.selectedCategory = "";
                viewModel.selectedIndex = -1;
                RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    // notifyItemChanged makes the adapter bind the row again, which reads the now
                    // cleared selectedIndex and drops the highlight even when the row had no
                    // visible holder.
                    adapter.notifyItemChanged(selectedIndex);
                }
                customEditText.setText("");
                addEditButton.setText(requireContext().getString(R.string.ADD));
            } else {
                // A different row was chosen before: its highlight is dropped directly if it is
                // visible, and through a rebind otherwise.
                if (selectedIndex > -1) {
                    RecyclerView.ViewHolder selectedHolder = recyclerView.findViewHolderForAdapterPosition(selectedIndex);
                    View itemView = selectedHolder != null ? selectedHolder.itemView : null;
                    if (itemView != null) {
                        itemView.setSelected(false);
                    }

                    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyItemChanged(selectedIndex);
                    }
                }
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(getAdapterPosition());
                // With no holder at the tapped position the method returns here, leaving the
                // selection in the view model unchanged.
                if (holder == null) {
                    return;
                }
                holder.itemView.setSelected(true);
                viewModel.selectedCategory = category;
                viewModel.selectedIndex = getAdapterPosition();
                // Copying the name into the field and labelling the button EDIT makes the next
                // button tap rename this entry.
                customEditText.setText(category);
                addEditButton.setText(requireContext().getString(R.string.EDIT));
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom, container, false /*attachToRoot*/);

        TextView customTextView = view.findViewById(R.id.custom_textview);
        deleteImageView = view.findViewById(R.id.custom_delete_imageview);
        customEditText = view.findViewById(R.id.custom_category_edittext);
        addEditButton = view.findViewById(R.id.custom_addedit_button);
        recyclerView = view.findViewById(R.id.custom_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }

    @Override
    public void onPause() {
        // Joins book, chapter and verse with dots; for example book 1, chapter 3 and verse 16 give
        // "1.3.16".
        String verseId = viewModel.globals.book + "." + viewModel.globals.chapter + "." + viewModel.globals.verse;
        // Posted under the key BIBLE_LOOKUP_NOTIFICATION before super.onPause, so a listener for
        // that key gets the verse each time this screen pauses.
        FragmentKt.setFragmentResult(this, "BIBLE_LOOKUP_NOTIFICATION", BundleKt.bundleOf(new Pair<>("verseId", verseId)));
        super.onPause();
    }

    /**
     * Replaces the list's adapter with a new one, which drops every old holder; it runs once the
     * view exists and again after each successful add or edit.
     */
    public void populateCategories() {
        ArrayList<String> categories = viewModel.customCategories;
        CategoryAdapter categoryAdapter = new CategoryAdapter(categories);
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(CustomCategoryViewModel.class);
        // The names are reloaded here, before any view exists, so the first populateCategories
        // sees the current list.
        viewModel.reloadCategories();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The listeners are attached here because the fields they use are only set once
        // onCreateView has run.
        deleteImageView.setOnClickListener(new CustomDeleteClickListener());
        customEditText.setOnEditorActionListener(new EditorActionHandler(view));
        addEditButton.setOnClickListener(new AddEditClickListener());

        populateCategories();
    }

}

package app.ui;

import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import net.fennelia.fennelia.MainActivity;
import net.fennelia.fennelia.R;

/**
 * Navigation buttons. Kind 0: the book picker's button closes the passage navigator (its entry
 * leaves the back stack and the END drawer closes). Kind 9: the reference tab's chapter button
 * opens the chapter list (ChapterFragment) over the main screen.
 */
public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final Fragment owner;

    public NavigationClickListener(Fragment fragment, int i) {
        this.kind = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View view) {
        FragmentManager fragmentManager = owner.requireActivity().getSupportFragmentManager();
        if (kind == 0) {
            fragmentManager.popBackStack();
            ((MainActivity) owner.requireActivity()).drawerLayout.closeDrawer(GravityCompat.END);
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.add(R.id.activity_fragment_container, new ChapterFragment(), null);
            transaction.hide(fragmentManager.getFragments().get(0));
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}

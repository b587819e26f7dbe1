/*
 * Inflates the first intro page's layout without attaching it, so the fragment manager places it.
 * The page has no behaviour of its own.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.fennelia.fennelia.R;

/**
 * Intro page 1: text only.
 */
public final class IntroOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro1, container, false);
    }
}

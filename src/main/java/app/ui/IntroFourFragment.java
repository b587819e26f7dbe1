/*
 * Inflates the fourth intro page and makes tapping its next text hand the activity's intro
 * ViewPager2 and the value 4 to ActionClickListener.
 */
package app.ui;

import android.app.Activity;
import kotlin.jvm.internal.Intrinsics;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import net.fennelia.fennelia.R;

public final class IntroFourFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_intro4, container, false);
        TextView nextTextView = view.findViewById(R.id.intro4_next_textview);
        Activity activity = getActivity();
        // getActivity() returns null when the fragment is not attached, and instanceof is false
        // for null, so pager is then null and ActionClickListener receives null.
        ViewPager2 pager = (activity instanceof Activity) ? activity.findViewById(R.id.intro_viewpager) : null;
        nextTextView.setOnClickListener(new ActionClickListener(pager, 4));
        return view;
    }
}

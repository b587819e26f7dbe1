package app.ui;

import android.os.Bundle;
import kotlin.jvm.internal.Intrinsics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.fennelia.fennelia.R;

public final class IntroFiveFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_intro5, container, false);
        TextView doneTextView = view.findViewById(R.id.intro5_done_textview);
        // The literal 7 goes to BackClickListener together with this fragment. Taps on the
        // done text are the only input this page wires.
        doneTextView.setOnClickListener(new BackClickListener(this, 7));
        return view;
    }
}

/*
 * Shows the web link from its LINK argument as text and wires the button to ActionClickListener
 * kind 5. That listener can reach the parsed Uri through the public link field.
 */
package app.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.fennelia.fennelia.R;

/** A page showing a web link ("LINK" argument) and the button that opens it outside the app. */
public final class WebLinkFragment extends Fragment {
    public static final int DEFAULT_PAGE = 0;
    public Uri link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weblink, container, false);
        // requireArguments throws if the fragment was created without arguments.
        link = Uri.parse(requireArguments().getString("LINK", ""));
        ((TextView) view.findViewById(R.id.weblink_textview)).setText(link.toString());
        view.findViewById(R.id.weblink_button).setOnClickListener(new ActionClickListener(this, 5));
        return view;
    }
}

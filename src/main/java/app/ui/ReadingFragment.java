/*
 * Shows the current reading plan's days in a WebView and lets the user step between days, switch
 * plans and reset progress. The page's checkbox reports through a reading: URL, which the WebView
 * client intercepts and writes to the Completed column of the plan's own database file. Plan
 * changes go through VolumeFragment: a VOLUME_RESULT_KEY listener is registered before the picker
 * opens. When a plan is picked, it becomes current and its day 0 page is shown. State lives in the
 * AppViewModel's globals and utilities; the fragment keeps only its views.
 */
package app.ui;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.bible2.AppViewModel;
import app.model.FileHeader;
import net.fennelia.fennelia.MainActivity;
import net.fennelia.fennelia.R;

/**
 * The reading-plan tab: the current plan's (currentReadingPlan) day with its chapters, the first day not
 * completed at first; previous / next day, the plan picker, and reset of the plan's progress. The
 * page's checkbox marks the day completed ("reading:day.1") or not ("reading:day.0").
 */
public final class ReadingFragment extends Fragment {
    public AppViewModel viewModel;
    public WebView webView;
    public Button planButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment.
        viewModel = new ViewModelProvider(this).get(AppViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reading, container, false);
        webView = view.findViewById(R.id.reading_webview);
        planButton = view.findViewById(R.id.reading_abbreviation_button);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = String.valueOf(request.getUrl());
                // Only reading: URLs are acted on. Returning true cancels every navigation, so the
                // page never leaves the plan.
                if (url.startsWith("reading:")) {
                    // substring(8) drops the eight characters of "reading:". For example,
                    // "reading:12.1" splits into the day "12" and the flag "1".
                    String[] day = url.substring(8).split("\\.");
                    ContentValues values = new ContentValues();
                    values.put("Completed", Integer.parseInt(day[1]));
                    // The plan's database is opened for each tap and closed right after the
                    // update; the shown page is not reloaded.
                    SQLiteDatabase plan = SQLiteDatabase.openDatabase(viewModel.globals.currentReadingPlan.path, null, SQLiteDatabase.OPEN_READWRITE);
                    plan.update("Plan", values, "Day = ?", new String[]{day[0]});
                    plan.close();
                }
                return true;
            }
        });
        view.findViewById(R.id.reading_previous_button).setOnClickListener(new ActionClickListener(this, 6));
        // Next asks for readingPlanDay + 1, while the previous button is handled by
        // ActionClickListener kind 6.
        view.findViewById(R.id.reading_next_button).setOnClickListener(v ->
                showDay(viewModel.globals.readingPlanDay + 1));
        view.findViewById(R.id.reading_reset_button).setOnClickListener(v -> {
            viewModel.utilities.resetPlanProgress();
            // Day 0 asks readingPlanHtml for the first day not completed.
            showDay(0);
        });
        planButton.setOnClickListener(v -> {
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            // The listener is bound to this fragment's lifecycle and set before the picker opens.
            // A later press replaces it.
            manager.setFragmentResultListener("VOLUME_RESULT_KEY", this, (key, result) -> {
                FileHeader plan = viewModel.utilities.findReadingPlan(result.getString("abbreviation", ""));
                // A header of type 1 leaves the current plan, label and page unchanged.
                if (plan.type == 1) return;
                viewModel.globals.setCurrentReadingPlan(plan);
                planButton.setText(plan.name);
                showDay(0);
            });
            Bundle arguments = new Bundle();
            // 7 is the reading-plan kind the picker lists.
            arguments.putSerializable("TYPE", 7);
            VolumeFragment volumeFragment = new VolumeFragment();
            volumeFragment.setArguments(arguments);
            MainActivity.showScreen(manager, volumeFragment);
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs each time the view is created, so the label and page always come from the current
        // plan.
        planButton.setText(viewModel.globals.currentReadingPlan.name);
        showDay(0);
    }

    /** Shows a day of the plan; day 0 is the first day not completed. */
    public void showDay(int day) {
        // The assets base URL lets the generated page load asset files by relative path.
        webView.loadDataWithBaseURL("file:///android_asset/", viewModel.utilities.readingPlanHtml(day, viewModel.globals.currentReadingPlan),
                "text/html", "utf-8", "");
    }
}

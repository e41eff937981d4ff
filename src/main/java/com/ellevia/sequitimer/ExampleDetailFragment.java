/*
 * Loads one example row from the content provider by the "example_id" argument and renders its
 * text as HTML in a web view. onCreate casts the host to StringPairListener and starts loader 0
 * with the fragment arguments. onCreateLoader turns the id into a row URI, and onLoadFinished
 * reads the first row, handing name and picture to the host and keeping the text and JSON.
 * openInSequiTimer then sends that JSON to the main timer activity.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.ellevia.sequitimer.db.ExampleContentProvider;
import com.ellevia.sequitimer.model.StringPairListener;

/**
 * A fragment showing the details of a single example.
 */
public class ExampleDetailFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The hosting activity, cast in onCreate; it receives the example's name and picture data.
     */
    private StringPairListener pairListener;

    /**
     * Both fields stay null until a row has loaded; openInSequiTimer called before that puts a
     * null "json" extra.
     */
    private String textData;
    private String jsonData;

    private WebView detailWebView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout root is the web view itself
        View v = inflater.inflate(R.layout.example_detail, container, false);

        detailWebView = (WebView) v;
        // Scripts are off, so the page is shown as static HTML.
        detailWebView.getSettings().setJavaScriptEnabled(false);

        // The transparent background lets the host's background show behind the text.
        detailWebView.setBackgroundColor(Color.TRANSPARENT);

        return v;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args are the fragment arguments passed to initLoader; for example, an id of 7 gives
        // CONTENT_URI with "/7" appended.
        Uri uri = Uri.withAppendedPath( ExampleContentProvider.CONTENT_URI, args.get("example_id").toString());


        // Create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(
            getActivity(),
            uri,
            new String[]{
                "name",
                "text_data",
                "picture_data",
                "json_data"},
            null,
            null,
            null
        );
    }

    /**
     * The data is copied into strings in onLoadFinished, so no cursor reference needs clearing
     * here.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Bail early if the cursor is null
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }

        // The hosting activity must implement StringPairListener (see the cast in onCreate), or this call
        // fails.
        pairListener.onPair(
            cursor.getString(cursor.getColumnIndex("name")),
            cursor.getString(cursor.getColumnIndex("picture_data")));

        textData = cursor.getString(cursor.getColumnIndex("text_data"));

        jsonData = cursor.getString(cursor.getColumnIndex("json_data"));

        if (detailWebView != null) {
            // Actually populate the UI fields
            String htmlColor = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), android.R.color.primary_text_dark)));
            String htmlColorAccent = String.format("#%06X", (0xFFFFFF & ContextCompat.getColor(getContext(), R.color.accent)));

            String style = "<style>a:link {color: " + htmlColorAccent + "} div {padding-top: 0.5em} li {list-style-type: none}</style>";
            String text = "<body style='color:" + htmlColor + ";font-size:large;padding:1.2em 0.5em 0em 0.5em;'>" + textData + "</body>";

            // A null base URL loads the markup with no origin for relative links.
            detailWebView.loadDataWithBaseURL(null, "<html>" + style + text + "</html>", "text/html", "utf-8", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The hosting activity receives the example's name and picture.
        pairListener = (StringPairListener) getActivity();

        // An argument bundle is required here; without "example_id" no loader starts and the view
        // stays empty.
        if (getArguments().containsKey("example_id")) {
            // Load the example.
            textData = null;
            detailWebView = null;

            // Loader id 0 with the arguments as its bundle; these arrive as args in
            // onCreateLoader.
            getLoaderManager().initLoader(0, getArguments(), this);
        }
    }

    /**
     * With CLEAR_TOP and SINGLE_TOP, an instance of the main activity already in the task receives
     * this intent, and the activities above it are closed, instead of a new instance starting.
     */
    public void openInSequiTimer(){
        Intent intent = new Intent(getContext(), SequiTimerActivity.class);
        intent.putExtra("action", "loadjson");
        intent.putExtra("json", jsonData);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            |Intent.FLAG_ACTIVITY_SINGLE_TOP);

        startActivity(intent);
    }
}

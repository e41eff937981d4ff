/*
 * Shows one example on a detail screen. onCreate sets up a collapsing toolbar with a header
 * picture, hosts an ExampleDetailFragment keyed by the "example_id" intent extra, and wires the
 * floating button to that fragment. As a StringPairListener, the activity takes a title and a
 * drawable resource name through onPair and puts them on the toolbar and the picture. The floating
 * button and the Up item each log a select-content analytics event before acting, which needs
 * analytics to have been set in onCreate.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ellevia.sequitimer.model.StringPairListener;

public class ExampleDetailActivity extends AppCompatActivity implements StringPairListener {

    private ImageView pictureView;
    private CollapsingToolbarLayout collapsingToolbar;
    private ExampleDetailFragment detailFragment;
    private FirebaseAnalytics analytics;

    /**
     * Logs a Firebase select-content event with the given item id and content type.
     */
    private void logSelection(String id,String type){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    @Override
    public void onPair(String title, String imageId) {
        collapsingToolbar.setTitle(title);
        // The image name is looked up as a drawable resource by name in this app's package at
        // runtime, so imageId must match a drawable file name, e.g. "beach" for
        // res/drawable/beach.
        pictureView.setImageDrawable(ContextCompat.getDrawable(
                getApplicationContext(),
                getApplicationContext().getResources().getIdentifier(
                        imageId,"drawable",getApplicationContext().getPackageName())));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_example_detail);
        analytics = FirebaseAnalytics.getInstance(this);


        // The toolbar layout and picture are kept in fields because onPair, which can run later,
        // updates them outside onCreate.
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.detail_toolbar);
        pictureView = (ImageView) findViewById(R.id.detail_picture);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_load_and_play);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The detail fragment is only created on first start; after a
        // configuration change it is restored into its container.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // A launch without the extra falls back to id 0.
            arguments.putInt("example_id",
                    getIntent().getIntExtra("example_id", 0));
            detailFragment = new ExampleDetailFragment();
            detailFragment.setArguments(arguments);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.example_detail_container, detailFragment);
            transaction.commit();
        } else {
            // Takes the restored fragment from the manager so the floating button reaches the live
            // instance; this lookup can return null, which the click handler checks.
            detailFragment = (ExampleDetailFragment) getSupportFragmentManager().findFragmentById(R.id.example_detail_container);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logSelection("LOAD_AND_SHOW","fab");
                if (detailFragment != null) {
                    detailFragment.openInSequiTimer();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            logSelection("home","item");
            // Goes to the list screen through an explicit up navigation rather than plain
            // finishing.
            NavUtils.navigateUpTo(this, new Intent(this, ExampleListActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Edits one timer interval across tabbed TimerEditorFragment pages and returns it as intent
 * extras. The model is built by IntervalFactory from saved state or the launch extras and shared
 * with the pages through getInterval. Each page registers its tag, and saveFragments makes every
 * registered page still found write its fields into the model. OK, or Yes in the Back dialog,
 * saves and finishes only for a positive duration; Cancel finishes with RESULT_CANCELED, and Back
 * asks first only when the model reports changes. onSaveInstanceState writes the model so edits
 * survive recreation.
 */
package com.ellevia.sequitimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ellevia.sequitimer.interval.IntervalFactory;
import com.ellevia.sequitimer.model.ItemBuilder;
import com.ellevia.sequitimer.model.TimerItem;

import java.util.HashSet;
import java.util.Set;

public class TimerEditorInterval extends AppCompatActivity implements TimerEditorFragment.EditorDataInterface {

    private TimerItem model;
    private ViewPager pager;
    /**
     * Holds tags of pages that registered; as a set, a page registering twice is kept once, and
     * tags whose fragment is gone are skipped by the lookups.
     */
    private Set<String> openFragmentTags = new HashSet<String>();
    private FirebaseAnalytics analytics;

    /**
     * A duration of 0 or less is rejected and the activity stays open. The pager jumps to the
     * first tab and every found fragment focuses its time field.
     */
    private void validateAndSave() {
        saveFragments();
        // Pages are flushed first so the check sees what is on screen; a zero duration keeps the
        // editor open with no result set.
        if (model.getDuration() > 0) {
            Intent intent = new Intent();
            // The result carries the whole model as extras so the caller can rebuild it.
            intent.putExtras(model.toBundle());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            pager.setCurrentItem(0);
            FragmentManager fm = getSupportFragmentManager();
            for (String fragmentId : openFragmentTags) {
                TimerEditorFragment fragment = (TimerEditorFragment) fm.findFragmentByTag(fragmentId);
                if (fragment != null) {
                    fragment.focusView(R.id.timePickerTime);
                }
            }
        }
    }

    /**
     * Must run before any model read that should include on-screen edits; tags with no fragment in
     * the manager are skipped.
     */
    private void saveFragments() {
        FragmentManager fm = getSupportFragmentManager();
        for (String fragmentId : openFragmentTags) {
            TimerEditorFragment fragment = (TimerEditorFragment) fm.findFragmentByTag(fragmentId);
            if (fragment != null) {
                fragment.saveToModel();
            }
        }

    }

    private void logEvent(String id, String type) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void cancelEdit() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void registerFragment(String name) {
        // Called by the pages; a repeated tag is absorbed by the set.
        openFragmentTags.add(name);
    }

    @Override
    public void onBackPressed() {
        logEvent("BACK", "menu");
        // Flushing first lets isChanged reflect edits not yet written to the model.
        saveFragments();
        if (model.isChanged() == true) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sentenceSaveChanges));
            builder.setPositiveButton(R.string.Yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // "Yes" runs the same save and validation as the OK item. Only a save
                            // that went through goes back; a rejected duration keeps the editor open.
                            validateAndSave();
                            if (isFinishing()) TimerEditorInterval.super.onBackPressed();
                        }
                    });
            builder.setNegativeButton(R.string.No,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Leaves without setting a result here, so the on-screen edits are not
                            // returned.
                            TimerEditorInterval.super.onBackPressed();
                        }
                    });
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timer_editor_interval);
        analytics = FirebaseAnalytics.getInstance(this);
        pager = (ViewPager) findViewById(R.id.viewpager);
        // EditorPagerAdapter supplies the pages, and setupWithViewPager makes the tabs follow it.
        pager.setAdapter(new EditorPagerAdapter(getSupportFragmentManager(), this));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(pager);
        ItemBuilder builder = IntervalFactory.newBuilder();
        if (savedInstanceState != null) {
            // Saved state wins over the launch extras so edits made before recreation are kept.
            builder.setExtras(savedInstanceState);
        } else {
            Intent intent = getIntent();
            builder.setExtras(intent.getExtras());
        }
        model = builder.build();
        // Only a fresh launch resets the change flag; after recreation the flag is left as the
        // builder set it, so Back can still ask about earlier edits.
        if (savedInstanceState == null) model.markUnchanged();
        // A position of 0 or more switches the title to the edit string; a negative one keeps the
        // default title.
        if (model.getAdapterPosition() >= 0) {
            setTitle(getString(R.string.Edit_Interval));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 (OK) and 2 (Cancel) are the ones tested in onOptionsItemSelected.
        MenuItem item = menu.add(0, 1, 0, R.string.OK);
        item.setIcon(ThemeUtils.getTintedDrawable(this, R.drawable.ic_check_black_48dp));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(0, 2, 0, R.string.Cancel);
        item.setIcon(ThemeUtils.getTintedDrawable(this, R.drawable.ic_close_black_48dp));
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Determine which menu item was tapped
        if (item.getItemId() == 1) {
            logEvent("OK", "menu");
            validateAndSave();
        } else if (item.getItemId() == 2) {
            logEvent("CANCEL", "menu");
            cancelEdit();
        }
        // Passes every item to the superclass, including 1 and 2 after handling them.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate reads these entries back through the builder on recreation.
        outState.putAll(model.toBundle());
    }

    @Override
    public TimerItem getInterval() {
        return model;
    }
}

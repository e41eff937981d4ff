/*
 * Edits a repeat value for a timer item with a picker limited to 1 to 99 and returns the item as
 * intent extras. The model is rebuilt by IntervalFactory from saved state or the launch extras,
 * and only a fresh launch marks it unchanged. From Honeycomb on the platform NumberPicker is used,
 * before it the app's own NumberPicker; both branches look up the same view id and cast it to the
 * type for that release. OK writes the picked value into the model and returns RESULT_OK only when
 * the model reports a change; otherwise, and on Cancel, the result is RESULT_CANCELED.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ellevia.sequitimer.interval.IntervalFactory;
import com.ellevia.sequitimer.model.ItemBuilder;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.views.NumberPicker;

public class TimerEditorRepeat extends AppCompatActivity {

    private TimerItem model;
    private NumberPicker legacyPicker;
    private android.widget.NumberPicker numberPicker;
    private FirebaseAnalytics analytics;


    private void saveAndFinish() {
        // Must take the same branch as onCreate, since only the picker field set there is
        // non-null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            model.setLevel(numberPicker.getValue());
        } else {
            model.setLevel(legacyPicker.getCurrent());
        }

        // An unchanged model returns RESULT_CANCELED, so the caller gets no extras when nothing
        // was edited.
        if (model.isChanged() == true) {
            Intent intent = new Intent();
            intent.putExtras(model.toBundle());
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_editor_repeat);
        analytics = FirebaseAnalytics.getInstance(this);
        ItemBuilder builder = IntervalFactory.newBuilder();

        if (savedInstanceState != null) {
            builder.setExtras(savedInstanceState);
        } else {
            Intent intent = getIntent();
            builder.setExtras(intent.getExtras());
        }

        model = builder.build();

        // Skipped after recreation so a change made before it still counts at OK.
        if (savedInstanceState == null) model.markUnchanged();

        if (model.getAdapterPosition() >= 0) {
            setTitle(getString(R.string.Edit_Interval));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            numberPicker = (android.widget.NumberPicker) findViewById(R.id.repeatPicker);
            // android.widget.NumberPicker only for >= API 11
            numberPicker.setMinValue(1);
            numberPicker.setMaxValue(99);
            // The picker starts from the model's position value, and the picked value is stored
            // with setLevel in saveAndFinish.
            numberPicker.setValue(model.getPosition());
        } else {
            legacyPicker = (NumberPicker) findViewById(R.id.repeatPicker);
            legacyPicker.setRange(1, 99);
            legacyPicker.setCurrent(model.getPosition());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1 (OK) and 2 (Cancel) are the ones tested in onOptionsItemSelected.
        MenuItem item = menu.add(0, 1, 0, R.string.OK);
        item.setIcon(ThemeUtils.getTintedDrawable(this, R.drawable.ic_check_black_48dp));
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        item = menu.add(0, 2, 0, R.string.Cancel);
        item.setIcon(ThemeUtils.getTintedDrawable(this, R.drawable.ic_close_black_48dp));
        MenuItemCompat.setShowAsAction(item,
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Determine which menu item was tapped
        if (item.getItemId() == 1) {
            logEvent("MENU_OK", "menu");
            saveAndFinish();
        } else if (item.getItemId() == 2) {
            logEvent("MENU_CANCEL", "menu");
            cancelEdit();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate rebuild the model after recreation from these entries instead of the
        // launch extras.
        outState.putAll(model.toBundle());
    }


}

/*
 * Dialog-style screen that edits a time with the app's TimePicker view and returns it as the long
 * "time" extra with RESULT_OK, or RESULT_CANCELED from the cancel button. The starting value comes
 * from saved state after recreation, otherwise from the "time" intent extra. onSaveInstanceState
 * stores the current value so an edit in progress survives a configuration change.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.ellevia.sequitimer.views.TimePicker;

public class TimePickerActivity extends AppCompatActivity {

    private Button okButton = null, cancelButton = null;
    private TimePicker timePicker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.time_picker_dialog);

        okButton = (Button) findViewById(R.id.buttonOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // timePicker is assigned further down in onCreate, but taps arrive only after
                // onCreate returns, so the field is set by then.
                intent.putExtra("time", timePicker.getTime());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, null);
                finish();
            }
        });

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        Long time = null;

        if (savedInstanceState != null) {
            // Saved state is preferred so a value edited before recreation is not replaced by the
            // launch value; both sources default to 0.
            time = savedInstanceState.getLong("time", 0L);
        } else {
            Intent intent = getIntent();
            time = intent.getLongExtra("time", 0L);
        }
        timePicker.setTime(time);

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate, so the picker is already
        // set.
        timePicker.invalidatePickers();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (timePicker != null) {
            outState.putLong("time", timePicker.getTime());
        }
    }

}

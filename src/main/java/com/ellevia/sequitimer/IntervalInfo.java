/*
 * Shows the "label" and "description" intent extras in a window that is full width but only as
 * tall as its content, and the close button finishes with RESULT_OK.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class IntervalInfo extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interval_info);

        // Runs after setContentView so the window keeps full width while its height wraps the
        // inflated content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Intent intent = getIntent();

        TextView label = (TextView) findViewById(R.id.textViewLabel);
        TextView description = (TextView) findViewById(R.id.textViewDescription);

        label.setText(intent.getStringExtra("label"));
        description.setText(intent.getStringExtra("description"));

        findViewById(R.id.buttonClose).setOnClickListener((view) -> {
            setResult(RESULT_OK);
            finish();
        });
    }

}

/*
 * Base activity that inflates the shared lists layout, then hands view setup to each subclass
 * through initViews.
 */
package com.ellevia.sequitimer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseListsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lists_main);
        initViews();
    }

    protected abstract void initViews();
}

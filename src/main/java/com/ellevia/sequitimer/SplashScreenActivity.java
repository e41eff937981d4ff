/*
 * Starts SequiTimerActivity and finishes at once without setting any layout.
 */
package com.ellevia.sequitimer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(SplashScreenActivity.class.getName(),"SPLASH");
        Intent timerIntent = new Intent(getApplicationContext(),
                SequiTimerActivity.class);
        startActivity(timerIntent);

        // Finishing right after starting the timer screen keeps the splash off the back stack, so
        // Back from the timer does not return here.
        finish();

        Log.d(SplashScreenActivity.class.getName(),"SPLASH OFF");
    }
}

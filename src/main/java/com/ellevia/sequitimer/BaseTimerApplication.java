package com.ellevia.sequitimer;

import android.net.Uri;

import com.ellevia.sequitimer.db.TimerDBProvider;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication;

/**
 * Builds the app's component; the running instance and the timer lists' content uri are reachable
 * from anywhere through getInstance().
 */
public abstract class BaseTimerApplication extends DaggerApplication {
    private static BaseTimerApplication instance;

    public static BaseTimerApplication getInstance() {
        return instance;
    }

    public Uri getProviderUri() {
        return Uri.parse(TimerDBProvider.getContentUri());
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    @Override
    protected AndroidInjector<TimerApplication> applicationInjector() {
        return AppComponentImpl.builder().create((TimerApplication) this);
    }
}

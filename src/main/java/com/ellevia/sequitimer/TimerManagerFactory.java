package com.ellevia.sequitimer;

import android.content.Context;

import d.d.c_2;

import e.a.a_2;

/**
 * Each get() builds a new TimerServiceManager from the provided context; no instance is cached.
 */
public final class TimerManagerFactory implements c_2<TimerServiceManager> {
    private final a_2<Context> contextProvider;

    public TimerManagerFactory(a_2<Context> contextProvider){
        this.contextProvider = contextProvider;
    }
    @Override
    public TimerServiceManager get() {
        return newInstance(contextProvider.get());
    }

    /**
     * Static path that skips the provider and takes the context directly.
     */
    public static TimerServiceManager newInstance(Context context) {
        return new TimerServiceManager(context);
    }

    public static TimerManagerFactory create(a_2<Context> contextProvider) {
        return new TimerManagerFactory(contextProvider);
    }
}

/*
 * Dagger factory that builds a new TimerServiceManager from the provider's Context on each get()
 * call. newInstance does the same for a Context already at hand, and create wraps a provider.
 */
package com.ellevia.sequitimer;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimerManagerFactory implements Factory<TimerServiceManager> {
    private final Provider<Context> contextProvider;

    public TimerManagerFactory(Provider<Context> contextProvider){
        this.contextProvider = contextProvider;
    }
    @Override
    public TimerServiceManager get() {
        return newInstance(contextProvider.get());
    }

    public static TimerServiceManager newInstance(Context context) {
        return new TimerServiceManager(context);
    }

    public static TimerManagerFactory create(Provider<Context> contextProvider) {
        return new TimerManagerFactory(contextProvider);
    }
}

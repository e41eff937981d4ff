/*
 * Dagger factory for WakeLockManager. get builds a new manager from the provider's Context on
 * every call, newInstance does the same for a given Context, and create wraps a provider.
 */
package com.ellevia.sequitimer;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WakeLockManagerFactory implements Factory<WakeLockManager> {
    private final Provider<Context>  contextProvider;

public WakeLockManagerFactory(Provider<Context> contextProvider){
        this.contextProvider = contextProvider;
            }
@Override
        public WakeLockManager get() { return newInstance(contextProvider.get()); }

public static WakeLockManager newInstance(Context context) {return new WakeLockManager(context);}

public static WakeLockManagerFactory create(Provider<Context> contextProvider) {
        return new WakeLockManagerFactory(contextProvider);
        }
        }

package com.ellevia.sequitimer;

import android.content.Context;

import d.d.c_2;

import e.a.a_2;

/**
 * Each get() builds a new WakeLockManager, which reads the wake-lock preference at that moment.
 */
public final class WakeLockManagerFactory implements c_2<WakeLockManager> {
    private final a_2<Context>  contextProvider;

public WakeLockManagerFactory(a_2<Context> contextProvider){
        this.contextProvider = contextProvider;
            }
@Override
        public WakeLockManager get() { return newInstance(contextProvider.get()); }

/**
 * Static path that skips the provider and takes the context directly.
 */
public static WakeLockManager newInstance(Context context) {return new WakeLockManager(context);}

public static WakeLockManagerFactory create(a_2<Context> contextProvider) {
        return new WakeLockManagerFactory(contextProvider);
        }
        }

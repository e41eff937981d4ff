package com.ellevia.sequitimer;

import dagger.android.AndroidInjector;

/**
 * Specializes AndroidInjector for TimerApplication and adds no members of its own.
 */
public interface AppComponent extends AndroidInjector<TimerApplication> {
    abstract class Builder extends AndroidInjector.Builder<TimerApplication> {
    }
}

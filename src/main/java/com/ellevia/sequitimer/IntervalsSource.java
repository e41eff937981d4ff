package com.ellevia.sequitimer;

import dagger.android.AndroidInjector;

/**
 * Fixes the type parameter of AndroidInjector to Intervals, and does the same for its Factory.
 */
public interface IntervalsSource extends AndroidInjector<Intervals> {
    interface Factory extends AndroidInjector.Factory<Intervals> { }
}

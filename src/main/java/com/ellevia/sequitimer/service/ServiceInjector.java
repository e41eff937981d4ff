/*
 * Dagger Android injector and factory types for TimerService, which extends DaggerService.
 */
package com.ellevia.sequitimer.service;

public interface ServiceInjector
    extends dagger.android.AndroidInjector<TimerService> {

    interface ServiceInjectorFactory extends dagger.android.AndroidInjector.Factory<TimerService> { }
}

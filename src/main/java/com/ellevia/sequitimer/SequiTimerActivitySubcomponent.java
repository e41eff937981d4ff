package com.ellevia.sequitimer;

import dagger.android.AndroidInjector;

/**
 * Injector for SequiTimerActivity; its SubcomponentBuilder is registered in the component's class map.
 */
public interface SequiTimerActivitySubcomponent extends AndroidInjector<SequiTimerActivity> {
    interface SubcomponentBuilder extends AndroidInjector.Factory<SequiTimerActivity> { }
}

/*
 * Dagger Android injector type and factory for the example content provider, registered in the
 * component's injector map.
 */
package com.ellevia.sequitimer;

import com.ellevia.sequitimer.db.ExampleContentProvider;

import dagger.android.AndroidInjector;

public interface ExampleContentProviderInjectorBase extends AndroidInjector<ExampleContentProvider> {

    interface Factory extends AndroidInjector.Factory<ExampleContentProvider> {
    }

}

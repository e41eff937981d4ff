package com.ellevia.sequitimer.db;

/** Injects the database into {@link ExampleContentProvider}. */
public final class ExampleContentProviderInjector implements d.b_2<ExampleContentProvider> {

    /**
     * Sets the field ensureInjected checks; once set, injection is skipped.
     */
    public static void injectDatabase(ExampleContentProvider contentProvider, TimerDao database) {
        contentProvider.database = database;
    }
}

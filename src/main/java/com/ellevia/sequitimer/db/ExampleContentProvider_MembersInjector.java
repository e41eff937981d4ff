/*
 * Writes a TimerDao reference straight into an ExampleContentProvider's database field,
 * overwriting any earlier value without checks.
 */
package com.ellevia.sequitimer.db;

/** Injects the database into {@link ExampleContentProvider}. */
public final class ExampleContentProvider_MembersInjector {

    /**
     * Sets the field ensureInjected checks; once set, injection is skipped.
     */
    public static void injectDatabase(ExampleContentProvider contentProvider, TimerDao database) {
        contentProvider.database = database;
    }
}

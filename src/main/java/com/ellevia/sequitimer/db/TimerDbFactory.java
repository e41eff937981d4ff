/*
 * Dagger factory that supplies a SqliteTimerStore. get pulls a Context from the injected provider
 * and passes it to newHelper, which can also be called directly, as can create.
 */
package com.ellevia.sequitimer.db;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimerDbFactory implements Factory<SqliteTimerStore> {
    private final Provider<Context> contextProvider;

    public TimerDbFactory(Provider<Context> context) {
        this.contextProvider = context;
    }

    public static SqliteTimerStore newHelper(Context context) {
        return new SqliteTimerStore(context);
    }

    @Override
    public SqliteTimerStore get() {
        // A new store is constructed on every call; nothing is cached here.
        return newHelper(contextProvider.get());
    }

    public static TimerDbFactory create(Provider<Context> context) {
        return new TimerDbFactory(context);
    }
}

package com.ellevia.sequitimer.db;

import android.content.Context;

import d.d.c_2;

import e.a.a_2;

/**
 * Each get() builds a new SqliteTimerStore. Nothing is cached here, so callers wanting one shared
 * store must keep it.
 */
public final class TimerDbFactory implements c_2<SqliteTimerStore> {
    private final a_2<Context> contextProvider;

    public TimerDbFactory(a_2<Context> context) {
        this.contextProvider = context;
    }

    /**
     * Static entry point for callers that already hold a Context.
     */
    public static SqliteTimerStore newHelper(Context context) {
        return new SqliteTimerStore(context);
    }

    @Override
    public SqliteTimerStore get() {
        return newHelper(contextProvider.get());
    }

    public static TimerDbFactory create(a_2<Context> context) {
        return new TimerDbFactory(context);
    }
}

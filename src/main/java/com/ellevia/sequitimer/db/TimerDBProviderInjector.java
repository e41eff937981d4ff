package com.ellevia.sequitimer.db;

import d.b_2;

public final class TimerDBProviderInjector implements b_2<TimerDBProvider> {
    /**
     * Writes the DAO straight into the provider's database field, replacing any earlier value.
     */
    public static void injectDao(TimerDBProvider provider, TimerDao timerDao) {
        provider.database = timerDao;
    }
}

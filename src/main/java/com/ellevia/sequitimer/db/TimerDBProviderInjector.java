package com.ellevia.sequitimer.db;

public final class TimerDBProviderInjector {
    /**
     * Writes the DAO straight into the provider's database field, replacing any earlier value.
     */
    public static void injectDao(TimerDBProvider provider, TimerDao timerDao) {
        provider.database = timerDao;
    }
}

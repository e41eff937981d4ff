/*
 * Gives a TimerDBProvider its TimerDao by assigning the provider's field directly from outside the
 * class.
 */
package com.ellevia.sequitimer.db;

public final class TimerDBProvider_MembersInjector {
    /**
     * Writes the DAO straight into the provider's database field, replacing any earlier value.
     */
    public static void injectDao(TimerDBProvider provider, TimerDao timerDao) {
        provider.database = timerDao;
    }
}

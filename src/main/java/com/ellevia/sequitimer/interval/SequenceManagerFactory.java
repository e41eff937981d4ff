/*
 * Dagger factory that builds a new SequenceManager on each get, taking the TimerDao from the
 * provider at that moment.
 */
package com.ellevia.sequitimer.interval;

import com.ellevia.sequitimer.db.TimerDao;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class SequenceManagerFactory implements Factory<SequenceManager> {
    private final Provider<TimerDao> dbProvider;
    public SequenceManagerFactory(Provider<TimerDao> dbProvider) {
        this.dbProvider = dbProvider; }
    @Override
    public SequenceManager get() {
        return newInstance(dbProvider.get());   }
    public static SequenceManagerFactory newFactory(Provider<TimerDao> dbProvider) {
        return new SequenceManagerFactory(dbProvider);  }
    /**
     * Builds a SequenceManager directly from a TimerDao, without going through a provider.
     */
    public static SequenceManager newInstance(TimerDao db) {
        return new SequenceManager(db); }
}

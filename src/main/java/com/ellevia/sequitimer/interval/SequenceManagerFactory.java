package com.ellevia.sequitimer.interval;

import com.ellevia.sequitimer.db.TimerDao;
import d.d.c_2;
import e.a.a_2;

/**
 * Each get() builds a new SequenceManager from the TimerDao that dbProvider returns at that
 * moment. No instance is cached here.
 */
public final class SequenceManagerFactory implements c_2<SequenceManager> {
    private final a_2<TimerDao> dbProvider;
    public SequenceManagerFactory(a_2<TimerDao> dbProvider) {
        this.dbProvider = dbProvider; }
    @Override
    public SequenceManager get() {
        return newInstance(dbProvider.get());   }
    public static SequenceManagerFactory newFactory(a_2<TimerDao> dbProvider) {
        return new SequenceManagerFactory(dbProvider);  }
    public static SequenceManager newInstance(TimerDao db) {
        return new SequenceManager(db); }
}

/*
 * Interface a bound client uses to query and drive TimerService; the service's binder forwards
 * these calls to its tracker and timer methods.
 */
package com.ellevia.sequitimer.model;

import com.ellevia.sequitimer.TimerPhase;

public interface TimerServiceApi {
    TimerPhase getState();
    long getInterval();
    long getStartTime();
    int getRepeatCount();
    void setClient(TimerClient client);
    void stop();
    void resume();
    long getElapsed();
    void pause();
    void stopSound();
    int getCount();
}

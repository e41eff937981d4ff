/*
 * Interface TimerService uses for its status notification and for call state. showTime takes
 * milliseconds, and setSuffix sets the text shown after the time.
 */
package com.ellevia.sequitimer.service;

import android.app.Service;

public interface Notifier {
    void cancelAll();
    void showResource(int string);
    void showTime(long time);
    void startForeground(Service timerService);
    void setSuffix(String suffix);
    boolean isInCall();
    void createChannel();
    void stopForeground(
            Service service, boolean b);
}

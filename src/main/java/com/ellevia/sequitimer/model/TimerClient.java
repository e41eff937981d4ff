/*
 * Callbacks TimerService sends its bound client; onProgress receives the finished and next items'
 * row ids.
 */
package com.ellevia.sequitimer.model;

import com.ellevia.sequitimer.TimerPhase;

public interface TimerClient {
    void onStateChanged(TimerPhase running);
    void onStart();
    void onStop();
    void onProgress(int total, int count);
    void onMessage(String message);
}

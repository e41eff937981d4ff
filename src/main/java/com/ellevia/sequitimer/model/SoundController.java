/*
 * Controls sound playback, with a mute switch alongside play and stop.
 */
package com.ellevia.sequitimer.model;

public interface SoundController {
    void setMuted(boolean mute);
    void play();
    void stop();
}

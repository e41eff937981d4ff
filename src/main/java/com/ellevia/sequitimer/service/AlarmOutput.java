/*
 * Abstracts alarm output: vibrating, playing a sound by URI, looking up a default URI, and
 * stopping.
 */
package com.ellevia.sequitimer.service;

public interface AlarmOutput {
    void vibrate();
    void play(String uri);
    String getDefaultUri();
    void stop();
}

/*
 * The four phases a timer can be in, from idle to overtime.
 */
package com.ellevia.sequitimer;

public enum TimerPhase {
    idle,
    countdown,
    paused,
    overtime;
}

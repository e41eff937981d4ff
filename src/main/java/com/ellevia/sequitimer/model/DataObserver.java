/*
 * Callback type taken by TimerRepository.addObserver and TimerSequence.load; notifyDataSetChanged
 * carries no arguments.
 */
package com.ellevia.sequitimer.model;

public interface DataObserver {
    void notifyDataSetChanged();
}

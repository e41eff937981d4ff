package com.ellevia.sequitimer.model;

/**
 * Told the newly selected index.
 */
public interface ProgressListener {
    void onSelect(int sel);
}

package com.ellevia.sequitimer.model;

/**
 * Told the position of an item flung out of the list.
 */
public interface ProgressListener {
    void onRemove(int position);
}

package com.ellevia.sequitimer.model;

/**
 * Told the position an item was dragged from and the one it was dropped at.
 */
public interface ValueChangeListener {
    void onMove(int from, int to);
}

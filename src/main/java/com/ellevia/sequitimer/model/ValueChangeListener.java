package com.ellevia.sequitimer.model;

/**
 * Reports a new value together with the index it belongs to.
 */
public interface ValueChangeListener {
    void onValueChanged(int idx, int value);
}

/*
 * Declares a single no-argument callback, execute, for running an action.
 */
package com.ellevia.sequitimer.model;

public interface ActionListener {
    void execute();
}

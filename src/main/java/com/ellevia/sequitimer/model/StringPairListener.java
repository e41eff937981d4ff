/*
 * Callback that receives one pair of strings, a name and a value, per call.
 */
package com.ellevia.sequitimer.model;

public interface StringPairListener {
    void onPair(String name, String value);
}

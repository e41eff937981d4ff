/*
 * Callback that receives an integer id paired with a string value.
 */
package com.ellevia.sequitimer;

public interface PairCallback {
    void onPairReceived(int id, String value);
}

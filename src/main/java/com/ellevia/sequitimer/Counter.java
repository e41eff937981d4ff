/*
 * Holds a single static int shared by all code in the process.
 */
package com.ellevia.sequitimer;

public final class Counter {
    public static int value;
}

/*
 * Predicate over an item and its index; it is the filter type that TimerItem trees take in
 * visitAll and visitItems.
 */
package com.ellevia.sequitimer.model;

public interface ItemFilter {
    boolean accept(int index, TimerItem item);
}

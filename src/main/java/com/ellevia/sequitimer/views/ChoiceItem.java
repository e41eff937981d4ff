package com.ellevia.sequitimer.views;

/**
 * Pairs an integer value with its display label; only getters are public.
 */
public class ChoiceItem {
    protected int value;
    protected String label;

    public ChoiceItem(int value, String label) {
        this.value = value;
        this.label = label;
    }

    public int getId() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}

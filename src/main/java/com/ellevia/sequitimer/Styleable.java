package com.ellevia.sequitimer;

/**
 * Attribute sets of the app's custom views, as declared in values/attrs.xml.
 */
public final class Styleable {
    /** Index 0 the enable box text, 1 the mute radio text. */
    public static final int[] PlizSoundSelect = R.styleable.PlizSoundSelect;
    /** Index 0 showMillis. */
    public static final int[] TimeView = R.styleable.TimeView;

    private Styleable() {
    }
}

package com.ellevia.sequitimer.model;

import android.os.Bundle;

/**
 * Each setter returns the builder, so calls chain up to build().
 */
public interface ItemBuilder {
    TimerItem build();
    ItemBuilder setId(int id);
    ItemBuilder setText(String text);
    ItemBuilder setExtras(Bundle b);
    ItemBuilder setTime(long time);
    ItemBuilder setTitle(String title);
    ItemBuilder setSpeech(String speech);
    ItemBuilder setVibrate(boolean vibrate);
    ItemBuilder setSound(String sound);
    ItemBuilder setCount(int count);
    ItemBuilder setRepeat(boolean repeat);
    ItemBuilder setEnabled(boolean enabled);
}

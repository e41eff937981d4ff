/*
 * Builder for a TimerItem: each setter returns an ItemBuilder, so calls can be chained before
 * build. The setters cover the sequence id, time, title, description, start and end sounds, repeat
 * count, pause-after flag, speech flags and a Bundle of extras.
 */
package com.ellevia.sequitimer.model;

import android.os.Bundle;

public interface ItemBuilder {
    TimerItem build();
    ItemBuilder setSequenceId(int id);
    ItemBuilder setEndSound(String sound);
    ItemBuilder setExtras(Bundle b);
    ItemBuilder setTime(long time);
    ItemBuilder setTitle(String title);
    ItemBuilder setDescription(String description);
    ItemBuilder setPauseAfter(boolean pauseAfter);
    ItemBuilder setStartSound(String sound);
    ItemBuilder setRepeat(int repeat);
    ItemBuilder setSpeakLabel(boolean speakLabel);
    ItemBuilder setSpeakDescription(boolean speakDescription);
}

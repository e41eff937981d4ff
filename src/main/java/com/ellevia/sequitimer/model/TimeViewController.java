/*
 * Operations on a time display. It can be shown, hidden or enabled, and given a time, color,
 * label, progress range and display mode. A drag can be started, queried and ended. getItem
 * returns a TimerItem by index.
 */
package com.ellevia.sequitimer.model;

import com.ellevia.sequitimer.views.TimeView;

public interface TimeViewController {
    void setActive(boolean active);
    void setEnabled(boolean enabled);
    void setColor(int color);
    void setTime(long time);
    void setDisplayMode(TimeView.DisplayMode mode);
    void invalidate();
    void setSelected(boolean selected);
    void showDialog();
    void setVisible(boolean visible);
    void update();
    void hide();
    void setLabel(String label);
    void setRange(int total, int progress);
    void startDrag();
    boolean isDragging();
    long getTime();
    void endDrag();
    TimerItem getItem(int idx);
}

/*
 * Stores timer lists and the items of the loaded list, with a selected item. DefaultTimerTracker
 * uses only getTree, getSelected and setSelected: the selected item is the running one, and the
 * tree supplies offsets, sounds and the next item. The other methods take positions, list ids,
 * labels or JSON, and observers register through addObserver.
 */
package com.ellevia.sequitimer.model;

import com.ellevia.sequitimer.views.ChoiceItem;

import java.util.ArrayList;

public interface TimerRepository {
    void updateItem(TimerItem item);
    void selectLast();
    int createList(int category, String label, String description);
    Long getSelectedDuration();
    void appendItem(TimerItem item);
    int getLevelAt(int pos);
    void move(int src, int dest);
    String getName();
    void removeAt(int index);
    int findIdByLabel(String label);
    void select(int idx);
    ArrayList<ChoiceItem> getPlayableViews(boolean refresh);
    int getFlatCount();
    int getGroupRepeat();
    int getCount();
    TimerItem getItem(int pos);
    void clearAll();
    long getTime();
    void setSelected(TimerItem item);
    int getLoadedId();
    void loadJson(String json);
    void selectFirst();
    void duplicateItem(int position);
    void saveAs(int listId);
    TimerTree<TimerItem, ItemFilter> getTree();
    void setSelectedIndex(int index);
    void addObserver(DataObserver observer);
    void deleteList(int listId, boolean keepItems);
    /**
     * DefaultTimerTracker treats this as the current item and sets the current item through setSelected.
     */
    TimerItem getSelected();
    int getListCount();
    TimerItem getAt(int idx);
}

/*
 * Holds the timer items of one loaded sequence both as a tree (rootItems) and as a flat list
 * (flatItems) in tree visit order, where each item's order is set to its index in the flat list.
 * select loads a sequence by id from TimerDao into the tree, rebuilds the flat list, records
 * loadedId and tells the single DataObserver. Edits such as append, update, remove, move and
 * duplicate change the tree and the database rows, then either patch or fully rebuild the flat
 * list before notifying. currentItem is the shared selection, and JSON import replaces the whole
 * contents with parsed items.
 */
package com.ellevia.sequitimer.interval;

import android.database.Cursor;
import android.util.Log;

import com.ellevia.sequitimer.db.TimerDao;
import com.ellevia.sequitimer.model.DataObserver;
import com.ellevia.sequitimer.model.ItemBuilder;
import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.model.TimerTree;
import com.ellevia.sequitimer.views.ChoiceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SequenceManager implements TimerRepository {
    /**
     * Mirrors rootItems in visit order; getAt, getCount and getLevelAt count only the entries
     * whose getPosition() is 1.
     */
    private ArrayList<TimerItem> flatItems;
    protected TimerTree<TimerItem, ItemFilter> rootItems;
    private TimerDao database;
    private DataObserver adapter;
    /**
     * Set to -2 by the constructor and clearState to mean nothing is loaded, and set to the
     * requested id at the end of select.
     */
    private int loadedId;
    private TimerItem currentItem;
    private TimerItem parseItem(JSONObject details) throws JSONException{
        return IntervalFactory.fromJson(details).build();
    }
    /**
     * Builds one item per cursor row, tags it with parentId and adds it to the given tree,
     * recursing into items that act as groups.
     */
    private void loadItems(int parentId, int max, TimerTree<TimerItem, ItemFilter> items) {
        Cursor data = database.queryItems(parentId, max);
        if(data.moveToFirst()) {
            do {
                ItemBuilder builder = IntervalFactory.fromCursor(data);
                builder.setSequenceId(parentId);
                TimerItem item = builder.build();
                items.add(item);

                // Items with getPosition() above 1 are treated as groups, and their rows are
                // queried with the group's row id as the max argument into the group's own items.
                if (item.getPosition() > 1) {
                    loadItems(parentId, item.getRowId(), item.getItems());
                }
            } while (data.moveToNext());
        }
        data.close();
        // Runs after every call, the recursive ones included, so the first root item can become
        // selected while the tree is still partly loaded.
        selectFirstIfNone();
    }
    private void loadSequence(int id, TimerTree<TimerItem, ItemFilter> root) {
        // Items are loaded first; the label and the three sounds are then taken from the first row
        // that queryItemsAll returns, if any.
        loadItems(id, 0, root);
        Cursor data = database.queryItemsAll(String.valueOf(id), null, null, null, null);
        if(data.moveToFirst()) {
            root.setLabel(data.getString(data.getColumnIndex("label")));
            root.setStartSound(data.getString(data.getColumnIndex("sound_begin")));
            root.setEndSound(data.getString(data.getColumnIndex("sound_end")));
            root.setAlarmSound(data.getString(data.getColumnIndex("sound_alarm")));
        }
        data.close();
        // deleteById only passes the id to database.setSelectedIndex.
        deleteById(id);
    }
    /**
     * Calls saveItem once for each element of the given tree and does not descend into the
     * children itself.
     */
    private void saveItems(TimerTree<TimerItem, ItemFilter> items) {
        for(int i = 0; i < items.size(); i++) {
            TimerItem item = items.get(i);
            database.saveItem(item);
        }
    }
    /**
     * The inserted item gets its order, and each later item is toggled, which moves its order up
     * by one.
     */
    private void insertItem(int index, TimerItem item) {
        flatItems.add(index, item);
        // For example, inserting at 2 into a list of four sets the new item to 2 and toggles the
        // items now at 3 and 4.
        item.setOrder(index);
        for(int i = index + 1; i < flatItems.size(); i++)
            flatItems.get(i ).toggle();
    }
    private void clearAll(boolean refresh) {
        // select(-1) reloads unless -1 is already loaded, and either way it leaves loadedId at -1.
        // deleteListItems below therefore always receives -1.
        select(-1);
        rootItems.clear();
        database.deleteListItems(getLoadedId());
        flatItems.clear();
        // setSelected notifies only if a selection existed, so the refresh flag decides whether a
        // notification always follows.
        setSelected(null);
        if(refresh) {
            notifyAdapter();
        }
    }
    private void appendFlat(TimerItem item) {
        // The order is the index the item is about to take, so the third appended item gets 2.
        item.setOrder(flatItems.size());
        flatItems.add(item);
    }
    /**
     * The item must be in flatItems, because indexOf returns -1 for an absent item and remove(-1)
     * throws. Each later item is reset, which moves its order down by one.
     */
    private void removeFlat(TimerItem item) {
        int index = flatItems.indexOf(item);
        flatItems.remove(index);
        // The removed item's order is set to -1.
        item.setOrder(-1);
        for(int i = index; i < flatItems.size(); i++)
            flatItems.get(i).reset();
    }
    private void deleteById(int index) {
        database.setSelectedIndex(index);
    }
    private void selectFirstIfNone() {
        if(currentItem == null)
            setSelected(rootItems.getFirst());
    }
    /**
     * Sets each order just before adding, so every order equals its index; the callback returns
     * true for every item and ignores the depth.
     */
    private void rebuildFlatList() {
        flatItems.clear();
        rootItems.visitAll((depth, item) -> {
            item.setOrder(flatItems.size());
            flatItems.add(item);
            return true;
        });
    }
    private void notifyAdapter() {
        // Notifications are dropped while no observer is attached.
        if(adapter != null)
            adapter.notifyDataSetChanged();
    }
    public SequenceManager(TimerDao database) {
        this.database = database;
        // Starting at -2 lets the first select load any id, including -1.
        loadedId = -2;
        currentItem = null;
        rootItems = IntervalFactory.newList();
        flatItems = new ArrayList<>();
        adapter = null;
    }
    @Override
    public void select(int sequenceId) {
        // Selecting the id already loaded does nothing; otherwise clearState resets loadedId to -2
        // until the load has finished. The flat list is rebuilt here because loadItems fills only
        // the tree.
        if(loadedId != sequenceId) {
            clearState();
            loadSequence(sequenceId, rootItems);
            rebuildFlatList();
            loadedId = sequenceId;
            notifyAdapter();
        }
    }
    @Override
    public void updateItem(TimerItem item) {
        boolean changed = false;
        if(item != null) {
            // A group with no children gets a copy of itself as its first child and has its own
            // title, description and duration cleared. An item that is not a group but has
            // children is dissolved into its own list.
            if(item.getPosition() > 1) {
                // an empty group gets a first child copied from itself
                if(item.getLength() == 0) {
                    IntervalItem.Builder builder = new IntervalItem.Builder();
                    builder.fromItem(item);
                    TimerItem dummy = builder.build();
                    item.getItems().add(dummy);
                    item.setTitle("");
                    item.setDescription("");
                    item.setDuration(0);
                    database.insertItem(dummy);
                    changed = true;
                }

            } else {
                if(item.getLength() > 0) {
                    // move the children up into the item's own list and drop the item
                    TimerTree<TimerItem, ItemFilter> root = item.getItems();
                    TimerTree<TimerItem, ItemFilter> readyList = item.getChildren();
                    // index is the item's place in the list that contains it.
                    int index = readyList.indexOf(item);
                    // count is taken before the loop because root shrinks with each remove.
                    int count = root.size();
                    int i = 0;
                    // The rows follow while the item still holds its children.
                    database.attachItem(getLoadedId(), item);
                    while(i < count) {
                        // Always taking index 0 keeps the children in order: with the item at 2
                        // and children c0 and c1, they go to 3 and 4, and removing index 2 leaves
                        // them at 2 and 3.
                        TimerItem child = root.remove(0);
                        child.setChildren(readyList);
                        readyList.add(index + 1 + i, child);
                        i++;
                    }
                    readyList.remove(index);
                    // Clearing item keeps the saveItem below from writing the item that was just
                    // removed.
                    item = null;
                    changed = true;
                }
            }
            if(item != null) {
                database.saveItem(item);
            }
            database.setSelectedIndex(getLoadedId());
        }
        // A structural change rebuilds the flat list and reselects the first root item; otherwise
        // observers are only notified.
        if(changed) {
            rebuildFlatList();
            setSelected(rootItems.getFirst());
        } else
            notifyAdapter();
    }
    @Override
    public TimerItem getAt(int row) {
        // Returns the (row + 1)-th entry whose getPosition() is 1, skipping the others; with
        // positions [2, 1, 1] and row 1, total reaches 0 at the third entry. The bound uses the
        // full list size, so a row past the last such entry returns null.
        if(row >= 0 && row < flatItems.size()) {
            int total = row + 1;
            for (int i = 0; total > 0 && i < flatItems.size(); i++) {
                TimerItem item = flatItems.get(i);
                if (item.getPosition() == 1)
                    total--;
                if (total == 0)
                    return item;
            }
        }
        return null;
    }
    @Override
    public ArrayList<ChoiceItem> getPlayableViews(boolean forShortTerms) {
        ArrayList<ChoiceItem> views = new ArrayList<>();
        Cursor data = database.queryByFlag(forShortTerms);
        if(data.moveToFirst())
            do {
                // Column 0 is read as the id and column 1 as the label, and an empty cursor gives
                // an empty list.
                views.add(new ChoiceItem(data.getInt(0), data.getString(1)));
            } while (data.moveToNext());
        data.close();
        return views;
    }
    @Override
    public void saveAs(int listId) {
        // Old rows of listId are deleted before the whole tree is written under that id.
        database.deleteListItems(listId);
        database.saveList(rootItems, listId);
    }
    @Override
    public void addObserver(DataObserver view) {
        // Only one observer is kept: a new one replaces the old, null detaches, and a new observer
        // is notified at once.
        adapter = view;
        if(adapter != null)
            notifyAdapter();
    }
    @Override
    public void clearAll() {
        clearAll(true);
    }
    /**
     * Resets memory only, with no database call and no notification; loadedId -2 makes the next
     * select reload any id.
     */
    public void clearState() {
        rootItems.clear();
        flatItems.clear();
        currentItem = null;
        loadedId = -2;
    }
    @Override
    public void removeAt(int index) {
        // flatItems.get throws for an index outside the list, and nothing happens unless the
        // item's containing list still holds it.
        TimerItem item = flatItems.get(index);
        if(item != null && item.getChildren().contains(item)) {
            database.deleteItem(item.getRowId(), item.getSequenceId(), item.getId(), item.getParentId());
            item.getChildren().remove(item);
            // A group's descendants follow it in the flat list, so removing a group rebuilds the
            // list, while a single item is patched out.
            if(item.getPosition() > 1)
                rebuildFlatList();
            else
                removeFlat(item);
            if(flatItems.indexOf(getSelected()) < 0)
                setSelected(null);
            notifyAdapter();
        }
    }
    @Override
    public void loadJson(String text) {
        // clearAll leaves loadedId at -1, so appendItem tags each imported item with -1.
        clearAll(false);
        JSONTokener tk = new JSONTokener(text);
        try {
            JSONObject obj = (JSONObject) tk.nextValue();
            JSONArray items = obj.getJSONArray("sequence");
            for(int i = 0; i < items.length(); i++) {
                JSONObject temp = items.getJSONObject(i);
                TimerItem itemA = parseItem(temp);
                // Only one level of nesting is read: a group entry's own "sequence" array becomes
                // its children.
                if(itemA.getPosition() > 1 && temp.has("sequence")) {
                    JSONArray data = temp.getJSONArray("sequence");
                    for(int j = 0; j < data.length(); j++) {
                        JSONObject subItem = data.getJSONObject(j);
                        TimerItem itemB = parseItem(subItem);
                        itemA.addChild(itemB);
                    }
                }
                // appendItem adds itemA to the root list and the flat list.
                appendItem(itemA);
            }
        } catch(JSONException ex) {
            // A parse error stops the remaining entries, but the items already appended stay.
            ex.printStackTrace();
        }
        selectFirst();
        rebuildFlatList();
        notifyAdapter();
    }
    @Override
    public TimerItem getItem(int index) {
        return flatItems.get(index);
    }
    @Override
    public void duplicateItem(int position) {
        TimerItem itemA = getItem(position);
        // Groups are not duplicated.
        if(itemA.getPosition() > 1)
            return;
        int total = itemA.getId();
        IntervalItem.Builder builder = new IntervalItem.Builder();
        builder.fromItem(itemA);
        TimerItem itemB = builder.build();
        TimerTree<TimerItem, ItemFilter> readyList = itemA.getChildren();
        // getId() is used as the original's index in its containing list, so the copy lands just
        // after it there, and insertItem places it just after the original in the flat list.
        readyList.add(total + 1, itemB);
        insertItem(position + 1, itemB);
        database.insertItemAt(itemB);
        notifyAdapter();
    }
    @Override
    public void deleteList(int listId, boolean keepItems) {
        database.deleteList(listId, keepItems);
    }
    @Override
    public void setSelectedIndex(int sequenceId) {
        // Every match calls setSelected, so with duplicate row ids the last match ends up
        // selected; no match leaves the selection unchanged.
        for(int i = 0; i < flatItems.size(); i++) {
            TimerItem item = flatItems.get(i);
            if(item.getRowId() == sequenceId) {
                setSelected(item);
            }
        }
    }
    @Override
    public TimerTree<TimerItem, ItemFilter> getTree() {
        return rootItems;
    }
    @Override
    public void move(int indexA, int indexB) {
        TimerItem itemA = getItem(indexA);
        TimerItem itemB = getItem(indexB);
        // Within one list both ids are the indexes used for the move in memory and in the
        // database.
        if(itemA.getChildren() == itemB.getChildren()) {
            int idA = itemA.getId();
            int idB = itemB.getId();
            itemA.getChildren().move(idA, idB);
            database.moveItem(idA, idB, itemA.getSequenceId(), itemA.getRowId(), itemA.getParentId());
        } else {
            // A move is refused when the target lies inside itemA, or when a group would go into a
            // list that has a parent item.
            if(itemB.isWithin(itemA))
                return;
            if(itemB.getChildren().getParent() != null && itemA.getPosition() > 1)
                return;
            TimerTree<TimerItem, ItemFilter> oldCache = itemA.getChildren();
            // The row leaves its old place before the move and is inserted at the new one after it.
            database.deleteItem(itemA.getRowId(), itemA.getSequenceId(), itemA.getId(), itemA.getParentId());
            oldCache.remove(itemA.getId());
            // itemA takes itemB's index in itemB's list.
            itemB.getChildren().add(itemB.getId(), itemA);
            database.insertItemAt(itemA);
            // A group emptied by the move is removed from its own parent list and from the database.
            if(oldCache.size() == 0 && oldCache.getParent() != null && (oldCache.getParent().getPosition() > 1)) {
                TimerItem group = oldCache.getParent();
                database.deleteItem(group.getRowId(), group.getSequenceId(), group.getId(), group.getParentId());
                group.getChildren().remove(group.getId());
            }
        }
        database.setSelectedIndex(getLoadedId());
        // After either branch, itemA's own children are saved if it has a tree, then the flat list
        // is rebuilt.
        if(itemA.getItems() != null) {
            saveItems(itemA.getItems());
        }
        rebuildFlatList();
        notifyAdapter();
    }
    @Override
    public int getFlatCount() {
        return flatItems.size();
    }
    @Override
    public void setSelected(TimerItem value) {
        // Compares by reference and notifies only on a change.
        if(currentItem != value) {
            currentItem = value;
            Log.d(SequenceManager.class.getName(), "SET CURRENT " + (currentItem != null  ? currentItem.getRowId() : "NULL") + " " + getFlatCount());
            notifyAdapter();
        }
    }
    @Override
    public void selectFirst() {
        // Does nothing on an empty tree; otherwise sets the selection directly and notifies even
        // when it was already selected.
        if(rootItems.size() > 0) {
            currentItem = rootItems.getFirst();
            notifyAdapter();
        }
    }
    @Override
    public void selectLast() {
        if(rootItems.size() > 0) {
            currentItem = rootItems.getLast();
            notifyAdapter();
        }
    }
    @Override
    public Long getSelectedDuration() {
        // With no selection the duration is 0.
        if(currentItem != null)
            return currentItem.getDuration();
        return 0l;
    }
    @Override
    public int getListCount() {
        return database.count();
    }
    @Override
    public TimerItem getSelected() {
        return currentItem;
    }
    @Override
    public int getLoadedId() {
        return loadedId;
    }
    @Override
    public int getCount() {
        class Counter { private int count = 0; }
        Counter digit = new Counter();
        rootItems.visitAll((level, item) -> (digit.count++ > 0));
        // The returned count is the number of flat entries whose getPosition() is 1.
        int index = 0;
        for(int i = 0; i < flatItems.size(); i++)
            if(flatItems.get(i).getPosition() == 1)
                index++;
        return index;
    }
    @Override
    public int getLevelAt(int sequenceId) {
        // Returns the 0-based rank, among entries with getPosition() 1, of the last such entry up
        // to the matching row id; with positions [1, 2, 1] and a match at the second entry, the
        // result is 0. With no match it is that count minus 1, and -1 for an empty list.
        int index = -1;
        for(int i = 0; i < flatItems.size(); i++) {
            TimerItem item = flatItems.get(i);
            if(item.getPosition() == 1)
                index++;
            if(item.getRowId() == sequenceId)
                break;
        }
        return index;
    }
    @Override
    public int getGroupRepeat() {
        // Returns the position of the item owning the selection's list, or 0 when nothing is
        // selected or the list has no parent item.
        TimerItem item = getSelected();
        if(item != null) {
            TimerTree<TimerItem, ItemFilter> root = item.getChildren();
            if(root != null) {
                TimerItem left = root.getParent();
                if(left != null) {
                    return left.getPosition();
                }
            }
        }
        return 0;
    }
    @Override
    public int findIdByLabel(String key) {
        return database.findIdByLabel(key);
    }
    @Override
    public int createList(int category, String label, String description) {
        return database.insertList(category, label, description, null, null, null);
    }
    @Override
    public String getName() {
        // Only positive ids are looked up; -2, -1 and 0 give an empty name.
        if(loadedId > 0)
            return database.getLabelById(loadedId);
        return "";
    }
    @Override
    public long getTime() {
        return rootItems.getTotalTime();
    }
    @Override
    public void appendItem(TimerItem item) {
        // The item is tagged with loadedId and placed in the flat list right after the flat index
        // of its previous item, or appended if it has none. Groups then go through updateItem,
        // which may add a first child and rebuild.
        item.setSequenceId(getLoadedId());
        rootItems.add(item);
        // A row id of 0 or below marks an item with no row yet, so it is inserted.
        if(item.getRowId() <= 0) {
            database.insertItem(item);
        }
        TimerItem previous = rootItems.getPreviousItem(item);
        if(previous == null) {
            appendFlat(item);
        } else {
            // For example, a previous item at flat index 3 puts the new item at 4.
            int index = previous.getFlatIndex() + 1;
            item.setOrder(index);
            insertItem(index, item);
        }
        if(currentItem == null) {
            currentItem = rootItems.getFirst();
        }
        if(item.getPosition() > 1)
            updateItem(item);
        else
            notifyAdapter();
    }
}

/*
 * Persists timer lists and their nested items in SQLite and reads back the bundled example rows,
 * keeping positions and parent links consistent as items are inserted, moved, merged or deleted.
 * Items belong to a list through interval_id and form a tree through parent_id, where 0 means top
 * level; siblings are ordered by position under the same list and parent. Every method works on
 * the one database handle opened in the constructor. Copy and XML export walk this tree: copy
 * remaps parent ids to the new rows, and export writes an item's children inside that item's
 * element.
 */
package com.ellevia.sequitimer.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.ellevia.sequitimer.Counter;
import com.ellevia.sequitimer.model.ItemFilter;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerTree;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class SqliteTimerStore implements TimerDao {
    private TimerDbHelper helper;
    private Context context;
    private SQLiteDatabase database;

    
    public SqliteTimerStore(Context context) {
        this.context = context;
        // The helper creates or upgrades the "timerdata" database to schema version 7 when the
        // database is first opened.
        helper = new TimerDbHelper(this.context, "timerdata", null, 7);
        openDatabase();
    }   

    @Override
    public void setSelectedIndex(int pos) {
        // Nothing to do in this store.
    }
    
    // *** Database methods ***
    private void openDatabase() {
        // Falls back to a read-only handle if a writable one cannot be opened; either way the
        // result goes into the shared field that every other method uses.
        try {
            database = helper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.v("SequiTimer", "Open database " + e.getMessage());
            database = helper.getReadableDatabase();
        }
    }
    private void updateIntervalSounds(int id, String begin_sound, String end_sound, String alarm) {
	   	ContentValues values = new ContentValues();
		values.put("sound_begin", begin_sound);
		values.put("sound_end", end_sound);
	   	values.put("sound_alarm", alarm);
	    // Only the three sound columns of the list row are rewritten; its label, category and
	    // description stay as they are.
	    database.update("interval_list", values, "_id="+id, null);
    }	
    private void updateItemValues(long itemId, ContentValues values) {
	    database.update("interval_item", values, "_id=?", new String[]{String.valueOf(itemId)});
    }
    /**
     * Always adds a numeric suffix, even when the bare label is free: for "Run", with "Run 1"
     * taken, it returns "Run 2".
     */
    private String makeUniqueLabel(String label) {
    	int num = 1;
    	String newLabel;
    	boolean labelExists;
    	do {
    		newLabel = label + " " + (num++);	    		
    		labelExists = existsByLabel(newLabel);
    	} while (labelExists);
    	return newLabel;
    }
    private Cursor queryIntervalItems(long sourceIntervalId) {
	    // Returns every item of the list, at all nesting levels, ordered only by position, so a
	    // child row can come before its parent.
	    return database.query("interval_item", null, "interval_id="+sourceIntervalId, null, null, null, "position");
    }
    private ContentValues toContentValues(TimerItem source) {
    	ContentValues values = new ContentValues();
    	// Columns are filled from the getters exactly as they pair here: position comes from
    	// getId() and repeat comes from getPosition().
    	values.put("position", source.getId());
		values.put("interval_id", source.getSequenceId());
		values.put("time_ms", source.getDuration());
		values.put("label", source.getTitle());
		values.put("description", source.getDescription());
		values.put("pause_after", source.isPauseAfter());
		values.put("repeat", source.getPosition());
		// When the item has no parent tree, parent_id falls back to Counter.value.
		int pid = (source.getChildren() != null && source.getChildren().getParent() != null ? source.getChildren().getParent().getRowId() : Counter.value);
		values.put("parent_id", pid);
		values.put("speak_label", source.isSpeakLabel());
		values.put("speak_desc", source.isSpeakDescription());
		values.put("sound_begin", source.getStartSound());
		values.put("sound_end", source.getEndSound());
    	return values;
    }
    private long insertItemRow(ContentValues values) {
	    return database.insert("interval_item", null, values);    	
    }
    /**
     * Writes one list element containing the items of list id whose parent_id equals parentId, and
     * recurses for each item whose repeat is above 1 so that its children are nested inside that
     * item's element.
     */
    private void writeIntervalList(XmlSerializer serializer, int version, int id, String label, String begin_sound, String end_sound, String alarm, int parentId) 
    throws IOException {
        String columns[] = new String[] {
            "_id",
            "time_ms",
            "label",
            "description",
            "pause_after",
            "repeat",
            "parent_id",
            "speak_label",
            "speak_desc",
            "sound_begin",
            "sound_end"
        };
	    serializer.startTag(null, "interval_list");
	    serializer.attribute(null, "label", label);        
        if (begin_sound != null) {
            serializer.attribute(null, "sound_begin", begin_sound);
        }
        if (end_sound != null) {
            serializer.attribute(null, "sound_end", end_sound);
        }
        if (alarm != null) {
            serializer.attribute(null, "sound_alarm", alarm);
        }
        // Only siblings under parentId are read at each call, in position order, so each recursion
        // level exports exactly one tree level.
        Cursor cursor = database.query(
                "interval_item",
                columns,
                "interval_id=? and parent_id=?",
                new String[] { String.valueOf(id), String.valueOf(parentId) },
                null,
                null,
                "position asc");
        if (cursor.moveToFirst()) {
	    	do {
		        serializer.startTag(null, "interval_item");
	            serializer.attribute(
	            		null, 
	            		"time_ms", 
	            		String.valueOf(cursor.getLong(cursor.getColumnIndex("time_ms"))));
	            serializer.attribute(
	            		null, 
	            		"label", 
	            		cursor.getString(cursor.getColumnIndex("label")));
	            serializer.attribute(
	            		null, 
	            		"pause_after", 
	            		cursor.getString(cursor.getColumnIndex("pause_after")));
	            serializer.attribute(
	            		null, 
	            		"speak_label", 
	            		cursor.getString(cursor.getColumnIndex("speak_label")));
	            serializer.attribute(
	            		null, 
	            		"speak_desc", 
	            		cursor.getString(cursor.getColumnIndex("speak_desc")));
	            String item_begin_sound = cursor.getString(cursor.getColumnIndex("sound_begin"));
	            if (item_begin_sound != null) {
		            serializer.attribute(
		            		null, 
		            		"sound_begin", 
		            		item_begin_sound);
	            }
	            String item_end_sound = cursor.getString(cursor.getColumnIndex("sound_end"));
	            if (item_end_sound != null) {
		            serializer.attribute(
		            		null, 
		            		"sound_end", 
		            		item_end_sound);
	            }
	            int repeat = cursor.getInt(cursor.getColumnIndex("repeat"));
	            serializer.attribute(
	            		null, 
	            		"repeat", 
	            		String.valueOf(repeat));
	            // The nested list reuses the list label and alarm, takes this item's sounds as its
	            // own, and passes this item's _id as the parent of the next level.
	            if (repeat > 1) {
	            	writeIntervalList(
	            			serializer, 
	            			version, 
	            			id, 
	            			label,
	            			item_begin_sound, 
	                        item_end_sound,
	                        alarm,
	                        cursor.getInt(cursor.getColumnIndex("_id")));
	            }
	            // The description text is written after any nested list, so a child element and
	            // the description text share the item element.
	            serializer.text(cursor.getString(cursor.getColumnIndex("description")));
	            serializer.endTag(null, "interval_item");
	    	} while (cursor.moveToNext());
        }
        // Each cursor is closed only after all recursive calls for its rows have returned.
        cursor.close();
        serializer.endTag(null, "interval_list"); 
    }
    @Override
	public void exportTo(FileOutputStream out) {
		// If the package lookup fails, version stays 0 and the export writes nothing.
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	// The export runs only when the installed versionCode is 43 or more; below that the stream
    	// is left untouched.
    	if (version >= 43) {
            XmlSerializer serializer = Xml.newSerializer();
            try {
                serializer.setOutput(out, "UTF-8");
                serializer.startDocument(null, Boolean.valueOf(true));
                serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
                serializer.startTag(null, "timerdata");
                serializer.attribute(null, "version", String.valueOf(version));
    	        String columns[] = new String[] {
    	            "_id",
    	            "label",
    	            "sound_begin",
    	            "sound_end",
    	            "sound_alarm",
    	        };
    	        // Every list row becomes a top-level element; writeIntervalList is then called
    	        // with parent 0 so that only top-level items start each tree.
    	        Cursor cursor = database.query("interval_list",
    	                columns,
    	                null,
    	                null,
    	                null,
    	                null,
    	                null);
    	    	if (cursor.moveToFirst()) {
    		    	do {
    		    		writeIntervalList(serializer, 
    		    				version, 
    		    				cursor.getInt(cursor.getColumnIndex("_id")),
    		                    cursor.getString(cursor.getColumnIndex("label")),
    		                    cursor.getString(cursor.getColumnIndex("sound_begin")),
    		                    cursor.getString(cursor.getColumnIndex("sound_end")),
    		                    cursor.getString(cursor.getColumnIndex("sound_alarm")),
    		                    0);
    		    	} while (cursor.moveToNext());
    	    	}
    	    	cursor.close();
                serializer.endTag(null, "timerdata");
                serializer.flush();
            } catch (Exception e) {
                Log.e("SequiTimer", "EXPORT ERROR", e);
                // Any failure while writing is logged and rethrown unchecked, so the caller cannot
                // mistake a partial file for a complete export.
                throw new IllegalStateException("Export failed", e);
            }
    		
    	}
	}
    @Override
	public void deleteList(int originalId, boolean replaceChanges) {
    	// With replaceChanges, the list's items are not deleted: first any rows already parked
    	// under list id 0 are removed, then this list's items are moved to id 0, and finally the
    	// list row itself is removed.
    	if (replaceChanges) {
    		deleteListItems(0);
		    ContentValues values = new ContentValues();
	    	values.put("interval_id", 0);
	        database.update("interval_item", values, "interval_id=?", new String[]{Integer.toString(originalId)});
    	} else {
		    database.delete("interval_item", "interval_id="+originalId, null);
    	}
	    // The list row is removed in both branches; only what happens to its items differs.
	    database.delete("interval_list", "_id="+originalId, null);
	}
    @Override
	public long copyList(long sourceIntervalId) {
        String label = null;
        ContentValues values = new ContentValues();
		// The source list row supplies the label, description and category; an unknown id yields
		// no row, so label stays null and the copy is refused.
		Cursor cursor = queryItemsAll(String.valueOf(sourceIntervalId), null, null, null, null);
		try {
			cursor.moveToFirst();
			if (cursor.isFirst()) {
				label = cursor.getString(cursor.getColumnIndex("label"));
				values.put("description", cursor.getString(cursor.getColumnIndex("description")));
	            values.put("category", cursor.getInt(cursor.getColumnIndex("category")));
			}
	        if (label == null) {
	            throw new IllegalArgumentException("Unknown Uri");
	        }
	    } finally {
		    cursor.close();
	    }
        // The copy gets a suffixed label, such as "Workout 1", because a plain copy would fail the
        // unique constraint on interval_list.label.
        values.put("label", makeUniqueLabel(label));
	    long intervalId = insertValues(values);
	    // insert returns -1 when the row could not be written, and the copy is then reported as a
	    // duplicate.
	    if (intervalId != -1L) {
	    	// mapping links each source item _id to the _id of its copy, which is how parent_id
	    	// values are rewritten to point at new rows.
	    	Map<Long, Long> mapping = new HashMap<Long, Long>();
	    	List<Long> parentIds = new ArrayList<Long>();
	    	List<Long> itemIds = new ArrayList<Long>();
	    	// interval_id is put once before the loop and stays in the values, since each later
	    	// put only overwrites the item columns.
	    	values.clear();
	    	values.put("interval_id", intervalId);
	    	Cursor items = queryIntervalItems(sourceIntervalId);
			try {
		    	while (items.moveToNext()) {
					values.put("description", items.getString(items.getColumnIndex("description")));
					values.put("position", items.getInt(items.getColumnIndex("position")));
					values.put("time_ms", items.getLong(items.getColumnIndex("time_ms")));
					values.put("label", items.getString(items.getColumnIndex("label")));
					values.put("pause_after", items.getInt(items.getColumnIndex("pause_after")));
					values.put("repeat", items.getInt(items.getColumnIndex("repeat")));
			    	Integer itemIdSource = items.getInt(items.getColumnIndex("parent_id"));
			    	Long itemIdTarget = mapping.get(itemIdSource.longValue());
			    	// If the parent was copied already, its new id is used: source item 10 copied
			    	// as 20 means a child with parent_id 10 gets parent_id 20. Otherwise the old
			    	// id stays for now.
			    	values.put("parent_id", itemIdTarget == null ? itemIdSource : itemIdTarget);
			    	values.put("speak_label", items.getInt(items.getColumnIndex("speak_label")));
			    	values.put("speak_desc", items.getInt(items.getColumnIndex("speak_desc")));
			    	values.put("sound_begin", items.getString(items.getColumnIndex("sound_begin")));
			    	values.put("sound_end", items.getString(items.getColumnIndex("sound_end")));
			    	long id = items.getInt(items.getColumnIndex("_id"));	            
			    	long targetId = insertItemRow(values);
		        	mapping.put(id, targetId);
		        	// Parent not copied yet: fix up its id after the loop
		        	if (itemIdSource > 0 && itemIdTarget == null) {
		        		itemIds.add(targetId);
		        		parentIds.add((long) itemIdSource);
		        	}
		    	}
			} catch (Exception e) {
	    		if (e.getMessage() != null) {
	    			Log.d("SequiTimer", e.getMessage());
	    		}	    		
			} finally {
		    	items.close();
			}
	    	values.clear();
	    	// Second pass: every child that was copied before its parent gets the parent's new id,
	    	// which mapping now holds.
	    	for (int i = 0, i_end = itemIds.size(); i < i_end; i++) {
	        	Long itemId = itemIds.get(i);
	        	values.put("parent_id", mapping.get(parentIds.get(i)));
	    	    updateItemValues(itemId, values);
	    	}
	    } else {
	        throw new IllegalArgumentException("Duplicate error");	    	
	    }
	    return intervalId;
	}
    @Override
	public boolean existsByLabel(String label) {
		Cursor cursor = database.query("interval_list", 
				new String[]{ "label" }, 
				"label = ?", 
				new String[]{ label }, 
				null, 
				null, 
				null);
		// exists is true when no row matched, so returning its negation answers whether the label
		// is already in use.
		boolean exists = cursor.getCount() == 0;
		cursor.close();
		return !exists;
	}
    @Override
	public int count() {
    	int count = 0;
	    Cursor cursor = database.query("interval_list",
	            new String[]{
	                "count(*)"
	            },
	            null,
	            null,
	            null,
	            null,
	            null);
        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();
        return count;
	}
    public int shiftAndInsertItem(ContentValues values) {
        // Opens a gap before inserting: with siblings at 0..3, inserting at position 2 moves 2 and
        // 3 to 3 and 4, and the new row then takes 2. Only rows with the same list and parent
        // move.
        database.execSQL("update interval_item set position=position+1 where interval_id="+values.get("interval_id")+" and position>="+values.get("position")+" and parent_id="+values.get("parent_id"));
        return insertItemRowId(values);
    }
    public int insertItemRowId(ContentValues values) {
		return (int) database.insert("interval_item", null, values);
	}
    // *** End Database methods ***    

	@Override
	public Cursor queryItemsFiltered(String uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("examples");
    	// The uri argument is matched against the examples code column, escaped as an SQL literal.
    	qb.appendWhere("code="+DatabaseUtils.sqlEscapeString(String.valueOf(uri)));
        return qb.query(
        		database,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
	}
	@Override
	public Cursor queryItemsOrdered(String language, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("examples");
        // The subquery yields the requested language if any example row has exactly that
        // lang_data, and otherwise 'en'; rows with null lang_data count as 'en'.
        qb.appendWhere("coalesce(lang_data,'en') = (select distinct coalesce((select distinct lang_data from examples where lang_data = "+DatabaseUtils.sqlEscapeString(String.valueOf(language))+"), 'en') lang from examples)");
        return qb.query(
        		database, 
                projection, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                sortOrder);
	}
	@Override
	public Cursor queryJoined(String uri, String language, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("examples");
        qb.appendWhere("code="+DatabaseUtils.sqlEscapeString(String.valueOf(uri)));
        // Rows in the requested language and rows with no language are both returned for the code.
        qb.appendWhere(" and (lang_data="+DatabaseUtils.sqlEscapeString(String.valueOf(language))+" or lang_data is null)");
        StringBuilder sb = new StringBuilder();
        // SQLite sorts NULL lowest, so ordering lang_data descending puts the language-specific
        // rows ahead of the language-neutral ones; any caller order is applied after that.
        sb.append("lang_data desc");
        if (sortOrder != null && !sortOrder.isEmpty()) {
        	sb.append(","+sortOrder);
        }
        return qb.query(
        		database, 
                projection, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                sb.toString());
	}	
	@Override
	public long insertValues(ContentValues values) {
	    return database.insert("interval_list", null, values);
	}
	@Override
	public long insertExample(ContentValues values) {
	    return database.insert("examples", null, values);
	}
	@Override
	public int insertList(int category, String label, String description,
			String begin_sound, String end_sound, String alarm) {
	    ContentValues values = new ContentValues();
	    values.put("category", category);
	    values.put("label", label);
	    values.put("description", description);
	    values.put("sound_begin", begin_sound);
	    values.put("sound_end", end_sound);
	    values.put("sound_alarm", alarm);
	    return (int) database.insert("interval_list", null, values);
	}
	@Override
	public Cursor queryByFlag(boolean fullData) {        
        String columns[] = fullData ? 
        		new String[] { "*" } : 
        		new String[] {
            		"_id",
            		"label"
        		};
        return database.query("interval_list",
                columns,
                null,
                null,
                null,
                null,
                "label");
	}
	@Override
	public Cursor queryItemsAll(String id, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("interval_list");
        // With a null id the query covers the whole table and only selection restricts it.
        if (id != null) {
            qb.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(id));
        }
        return qb.query(
        		database, 
                projection, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                sortOrder);
	}
	@Override
	public int deleteMatching(String selection, String[] selectionArgs) {
		return database.delete("examples", selection, selectionArgs);
	}	
	@Override
	public int deleteRows(Integer id, String selection, String[] selectionArgs) {
		int deleted = 0;
		// Items are removed through a subquery on interval_list, so they are deleted before the
		// list rows; in the reverse order the subquery would find no lists.
		if (id != null) {
	        if (TextUtils.isEmpty(selection)) {
	            // Without a selection the list and its items are removed by id; the returned count
	            // covers list rows only.
	            deleted = database.delete("interval_list", "_id=" + id, null);
            	database.delete("interval_item", "interval_id=" + id, null);
	        } else {
	        	database.execSQL(
	        			"DELETE FROM interval_item WHERE interval_id IN (SELECT _id FROM interval_list WHERE " + selection + " AND _id="+id+")", 
	        			selectionArgs != null ? selectionArgs : new String[0]);
	            deleted = database.delete("interval_list", selection + " AND _id=" + id, selectionArgs);
	        }
        } else {
        	database.execSQL(
        			"DELETE FROM interval_item WHERE interval_id IN (SELECT _id FROM interval_list"
        			+ (TextUtils.isEmpty(selection) ? "" : " WHERE " + selection) + ")",
        			selectionArgs != null ? selectionArgs : new String[0]);
            deleted = database.delete("interval_list", selection, selectionArgs);
        }
        return deleted;    	
	}	
	@Override
	public int findIdByLabel(String label) {
        String[] columns = new String[] {
        	"_id"
        };
	    Cursor cursor = database.query("interval_list",
	            columns,
	            "label=?",
	            new String[]{label},
	            null,
	            null,
	            null);
	    // Returns -1 when no list has this label.
	    int id = (cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : -1);
	    if (cursor != null) {
	    	cursor.close();
	    }
        return id;
	}
	@Override
	public void saveItem(TimerItem source) {
    	ContentValues values = toContentValues(source);
    	// The row is matched by getRowId(), so the item must have been inserted before it is
    	// saved.
    	database.update("interval_item", values, "_id="+source.getRowId(), null);
	}
	@Override
	public void deleteItem(int id, int intervalId, int position,
			int parentId) {
        // Closes the gap left by the removed row: later siblings under the same list and parent
        // each move down by one.
        database.execSQL(
        		"update interval_item set position=position-1 where interval_id="+intervalId+" and position>"+position+" and parent_id="+parentId);
        database.delete("interval_item", "_id="+id, null);
        // Only direct children of the removed row are deleted; their own children keep their rows.
        database.delete("interval_item", "parent_id=?", new String[]{String.valueOf(id)});
	}
	@Override
	public void moveItem(int currid, int pos, int intervalId, int id,
			int parentId) {
		setSelectedIndex(intervalId);
        // Moving from position 1 to 3 with siblings 0..4: the first update turns 2,3,4 into 1,2,3,
        // the second moves 3 to 4, and the item is then set to 3.
        database.execSQL(
        		"update interval_item set position=position-1 where interval_id="+intervalId+" and position>"+currid+" and parent_id="+parentId);
        database.execSQL(
        		"update interval_item set position=position+1 where interval_id="+intervalId+" and position>="+pos+" and parent_id="+parentId);
        database.execSQL(
        		"update interval_item set position="+pos+" where _id="+id);
		setSelectedIndex(intervalId);		
	}
	@Override
	public void attachItem(int intervalId, TimerItem start) {
        // Dissolves start into its parent: with start at position 2 and a length of 3, later
        // siblings move up by 2 to make room for three children.
        if (start.getLength() > 1) {
            database.execSQL(
            		"update interval_item set position = position + " + (start.getLength() - 1) + " where interval_id = "+ intervalId +" and parent_id = " + start.getParentId() + " and position > " + start.getId());
        }
        // Children move up to start's parent and their positions are offset by start's getId(), so
        // child positions 0,1,2 become 2,3,4.
        database.execSQL(
        		"update interval_item set position = position + " + start.getId() + ", parent_id = " + start.getParentId() + " where interval_id = "+ intervalId +" and parent_id = " + start.getRowId());
        // The start row itself is deleted last, once no rows point to it as their parent.
        database.delete("interval_item", "_id = " + start.getRowId(), null);
	}

	@Override
	public Cursor queryItems(int intervalId, int parentId) {
        return database.query("interval_item",
                null,
                "interval_id="+intervalId+" and parent_id="+parentId,
                null,
                null,
                null,
                "position");
	}
	@Override
	public int insertItem(TimerItem source) {
        ContentValues content = toContentValues(source);
        // The new _id is stored back on the item so that later calls such as saveItem can find its
        // row.
        source.setRowId(insertItemRowId(content));
        return source.getRowId();
	}
    @Override
	public int insertItemAt(TimerItem source) {
        ContentValues values = toContentValues(source);        
        // Inserts at the item's position after shifting its later siblings, unlike insertItem,
        // which adds the row without moving others.
        int id = shiftAndInsertItem(values);
        source.setRowId(id);
        return id;
	}
	@Override
	public int updateValues(ContentValues values, String selection,
			String[] selectionArgs) {
		return database.update("interval_list", values, selection, selectionArgs);
	}
	@Override
	public Cursor queryColumns(String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("examples");
		return qb.query(
				database, 
				projection, 
				selection, 
				selectionArgs, 
				null, 
				null, 
				sortOrder);
	}

    @Override
    public Cursor queryItemsSearch(String id, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("examples");
	    qb.appendWhere("_id="+DatabaseUtils.sqlEscapeString(String.valueOf(id)));        
        return qb.query(
        		database, 
                projection, 
                selection, 
                selectionArgs, 
                null, 
                null, 
                sortOrder);
    }

	@Override
	public void deleteListItems(int id) {
		database.execSQL("delete from interval_item where interval_id="+id);
	}

	@Override
	public String getLabelById(int id) {
	    // Returns an empty string when no list has this id.
	    String label = "";
        String[] columns = new String[] {
        	"label"
        };
	    Cursor cursor = database.query("interval_list",
	            columns,
	            "_id="+id,
	            null,
	            null,
	            null,
	            null);
        if (cursor.moveToFirst()) {
            label = cursor.getString(0);
        }
        cursor.close();
        return label;
	}
	
	@Override
	public void saveList(TimerTree<TimerItem, ItemFilter> items, int relatedId) {
		updateIntervalSounds(
				relatedId, 
				items.getStartSound(), 
				items.getEndSound(), 
				items.getAlarmSound());
        for (int i = 0; i < items.size(); i++) {
			TimerItem item = items.get(i);
            item.setSequenceId(relatedId);
            item.setRowId(insertItem(item));
            // Items whose getPosition() is above 1 have their child tree saved as well, under the
            // same list id; each call inserts new rows and does not update existing ones.
            if (item.getPosition() > 1) {
            	saveList(item.getItems(), relatedId);
            }
        }        
		setSelectedIndex(relatedId);
	}	
}

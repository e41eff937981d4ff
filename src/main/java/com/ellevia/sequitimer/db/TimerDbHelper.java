/*
 * Creates and migrates the SQLite schema that the timer store uses: an item table for the nested
 * timer entries, a list table with unique labels and sound settings, and an examples table filled
 * with three sample rows whose text comes from string resources. A fresh install builds all three
 * tables in onCreate. onUpgrade applies numbered steps one after another from the installed
 * version, so an old database passes through every later step. Errors in each step are logged
 * instead of thrown, so database opening goes on even when a step fails.
 */
package com.ellevia.sequitimer.db;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ellevia.sequitimer.R;

public class TimerDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Kept so that the example rows can read their title, data and text from the app's string
	 * resources.
	 */
	private Context context;

    public TimerDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        this.context = context;
    }
    
    private void createExamplesTable(SQLiteDatabase db) {
		try {
            // lang_data is nullable; the three seeded rows leave it null, so they count as
            // language-neutral in language-filtered queries.
            db.execSQL("create table examples (_id integer primary key autoincrement, name varchar(250) not null, code varchar(250) not null, json_data text not null, text_data text not null, picture_data varchar(100) not null, lang_data varchar(2) null, version integer not null)");
            StringBuilder insert1 = new StringBuilder();
            insert1.append("insert into ");
            insert1.append("examples");
            insert1.append(" (");
            insert1.append("name");
            insert1.append(",");
            insert1.append("code");
            insert1.append(",");
            insert1.append("json_data");
            insert1.append(",");
            insert1.append("text_data");
            insert1.append(",");
            insert1.append("picture_data");
            insert1.append(",");
            insert1.append("lang_data");
            insert1.append(",");
            insert1.append("version");
            insert1.append(") VALUES (");
            // Resource strings are escaped as SQL literals, because titles or data containing
            // quotes would otherwise break the statement; the code, picture and version values are
            // fixed literals.
            db.execSQL(insert1.toString() + 
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_workout01_title)) + 
            		",'WORKOUT01'," + 
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_workout01_json)) + "," +
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_workout01_text)) + ",'workout',null,1)");
            db.execSQL(insert1.toString() + 
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_cooking01_title)) + 
            		",'COOKING01'," + 
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_cooking01_json)) + "," +
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_cooking01_text)) + ",'cooking',null,1)");
            db.execSQL(insert1.toString() + 
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_meditation01_title)) + 
            		",'MEDITATION01'," + 
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_meditation01_json)) + "," +
            		DatabaseUtils.sqlEscapeString(context.getResources().getString(R.string.example_meditation01_text)) + ",'meditation',null,1)");
		} catch (Exception e) {
			Log.e("SequiTimer", "Error update", e);
		}    	
    }
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
		    db.execSQL(
		    		"create table interval_item " +
     		    		"(_id integer primary key autoincrement, " +
     		    		"interval_id integer not null default 0, " +
		    	    	"position integer not null, " +
		    	    	"time_ms long not null, " +
		    	    	"label varchar(50) null, " +
		    	    	"description text null, " +
		    	    	"pause_after boolean not null default false," +
		    	    	"repeat integer not null default 1," +
		    	    	"parent_id integer not null default 0," +
		    	    	"speak_label integer not null default 0," +
		    	    	"speak_desc integer not null default 0," + 
		    	    	"sound_begin varchar(1024),"+
		    	    	"sound_end varchar(1024)" + 
		    	    	");\n" +
		    	    	"create unique index iit_unique on interval_item(interval_id,position)");
		    // label is unique, and the store relies on this when it adds a numeric suffix to
		    // labels of copied lists.
		    db.execSQL("create table interval_list "+
		                "(_id integer primary key autoincrement, "+ 
		                "category int not null default 0, "+ 
		                "label varchar(50) null unique, "+ 
		                "description text null,"+
		                "sound_begin varchar(1024),"+
		                "sound_end varchar(1024),"+
		                "sound_alarm varchar(1024)"+
		                ");");
		    createExamplesTable(db);
		} catch (SQLiteException e) {
			Log.v("SequiTimer", "Create table " + e.getMessage());
    	}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("SequiTimer", "Upgrading settings database from version " + oldVersion + " to "
                + newVersion);
		try {
	    	// Each step uses its own if rather than else-if, so a database at version 3 runs the
	    	// steps for 4, 5, 6 and 7 in order.
	    	if (oldVersion == 1) {
		        db.execSQL("create table interval_list "+
		                "(_id integer primary key autoincrement, "+ 
		                "category int not null default 0, "+ 
		                "label varchar(50) null unique, "+ 
		                "description text null,"+
		                "sound_begin varchar(1024),"+
		                "sound_end varchar(1024),"+
		                "sound_alarm varchar(1024)"+
		                ");");
	    	}
	    	if (oldVersion < 4) {
	    		// Each step catches its own errors, so an ALTER that fails, for example on a
	    		// column that already exists, does not skip the steps after it.
	    		try {
	    			db.execSQL("ALTER TABLE interval_item ADD COLUMN repeat integer not null default 1");
	    			db.execSQL("ALTER TABLE interval_item ADD COLUMN parent_id integer not null default 0");
	    		} catch (Exception e) {
	    			Log.e("SequiTimer", "Error update " + e.getMessage());
	    		}
	    	}
	    	if (oldVersion < 5) {
	    		try {
	    			db.execSQL("ALTER TABLE interval_item ADD COLUMN speak_label integer not null default 0");
	    			db.execSQL("ALTER TABLE interval_item ADD COLUMN speak_desc integer not null default 0");
	    			db.execSQL("ALTER TABLE interval_item ADD COLUMN sound_begin varchar(1024)");
	    			db.execSQL("ALTER TABLE interval_item ADD COLUMN sound_end varchar(1024)");
	    		} catch (Exception e) {
	    			Log.e("SequiTimer", "Error update " + e.getMessage());
	    		}
	    	}
	    	if (oldVersion < 6) {
	    		try {
	    			db.execSQL("ALTER TABLE interval_list ADD COLUMN sound_begin varchar(1024)");
	    			db.execSQL("ALTER TABLE interval_list ADD COLUMN sound_end varchar(1024)");
	    			db.execSQL("ALTER TABLE interval_list ADD COLUMN sound_alarm varchar(1024)");
	    		} catch (Exception e) {
	    			Log.e("SequiTimer", "Error update " + e.getMessage());
	    		}
	    	}
	    	// Databases older than version 7 gain the examples table and its three seeded rows.
	    	if (oldVersion < 7) {
	    		createExamplesTable(db);
	    	}
		} catch (SQLiteException e) {
			Log.v("SequiTimer", "Upgrade table " + e.getMessage());
    	}		
	}
}

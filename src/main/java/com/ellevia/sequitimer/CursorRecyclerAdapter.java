/*
 * Serves the rows of a database Cursor to a RecyclerView. It gives the item count, item ids from
 * the _id column, and row-by-row binding to a subclass through bindCursor. An observer registered
 * on the current cursor tracks whether its data is valid and refreshes the whole list on each
 * notification. swapCursor moves that observer to the new cursor and returns the old one without
 * closing it, so the old cursor's lifetime stays with the caller.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter <VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private Cursor cursor;
    private boolean dataValid;
    private int idColumn;
    private DataSetObserver observer;

    public CursorRecyclerAdapter(Context context, Cursor cursor){
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex gives -1 when there is no _id column. swapCursor instead uses
        // getColumnIndexOrThrow.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorObserver();
        if(this.cursor != null)
            this.cursor.registerDataSetObserver(observer);
    }

    @Override
    public int getItemCount() {
        if(dataValid && cursor != null){
            return cursor.getCount();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no valid cursor or the position cannot be reached.
        if(dataValid && cursor != null && cursor.moveToPosition(position)){
            return cursor.getLong(idColumn);
        }
        return 0;
    }

    public abstract void bindCursor(VH holder, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if(!dataValid){
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // Moves the shared cursor to this row so bindCursor reads that row's columns.
        if(!cursor.moveToPosition(position)){
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }

        bindCursor(holder, cursor);
    }

    public Cursor getCursor(){
        return cursor;
    }

    public Cursor swapCursor(Cursor newCursor){
        // Passing the current cursor again changes nothing and returns null, not the cursor.
        if(newCursor == cursor)
            return null;
        final Cursor oldCursor = cursor;
        if(oldCursor != null && observer != null)
            oldCursor.unregisterDataSetObserver(observer);
        cursor = newCursor;
        if(cursor != null) {
            if(observer != null)
                cursor.registerDataSetObserver(observer);
            this.idColumn = cursor.getColumnIndexOrThrow("_id");
            this.dataValid = true;
        } else {
            this.idColumn = -1;
            this.dataValid = false;
        }

        notifyDataSetChanged();
        return oldCursor;
    }

    private class CursorObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any change notification, even one after an invalidation, marks the data valid again
            // and rebinds every row.
            dataValid = true;
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}

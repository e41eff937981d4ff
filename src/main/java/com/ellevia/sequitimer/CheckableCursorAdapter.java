/*
 * Shows cursor rows as labelled rows with a checkbox, and keeps a multi-selection of adapter
 * positions in a set. The checkboxes appear only in selection mode. enterSelectionMode and
 * exitSelectionMode switch that mode and redraw the list, and leaving it clears the selection.
 * setChecked, toggle and checkbox clicks change the set, and the one registered SelectionListener
 * hears of a real change. The selection getters map positions back to cursor rows through getItem,
 * so the positions must still match the current cursor.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckableCursorAdapter extends SimpleCursorAdapter  {
	
	 private static final String TAG= CheckableCursorAdapter.class.getName();

	 private LayoutInflater inflater;


	public CheckableCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);

		inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	/**
	 * getItem moves the cursor to this position, so the "_id" column is read from that row.
	 */
	public int getRowId(int positionInAdapter) {
		Cursor cursor = (Cursor)getItem(positionInAdapter);
		int _id = cursor.getInt(cursor.getColumnIndex("_id"));
		return _id;

	}
	


	/**
	 * The listener fires only when the state really changes, so checking a position that is
	 * already checked does nothing. Rows are redrawn only in selection mode, where the checkboxes
	 * show.
	 */
	public void  setChecked(int positionInAdapter, boolean checked) {
		Log.d(TAG, "setChecked " + positionInAdapter + " " +  checked);
		if (checked && !isChecked(positionInAdapter))  {
			selectedIds.add(positionInAdapter);
			if (listener!= null) listener.onSelectionChanged(this);
		} else  if (!checked && isChecked(positionInAdapter)) {
			selectedIds.remove(positionInAdapter);
			if (listener!= null) listener.onSelectionChanged(this);
		}
		if (selectionMode) notifyDataSetChanged();
	}

	public interface SelectionListener {

		public void onSelectionChanged(Object sender);
	}

    private SelectionListener listener = null;


	public void setSelectionListener(SelectionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Holds adapter positions, not database ids; getSelectedRowIds turns them into row values.
	 */
	private HashSet<Integer> selectedIds =  new HashSet<Integer>();

	/**
	 * Replaces the whole selection and always notifies the listener, but does not redraw the rows.
	 */
	public void setSelectedPositions(List<Integer> selectedIds){
		this.selectedIds.clear();
		this.selectedIds.addAll(selectedIds);
		if (listener != null) listener.onSelectionChanged(this);

	}

    public String getLabel(int positionInAdapter) {
        Cursor cursor = (Cursor)getItem(positionInAdapter);
        String label = cursor.getString(cursor.getColumnIndex("label"));

        return label;

    }

	public boolean isChecked(int position) {
		return selectedIds.contains(position);
	}
		

	
	public void toggle(int positionInAdapter) {
		setChecked(positionInAdapter, !isChecked(positionInAdapter)); // this updates the set of selected ids

        Log.d(CheckableCursorAdapter.class.getName(), "TOGGLING");

	}

	/**
	 * Neither notifies the listener nor redraws the rows; exitSelectionMode redraws after calling
	 * it.
	 */
	public void clearSelection() {
		selectedIds.clear();
	}

   private boolean selectionMode = false;


    /**
     * A recycled row keeps its RowHolder in the view tag, and only new rows get a click listener.
     * That listener reads the position from the checkbox tag, which is reset on every bind, so a
     * recycled checkbox toggles the row it now shows.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RowHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lists_row, parent, false);
            holder = new RowHolder();
            holder.checkBox = convertView.findViewById(R.id.checkBox);
             holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggle((Integer) v.getTag());
                Log.d(CheckableCursorAdapter.class.getName(), "CB TOGGLING");

                Log.d(CheckableCursorAdapter.class.getName(), "CB CHANGED " + getSelectedCount());

            }
        });
        holder.labelView = convertView.findViewById(R.id.text);


            convertView.setTag(holder);
        }


        if (holder == null) holder = (RowHolder) convertView.getTag();

        Cursor cursor = (Cursor)getItem(position);

        holder.checkBox.setVisibility(selectionMode?View.VISIBLE:View.GONE);
        holder.checkBox.setTag(position); // so that i have object to toggle

        holder.checkBox.setChecked(isChecked(position));

        holder.labelView.setText(cursor.getString(cursor.getColumnIndex("label")));

        return convertView;
    }


    public void enterSelectionMode() {
		if (!selectionMode)	 {
			selectionMode = true;
			notifyDataSetChanged();
		}
	}

	public void exitSelectionMode() {

		if (selectionMode) {
			clearSelection();
			selectionMode = false;
            notifyDataSetChanged();
		}

	}
	
	public int getSelectedCount() {
		return selectedIds.size();
	}
	
	/**
	 * Copies the set into a new list in the set's iteration order, which need not be ascending.
	 */
	public List<Integer> getSelectedPositions() {
		List<Integer> selectedIds = new ArrayList<Integer>(this.selectedIds.size());
		for (Integer integer : this.selectedIds) {
			selectedIds.add(integer);
			
		}
			
		return selectedIds;
	}


    private final class RowHolder {
        CheckBox checkBox;
        TextView labelView;
    }

	/**
	 * "First" means the first position the HashSet yields, not the lowest. Returns -1 when nothing
	 * is selected, and otherwise reads column 0 of that row.
	 */
	public int getFirstSelectedId() {

	    Log.d(TAG, "getFirstSelectedId " + selectedIds.size());
        int itemId = -1;
		for (int positionInAdapter : selectedIds) {


			
			Cursor cursor =	(Cursor) getItem(positionInAdapter);
			
			itemId = cursor.getInt(0);
			
			break;
		}
		
		return itemId;
		
	}
	
	public String getFirstSelectedLabel() {

        // Returns an empty string when there are no rows or nothing is selected.
        if (isEmpty() || selectedIds.isEmpty()) return "";

        int position = selectedIds.iterator().next(); // first selected

        String label = getLabel(position);

        return label;


	}



	/**
	 * Returns null, not an empty list, when nothing is selected. Otherwise it holds one column-0
	 * value per selected position, in set order.
	 */
	public List<Integer> getSelectedRowIds() {

		Set<Integer> positions = selectedIds;
		
		List<Integer> ids = null;
		for (int positionInAdapter : positions) {
			
			if (ids == null) ids = new  ArrayList<Integer>();
			
			Cursor cursor =	(Cursor) getItem(positionInAdapter);
			
			int itemId = cursor.getInt(0);
			ids.add(itemId);
			
		}
		
		return ids;
	}

	

}

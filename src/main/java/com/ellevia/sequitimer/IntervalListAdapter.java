/*
 * Binds each timer item from a TimerRepository to a row showing its duration, title, a pause mark,
 * a repeat-bracket icon and an arrow. The repository answers the count, item and level queries, so
 * dataSource has to be assigned before the list uses the adapter. The repository's selected item
 * is drawn with the arrow and a tinted background.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ellevia.sequitimer.model.DataObserver;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.views.TimeView;

public class IntervalListAdapter extends BaseAdapter implements DataObserver {



    TimerRepository dataSource;
	protected LayoutInflater inflater;

	public IntervalListAdapter(Context context) {

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}




	public int getOffset(int position) {
		return dataSource.getLevelAt(position);
	}
	
	@Override
	public int getCount() {
		return dataSource.getCount();
	}

	@Override
	public TimerItem getItem(int position) {
		return dataSource.getAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items move.
		return position;
	}

	static private class IntervalRowHolder {
		public AppCompatImageView arrowView,
		repeatView,
		markView;
		public TimeView timeView;
		public AppCompatTextView labelView;
		;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		IntervalRowHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the row root's layout attributes get no parent to
			// build layout params from.
			convertView = inflater.inflate(R.layout.player_row_draggable, null);
			holder = new IntervalRowHolder();
			holder.arrowView = convertView.findViewById(R.id.imageViewSipka);
			holder.repeatView = convertView.findViewById(R.id.imageViewRepeat);
			holder.timeView = convertView.findViewById(R.id.timeViewTime);
            holder.markView = convertView.findViewById(R.id.imageViewMark);
			holder.labelView = convertView.findViewById(R.id.textViewLabel);
			convertView.setTag(holder);
		}
		else {
			holder = (IntervalRowHolder) convertView.getTag();
		}	
		
		TimerItem obj = getItem(position);
		
		int backgroundRes = android.R.color.transparent;
		
		// Compares by identity, so only the very object the repository reports as selected is
		// highlighted. INVISIBLE keeps the arrow's space, so the rows stay aligned.
		if (dataSource.getSelected() == obj) { 
			holder.arrowView.setVisibility(View.VISIBLE);
			backgroundRes = R.color.fortyPercent;
		} else {
			holder.arrowView.setVisibility(View.INVISIBLE);
		}
		
		convertView.setBackgroundResource(backgroundRes);

		 
		// A recycled row drops its old indent: the layout pads all four sides alike.
		holder.timeView.setPadding(holder.timeView.getPaddingTop(), holder.timeView.getPaddingTop(),
				holder.timeView.getPaddingRight(), holder.timeView.getPaddingBottom());
		// Picks the bracket piece from the item's id within its parent's length. For a length of
		// 3, id 0 gets the top piece, id 2 the bottom and id 1 the middle. A parent of length 1
		// gets the single icon.
		if (obj == null || obj.getChildren() == null || obj.getChildren().getParent() == null) holder.repeatView.setVisibility(View.GONE);
		else {
			if (obj.getChildren().getParent().getLength() == 1) holder.repeatView.setImageResource(R.drawable.player_repeat_one_l);
			else {
				if (obj.getId() == 0) holder.repeatView.setImageResource(R.drawable.player_repeat_top_l);
				else if (obj.getId() == obj.getChildren().getParent().getLength() - 1) holder.repeatView.setImageResource(R.drawable.player_repeat_bottom_l);
				else holder.repeatView.setImageResource(R.drawable.player_repeat_middle_l);
			}
			holder.repeatView.setVisibility(View.VISIBLE);
            if (obj.getDepth() > 1){
                // The indent is 20 px for each level above one. For example, a depth of 3
                // gives 40 px of left padding.
                holder.timeView.setPadding(20 * (obj.getDepth()- 1),
                        holder.timeView.getPaddingTop(),
                        holder.timeView.getPaddingRight(),
                        holder.timeView.getPaddingBottom());

            }
		}
		


		holder.timeView.setTime(obj.getDuration());

        // The image is cleared because a recycled row may still show another item's stop icon.
        if (obj.isPauseAfter())
            holder.markView.setImageResource(R.drawable.ic_stop_2);
        else
            holder.markView.setImageBitmap(null);



        holder.labelView.setText(obj.getTitle());
		


		
		return convertView;
	}

}

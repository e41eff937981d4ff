/*
 * List adapter over the repository's flattened item list, drawing two kinds of row. Items whose
 * getPosition is above 1 become repeat rows showing a count; the rest become interval rows with
 * time, title, indentation and a pause mark. Removals and moves are forwarded to the repository.
 * intervalModel is filled by member injection after construction and must be set before the list
 * asks for counts or items.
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
import com.ellevia.sequitimer.model.ProgressListener;
import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.model.TimerRepository;
import com.ellevia.sequitimer.model.ValueChangeListener;
import com.ellevia.sequitimer.views.TimeView;

public class IntervalAdapter extends BaseAdapter
    implements ValueChangeListener, ProgressListener, DataObserver {

  /**
   * Obtained once in the constructor and used for every inflation.
   */
  private LayoutInflater inflater;

  /**
   * Package-private so member injection can set it; it stays null until injected.
   */
  TimerRepository intervalModel;

  // Private inner classes
  private static class IntervalViewHolder {
    TimeView timeView;
    AppCompatImageView markView;
    AppCompatTextView labelView;
  }

  /**
   * Cached count view of a repeat row; the tag's class tells the two row kinds apart.
   */
  private static class RepeatViewHolder {
    AppCompatTextView repeatCount;
  }

  public IntervalAdapter(Context context) {
    // Cache the LayoutInflate to avoid asking for a new one each time.
    inflater = (LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  /** Returns the number of IntervalItems */
  @Override
  public int getCount() {
    // Delegates to the repository's getFlatCount, so it throws NullPointerException if
    // intervalModel was never injected.
    return intervalModel.getFlatCount();
  }

  /** Returns the interval at the specified position. */

  @Override
  public TimerItem getItem(int position) {
    return intervalModel.getItem(position);
  }

  /** Returns the ID of the item at the specified position. */
  @Override
  public long getItemId(int position) {
    // The id is just the position, so ids shift after any move or removal.
    return position;
  }

  @Override
  public void onRemove(int position) {
    // Accepts positions 0 through getFlatCount() - 1; others are ignored.
    if (position >= 0 && position < intervalModel.getFlatCount())
      intervalModel.removeAt(position);
  }

  /**
   * Indices go straight to the repository with no range check here.
   */
  @Override
  public void onMove(int from, int to) {
    intervalModel.move(from, to);
  }

  /** Returns the view for the item, reusing convertView when its holder type matches. */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RepeatViewHolder repeatVH;
    IntervalViewHolder intervalVH;

    TimerItem timerItem = getItem(position);

    // For example, a value of 3 draws a repeat row reading "3x", while 0 or 1 draws an interval
    // row.
    if (timerItem.getPosition() > 1) {
        // A recycled view is reused only when its tag holds the matching holder class; otherwise a
        // new row is inflated.
        if (convertView != null
            && convertView.getTag().getClass().equals(RepeatViewHolder.class)) {
          repeatVH = (RepeatViewHolder) convertView.getTag();
        } else {
          // Inflated without a parent, so the layout's root layout parameters are not applied.
          convertView = inflater.inflate(R.layout.repeat, null);
          repeatVH = new RepeatViewHolder();
          repeatVH.repeatCount = convertView.findViewById(R.id.textViewRepeatCount);
          convertView.setTag(repeatVH);
        }

        repeatVH.repeatCount.setText(timerItem.getPosition() + "x");
    } else {
        if (convertView != null
            && convertView.getTag().getClass().equals(IntervalViewHolder.class)) {
          intervalVH = (IntervalViewHolder) convertView.getTag();
        } else {
          convertView = inflater.inflate(R.layout.interval, null);

          // Creates a ViewHolder to enable view reusing
          intervalVH = new IntervalViewHolder();

          intervalVH.timeView = convertView.findViewById(R.id.intervalTime);
          intervalVH.markView = convertView.findViewById(R.id.imageViewMark);
          intervalVH.labelView = convertView.findViewById(R.id.intervalLabel);
          convertView.setTag(intervalVH);
        }

        intervalVH.timeView.setTime(timerItem.getDuration());

        intervalVH.labelView.setText(timerItem.getTitle());
        // Indents by 20 pixels per level: depth 2 gives a 40-pixel left padding, and the other
        // three sides keep their current values.
        intervalVH.timeView.setPadding(timerItem.getDepth() * 20, intervalVH.timeView.getPaddingTop(), intervalVH.timeView.getPaddingRight(), intervalVH.timeView.getPaddingBottom());

        // The else branch clears the image because a recycled row may still show a mark from
        // another item.
        if (timerItem.isPauseAfter()) {
          intervalVH.markView.setImageResource(R.drawable.ic_stop_2);
        } else {
          // Clear
          intervalVH.markView.setImageBitmap(null);
        }
    }

    return convertView;
  }
}

/*
 * Compound view that shows the interval list and the description of the current interval. Item
 * clicks and long clicks, clicks on the details area and clicks on the list wrapper are all
 * forwarded to one IntervalPlayerListener, and are ignored while none is set. When the current
 * interval changes, the list is redrawn, the description is shown or hidden, and the list scrolls
 * to the interval's row through the adapter's offset mapping.
 */
package com.ellevia.sequitimer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellevia.sequitimer.IntervalListAdapter;
import com.ellevia.sequitimer.R;
import com.ellevia.sequitimer.model.TimerItem;

public class IntervalPlayer extends LinearLayout {

    private ListView list;
    private LinearLayout listWrapper;
    private IntervalListAdapter adapter = null;
    /**
     * May be null; each forwarding lambda checks it.
     */
    private IntervalPlayerListener listener;
    private final TextView descriptionView;
    private final LinearLayout detailsView;

    public interface IntervalPlayerListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
        boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
        void onDetailsClick(View v);
        void onListClick(View v);
    }

    public IntervalPlayer(Context context) {
        this(context, null);
    }

    public IntervalPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.interval_player, this);

        list = findViewById(R.id.intervalPlayerDraggable);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // Without a listener the long click is not consumed.
                return listener.onItemLongClick(parent, view, position, id);
            }
            return false;
        });

        listWrapper = findViewById(R.id.playerListWrapper);

        descriptionView = findViewById(R.id.textViewDescription);
        detailsView = findViewById(R.id.details);
        detailsView.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onDetailsClick(v);
            }
        });

        listWrapper.setOnClickListener((View v) -> {
            if (listener != null) {
                listener.onListClick(v);
            }
        });
    }

    /**
     * Needs an adapter set first. pos is mapped through getFlatCount, and results outside the list
     * are ignored.
     */
    public void scrollToPosition(int pos) {
        int offset = adapter.getOffset(pos);
        // With count 10, offsets 0 to 9 scroll, while 10 or -1 are ignored.
        if (offset < adapter.getCount() && offset >= 0) {
            list.smoothScrollToPosition(offset);
        }
    }

    public void onIntervalChanged(TimerItem item) {
        // postInvalidate schedules the redraw, so this can be called from a non-UI thread.
        list.postInvalidate();

        showDescription(item);
    }

    protected void showDescription(TimerItem item) {
        if (item != null) {
            // Details stay hidden unless the item has non-empty speech text, and a null item hides
            // them too. getDescription must not return null.
            detailsView.setVisibility(GONE);
            String s = item.getDescription();
            if (!s.equals("")) {
                descriptionView.setText(s);
                // descriptionView is only ever made visible here. An empty description hides only
                // the details container, and the old text stays.
                descriptionView.setVisibility(VISIBLE);
                detailsView.setVisibility(VISIBLE);
            }
            else {
                detailsView.setVisibility(GONE);
            }
            // The item's row id is the position passed through the adapter's offset mapping.
            scrollToPosition(item.getRowId());
        }
        else {
            detailsView.setVisibility(GONE);
        }
    }

    public void setAdapter(IntervalListAdapter a) {
        try {
            // Setting the same adapter again does nothing, so the list is not reset.
            if (a != adapter) {
                adapter = a;
                list.setAdapter(adapter);
            }
        }
        catch (Exception e) {
            // Falls back to a fixed text when the exception carries no message.
            Log.e("SequiTimer", e.getMessage() == null ? "no message" : e.getMessage());
        }
    }

    public void setIntervalPlayerClicks(IntervalPlayerListener listener) {
        this.listener = listener;
    }
}

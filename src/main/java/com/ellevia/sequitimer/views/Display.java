/*
 * Compound view that combines a TimeView, a repeat counter and three indicator icons. One
 * indicator is tinted in the accent color to match the TimeView display mode (BEGIN top, ACTUAL
 * middle, END bottom), and the other two take the inverse text color. Time values and clicks are
 * forwarded to the TimeView. The counter shows how many repeats remain out of the total. The color
 * helpers switch the time text between the over, icons and primary text colors.
 */
package com.ellevia.sequitimer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ellevia.sequitimer.R;
import com.ellevia.sequitimer.ThemeUtils;

public class Display extends LinearLayout {

    /**
     * Kept for color and theme lookups after construction.
     */
    private Context context;
    private TimeView timeView;
    private TextView countView;
    private TextView repeatView;
    private LinearLayout repeatLayout;
    private ImageView topIndicator;
    private ImageView middleIndicator;
    private ImageView bottomIndicator;

    public Display(Context context) {
        this(context, null);
    }

    public Display(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Every child lookup below depends on this inflated layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(inflater != null) {
            inflater.inflate(R.layout.display, this);
        }

        timeView = findViewById(R.id.timeview);
        repeatLayout = findViewById(R.id.linearLayoutRepeat);
        countView = findViewById(R.id.textViewCount);
        repeatView = findViewById(R.id.textViewRepeat);

        topIndicator = findViewById(R.id.indicatorTop);
        middleIndicator = findViewById(R.id.indicatorMiddle);
        bottomIndicator = findViewById(R.id.indicatorBottom);

        // In the layout editor, only a fixed text size is applied and theme tinting is skipped.
        if (isInEditMode()) {
            timeView.setTextSize(60);
        }

        if (!isInEditMode()) {
            // A new display starts with the middle indicator lit.
            applyIndicatorColors(TimeView.DisplayMode.ACTUAL);
        }
    }

    private void applyIndicatorColors(TimeView.DisplayMode mode) {
        // Each mode lights exactly one icon: BEGIN lights the top, END the bottom, and ACTUAL or
        // any other mode the middle.
        switch(mode) {
            case BEGIN:
                ThemeUtils.setTint(topIndicator.getDrawable(),
                        getOnColor()
                );
                ThemeUtils.setTint(middleIndicator.getDrawable(),
                        ThemeUtils.getInverseTextColor(context)
                );
                ThemeUtils.setTint(bottomIndicator.getDrawable(),
                        ThemeUtils.getInverseTextColor(context)
                );
                break;
            case END:
                ThemeUtils.setTint(topIndicator.getDrawable(),
                        ThemeUtils.getInverseTextColor(context)
                );
                ThemeUtils.setTint(middleIndicator.getDrawable(),
                        ThemeUtils.getInverseTextColor(context)
                );
                ThemeUtils.setTint(bottomIndicator.getDrawable(),
                        getOnColor()
                );

                break;
            case ACTUAL:
            default:
                ThemeUtils.setTint(topIndicator.getDrawable(),
                        ThemeUtils.getInverseTextColor(context)
                );
                ThemeUtils.setTint(middleIndicator.getDrawable(),
                        getOnColor()
                );
                ThemeUtils.setTint(bottomIndicator.getDrawable(),
                        ThemeUtils.getInverseTextColor(context)
                );
                break;
        }
    }

    private boolean isOverColor() {
        // Compares the current time text color with displayOver to tell whether the over color is
        // already set.
        int c = timeView.getCurrentTextColor();
        return c == ContextCompat.getColor(context, R.color.displayOver);
    }

    private int getOnColor() {
        return ContextCompat.getColor(context, R.color.accent);
    }

    public void reset() {
        // The over color is applied only when it is not already in place.
        if (!isOverColor()) {
            timeView.setTextColor(ContextCompat.getColor(context, R.color.displayOver));
        }
        // max 1 hides the repeat counter.
        updateCount(1, 0);
    }

    /**
     * count -1 with a positive max shows 0. When max is above one the remaining count is max -
     * count + 1, so max 5 and count 2 show 4 of 5. Anything else hides the counter and leaves its
     * texts unchanged.
     */
    public void updateCount(int max, int count) {
        if (count == -1 && max > 0) {
            countView.setText("0");
        }
        else if (max > 1) {
            countView.setText(String.valueOf(max - count + 1));
        }
        else {
            // INVISIBLE keeps the counter's layout space, so the surrounding views do not shift.
            repeatLayout.setVisibility(INVISIBLE);
            return;
        }
        repeatView.setText(String.valueOf(max));
        repeatLayout.setVisibility(VISIBLE);
    }

    public void setIconsColor() {
        timeView.setTextColor(ContextCompat.getColor(context, R.color.icons));
    }

    public void setDefaultColor() {
        int color = ThemeUtils.getPrimaryTextColor(context);
        timeView.setTextColor(color);
    }

    public long getTime() {
        return timeView.getTime();
    }

    /**
     * Keeps the indicator icons in step with the TimeView mode.
     */
    public void setDisplayMode(TimeView.DisplayMode displayMode) {
        timeView.setDisplayMode(displayMode);
        applyIndicatorColors(displayMode);
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        timeView.setOnClickListener(l);
    }

    public void setTime(long timeToDisplay) {
        timeView.setTime(timeToDisplay);
    }
}

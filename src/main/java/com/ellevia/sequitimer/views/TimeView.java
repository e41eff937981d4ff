/*
 * A text view showing a millisecond duration as hh:mm:ss, with a two-digit hundredths fraction
 * when showMillis is on. The time is stored and the text rewritten by setTime and setDisplayMode;
 * setShowMillis only changes the flag, so the new format appears at the next of those calls.
 * setDisplayMode stores the mode and redraws with the same format.
 */
package com.ellevia.sequitimer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ellevia.sequitimer.R;

import java.util.Locale;

public class TimeView extends AppCompatTextView {
    public enum DisplayMode {
        BEGIN,
        ACTUAL,
        END
    }

    /**
     * The fraction is hundredths of a second: 3,723,456 gives "01:02:03.45". Locale.ENGLISH keeps
     * ASCII digits on every device.
     */
    public static String formatTime(Long time, boolean showMillis) {
        if (showMillis) {
            return String.format(Locale.ENGLISH,"%02d:%02d:%02d" + "." + "%02d",
                    time / 3600000,
                    (time / 60000) % 60,
                    (time / 1000) % 60,
                    (time % 1000) / 10);
        } else {
            // Hours are not wrapped: 360,000,000 ms gives "100:00:00".
            return String.format(Locale.ENGLISH,"%02d:%02d:%02d",
                    time / 3600000,
                    (time / 60000) % 60,
                    (time / 1000) % 60);
        }
    }


    public TimeView(Context context) {
        this(context, null);
    }

    public TimeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private long time;
    private boolean showMillis;
    private DisplayMode displayMode;

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        showMillis = true;
        displayMode = DisplayMode.ACTUAL;
        // Reads the attribute so XML can turn the fraction off; the field defaults set just above
        // also apply when no attributes are given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeView);
        // Defaults to showing the fraction.
        showMillis = a.getBoolean(R.styleable.TimeView_showMillis, true);
        a.recycle();
        // Sets the first text, "00:00:00.00" with the fraction or "00:00:00" without.
        setTime(0L);
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public Boolean getShowMillis() {
        return showMillis;
    }

    public Long getTime() {
        return time;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        setText(formatTime(time, showMillis));
    }

    /**
     * Does not redraw; the text keeps the old format until setTime or setDisplayMode runs.
     */
    public void setShowMillis(boolean showMillis) {
        this.showMillis = showMillis;
    }

    public void setTime(Long time) {
        this.time = time;
        setText(formatTime(time, showMillis));
    }
}

/*
 * Combines three pickers, hours 0 to 99 and minutes and seconds 0 to 59, into one duration. From
 * API 11 on it uses the platform NumberPicker wheels from the layout, below that the app's own
 * NumberPicker; the same ids are cast to whichever type the running version uses, so at most one
 * set of fields is assigned. Any value change on either kind recomputes the whole duration through
 * computeTime and passes it to the OnTimeChangeListener. setTime splits a millisecond value back
 * into the three fields, and getTime commits pending typing before reading.
 */
package com.ellevia.sequitimer.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.ellevia.sequitimer.R;

/*
 * Picker for hours, minutes and seconds; the time is handled as a Long
 * number of milliseconds.
 */
public class TimePicker extends LinearLayout {

    /**
     * Assigned only below API 11.
     */
    private NumberPicker hoursPicker = null;
    private NumberPicker minutesPicker = null;
    private NumberPicker secondsPicker = null;
    /**
     * Assigned only from API 11 on.
     */
    private android.widget.NumberPicker hoursWheel = null;
    private android.widget.NumberPicker minutesWheel = null;
    private android.widget.NumberPicker secondsWheel = null;
    private OnTimeChangeListener onChangeListener = null;

    public interface OnTimeChangeListener {
        public void onTimeChanged(TimePicker view, Long time);
    }


    /**
     * Does not inflate the layout, so every picker field stays null; only the attribute
     * constructor wires the pickers.
     */
    public TimePicker(Context context) {
        super(context, null);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // process the local time picker layout
        inflater.inflate(R.layout.time_picker, this, true);

        // Shared by the three app pickers; any change reports the whole time, not the single
        // field.
        NumberPicker.OnChangeListener pickerOnChangeListener = new NumberPicker.OnChangeListener() {
            @Override
            public void onValueChanged(NumberPicker picker, int oldVal, int newVal) {
                if (onChangeListener != null) {
                    onChangeListener.onTimeChanged(TimePicker.this, computeTime());
                }
            }
        };
        // This branch and the two conditions below are complementary, so every app picker is set
        // up exactly when the wheels are not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            initWheels();
        } else {
            hoursPicker = (NumberPicker) findViewById(R.id.npHours);
            // The formatter is set before setRange so the first text drawn is already padded, as
            // "00".
            hoursPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
            hoursPicker.setCurrent(0);
            hoursPicker.setRange(0, 99);
            hoursPicker.setOnChangeListener(pickerOnChangeListener);
            // Two characters at most; this also drops the range filter, so "75" can be typed into
            // minutes but is refused on commit and the field shows the previous value.
            hoursPicker.setDigits(2);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            minutesPicker = (NumberPicker) findViewById(R.id.npMinutes);
            minutesPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
            minutesPicker.setCurrent(0);
            minutesPicker.setRange(0, 59);
            minutesPicker.setOnChangeListener(pickerOnChangeListener);
            minutesPicker.setDigits(2);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            secondsPicker = (NumberPicker) findViewById(R.id.npSeconds);
            secondsPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
            secondsPicker.setCurrent(0);
            secondsPicker.setRange(0, 59);
            secondsPicker.setOnChangeListener(pickerOnChangeListener);
            secondsPicker.setDigits(2);
        }
    }

    /**
     * 1 h 2 min 3 s gives 3 + 60 × (2 + 60 × 1) = 3723 s, then 3,723,000 ms. The int sum peaks at
     * 359,999, and multiplying by 1000L makes the product long.
     */
    private Long computeTime() {
        int seconds;
        int minutes;
        int hours;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            seconds = secondsWheel.getValue();
            minutes = minutesWheel.getValue();
            hours = hoursWheel.getValue();
        } else {
            seconds = secondsPicker.getCurrent();
            minutes = minutesPicker.getCurrent();
            hours = hoursPicker.getCurrent();
        }
        return (seconds + 60 * (minutes + 60 * hours)) * 1000L;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWheels() {
        // format the numbers to include two digits
        android.widget.NumberPicker.Formatter formatter =
                new android.widget.NumberPicker.Formatter() {
                    @Override
                    public String format(int value) {
                        // Pads single digits, so 5 shows as "05" and 12 as "12".
                        return (value < 10) ? "0" + value: String.valueOf(value);
                    }
                };

        // Any wheel change reports the whole time in milliseconds.
        android.widget.NumberPicker.OnValueChangeListener wheelOnChangeListener =
                new android.widget.NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                        if (onChangeListener != null) {
                            onChangeListener.onTimeChanged(TimePicker.this, computeTime());
                        }
                    }
                };

        hoursWheel = (android.widget.NumberPicker) findViewById(R.id.npHours);
        hoursWheel.setFormatter(formatter);
        hoursWheel.setOnValueChangedListener(wheelOnChangeListener);
        hoursWheel.setValue(0);
        hoursWheel.setMinValue(0);
        hoursWheel.setMaxValue(99);

        minutesWheel = (android.widget.NumberPicker) findViewById(R.id.npMinutes);
        minutesWheel.setFormatter(formatter);
        minutesWheel.setOnValueChangedListener(wheelOnChangeListener);
        minutesWheel.setValue(0);
        minutesWheel.setMinValue(0);
        minutesWheel.setMaxValue(59);

        secondsWheel = (android.widget.NumberPicker) findViewById(R.id.npSeconds);
        secondsWheel.setFormatter(formatter);
        secondsWheel.setOnValueChangedListener(wheelOnChangeListener);
        secondsWheel.setValue(0);
        secondsWheel.setMinValue(0);
        secondsWheel.setMaxValue(59);
    }

    /**
     * The app pickers rewrite their text from the current value, which drops any typed text not
     * yet committed.
     */
    public void invalidatePickers() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            hoursWheel.invalidate();
            minutesWheel.invalidate();
            secondsWheel.invalidate();
        } else {
            hoursPicker.updateText();
            minutesPicker.updateText();
            secondsPicker.updateText();
        }
    }

    public Long getTime() {
        // Removes focus from a focused field so an app picker commits typed text through
        // onFocusChange before the value is read.
        clearFocus();
        return computeTime();
    }

    public void setOnChangeListener(OnTimeChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setTime(Long time) {
        // 3,723,456 ms gives 3723 s, so 3 s; then 62 min, so 2 min and 1 h. The 456 ms remainder
        // is dropped.
        Long subtotal = time / 1000;
        int seconds = (int) (subtotal % 60);
        subtotal = (subtotal - seconds) / 60;
        int minutes = (int) (subtotal % 60);
        int hours = (int) ((subtotal - minutes) / 60);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            secondsWheel.setValue(seconds);
            minutesWheel.setValue(minutes);
            hoursWheel.setValue(hours);
        } else {
            secondsPicker.setCurrent(seconds);
            minutesPicker.setCurrent(minutes);
            hoursPicker.setCurrent(hours);
        }
    }
}

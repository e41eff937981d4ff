/*
 * A numeric spinner widget: an editable text field between increment and decrement buttons,
 * holding a current value in the range minValue to maxValue. Button clicks step the value through
 * changeCurrent, which wraps at the ends, and typed text is committed through applyTypedValue when
 * the field loses focus or before a click; both paths notify the OnChangeListener with the old and
 * new value and redraw the text. A long press sets a direction flag and starts a Handler loop that
 * steps every speed milliseconds until NumberPickerButton clears the flag on release. Input
 * filters limit typing to digits no greater than maxValue, or to prefixes of displayedValues when
 * that array is set.
 */
package com.ellevia.sequitimer.views;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevia.sequitimer.R;

import java.util.Formatter;

public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener {
    /**
     * current is kept in range by the buttons and by typed input but not by setCurrent; previous
     * is the value before the last notified change and is reported as oldVal.
     */
    protected int minValue, maxValue, previous, current;
    private ValueFormatter formatter;

    private OnChangeListener onChangeListener;

    /**
     * One instance is shared by every picker: each call empties the same StringBuilder and refills
     * it with the value padded to two digits, so 5 gives "05" and 123 stays "123".
     */
    public final static ValueFormatter TWO_DIGIT_FORMATTER = new ValueFormatter() {
        final StringBuilder builder = new StringBuilder();
        final Formatter formatter = new Formatter(builder);
        final Object[] args = new Object[1];

        public String format(int value) {
            args[0] = value;
            builder.delete(0, builder.length());
            formatter.format("%02d", args);
            return formatter.toString();
        }
    };

    public interface ValueFormatter {
        String format(int value);
    }

    /**
     * The callback interface used to indicate the number value has been adjusted.
     *
     */
    public interface OnChangeListener {
        void onValueChanged(NumberPicker picker, int oldVal, int newVal);
    }

    private NumberPickerButton incrementButton;
    private NumberPickerButton decrementButton;
    private final EditText editText;
    private final InputFilter keyListener;
    private static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};
    /**
     * Auto-repeat direction flags, set by onLongClick, read by repeatRunnable on each tick and
     * cleared by NumberPickerButton on release.
     */
    private boolean incrementing;
    private boolean decrementing;
    /**
     * Delay in milliseconds between auto-repeat steps, 300 unless setSpeed changes it.
     */
    private long speed;
    private final Handler handler;
    /**
     * When set, entry i is shown for value minValue + i, and typing is matched against these
     * labels instead of digits.
     */
    private String[] displayedValues;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        speed = 300;
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // process the local number picker layout
        inflater.inflate(R.layout.number_picker, this, true);

        // The no-argument Handler binds to the constructing thread's looper, so repeat steps run
        // on that thread.
        handler = new Handler();

        // The field's only filter is the range filter, which hands off to the digit listener while
        // displayedValues is null.
        InputFilter inputFilter = new RangeInputFilter();
        keyListener = new DigitKeyListener();
        incrementButton = findViewById(R.id.increment);
        incrementButton.setOnClickListener(this);
        incrementButton.setOnLongClickListener(this);
        incrementButton.setNumberPicker(this);

        decrementButton = findViewById(R.id.decrement);
        decrementButton.setOnClickListener(this);
        decrementButton.setOnLongClickListener(this);
        decrementButton.setNumberPicker(this);

        editText = findViewById(R.id.timepicker_input);
        editText.setOnFocusChangeListener(this);
        editText.setFilters(new InputFilter[]{inputFilter});
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // Pushes a disabled state from the attributes down to the buttons and the field, which
        // must already be found above.
        if (!isEnabled()) {
            setEnabled(false);
        }

        minValue = 0;
        maxValue = 99;
    }

    private class DigitKeyListener extends NumberKeyListener {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {
            // super.filter drops characters outside DIGITS and returns null when it keeps the
            // whole span, in which case the typed span is used as is.
            CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
            if (filtered == null) {
                filtered = source.subSequence(start, end);
            }

            // The whole number after the edit is tested, not just the inserted digit.
            String result = "" + dest.subSequence(0, dstart) + filtered
                    + dest.subSequence(dend, dest.length());

            // An empty field is allowed so the user can delete everything; commitEditText later
            // shows the current value again.
            if ("".equals(result)) {
                return result;
            }
            int val = parseValue(result);

            // Only maxValue is checked here; a value below minValue is refused later by
            // applyTypedValue. With maxValue 59 and "5" in the field, typing "9" gives 59 and is
            // kept; typing "7" after "6" gives 67 and is dropped.
            if (val > maxValue) {
                return "";
            } else {
                return filtered;
            }
        }

        /**
         * The characters that are used.
         */
        @Override
        protected char[] getAcceptedChars() {
            return DIGITS;
        }

        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_NUMBER;
        }
    }

    private class RangeInputFilter implements InputFilter {
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // Case-insensitive prefix match: with labels "Mon" and "Tue", typing "t" or "TU" is
            // kept and "x" is dropped.
            if (displayedValues == null) {
                return keyListener.filter(source, start, end, dest, dstart, dend);
            } else {
                CharSequence filtered = String.valueOf(source.subSequence(start, end));
                String result = "" + dest.subSequence(0, dstart) + filtered
                        + dest.subSequence(dend, dest.length());

                String str = String.valueOf(result).toLowerCase();
                for (String val : displayedValues) {
                    String valLowerCase = val.toLowerCase();
                    if (valLowerCase.startsWith(str)) {
                        return filtered;
                    }
                }
                return "";
            }
        }
    }

    /**
     * An empty field is not parsed; it just shows the current value again.
     */
    private void commitEditText(View view) {
        TextView textView = (TextView) view;
        String text = String.valueOf(textView.getText());
        if ("".equals(text)) {
            updateText();
        } else {
            applyTypedValue(text);
        }
    }

    /**
     * A typed value is taken only if it is in range and differs from current, and only then is the
     * listener told; the text is redrawn in every case, so a refused value is replaced by the
     * current one.
     */
    private void applyTypedValue(CharSequence text) {
        int val = parseValue(text.toString());
        if (val >= minValue && val <= maxValue && current != val) {
            previous = current;
            current = val;
            notifyChangeListener();
        }
        updateText();
    }

    /**
     * With displayedValues, the first label starting with the text gives minValue plus its index,
     * then a numeric parse, then minValue. Without them, Integer.parseInt throws
     * NumberFormatException on text that is not a decimal integer.
     */
    private int parseValue(String text) {
        if (displayedValues == null) {
            return Integer.parseInt(text);
        } else {
            for (int i = 0; i < displayedValues.length; i++) {
                text = text.toLowerCase();
                if (displayedValues[i].toLowerCase().startsWith(text)) {
                    return minValue + i;
                }
            }
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException e) {
                return minValue;
            }
        }
    }

    private String formatValue(int value) {
        return (formatter != null) ? formatter.format(value) : String.valueOf(value);
    }

    /**
     * Wraps instead of clamping: with range 0 to 59, stepping up from 59 gives 0 and down from 0
     * gives 59. The listener is called even if the value is unchanged, as with a one-value range.
     */
    protected void changeCurrent(int current) {

        // Wrap around the values if we go past the start or end
        if (current > maxValue) {
            current = minValue;
        } else if (current < minValue) {
            current = maxValue;
        }
        previous = this.current;
        this.current = current;
        notifyChangeListener();
        updateText();
    }

    /**
     * Resets current to min and redraws without calling the listener; previous keeps its old
     * value.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        current = min;
        updateText();
    }

    public void stopIncrementing() {
        incrementing = false;
    }

    public void stopDecrementing() {
        decrementing = false;
    }


    /**
     * Steps once per run and reposts itself after speed milliseconds while a flag is set;
     * increment wins if both are set, and once both are cleared the next run ends the loop.
     */
    private final Runnable repeatRunnable = new Runnable() {
        public void run() {
            if (incrementing) {
                changeCurrent(current + 1);
            } else if (decrementing) {
                changeCurrent(current - 1);
            } else {
                return;
            }
            handler.postDelayed(this, speed);
        }
    };

    /**
     * With "12" typed and not committed, an increment click first commits 12 and then steps to 13.
     */
    public void onClick(View view) {
        /* The user clicked on the increment or decrement button. Force
         * the internal state of this view to take into account any manual
         * changes that they may have made in the view previously. */
        commitEditText(editText);
        /* Give the text view the focus so that if the user had made any
         * manual changes, those changes are processed */
        if (!editText.hasFocus()) {
            editText.requestFocus();
        }
        if (R.id.increment == view.getId()) {
            changeCurrent(current + 1);
        } else if (R.id.decrement == view.getId()) {
            changeCurrent(current - 1);
        }
    }

    /**
     * Clearing focus commits typed text through onFocusChange before repeating starts. The
     * runnable is posted without delay, so the first step is immediate; returning true consumes
     * the long press.
     */
    public boolean onLongClick(View view) {
        /* The user long-pressed an increment or decrement button.
         * Activate the auto-repeat feature.
         */
        editText.clearFocus();
        if (R.id.increment == view.getId()) {
            incrementing = true;
        } else if (R.id.decrement == view.getId()) {
            decrementing = true;
        } else {
            return true;
        }
        handler.post(repeatRunnable);
        return true;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            commitEditText(view);
        }
    }

    protected void notifyChangeListener() {
        if (onChangeListener != null) {
            onChangeListener.onValueChanged(this, previous, current);
        }
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Labels are indexed from minValue, so current must be in range when displayedValues is set.
     * The cursor goes to the end so further typing appends.
     */
    public void updateText() {
        if (displayedValues == null) {
            editText.setText(formatValue(current));
        } else {
            editText.setText(displayedValues[current - minValue]);
        }
        editText.setSelection(editText.getText().length());
    }

    /**
     * Replaces every filter on the field, including the range filter from the constructor, so
     * typed text is then limited only in length and range is enforced only on commit.
     */
    public void setDigits(int digits) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(digits);
        editText.setFilters(filterArray);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The buttons and the field follow the picker's enabled state.
        super.setEnabled(enabled);
        incrementButton.setEnabled(enabled);
        decrementButton.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public void setFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    /**
     * Stores the value with no range check and no listener call.
     */
    public void setCurrent(int current) {
        this.current = current;
        updateText();
    }

}

/*
 * An image button for NumberPicker that ends the picker's auto-repeat on release: a touch or
 * trackball up or cancel, or a key-up of D-pad center or Enter, calls stopIncrementing or
 * stopDecrementing according to whether its id is the increment or decrement id. setNumberPicker
 * must be called before such events, since releaseRepeat uses the picker without a null check.
 */
package com.ellevia.sequitimer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.ellevia.sequitimer.R;

public class NumberPickerButton extends ImageButton {

    private NumberPicker numberPicker;

    public NumberPickerButton(Context context) {
        super(context);
    }

    public NumberPickerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPickerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumberPicker(NumberPicker picker) {
        this.numberPicker = picker;
    }

    /**
     * A button with any other id stops nothing.
     */
    private void releaseRepeat() {
        if (R.id.increment == getId()) {
            numberPicker.stopIncrementing();
        } else if (R.id.decrement == getId()) {
            numberPicker.stopDecrementing();
        }
    }

    private void onReleaseEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            releaseRepeat();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            releaseRepeat();
        }
        // The release runs before the default key handling, whose result is returned unchanged.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event still reaches the default handling, so clicks and long presses keep working.
        onReleaseEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        onReleaseEvent(event);
        return super.onTrackballEvent(event);
    }
}

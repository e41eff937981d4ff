/*
 * One fragment class serves three editor tabs for a timer item, chosen by the page argument: 0 for
 * duration, pause and repeat, 1 for label and description with their speech flags, and 2 for start
 * and end sounds. The host activity must implement EditorDataInterface. onAttach registers the
 * fragment's tag with it, and onActivityCreated fetches the item from it and fills the tab's
 * views. onPause writes the tab's values back through saveToModel. Only the current tab's views
 * are bound; the others stay null, and the null checks skip them.
 */
package com.ellevia.sequitimer;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ellevia.sequitimer.model.TimerItem;
import com.ellevia.sequitimer.views.PlizSoundSelect;
import com.ellevia.sequitimer.views.TimePicker;

public class TimerEditorFragment extends Fragment {

    private static final String TAG = TimerEditorFragment.class.getName();

    private TimePicker timePicker;
    private EditText labelEditText, descriptionEditText;
    private CheckBox speakLabelCheckBox, speakDescriptionCheckBox, pauseAfterCheckBox;

    private NumberPicker repeatPicker;
    private PlizSoundSelect startingSound, endingSound;
    private LinearLayout repeatLayout;

    private int page;


    private TimerItem interval;
    private EditorDataInterface listener;

    public interface EditorDataInterface{
        void registerFragment(String tag);
        TimerItem getInterval();
    }

    /**
     * The page travels in the arguments bundle so it survives recreation, and onCreate reads it
     * back.
     */
    public static TimerEditorFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        TimerEditorFragment fragment = new TimerEditorFragment();
        fragment.setArguments(args);
        Log.d(TAG, "newInstance: Fragment " + page + " " + fragment);
        return fragment;
    }

    /**
     * Saving on every pause pushes this tab's edits into the item. The log line reads interval, so
     * onActivityCreated must already have set it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveToModel();
        Log.d(TAG, "onPause: Fragment " + page + " " + this + " dirty: " + interval.isChanged());
    }

    @Override
    public void onResume() {
        super.onResume();


        // Only the time tab has pickers, and the null check skips the tab when its view has not
        // been created.
        if (page == 0 && timePicker != null) {
                timePicker.invalidatePickers();

            repeatPicker.invalidate();


        }


        Log.d(TAG, "onResume: " + page + " " + this + " " + interval);
    }

    /**
     * onCreate must set page first. A page outside 0 to 2 leaves the view null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        switch (page) {
            case 0:
                view = inflater.inflate(R.layout.time_tab, container, false);
                timePicker = view.findViewById(R.id.timePickerTime);
                pauseAfterCheckBox = view.findViewById(R.id.checkBoxPauseAfter);
                repeatPicker = view.findViewById(R.id.repeatPicker);
                repeatLayout = view.findViewById(R.id.repeatLayout);

                break;
            case 1:
                view = inflater.inflate(R.layout.timer_editor_interval_text_tab, container, false);
                labelEditText = view.findViewById(R.id.editTextLabel);
                speakLabelCheckBox = view.findViewById(R.id.checkBoxSpeakLabel);
                descriptionEditText = view.findViewById(R.id.editTextDescription);
                speakDescriptionCheckBox = view.findViewById(R.id.checkBoxSpeakDescription);
                break;
            case 2:
                view = inflater.inflate(R.layout.timer_editor_interval_sound_tab, container, false);
                startingSound = view.findViewById(R.id.startingSound);
                startingSound.setRingtonePicker(this, 1, 2);
                endingSound = view.findViewById(R.id.endingSound);
                endingSound.setRingtonePicker(this, 2, 2);
                break;
        }

        Log.d(TAG, "onCreateView: " + page + " " + view + " " + this);


        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // A cancelled pick changes nothing. A request code of 9 masks to 9 & 7 = 1 and goes to the
        // starting sound, and 10 masks to 2 and goes to the ending sound. Other values are
        // ignored.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            Uri chosenSound = data
                    .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // the low bits of the request code tell which sound was picked
            switch (requestCode & 7) {
                case 1:
                    startingSound.setSound(chosenSound);
                    break;
                case 2:
                    endingSound.setSound(chosenSound);
                    break;

            }
            Log.d(TAG, "result_ok " + (chosenSound != null ? chosenSound.toString() : "NULL"));

        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The rethrown exception names the host, so a host without the interface fails as soon as
        // it attaches.
        try {
            listener = (EditorDataInterface) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement EditorDataInterface");
        }
        listener.registerFragment(getTag());
        Log.d(TAG, "onAttach: tag " + getTag());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every tab reads the item the host returns here. It must be non-null, because each branch
        // below and saveToModel use it.
        interval = listener.getInterval();

        if (timePicker != null) {
            timePicker.setTime(interval.getDuration());
            pauseAfterCheckBox.setChecked(interval.isPauseAfter());
            // A depth above zero hides the repeat controls. saveToModel then leaves the
            // repeat untouched, because it checks visibility.
            if (interval.getDepth() > 0) {
                repeatLayout.setVisibility(View.GONE);
            } else {
                // The repeat picker's range is 1 to 99.
                repeatPicker.setMinValue(1);
                repeatPicker.setMaxValue(99);

                repeatPicker.setValue(interval.getPosition()); // Setting before min/max resets to 0
            }


        }
        if (labelEditText != null) {
            labelEditText.setText(interval.getTitle());
            speakLabelCheckBox.setChecked(interval.isSpeakLabel());
            descriptionEditText.setText(interval.getDescription());
            speakDescriptionCheckBox.setChecked(interval.isSpeakDescription());
            speakLabelCheckBox.jumpDrawablesToCurrentState(); // skip the check animation for the initial state
            speakDescriptionCheckBox.jumpDrawablesToCurrentState();
            Log.d(TimerEditorFragment.class.getSimpleName(), "Speak l/d: " + interval.isSpeakLabel() + "/" + interval.isSpeakDescription());

        }

        if (startingSound != null) {
            startingSound.setSound(interval.getStartSound());
            endingSound.setSound(interval.getEndSound());
        }

        Log.d(TAG, "onActivityCreated: " + page + " " + this);

    }


    /**
     * Does nothing until the view exists, or when the id is not in this tab.
     */
    public void focusView(int viewId) {
        if (getView() != null) {
            final View view = getView().findViewById(viewId);
            if (view != null) view.requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Without arguments the fragment falls back to the time tab.
        page = args == null ? 0 : args.getInt("ARG_PAGE");
        Log.d(TAG, "onCreate: " + page + " " + this);
    }

    /**
     * Writes only the fields of this fragment's own tab, so each tab saves into the item on its
     * own. The null checks skip a tab whose view was never created.
     */
    public void saveToModel() {
        Log.d(TAG, "save: page " + page);

        if (page == 0) {
            if (timePicker != null) {
                interval.setDuration(timePicker.getTime());
                interval.setPauseAfter(pauseAfterCheckBox.isChecked());
                if (repeatLayout.getVisibility() == View.VISIBLE)
                    interval.setLevel(repeatPicker.getValue());

            }

        } else if (page == 1) {
            if (labelEditText != null) {
                interval.setTitle(labelEditText.getText().toString());
                interval.setSpeakLabel(speakLabelCheckBox.isChecked());
                interval.setDescription(descriptionEditText.getText().toString());
                interval.setSpeakDescription(speakDescriptionCheckBox.isChecked());


            }
        } else if (page == 2) {
            if (startingSound != null) {
                interval.setStartSound(startingSound.getSound());
                interval.setEndSound(endingSound.getSound());

            }
        }
    }

}

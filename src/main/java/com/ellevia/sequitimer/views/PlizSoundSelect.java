/*
 * A compound view for choosing a sound, encoded as a string: null when the enable box is
 * unchecked, "" when mute is chosen, and a ringtone URI otherwise. The checkbox shows or hides the
 * options; onCheckedChanged keeps the mute and custom radios exclusive and enables the pick button
 * only for custom. setRingtonePicker makes the button open the system ringtone picker from a
 * fragment with a request code, and setSound turns a URI into the stored string and the title
 * shown in the read-only name field. getSound reads the encoding back from the checkbox and
 * radios.
 */
package com.ellevia.sequitimer.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ellevia.sequitimer.R;

public class PlizSoundSelect extends LinearLayout implements CompoundButton.OnCheckedChangeListener {


    private CheckBox enableCheckBox;

    private RelativeLayout enabledLayout;

    /**
     * Last value given to updateSelection: null, "" or a URI string.
     */
    private String soundUri = null;

    private RadioButton muteRadio;
    private RadioButton customRadio;
    private Button pickButton;
    private EditText nameEditText;
    private int requestCode;
    /**
     * Context for RingtoneManager in setSound; null until setRingtonePicker is called.
     */
    private Activity activity = null;

    public PlizSoundSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.pliz_sound_select, this);

        enableCheckBox = findViewById(R.id.plizSoundSelectCheckBoxEnable);
        enabledLayout = findViewById(R.id.plizSoundSelectEnabled);
        muteRadio = findViewById(R.id.plizSoundSelectRadioButtonMute);
        customRadio = findViewById(R.id.plizSoundSelectRadioButonCustom);
        pickButton = findViewById(R.id.plizSoundSelectButton);
        nameEditText =  findViewById(R.id.plizSoundSelectName);

        // Only the enableText and muteText attributes are applied; any other index is skipped.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PlizSoundSelect);
        final int N = ta.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = ta.getIndex(i);
            if (attr == R.styleable.PlizSoundSelect_enableText) {
                enableCheckBox.setText(ta.getString(attr));
            } else if (attr == R.styleable.PlizSoundSelect_muteText) {
                RadioButton radio = findViewById(R.id.plizSoundSelectRadioButtonMute);
                radio.setText(ta.getString(attr));
            }
        }
        enableCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE removes the options from the layout rather than just hiding them.
                enabledLayout.setVisibility(isChecked ? VISIBLE : GONE);
           }
        });
        muteRadio.setOnCheckedChangeListener(this);
        customRadio.setOnCheckedChangeListener(this);
        // With no key listener the name field cannot be typed into; it only shows the chosen
        // title.
        nameEditText.setKeyListener(null);
    }

    /**
     * Replaces any click listener on the pick button, as does setOnButtonClickListener, so the
     * later call wins. The picker is preselected with the current sound only when getSound returns
     * a non-empty URI, not when disabled or muted.
     */
    public void setRingtonePicker(final Fragment fragment, int requestCode, int ringtoneType) {
        this.requestCode = requestCode;
        activity = fragment.getActivity();
        pickButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent( RingtoneManager.ACTION_RINGTONE_PICKER );
                intent.putExtra( RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
                String sound = getSound();
                if (sound != null && ! sound.equals("")){
                    Uri uri = Uri.parse(sound);
                    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, uri );
                    intent.putExtra( RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uri );
                }
                fragment.startActivityForResult( intent, PlizSoundSelect.this.requestCode );
            }
        });
    }

    /**
     * null unchecks the enable box and leaves the radios as they were; otherwise "" selects mute
     * and any other string selects custom. Each radio change runs onCheckedChanged, which also
     * sets the pick button.
     */
    public void updateSelection(String soundUri, String name) {
        this.soundUri = soundUri;
        if (soundUri == null) {
            enableCheckBox.setChecked(false);
        } else {
            enableCheckBox.setChecked(true);
            muteRadio.setChecked(soundUri.equals(""));
            customRadio.setChecked(soundUri.equals("") ? false : true);
        }
        // Skips the checkbox's state animation so the change shows at once.
        enableCheckBox.jumpDrawablesToCurrentState();
        nameEditText.setText(name);
    }

    /**
     * The result follows the controls, not only soundUri: after updateSelection("") a switch to
     * custom without picking still returns "".
     */
    public String getSound() {
        if (enableCheckBox.isChecked() == false) {
            return null;
        }
        if (muteRadio.isChecked()) {
            return "";
        }
        return soundUri;
    }


    /**
     * isChecked is turned into "mute is selected" by flipping it for the custom radio. Checking
     * custom gives false, so mute is unchecked, custom checked and the pick button enabled. The
     * nested calls this triggers set the same states again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == customRadio) {
            isChecked = !isChecked;
        }
        muteRadio.setChecked(isChecked);
        customRadio.setChecked(!isChecked);
        pickButton.setEnabled(!isChecked);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public void setEnableText(String string) {
        enableCheckBox.setText(string);
    }

    public void setMuteText(String string) {
        muteRadio.setText(string);
    }

    public void setOnButtonClickListener(OnClickListener listener) {
        pickButton.setOnClickListener(listener);
    }

    /**
     * A non-empty URI is kept only if RingtoneManager resolves it to a Ringtone, whose title
     * becomes the name; an unresolved URI, like null, ends up disabled.
     */
    public void setSound(Uri uri) {
        String name = "";
        String sound = null;
        if (uri != null) {
            if (uri.toString().equals("")) {
                sound = "";
            } else {
                Ringtone ringtone = RingtoneManager.getRingtone( activity, uri );
                if (ringtone != null) {
                    sound = uri.toString();
                    name = ringtone.getTitle(activity);
                }
            }
        }
        updateSelection(sound, name);
    }

    public void setSound(String string) {
        // An empty string parses to a Uri whose text is "", which setSound treats as mute.
        setSound((string == null) ? null : Uri.parse(string));
    }
}

/*
 * Settings screen for one set of preferences, each key stored under a name ending in the suffix
 * from DataManager.getUnic(): the notification switch, a start and end time, and an alert sound.
 * It also holds a pro key field and the switchSto switch. initHolder binds every view field, and
 * customViewCreated reads those fields, so the views must be bound before it runs.
 * customViewCreated loads the stored values into the views and attaches the listeners. The time
 * pickers and the ringtone picker write their results back through SettingManager; the picker
 * result comes in through onActivityResult.
 */
package com.calsanor.setdriver.Activity;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.pro.ProLogic;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;

public class Settings extends FragmentWithProgress implements View.OnClickListener {

    TextView end, start;
    TextView sound;
    SwitchCompat switchCompat;
    private View savePro;
    /**
     * Times are minutes since midnight; the defaults are 1 (00:01) and 24*60-1 = 1439 (23:59), and
     * stored values replace them in customViewCreated.
     */
    int start_time = 1, end_time = 24 * 60 - 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_settings, container, false);
    }

    @Override
    protected void customViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_settings);

        end.setOnClickListener(this);
        start.setOnClickListener(this);
        sound.setOnClickListener(this);

        // The key is stored without any check. recreate() then rebuilds the host activity, so this
        // fragment is built again and reads the stored state afresh.
        pro.setText(SettingManager.get("pro_app_key",""));
        savePro.setOnClickListener(view1 -> {
            SettingManager.set("pro_app_key", pro.getText().toString());
            getActivity().recreate();
        });

        try {
            // The stored sound is a URI string, and an empty string means none was chosen, which
            // leaves the layout's label unchanged. File.getName keeps only the last path segment,
            // so "a/b/tone.mp3" is shown as "tone.mp3".
            File f = new File(SettingManager.get("sound" + DataManager.getUnic(), ""));
            if (!SettingManager.get("sound" + DataManager.getUnic(), "").isEmpty())
                sound.setText(f.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The checked state is set before the listener is attached, so loading it does not call
        // setStoStyle.
        switchSto.setChecked(ProLogic.INSTANCE.isSto());
        switchSto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ProLogic.INSTANCE.setStoStyle(isChecked);
            }
        });

        // The switch is shown only when isPro() is true; otherwise it is GONE and takes no space.
        if(ProLogic.INSTANCE.isPro())
            switchSto.setVisibility(View.VISIBLE);
        else switchSto.setVisibility(View.GONE);

        // This listener is attached before setChecked below, so loading the stored value can fire
        // it and write the same value straight back. If nothing is stored, the default is on
        // (true).
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingManager.set("notify" + DataManager.getUnic(), isChecked);
            }
        });

        switchCompat.setChecked(SettingManager.get("notify" + DataManager.getUnic(), true));

        start_time = SettingManager.get("start_time" + DataManager.getUnic(), 1);
        end_time = SettingManager.get("end_time" + DataManager.getUnic(), 24 * 60 - 1);
        setTimes();
    }

    EditText pro;
    SwitchCompat switchSto;

    @Override
    public void initHolder(View view) {
        end = view.findViewById(R.id.textEnd);
        start = view.findViewById(R.id.textStart);
        sound = view.findViewById(R.id.textSound);
        switchCompat = view.findViewById(R.id.switch1);
        switchSto = view.findViewById(R.id.switchSto);
        pro = view.findViewById(R.id.pro);
        savePro = view.findViewById(R.id.savePro);
    }


    /**
     * The end label is filled before the start label; each is built from the minute count through
     * Constants.getTime, after a short prefix.
     */
    private void setTimes() {
        end.setText("до " + Constants.getTime(end_time));
        start.setText("с " + Constants.getTime(start_time));
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Each picker opens at the current value in 24-hour mode: 825 minutes opens at 825/60 = 13
        // and 825%60 = 45. On confirm, 13:45 is stored as 13*60+45 = 825 and both labels are
        // refreshed.
        if (i == R.id.textEnd) {

            TimePickerDialog.newInstance(

                    new TimePickerDialog.OnTimeSetListener() {
                        @Override

                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            end_time = hourOfDay * 60 + minute;
                            SettingManager.set("end_time" + DataManager.getUnic(), end_time);
                            setTimes();
                        }
                    }, end_time / 60, end_time % 60, true

            ).show(getFragmentManager(), "Timepickerdialog");

        } else if (i == R.id.textStart) {
            TimePickerDialog.newInstance(

                    new TimePickerDialog.OnTimeSetListener() {
                        @Override

                        public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
                            start_time = hourOfDay * 60 + minute;
                            SettingManager.set("start_time" + DataManager.getUnic(), start_time);
                            setTimes();
                        }
                    }, start_time / 60, start_time % 60, true

            ).show(getFragmentManager(), "Timepickerdialog");
        } else if (i == R.id.textSound) {
            // The picker opens with the device's default ringtone preselected, and its result
            // returns with REQUEST_CHOOSE_SOUND. Any exception, such as no activity handling the
            // intent, is swallowed and nothing happens.
            try {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Ringtone");
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getActualDefaultRingtoneUri(getActivity().getApplicationContext(), RingtoneManager.TYPE_RINGTONE));
                startActivityForResult(intent, Constants.REQUEST_CHOOSE_SOUND);
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        Uri uri;
        if (requestCode == Constants.REQUEST_CHOOSE_SOUND) {
            if (data == null) return;
            // If the picked-URI extra is absent, uri is null and uri.toString() below throws.
            // Control then goes to the catch branch, which tries data.getData() instead.
            uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            Log.d("SND", data.toString());
            try {
                Log.d("SND", uri.toString());

                // Only a string that passes isValid is stored and shown; any other value leaves
                // the old sound in place and shows the incorrect-file toast.
                if (isValid(uri.toString())) {
                    App.toast(R.string.toast_change_sound);

                    File f = new File(uri.toString());
                    sound.setText(f.getName());

                    SettingManager.set("sound" + DataManager.getUnic(), uri.toString());
                } else App.toast(R.string.toast_incorrect_file);
            } catch (Exception o) {
                uri = data.getData();
                if (uri != null) {
                    Log.d("SND", uri.toString());

                    if (isValid(uri.toString())) {
                        App.toast(R.string.toast_change_sound);

                        File f = new File(uri.toString());
                        sound.setText(f.getName());

                        SettingManager.set("sound" + DataManager.getUnic(), uri.toString());
                    } else App.toast(R.string.toast_incorrect_file);
                } else App.toast(R.string.toast_incorrect_file);
            }
        }
    }

    private boolean isValid(String path) {
        if (path.endsWith(".mp3")) return true;
        if (path.endsWith(".wav")) return true;
        if (path.endsWith(".ogg")) return true;
        if (path.contains("media/")) return true;
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

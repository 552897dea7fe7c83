/*
 * A dialog that asks how to delete the item with the given id and reports 0 or 1 to the listener.
 * The choice is offered only if the time stored under "prefix" + id is within 300000 ms (five
 * minutes) of now. Otherwise 0 is reported and the dialog closes at once. setRetainInstance keeps
 * this instance, with its listener and id, across configuration changes.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.Calendar;

public class ChooseDelete extends DialogFragment {

    RadioGroup group;
    int id;

    public interface ChooseDeleteListener {
        void setDelete(int i);
    }

    ChooseDeleteListener listener;

    /**
     * id chooses which stored timestamp is read, and the listener must be set before show because
     * it is called without a null check.
     */
    public ChooseDelete setListener(ChooseDeleteListener listener,int id) {
        this.listener = listener;
        this.id=id;
        return this;
    }

    public void show(FragmentManager manager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
        show(manager, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_delete, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group=view.findViewById(R.id.ll_radio);

        // Full deletion is only offered within five minutes of the stored time
        if (SettingManager.get("prefix" + id,0l)+300000 < Calendar.getInstance().getTimeInMillis()){
            // A missing key reads as 0, so 0 + 300000 is long past and 0 is reported right away.
            view.findViewById(R.id.radioFullDelete).setEnabled(false);
            listener.setDelete(0);
            dismiss();
        }

            view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // radioBuy gives 0; any other button gives 1, and so does no selection (-1).
                    listener.setDelete(group.getCheckedRadioButtonId() == R.id.radioBuy ? 0 : 1);
                    dismiss();
                }
            });


        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without calling the listener.
                dismiss();
            }
        });
    }
}

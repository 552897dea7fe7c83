/*
 * Yes/no dialog: the save button calls savePhone on the listener and closes, and the cancel button
 * closes without a callback.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class SavePhoneOrNo extends DialogFragment {

    public interface ChooseListener{
        public void savePhone();
    }

    ChooseListener listener;
    /**
     * Must be called before the save button is pressed, because its handler calls the listener
     * directly; returns this for chaining.
     */
    public SavePhoneOrNo setListener(ChooseListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * Sets the no-title theme before show so it takes effect when the dialog is built.
     */
    public void show(FragmentManager fm){
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.CustomThemeDelete);
        show(fm,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_save_phone_or_not,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback runs before dismiss, while the dialog is still shown.
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.savePhone();
                dismiss();
            }
        });
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

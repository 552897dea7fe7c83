/*
 * Confirmation dialog that shows the given id. The save button calls setPhone on the listener and
 * closes the dialog; the cancel button only closes it.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class PhoneOrNo extends DialogFragment {

    public interface ChooseListener{
        void setPhone();
    }

    ChooseListener listener;
    String id;
    /**
     * Both values must be set before show: onViewCreated puts id into the text view, and the save
     * handler calls the listener directly.
     */
    public PhoneOrNo setListener(ChooseListener listener, String id) {
        this.listener = listener;
        this.id = id;
        return this;
    }
    /**
     * The style is applied before show so the dialog is created without a title and with the
     * custom theme.
     */
    public void show(FragmentManager fm){
        setStyle(STYLE_NO_TITLE,R.style.CustomThemeDelete);
        show(fm,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_phone_or_not,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.textId)).setText(id);
        // The listener is called before dismiss, so it runs while the dialog is still attached.
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.setPhone();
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

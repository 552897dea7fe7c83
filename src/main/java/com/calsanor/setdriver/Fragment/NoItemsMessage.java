/*
 * Dialog that collects a free-text message. Cancelling calls cancel on the listener, and saving
 * passes the EditText text to sendMessage once it has at least five characters. Both buttons close
 * the dialog, and the listener is optional.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class NoItemsMessage extends DialogFragment {

    public interface ChooseListener{
        public void cancel();
        void sendMessage(String message);
    }
    ChooseListener listener;
    /**
     * Returns this so the call can be chained before show.
     */
    public NoItemsMessage setListener(ChooseListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * The style is set before show so the no-title theme applies when the dialog is created; the
     * tag is empty.
     */
    public void show(FragmentManager fm){
        setStyle(STYLE_NO_TITLE,R.style.CustomThemeDelete);
        show(fm,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_not_work,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null)
                    listener.cancel();
                dismiss();
            }
        });
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text shorter than five characters shows a hint toast and keeps the dialog open.
                // For example "abcd" (4 characters) is rejected and "abcde" is accepted; spaces
                // count, since the text is not trimmed.
                if (((EditText)view.findViewById(roadkit.by.R.id.editText)).getText().toString().length()<5){
                    Toast.makeText(requireContext(), R.string.ui_hint_write_text_no_item, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener!=null)
                    listener.sendMessage(((EditText)view.findViewById(roadkit.by.R.id.editText)).getText().toString());
                dismiss();
            }
        });
    }
}

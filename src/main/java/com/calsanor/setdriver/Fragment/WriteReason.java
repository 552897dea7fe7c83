/*
 * Dialog that asks for a free-text reason, typed or dictated through a SpeechButton bound to the
 * same text field, and passes it to a ChooseReasonListener when saved. Save and cancel share one
 * click handler that switches on the view id.
 */
package com.calsanor.setdriver.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.ui.SpeechButton;

public class WriteReason extends DialogFragment implements View.OnClickListener {
    ChooseReasonListener listener;
    EditText message;
    private SpeechButton speech;

    public WriteReason setListener(ChooseReasonListener listener){
        this.listener = listener;
        return this;
    }
    public void show(FragmentManager fragmentManager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomTheme);
        show(fragmentManager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_write_reason, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        message = view.findViewById(roadkit.by.R.id.editText);
        message.setHint(R.string.ui_write_text);

        // The SpeechButton is given this fragment so that its results come back through
        // onActivityResult below.
        speech = new SpeechButton(this, view, message);
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(this);
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(this);
    }

    private boolean notEmpty() {
        // Fewer than 5 characters shows a toast and keeps the dialog open.
        if(message.getText().toString().length() < 5){
            App.toast(R.string.toast_write_message);
            return false;
        }
        return true;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel closes the dialog without calling the listener.
            case roadkit.by.R.id.buttonCancel:
                dismiss();
                break;
            case roadkit.by.R.id.buttonSave:
                if(notEmpty()) {
                    // The dialog closes first, then the listener gets the text, and only when the
                    // length check passed.
                    dismiss();
                    if(listener != null)
                        listener.setMessage(message.getText().toString());
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every result to the speech button, which handles the ones meant for it; the
        // returned flag leads to no further action.
        if(speech.onActivityResult(requestCode, resultCode, data)){}
    }

    public interface ChooseReasonListener {
        void setMessage(String message);
    }
}

/*
 * Dialog that shows a message and offers two choices, support or byYou. Each choice is passed to
 * an optional listener before the dialog closes.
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

public class SupportOrByYou extends DialogFragment {

    public interface ChooseListener{
         void byYou();

         void support();
    }

    ChooseListener listener;
    /**
     * Text for the message view; it is set through setListener and shown in onViewCreated.
     */
    private String message;

    /**
     * Takes the message and the listener together so both are in place before the view is built;
     * returns this for chaining.
     */
    public SupportOrByYou setListener(String message, ChooseListener listener) {
        this.listener = listener;
        this.message = message;
        return this;
    }
    /**
     * The theme is set before show so the dialog is created without a title.
     */
    public void show(FragmentManager fm){
        setStyle(STYLE_NO_TITLE,R.style.CustomThemeDelete);
        show(fm,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_support_or_you,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView)view.findViewById(R.id.message)).setText(message);
        // Each button fires its own callback once and then dismisses, so one choice is reported
        // per showing.
        view.findViewById(R.id.buttonSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.support();
                dismiss();
            }
        });
        view.findViewById(R.id.buttonYou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null)
                    listener.byYou();
                dismiss();
            }
        });
    }
}

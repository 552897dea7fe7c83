/*
 * Two-button dialog whose title, message and button labels are set through chained setters before
 * show; any value left null keeps the layout's default. The right button calls good and the left
 * one calls cancel, each followed by dismiss.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class TwoButtonAlert extends DialogFragment {

    /**
     * Null means the layout's text is kept; onViewCreated overwrites a view only when its value is
     * set.
     */
    String message = null;
    String title = null;
    String leftButton = null;
    String rightButton = null;

    public TwoButtonAlert setMessageS(String message) {
        this.message = message;
        return this;
    }

    public TwoButtonAlert setTitleS(String title) {
        this.title = title;
        return this;
    }

    public TwoButtonAlert setLeftButton(String leftButton) {
        this.leftButton = leftButton;
        return this;
    }
    public TwoButtonAlert setRightButton(String rightButton) {
        this.rightButton = rightButton;
        return this;
    }

    public interface ChooseListener{
        public void good();

        public void cancel();
    }
    ChooseListener listener;
    /**
     * Must be set before either button is pressed, since both handlers call the listener directly.
     */
    public TwoButtonAlert setListener(ChooseListener listener) {
        this.listener = listener;
        return this;
    }
    /**
     * Applies the no-title custom theme before show, with an empty tag.
     */
    public void show(FragmentManager fm){
        setStyle(STYLE_NO_TITLE,R.style.CustomThemeDelete);
        show(fm,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_two_button,null,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (title!=null)
            ((TextView)view.findViewById(roadkit.by.R.id.title)).setText(title);
        // The message view is made visible only when a message is given; without one it keeps the
        // visibility set in the layout.
        if (message!=null){
            ((TextView)view.findViewById(R.id.message)).setText(message);
            view.findViewById(R.id.message).setVisibility(View.VISIBLE);
        }

        if (leftButton!=null)
            ((Button)view.findViewById(roadkit.by.R.id.buttonCancel)).setText(leftButton);
        if (rightButton!=null)
            ((Button)view.findViewById(roadkit.by.R.id.buttonSave)).setText(rightButton);

        // buttonSave is the right button and reports good; buttonCancel is the left button and
        // reports cancel.
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.good();
                dismiss();
            }
        });
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.cancel();
                dismiss();
            }
        });
    }
}

/*
 * Read-only confirmation dialog that shows a delivery's date, an optional secondary date, an
 * optional payment line, the address and a comment, all filled from setValue before show(manager).
 * Pressing save calls MessageListener.done and closes the dialog; cancel only closes it. Because
 * the instance is retained, values set beforehand remain after rotation and are bound again each
 * time the view is created.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class DeliveryMessage extends DialogFragment {
    MessageListener listener;
    String date, dateSub, pay, address, comment;

    public DeliveryMessage setValue(String date, String dateSub, String pay, String address, String comment) {
        this.date=date;
        this.dateSub=dateSub;
        this.pay=pay;
        this.address=address;
        this.comment=comment;
        return this;
    }

    public DeliveryMessage setListener(MessageListener listener) {
        this.listener=listener;
        return this;
    }

    public void show(FragmentManager manager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
        // Any exception from showing is ignored, such as one raised when the fragment manager has
        // already saved its state, and the dialog then simply does not appear.
        try {
            show(manager, "");
        }catch (Exception e){

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_delivery_message, null, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null pay or dateSub hides its row entirely, whereas a null address, date or comment
        // still leaves its row visible with empty text.
        if (pay == null) {
            view.findViewById(R.id.pay).setVisibility(View.GONE);
        } else {
            ((TextView) view.findViewById(R.id.pay)).setText(pay);
        }

        if (dateSub == null) {
            view.findViewById(R.id.dateSub).setVisibility(View.GONE);
        }else {
            ((TextView) view.findViewById(R.id.dateSub)).setText(dateSub);
        }

        ((TextView) view.findViewById(R.id.address)).setText(address);
        ((TextView) view.findViewById(R.id.date)).setText(date);
        ((TextView) view.findViewById(roadkit.by.R.id.comment)).setText(comment);



        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is notified before dismissing, so it runs while the dialog is still
                // attached.
                listener.done();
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


    /**
     * Implemented by the caller to carry on once the user confirms.
     */
    public interface MessageListener {
        void done();

    }
}

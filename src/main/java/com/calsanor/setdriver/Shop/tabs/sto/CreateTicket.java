/*
 * Shows a no-title dialog with one text field. setListener must be called before show, because
 * Save calls the listener without a null check. Save passes the typed text and then dismisses;
 * Cancel only dismisses.
 */
package com.calsanor.setdriver.Shop.tabs.sto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

/**
 * Confirms a booking at a service station; the text typed in the dialog goes to the listener,
 * which sends the booking.
 */
public class CreateTicket extends DialogFragment {

    private CreateTicketListener listener;

    public interface CreateTicketListener {
        /**
         * Receives the raw text as typed, which may be empty; nothing here checks it.
         */
        void create(String cost);
    }

    public CreateTicket setListener(CreateTicketListener listener) {
        this.listener = listener;
        return this;
    }

    public void show(FragmentManager fm) {
        // The style has to be set before the dialog is created, which is why it is set here, just
        // ahead of show.
        setStyle(STYLE_NO_TITLE, R.style.CustomTheme);
        show(fm, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_create_ticket, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText text = view.findViewById(roadkit.by.R.id.editText);
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal comes after the listener returns, so the listener runs while the
                // dialog is still attached.
                listener.create(text.getText().toString());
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

/*
 * init must come before see; until then see does nothing. The Ok button and back both close the
 * dialog. Calling init again replaces the dialog.
 */
package com.calsanor.setdriver.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.calsanor.setdriver.R;

/**
 * A hint dialog kept by a screen: init builds it for the activity, see shows it.
 */
public class Alert {
    private AlertDialog dialog;

    public void init(Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.d_alert, null);
        // Cancelable, so the back key also closes the dialog.
        dialog = new AlertDialog.Builder(activity, R.style.Alert).setView(view).setCancelable(true).create();
        view.findViewById(R.id.buttonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void see() {
        // The isShowing check keeps repeated calls from showing the dialog twice.
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }
}

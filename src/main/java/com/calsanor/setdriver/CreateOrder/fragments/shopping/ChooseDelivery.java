/*
 * Dialog that collects a delivery address, a delivery type chosen in a radio group and a delivery
 * date, then hands all three to a ChooseDeliveryListener on save. Callers chain setListener and
 * setComment before show(manager); the comment pre-fills the address field. The fragment is
 * retained across configuration changes, so its Calendar, listener and comment survive rotation.
 * The same Calendar object is edited by the date picker and passed to the listener.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChooseDelivery extends DialogFragment {
    /**
     * Shared date state: it starts at creation time, moves forward a day on first view creation,
     * is overwritten by the picker and is passed by reference to the listener.
     */
    Calendar calendar = Calendar.getInstance();
    ChooseDeliveryListener listener;
    RadioGroup group;
    private TextView date;
    private EditText addressEdit;
    /**
     * Display pattern of two-digit day, two-digit month and four-digit year separated by dots.
     */
    SimpleDateFormat formatUI = new SimpleDateFormat("dd.MM.yyyy");
    private String comment;

    public ChooseDelivery setListener(ChooseDeliveryListener listener) {
        this.listener = listener;
        return this;
    }


    public void show(FragmentManager manager) {
        // The style has to be set before show() creates the dialog, or the custom theme and the
        // missing title bar would not apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomThemeDelete);
        show(manager, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the values given to the chained setters, when the
        // activity is recreated.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_delivery, null, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group = view.findViewById(R.id.ll_radio);
        addressEdit = view.findViewById(R.id.editAddress);
        date = view.findViewById(R.id.date);
        // setComment only stores the text, because the field does not exist until the view is
        // created; it is applied here.
        addressEdit.setText(comment);

        // The calendar moves one day forward only when the view is first created; a view
        // recreated on rotation keeps the retained calendar's date.
        if (savedInstanceState == null) calendar.add(Calendar.DAY_OF_YEAR, 1);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the shared calendar's current date; its callback writes
                // year, month and day back into that calendar and refreshes the label, leaving the
                // time of day unchanged.
                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                calendar.set(Calendar.YEAR, year);
                                calendar.set(Calendar.MONTH, monthOfYear);
                                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                date.setText(formatUI.format(calendar.getTime()));
                            }
                        },
                        calendar
                );
                // The minimum date comes from a fresh calendar for now: HOUR_OF_DAY above 16 means
                // 17:00 or later, so at 16:59 today is still selectable, while from 17:00 the
                // earliest choice is tomorrow.
                Calendar c = Calendar.getInstance();
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // after 16:00 the earliest selectable date moves to tomorrow
                if(hour>16){
                    c.add(Calendar.DAY_OF_YEAR,1);
                }
                dpd.setMinDate(c);
                dpd.setTitle(getString(R.string.title_date));
                dpd.show(getChildFragmentManager(), "Datepickerdialog");

            }
        });
        // Shows the date before any picking happens, for example the next day on a first opening.
        date.setText(formatUI.format(calendar.getTime()));

        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressEdit.getText().toString().isEmpty()) {
                    Toast.makeText(getActivity(), "Введите адрес", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The type is the label text of the checked radio button, and the calendar is
                // passed itself rather than a copy, so the listener receives the same object this
                // dialog edits.
                listener.setDelivery(addressEdit.getText().toString(), ((TextView) view.findViewById(group.getCheckedRadioButtonId())).getText().toString(), calendar);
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
     * Receives the address, the checked radio button's text and the chosen date when the user
     * saves.
     */
    public interface ChooseDeliveryListener {
        void setDelivery(String address, String type, Calendar date);

    }

    public ChooseDelivery setComment(String s) {
        this.comment=s;
        return this;
    }
}

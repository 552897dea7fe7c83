/*
 * Dialog that edits a phone number as a country choice plus digits, and hands the result to a
 * ChoosePhoneListener. The isAuth flag, set through setListener before show, decides where the
 * existing number is read from: SettingManager keys when true, DataManager otherwise.
 * onViewCreated fills in the code label, digits and spinner from that source. The save button
 * passes the joined string and the spinner position on only after notEmpty accepts them. The
 * spinner position indexes both the city label array and the phone code array, so those arrays
 * must stay in step.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.managers.SettingManager;

public class WritePhone extends DialogFragment {
    ChoosePhoneListener listener;
    EditText phone;
    MSpinner spinner;
    TextView code;
    private boolean isAuth;

    /**
     * Returns this so the call can be chained with show; it must run before the view is created,
     * since onViewCreated reads isAuth.
     */
    public WritePhone setListener(ChoosePhoneListener listener, boolean isAuth){
        this.listener = listener;
        this.isAuth = isAuth;
        return this;
    }

    public void show(FragmentManager fragmentManager) {
        // The style is set before the dialog is shown so that the dialog is built with it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomTheme);
        show(fragmentManager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_write_phone, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        code = view.findViewById(R.id.textCode);
        phone = view.findViewById(R.id.editPhone);
        spinner = view.findViewById(R.id.spinnerCity);

        // Picking any entry copies the code at the same index into the label and reveals the
        // digits field.
        spinner.init(getFragmentManager(), getActivity().getResources().getStringArray(R.array.spinner_phone_city), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int item_id, boolean chooseUser) {
                code.setText(getActivity().getResources().getStringArray(R.array.spinner_phone_сode)[item_id]);
                phone.setVisibility(View.VISIBLE);
            }
        });

        if(WritePhone.hasPhone(isAuth)) {
            int position = WritePhone.getPhoneCode(isAuth);
            String codeText = getActivity().getResources().getStringArray(R.array.spinner_phone_сode)[position];
            code.setText(codeText);
            phone.setText(WritePhone.getPhoneWithoutCode(isAuth));
            // Moves the cursor to the end of the prefilled digits.
            phone.setSelection(phone.getText().length());
            spinner.setSelection(position);
        }else {
            code.setText("");
        }
        // Position 0 is the no-country entry: with no saved number, or one saved at position 0,
        // the digits field stays hidden until a country is picked.
        if (spinner.getSelectedItemPosition() == 0) {
            phone.setVisibility(View.GONE);
        }
        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notEmpty()) {
                    // The listener gets the code and digits joined by one space, plus the spinner
                    // position; without a listener the dialog still closes.
                    if (listener != null)
                        listener.setPhone(code.getText() + " " + phone.getText().toString(), spinner.getSelectedItemPosition());
                    dismiss();
                }
            }
        });
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public static int getPhoneCode(boolean isAuth) {
        if (isAuth) {
            return SettingManager.get("phone_num_type_prof_2", 0);
        }
        return DataManager.getPhoneCode();
    }

    public static String getPhoneWithoutCode(boolean isAuth) {
        // Strips every space from the stored number, then drops as many leading characters as the
        // stored code entry has; for example, a 4-character code entry removes the first 4
        // characters.
        if (isAuth) {
            String phone = SettingManager.get("phone_num_prof", "");
            String str = phone.replaceAll(" ", "");
            return str.substring(App.APP.getResources().getStringArray(R.array.spinner_phone_сode)[getPhoneCode(isAuth)].length());
        }
        return DataManager.getPhoneWithoutCode();
    }

    public static boolean hasPhone(boolean isAuth) {
        if (isAuth)
            return !SettingManager.get("phone_num_prof", "").isEmpty();
        return DataManager.hasPhone();
    }
    /**
     * Requires digits text of at least 9 characters and a country other than position 0, and shows
     * a toast for the first check that fails.
     */
    private boolean notEmpty(){
        if(phone.getText().toString().length() < 9) {
            App.toast(R.string.toast_write_phone);
            return false;
        }
        if(spinner.getSelectedItemPosition() == 0){
            App.toast(R.string.toast_choose_country);
            return false;
        }
        return true;
    }
    /**
     * Receives the formatted number and the chosen position so that callers can store both.
     */
    public interface ChoosePhoneListener {
        void setPhone(String phone, int phoneCode);
    }
}

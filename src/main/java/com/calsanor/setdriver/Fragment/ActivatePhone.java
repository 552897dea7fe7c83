/*
 * A dialog for confirming the phone number of the current car profile. The user picks a country,
 * which fills the dialing code shown next to the number field, and types the number. "Send me
 * code" asks the server to send an SMS, and "Check" sends the SMS code back. After either request
 * succeeds, the returned car profile is saved in NewCarProfileManager and DataManager before the
 * optional listener is told. Only a successful check, or Cancel, closes the dialog.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CreateProfileResponse;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Utils.ui.MSpinner;

import java.util.HashMap;

import retrofit2.Response;

public class ActivatePhone extends DialogFragment {

    /**
     * The argument is true when the dialog closes (after a successful check or after Cancel), and
     * false after a code request succeeds while the dialog stays open.
     */
    public interface ActivateListener {
        void updatePhone(boolean cancel);
    }

    MSpinner spinner;
    TextView code;
    EditText phone, codeSms;
    ActivateListener listener;

    /**
     * Returns this so calls can be chained; the listener may stay null because every call to it is
     * null-checked.
     */
    public ActivatePhone setListener(ActivateListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The style is applied before showing because DialogFragment reads it only when the dialog is
     * created.
     */
    public void show(FragmentManager manager) {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomTheme);
        show(manager, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_activate_phone, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        code = view.findViewById(R.id.textCode);
        phone = view.findViewById(R.id.editPhone);
        codeSms = view.findViewById(R.id.editCode);
        spinner = view.findViewById(R.id.spinnerCity);

        // The chosen index is looked up in the separate code array, so both arrays must list the
        // countries in the same order.
        spinner.init(getFragmentManager(), getActivity().getResources().getStringArray(R.array.spinner_phone_city), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int id, boolean fromUser) {
                code.setText(getActivity().getResources().getStringArray(R.array.spinner_phone_сode)[id]);
                phone.setVisibility(View.VISIBLE);
            }
        });


        // A stored number is prefilled: its stored index picks both the code text and the spinner
        // row, and the cursor goes to the end of the number.
        if (WritePhone.hasPhone(false)) {
            int id = WritePhone.getPhoneCode(false);
            code.setText(getActivity().getResources().getStringArray(R.array.spinner_phone_сode)[id]);
            phone.setText(WritePhone.getPhoneWithoutCode(false));
            phone.setSelection(phone.getText().length());
            spinner.setSelection(id);
        } else {
            code.setText("");
        }

        // Position 0 counts as no country chosen: the number field is hidden here, and notEmpty
        // rejects it.
        if (spinner.getSelectedItemPosition() == 0)
            phone.setVisibility(View.GONE);

        view.findViewById(R.id.buttonCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.APP.createEvent("check_code","click");
                if (notEmpty(true)) {

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("car_profile", DataManager.getUnic());
                    // The code text and the number are joined with one space, so code "+7" and
                    // number "9161234567" are sent as "+7 9161234567".
                    map.put("phone", code.getText() + " " + phone.getText().toString());
                    map.put("code", codeSms.getText().toString());

                    // preFailure is empty, so this dialog adds nothing on failure and stays open
                    // for another try.
                    API.get().sendCode(map).enqueue(new SDFCallback<CreateProfileResponse>(null) {
                        @Override
                        protected void goodResponse(Response<CreateProfileResponse> response) {
                            // The profile is stored before the listener runs, so the listener
                            // already sees the updated car.
                            NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                            DataManager.setProfile(response.body().getCar());
                            if (listener != null) listener.updatePhone(true);
                            dismiss();
                        }

                        @Override
                        public void preFailure() {
                        }
                    });
                }
            }
        });

        view.findViewById(R.id.buttonSendMeCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No SMS code is needed here, and the event is logged only after the input is
                // valid, while Check logs every click.
                if (notEmpty(false)) {
                    App.APP.createEvent("send_code","click");
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("car_profile", DataManager.getUnic());
                    map.put("phone", code.getText() + " " + phone.getText().toString());

                    API.get().getCode(map).enqueue(new SDFCallback<CreateProfileResponse>(null) {
                        @Override
                        protected void goodResponse(Response<CreateProfileResponse> response) {
                            NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                            DataManager.setProfile(response.body().getCar());
                            if (listener != null) listener.updatePhone(false);
                            Toast.makeText(getActivity(), "СМС отправлено", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void preFailure() {

                        }
                    });
                }

            }
        });
        // Cancel reports true, the same as a successful check.
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.updatePhone(true);
                dismiss();
            }
        });
    }

    /**
     * The checks run in order and stop at the first failure, which shows its toast: the number
     * must have at least 9 characters, a country other than position 0 must be chosen, and an SMS
     * code is required only when needTxt is true. For example, an 8-character number fails the
     * first check whatever country is set.
     */
    private boolean notEmpty(boolean needTxt) {
        if (phone.getText().toString().length() < 9) {
            App.toast(R.string.toast_write_phone);
            return false;
        }
        if (spinner.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_country);
            return false;
        }
        if (needTxt) {
            if (codeSms.getText().toString().isEmpty()) {
                App.toast(R.string.toast_need_code);
                return false;
            }
        }
        return true;
    }
}

/*
 * Screen for editing the current car profile: phone number, mileage, engine size and power, body,
 * fuel and transmission, plus an optional photo. initHolder looks up the views, and
 * customViewCreated wires the spinners and buttons, then calls loadProfile to fill the fields from
 * the profile captured from DataManager. On save, the fields are validated and copied into that
 * profile and sent through setProfile. If a new photo was picked, saveCarPhoto uploads it
 * afterwards, and the screen leaves only from those success callbacks. Each spinner position also
 * indexes a parallel value array, with position 0 meaning nothing chosen.
 */
package com.calsanor.setdriver.MenuScreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CreateProfileResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.profile.ProfileFragment;

import java.util.HashMap;

import retrofit2.Response;

public class ChangeSomeInProfile extends FragmentWithProgress {
    MSpinner kyz, top, kor;
    EditText editEngine, editRace, editPower;
    ImageView photo;
    /**
     * Set once a photo is picked in onActivityResult; it tells the save handler to upload
     * photoUri.
     */
    boolean save_photo;

    private Uri photoUri;
    /**
     * Read once when the fragment object is built; a null value sends the user back in
     * loadProfile.
     */
    CarProfile profile = DataManager.getProfile();
    private TextView code;

    private MSpinner spinner;
    private EditText phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_edit, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_edit);
        // Choosing a country shows the code at the same index and reveals the phone field.
        spinner.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_phone_city), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int item_id, boolean chooseUser) {
                code.setText(App.APP.getResources().getStringArray(R.array.spinner_phone_сode)[item_id]);
                phone.setVisibility(View.VISIBLE);
            }
        });

        // These three spinners need no reaction when an entry is chosen; their positions are read
        // only on save.
        top.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_fuel), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int item_id, boolean chooseUser) {

            }
        });
        kyz.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_kyz), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int item_id, boolean chooseUser) {

            }
        });
        kor.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_tran), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int item_id, boolean chooseUser) {

            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoUtils.choosePhoto(getActivity(), ChangeSomeInProfile.this);
            }
        });
        // Fills in the phone from DataManager the same way the phone dialog does; this screen does
        // not itself hide the phone field when no country is saved.
        if (hasPhone()) {
            int position = getPhoneCode();
            String codeText = getActivity().getResources().getStringArray(R.array.spinner_phone_сode)[position];
            code.setText(codeText);
            phone.setText(getPhoneWithoutCode());
            phone.setSelection(phone.getText().length());
            spinner.setSelection(position);
        } else {
            code.setText("");
        }

        view.findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bad phone stops the whole save, so no other field is written into the profile.
                if (!validPhone()) return;
                // Empty text becomes null; otherwise a "0" is put in front before parsing, so
                // "12000" becomes "012000", which is 12000.
                if (!editRace.getText().toString().isEmpty())
                    profile.setMileage(Integer.parseInt("0" + editRace.getText().toString()));
                else profile.setMileage(null);

                // Engine size is kept in hundredths: "1.6" becomes "01.6", and 1.6 × 100 rounds to
                // 160; ".5" becomes "0.5", which gives 50.
                if (!editEngine.getText().toString().isEmpty())
                    profile.setEngineSize(Math.round(Float.parseFloat("0" + editEngine.getText().toString()) * 100));
                else profile.setEngineSize(null);

                if (!editPower.getText().toString().isEmpty())
                    profile.setEnginePower(Integer.parseInt("0" + editPower.getText().toString()));
                else profile.setEnginePower(null);

                // Position 0 stores null; other positions store the entry from the matching value
                // array, not the shown label.
                if (kyz.getSelectedItemPosition() != 0) {
                    profile.setCarBody(getResources().getStringArray(R.array.spinner_kyz_value)[kyz.getSelectedItemPosition()]);
                } else profile.setCarBody(null);

                if (top.getSelectedItemPosition() != 0) {
                    profile.setEngineType(getResources().getStringArray(R.array.spinner_fuel_value)[top.getSelectedItemPosition()]);
                } else profile.setEngineType(null);

                if (kor.getSelectedItemPosition() != 0) {
                    profile.setTransmission(getResources().getStringArray(R.array.spinner_tran_value)[kor.getSelectedItemPosition()]);
                } else profile.setTransmission(null);

                // If turning the picked photo into the upload string throws, the profile is still
                // saved, only without the photo.
                try {
                    if (save_photo)
                        setProfile(profile, Constants.makeManiMagic(getActivity(), photoUri));
                    else setProfile(profile, "");
                } catch (Exception e) {
                    e.printStackTrace();
                    setProfile(profile, "");
                }
            }
        });
        view.findViewById(roadkit.by.R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Fills the fields only after the spinners have been given their arrays and the buttons
        // wired.
        loadProfile();
    }


    private int getPhoneCode() {
        return DataManager.getPhoneCode();
    }

    private String getPhoneWithoutCode() {
        return DataManager.getPhoneWithoutCode();
    }

    private boolean hasPhone() {
        return DataManager.hasPhone();
    }


    /**
     * Same rules as the phone dialog: at least 9 characters and a country other than position 0.
     */
    private boolean validPhone() {
        if (phone.getText().toString().length() < 9) {
            App.toast(R.string.toast_write_phone);
            return false;
        }
        if (spinner.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_country);
            return false;
        }
        return true;
    }


    @Override
    protected boolean notHaveData() {
        return false;
    }

    /**
     * The phone is sent as code and digits with no space between them; null fields from the save
     * handler go into the map as null values.
     */
    public void setProfile(final CarProfile profile, final String photo) {
        HashMap<String, Object> value = new HashMap<>();
        value.put("phone", code.getText() + phone.getText().toString());
        value.put("mileage", profile.getMileage());
        value.put("engine_size", profile.getEngineSize());
        value.put("engine_power", profile.getEnginePower());
        value.put("car_body", profile.getCarBody());
        value.put("engine_type", profile.getEngineType());
        value.put("transmission", profile.getTransmission());

        API.get().editCarProfile(profile.getId(), value).enqueue(new SDCallback<CreateProfileResponse>(null) {
            @Override
            protected void goodResponse(Response<CreateProfileResponse> response) {
                // The car returned by the server replaces the cached entry; with no photo the
                // screen closes here, otherwise closing waits for the upload.
                NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                if (photo.isEmpty()) {
                    App.toast(R.string.toast_change_profile);
                    ChangeSomeInProfile.this.onBackPressed();
                } else {
                    App.toast(R.string.toast_wait_photo);
                    saveCarPhoto(profile, photo);
                }
            }
        });
        // Runs right after the request is queued, so the local profile is stored before and
        // regardless of the server's answer.
        DataManager.setProfile(profile);
    }

    public void saveCarPhoto(final CarProfile profile, String photo) {
        // On success the returned car updates both the manager and DataManager, so the local
        // profile then matches the server's copy with the photo.
        API.get().sendProfilePhoto(profile.getId(), photo).enqueue(new SDCallback<CreateProfileResponse>(null) {
            @Override
            protected void goodResponse(Response<CreateProfileResponse> response) {
                NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                DataManager.setProfile(response.body().getCar());
                App.toast(R.string.toast_good_add_photo);
                ChangeSomeInProfile.this.onBackPressed();
            }
        });
    }

    /**
     * Zero and null numbers leave their fields empty, and engine size is converted back from
     * hundredths, so 160 shows as 1.6. A spinner moves only when the stored value is found in its
     * value array.
     */
    private void loadProfile() {
        if (profile == null) {
            onBackPressed();
            return;
        }
        if (profile.getEnginePower() != null && profile.getEnginePower() != 0)
            editPower.setText("" + profile.getEnginePower());
        if (profile.getEngineSize() != null && profile.getEngineSize() != 0)
            editEngine.setText("" + (1f * profile.getEngineSize() / 100f));
        if (profile.getMileage() != null && profile.getMileage() != 0)
            editRace.setText("" + profile.getMileage());
        if (getPosition(R.array.spinner_kyz_value, profile.getCarBody()) != -1)
            kyz.setSelection(getPosition(R.array.spinner_kyz_value, profile.getCarBody()));
        if (getPosition(R.array.spinner_fuel_value, profile.getEngineType()) != -1)
            top.setSelection(getPosition(R.array.spinner_fuel_value, profile.getEngineType()));
        if (getPosition(R.array.spinner_tran_value, profile.getTransmission()) != -1)
            kor.setSelection(getPosition(R.array.spinner_tran_value, profile.getTransmission()));
    }

    /**
     * Returns the index of the first entry exactly equal to text, or -1 for null, empty or unknown
     * text; that index is then used on the label spinner, which relies on the two arrays being
     * parallel.
     */
    private int getPosition(int res, String text) {
        if (text == null || text.isEmpty()) return -1;
        String strings[] = getActivity().getResources().getStringArray(res);
        for (int n = 0; n < strings.length; n++) {
            if (strings[n].equals(text))
                return n;
        }
        return -1;
    }

    @Override
    public void initHolder(View view) {
        editEngine = view.findViewById(R.id.editEngine);
        editRace = view.findViewById(R.id.editRace);
        editPower = view.findViewById(R.id.editPower);
        top = view.findViewById(R.id.spinnerTop);
        kyz = view.findViewById(R.id.spinnerKyz);
        kor = view.findViewById(R.id.spinnerKor);
        photo = view.findViewById(R.id.imagePhoto);

        code = view.findViewById(R.id.textCode);
        phone = view.findViewById(R.id.editPhone);
        spinner = view.findViewById(R.id.spinnerCity);
    }

    @Override
    public boolean onBackPressed() {
        if (getPrevFragment() != null)
            getActivator().activateFragment(getPrevFragment());
        else getActivator().activateFragment(new ProfileFragment());
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-null uri means a photo was picked: it is shown as a preview and marked for upload
        // on the next save; otherwise any earlier choice stays.
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = PhotoUtils.onActivityResult(requestCode, resultCode, data, getActivity());
        if (uri != null) {
            photoUri = uri;
            photo.setImageBitmap(Constants.makeManiMagicBitmap(getActivity(), uri));
            save_photo = true;
        }
    }
}

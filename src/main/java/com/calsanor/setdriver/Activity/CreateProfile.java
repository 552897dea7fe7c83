/*
 * Drives the screen where a user creates a car profile, either from a VIN lookup or by picking the
 * car by hand, and then saves it to the server. Pressing the VIN button first asks the server
 * whether an account with that VIN already exists and offers to log in with it. Otherwise getByVin
 * fetches VIN data, which may prefill the form through load, offer a list of matching cars that
 * re-queries with the chosen id, or fall back to manual entry. Type, brand, model and modification
 * spinners form a chain in which each choice downloads the next list into brands, models and mods,
 * and later code reads those lists by spinner position minus one. saveProfile validates, builds a
 * request map from the form and the profile field, posts it, uploads the chosen photo if there is
 * one, and end then opens the menu screen with the saved car.
 */
package com.calsanor.setdriver.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.SupportOrByYou;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.Models.IdTitle;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Models.Profile.NewCarProfileManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BrandsResponse;
import com.calsanor.setdriver.Retrofit.Response.CreateProfileResponse;
import com.calsanor.setdriver.Retrofit.Response.ModelsResponse;
import com.calsanor.setdriver.Retrofit.Response.ModificationsResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Retrofit.Response.SearchProfileResponse;
import com.calsanor.setdriver.Retrofit.Response.VinInfoResponse;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.MToolbar;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.Utils.activity.ActivityWithProgress;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.calsanor.setdriver.managers.SettingManager;
import com.calsanor.setdriver.permissions.PermissionProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Response;

/**
 * Implements View.OnClickListener so the save button, photo, both VIN buttons and the chatNew view
 * share one onClick dispatcher keyed by view id.
 */
public class CreateProfile extends ActivityWithProgress implements View.OnClickListener {
    ImageView photo;
    Uri photoUri;
    /**
     * Car data returned by a successful VIN lookup. When non-null, saveProfile sends its VIN, vin
     * profile id and car id instead of the car id taken from the spinners. Any edit of the VIN
     * field sets it back to null.
     */
    CarProfile profile;
    private EditText phone;
    private TextView code;
    /**
     * Set only after a photo was picked in onActivityResult; it decides whether saveProfile
     * uploads photoUri once the profile has been created.
     */
    private boolean save_photo = false;
    View next;
    MSpinner kor, type, top, kyz, year, mod, mark, model;
    View step2, step3;
    private TextView createHint;
    /**
     * True unless the user pressed the unknown-VIN button. When false, isValid skips the VIN
     * check, and the typed VIN is not put into the save map when no VIN profile is loaded.
     * Pressing the VIN lookup button sets it back to true.
     */
    private Boolean withVin = true;
    /**
     * The lists most recently downloaded for the brand, model and modification spinners. Spinner
     * position p maps to element p - 1 because position 0 is the placeholder entry, so each list
     * must have loaded before its spinner position is used.
     */
    ArrayList<IdTitle> brands, models, mods;
    private View byVin;
    private View vinUnkown;
    /**
     * Phone country spinner. Its position indexes the phone code array, and position 0 means no
     * country is chosen, which notEmpty rejects.
     */
    private MSpinner spinner;
    private EditText editVin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_create);
        App.APP.createEvent("np_open");
        MToolbar.setToolbar(this, getString(R.string.title_profile), true);
        step2 = findViewById(R.id.step2);
        step3 = findViewById(R.id.step3);
        next = findViewById(R.id.next);
        createHint = findViewById(R.id.createHint);
        // The hint text from FirebaseDataManager uses '&' as a line separator, which is turned
        // into real newlines here.
        createHint.setText(FirebaseDataManager.INSTANCE.getCreateHint().replace('&', '\n'));
        findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChat();
            }
        });
        // The vehicle form (step2) and the additional fields (step3) start hidden. step2 appears
        // after a VIN lookup or the unknown-VIN button; step3 appears after pressing next, which
        // then hides itself.
        step2.setVisibility(View.GONE);
        step3.setVisibility(View.GONE);
        next.setOnClickListener(v -> {
            App.APP.createEvent("np_open_additional_fields");
            next.setVisibility(View.GONE);
            step3.setVisibility(View.VISIBLE);
        });
        type = findViewById(R.id.spinnerType);
        // Choosing a vehicle type requests the brands for the entry of the type_type array at the
        // same position, so that array must run parallel to spinner_type. Position 0 instead
        // clears the brand spinner and makes it unclickable. In both cases the model and
        // modification spinners are reset to their placeholder lists, because they belonged to the
        // previous choice.
        type.init(getSupportFragmentManager(), getResources().getStringArray(R.array.spinner_type), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {
                if (position > 0) {
                    showBar();
                    API.get().getBrands(getResources().getStringArray(R.array.type_type)[type.getSelectedItemPosition()]).enqueue(new SDCallback<BrandsResponse>(getBar(), false) {
                        @Override
                        protected void goodResponse(Response<BrandsResponse> response) {
                            brands = response.body().brands;
                            // Titles are copied in the same order as brands, so spinner position p
                            // still matches brands element p - 1.
                            int i = 0;
                            String[] tmp = new String[brands.size()];
                            for (IdTitle brand : brands) {
                                tmp[i++] = brand.getTitle();
                            }
                            mark.setList(Constants.getList(0, tmp));
                            // For a profile filled from a VIN lookup, the brand is reselected by
                            // name as soon as the brand list exists.
                            if (profile != null && profile.getVinId() != -1) {
                                mark.setSelection(profile.getMark());
                            }
                        }
                    });
                } else {
                    mark.setClickable(false);
                    mark.setList(Constants.getList(0));
                }
                model.setList(Constants.getList(1));
                mod.setList(Constants.getList(3));
            }
        });
        mark = findViewById(R.id.spinnerMark);
        mark.init(getSupportFragmentManager(), Constants.getList(0), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {
                if (position > 0) {
                    showBar();
                    // brands.get(position - 1) skips the placeholder; for example, position 3
                    // reads the brand at index 2. The models for that brand id then fill the model
                    // spinner, while the modification spinner is reset regardless.
                    API.get().getModelsNew(brands.get(position - 1).getId()).enqueue(new SDCallback<ModelsResponse>(getBar(), false) {
                        @Override
                        protected void goodResponse(Response<ModelsResponse> response) {
                            models = response.body().models;
                            int i = 0;
                            String[] tmp = new String[models.size()];
                            for (IdTitle brand : models) {
                                tmp[i++] = brand.getTitle();
                            }
                            model.setList(Constants.getList(1, tmp));
                            // Same reselection as for the brand, this time matched by model name.
                            if (profile != null && profile.getVinId() != -1) {
                                model.setSelection(profile.getModel());
                            }
                        }
                    });
                } else {
                    model.setList(Constants.getList(1));
                }
                mod.setList(Constants.getList(3));
            }
        }, true);
        model = findViewById(R.id.spinnerModel);
        model.init(getSupportFragmentManager(), Constants.getList(1), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {
                if (position > 0) {
                    showBar();
                    // models.get(position - 1) gives the chosen model id whose modifications are
                    // fetched.
                    API.get().getModifications(models.get(position - 1).getId())
                            .enqueue(new SDCallback<ModificationsResponse>(getBar(), false) {
                                @Override
                                protected void goodResponse(Response<ModificationsResponse> response) {
                                    mods = response.body().modifications;
                                    // A model without modifications hides the modification
                                    // spinner.
                                    mod.setVisibility(mods.isEmpty() ? View.GONE : View.VISIBLE);
                                    int i = 0;
                                    String[] tmp = new String[mods.size()];
                                    for (IdTitle brand : mods) {
                                        tmp[i++] = brand.getTitle();
                                    }
                                    mod.setList(Constants.getList(3, tmp));
                                    // For a VIN profile with a known modification id, the matching
                                    // entry is found by id and then selected by its title, because
                                    // profile.mod holds an id rather than a spinner position.
                                    if (profile != null && profile.getVinId() != -1 && profile.mod != null && profile.mod.id != -1) {
                                        for (IdTitle idTitle : mods) {
                                            if (idTitle.getId() == (profile.mod.id))
                                                mod.setSelection(idTitle.getTitle());
                                        }
                                    }
                                }
                            });
                } else {
                    mod.setList(Constants.getList(3));
                }
            }
        }, true);
        // The modification, year, fuel, body and transmission spinners ignore choices; saveProfile
        // reads their positions only when saving.
        mod = findViewById(R.id.spinnerModification);
        mod.init(getSupportFragmentManager(), Constants.getList(3), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {
            }
        }, true);
        year = findViewById(R.id.spinnerYear);
        year.init(getSupportFragmentManager(), Constants.getList(2), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {

            }
        });
        top = findViewById(R.id.spinnerTop);
        top.init(getSupportFragmentManager(), getResources().getStringArray(R.array.spinner_fuel), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {

            }
        });
        kyz = findViewById(R.id.spinnerKyz);
        kyz.init(getSupportFragmentManager(), getResources().getStringArray(R.array.spinner_kyz), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {

            }
        });
        kor = findViewById(R.id.spinnerKor);
        kor.init(getSupportFragmentManager(), getResources().getStringArray(R.array.spinner_tran), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {

            }
        });
        // Tapping the photo opens the picker through PhotoUtils, and the picked image comes back
        // through onActivityResult.
        photo = findViewById(R.id.imagePhoto);
        photo.setOnClickListener(this);
        findViewById(roadkit.by.R.id.buttonSave).setOnClickListener(this);
        code = findViewById(R.id.textCode);
        phone = findViewById(R.id.editPhone);
        spinner = findViewById(R.id.spinnerCity);
        // The chosen position indexes the phone code array, which must run parallel to
        // spinner_phone_city. The phone field appears only after the first choice.
        spinner.init(getSupportFragmentManager(), getResources().getStringArray(R.array.spinner_phone_city), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean byUser) {
                code.setText(getResources().getStringArray(R.array.spinner_phone_сode)[position]);
                phone.setVisibility(View.VISIBLE);
            }
        });
        editVin = findViewById(R.id.editVin);
        // Any change to the VIN text drops a previously loaded VIN profile, so a save after
        // editing the VIN uses the model chosen in the spinners.
        editVin.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                profile = null;
            }
        });
        byVin = findViewById(R.id.getByVin);
        byVin.setOnClickListener(this);
        vinUnkown = findViewById(R.id.getByVinUnknown);
        vinUnkown.setOnClickListener(this);
        // The chatNew view is shown only while no car profiles exist yet.
        if (NewCarProfileManager.getManager().noProfiles()) {
            findViewById(R.id.chatNew).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.chatNew).setVisibility(View.GONE);
        }
        findViewById(R.id.chatNew).setOnClickListener(this);
    }

    private void openChat() {
        // Support contact goes through Constants.helpEmail. Both the chat view and the support
        // choice in the VIN failure dialog use it.
        Constants.helpEmail(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go to PermissionProvider before the default handling runs.
        PermissionProvider.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case roadkit.by.R.id.buttonSave:
                saveProfile();
                break;
            case R.id.chatNew:
                startActivity(new Intent(this, ChatActivity.class));
                break;
            case R.id.getByVin:
                // The lookup needs a VIN that passes the length and pattern check in badVin; a
                // failing VIN only shows a toast.
                if (badVin()) {
                    App.toast(R.string.toast_choose_vin);
                    return;
                }
                // Sets withVin back to true, so a later save validates the VIN and sends it.
                withVin = true;
                tryToFound();
                break;
            case R.id.getByVinUnknown:
                // Skipping the VIN turns off VIN validation and shows the manual form at once.
                withVin = false;
                App.APP.createEvent("np_vin_unknown");
                step2.setVisibility(View.VISIBLE);
                createHint.setVisibility(View.GONE);
                break;
            case R.id.imagePhoto:
                PhotoUtils.choosePhoto(this);
                break;
        }
    }

    /**
     * Asks the server whether an account already uses the typed VIN. If one does, a dialog offers
     * to log in with that car: yes stores it in NewCarProfileManager and DataManager and replaces
     * this screen with the menu, while no only logs the choice.
     */
    private void tryToFound() {
        App.APP.createEvent("np_try_to_find");
        API.get().findCar(editVin.getText().toString()).enqueue(new SDCallback<SearchProfileResponse>(getBar()) {
            @Override
            protected void goodResponse(Response<SearchProfileResponse> response) {
                if (response.body().isFinded()) {
                    App.APP.createEvent("np_founded");
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateProfile.this, R.style.Alert);
                    builder.setMessage("Найден аккаунт с таким VIN. Авторизоваться?");
                    builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                            Intent intent = new Intent(CreateProfile.this, MenuScreen.class);
                            DataManager.setProfile(response.body().getCar());
                            startActivity(intent);
                            finish();
                            App.APP.createEvent("np_founded_open");
                        }
                    });
                    builder.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            App.APP.createEvent("np_founded_cancel");
                        }
                    });
                    builder.create().show();
                } else {
                    App.APP.createEvent("np_not_founded");
                    // No existing account was found, so the flow moves on to the VIN information
                    // lookup as a first attempt, with no candidate id.
                    getByVin(null);
                }
            }

            @Override
            public void errorEvent(String message) {
                super.errorEvent(message);
                App.APP.createEventCustom("np_er_try_to_found", message);
            }
        });
    }

    /**
     * Requests vehicle data for the typed VIN. id is null on the first call and holds a candidate
     * id when the user picked a car from an earlier result; a non-null id also switches every
     * analytics event to its _repeat variant.
     */
    private void getByVin(String id) {
        HashMap<String, Object> map = new HashMap<>();
        if (id == null)
            App.APP.createEvent("np_get_by_vin");
        else
            App.APP.createEvent("np_get_by_vin_repeat");
        map.put("vin", editVin.getText().toString());
        if (id != null) {
            map.put("id", id);
        }
        // The lookup buttons and hint are hidden while the request runs, so they can't be pressed
        // again mid-request, and they are shown again once a response arrives.
        byVin.setVisibility(View.GONE);
        createHint.setVisibility(View.GONE);
        vinUnkown.setVisibility(View.GONE);
        showBar();
        API.get().getVinInfo(map).enqueue(new SDCallback<VinInfoResponse>(getBar(), true) {
            @Override
            protected void goodResponse(Response<VinInfoResponse> response) {
                byVin.setVisibility(View.VISIBLE);
                vinUnkown.setVisibility(View.VISIBLE);
                createHint.setVisibility(View.VISIBLE);
                // There are three outcomes. A ready profile fills the form through load. A
                // non-empty data list means several cars match and the user must pick one. An
                // empty list means no match, handled according to the message text.
                if (response.body().isGood()) {
                    if (id == null)
                        App.APP.createEvent("np_by_vin_founded");
                    else
                        App.APP.createEvent("np_by_vin_founded_repeat");
                    load(response.body().profile);
                    Toast.makeText(CreateProfile.this, "Пожалуйста, проверьте и дозаполните все поля", Toast.LENGTH_SHORT).show();
                    step2.setVisibility(View.VISIBLE);
                } else {
                    if (!response.body().data.isEmpty()) {

                        if (id == null)
                            App.APP.createEvent("np_by_vin_select");
                        else
                            App.APP.createEvent("np_by_vin_select_repeat");
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateProfile.this, R.style.Alert);
                        builder.setTitle(R.string.title_choose_your_car);
                        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (id == null)
                                    App.APP.createEvent("np_by_vin_select_cancel");
                                else
                                    App.APP.createEvent("np_by_vin_select_cancel_repeat");
                            }
                        });
                        // Picking entry which runs getByVin again with that candidate's id; for
                        // example, the second entry sends the id of data.get(1) along with the
                        // same VIN. The dialog is not cancelable, so it closes only through a pick
                        // or the cancel button.
                        builder.setItems(response.body().getArrayData(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (id == null)
                                    App.APP.createEvent("np_by_vin_select_next");
                                else
                                    App.APP.createEvent("np_by_vin_select_next_repeat");
                                getByVin(response.body().data.get(which).getId());
                            }
                        });
                        builder.setCancelable(false);
                        builder.create().show();
                    } else {
                        if (id == null)
                            App.APP.createEvent("np_by_vin_not_founded");
                        else
                            App.APP.createEvent("np_by_vin_not_founded_repeat");
                        // A message containing the failure phrase checked here opens a dialog
                        // offering support or manual entry and shows the manual form. Any other
                        // message is only shown as a toast.
                        if (response.body().message.contains("Не удалось")) {
                            new SupportOrByYou().setListener(response.body().message +
                                    "\nПожалуйста, заполните все поля вручную или обратитесь в техподдержку", new SupportOrByYou.ChooseListener() {
                                @Override
                                public void support() {
                                    if (id == null)
                                        App.APP.createEvent("np_by_vin_open_chat");
                                    else
                                        App.APP.createEvent("np_by_vin_open_chat_repeat");
                                    openChat();
                                }

                                @Override
                                public void byYou() {
                                    if (id == null)
                                        App.APP.createEvent("np_by_vin_by_me");
                                    else
                                        App.APP.createEvent("np_by_vin_by_me_repeat");
                                }
                            }).show(getSupportFragmentManager());
                            // The manual form is already shown under the dialog, so choosing to
                            // fill it in by hand needs no further step.
                            step2.setVisibility(View.VISIBLE);
                        } else {
                            if (id == null)
                                App.APP.createEvent("np_by_vin_error");
                            else
                                App.APP.createEvent("np_by_vin_error_repeat");
                            Toast.makeText(CreateProfile.this, response.body().message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }

            @Override
            protected void gettedResponse() {
                // Also hides the progress bar and restores the hint and lookup buttons once a
                // response has been received.
                super.gettedResponse();
                hideBar();
                createHint.setVisibility(View.VISIBLE);
                byVin.setVisibility(View.VISIBLE);
                vinUnkown.setVisibility(View.VISIBLE);
            }

            @Override
            public void errorEvent(String message) {
                super.errorEvent(message);
                App.APP.createEventCustom("np_er_get_by_vin", message);
            }
        });
    }

    /**
     * Fills the form from a VIN profile and locks the VIN field against clicks and focus.
     * editVin.setText runs before profile is assigned because the text watcher clears profile on
     * every change; in the reverse order the loaded profile would be lost. Brand and model are
     * only shown as text here, and the brand and model list callbacks reselect them by name once
     * their lists arrive.
     */
    private void load(CarProfile body) {
        editVin.setClickable(false);
        editVin.setFocusable(false);
        editVin.setText(body.getVin());
        profile = body;
        byVin.setVisibility(View.GONE);
        vinUnkown.setVisibility(View.GONE);
        createHint.setVisibility(View.GONE);
        type.setSelection(body.getType());
        mark.setText(body.getMark());
        model.setText(body.getModel());
        // Zero is treated as unknown for year, engine size, power and mileage, and those fields
        // are left untouched.
        if (body.getYear() != 0) {
            year.setSelection(body.getYear() + "");
        }
        if (body.mod != null && body.mod.id != -1) {
            mod.setText(body.mod.title);
        }
        // Server values for body, fuel and transmission are turned back into spinner positions
        // with unconvert.
        if (body.getCarBody() != null) {
            kyz.setSelection(unconvert(getResources().getStringArray(R.array.spinner_kyz_value), body.getCarBody()));
        }
        if (body.getEngineType() != null) {
            top.setSelection(unconvert(getResources().getStringArray(R.array.spinner_fuel_value), body.getEngineType()));
        }
        if (body.getTransmission() != null) {
            kor.setSelection(unconvert(getResources().getStringArray(R.array.spinner_tran_value), body.getTransmission()));
        }
        // Engine size is kept in hundredths, so 160 is shown as 1.6. This is the inverse of the
        // scaling done in saveProfile.
        if (body.getEngineSize() != 0) {
            ((EditText) findViewById(R.id.editEngine)).setText((body.getEngineSize() * 1.0 / 100) + "");
        }
        if (body.getEnginePower() != 0) {
            ((EditText) findViewById(R.id.editPower)).setText((body.getEnginePower()) + "");
        }
        if (body.getMileage() != 0) {
            ((EditText) findViewById(R.id.editRace)).setText((body.getMileage()) + "");
        }
    }

    /**
     * Returns the index of the first entry equal to the value. The index is used as a spinner
     * position, so this relies on each value array being parallel to the label array the spinner
     * shows. An unmatched value gives 0, the placeholder, which leaves the spinner without a
     * choice.
     */
    private int unconvert(String[] stringArray, String carBody) {
        for (int i = 0; i < stringArray.length; i++) {
            if (stringArray[i].equals(carBody))
                return i;
        }
        return 0;
    }

    /**
     * Validates the form, builds the request map and posts the new profile. isValid runs before
     * notEmpty, and each stops at its first failing field with a toast, so only one message
     * appears per attempt.
     */
    private void saveProfile() {
        App.APP.createEvent("np_try_to_save");
        if (isValid() && notEmpty()) {
            App.APP.createEvent("save_profile");
            showBar();
            HashMap<String, Object> map = new HashMap<>();
            // Any parse failure in this block, such as non-numeric mileage, is caught below: a
            // toast asks the user to check the fields, the bar is hidden and nothing is sent. For
            // car_year, if the current year is Y, position 1 gives 1 + Y - 1 = Y and position 2
            // gives Y - 1.
            try {
                // year spinner lists years counting down from next year
                map.put("car_year", 1 + Calendar.getInstance().get(Calendar.YEAR) - year.getSelectedItemPosition());
                // The phone number is the text of the selected country code followed by the typed
                // digits.
                map.put("phone", code.getText() + phone.getText().toString());
                // Optional numeric fields are sent only when they are not empty.
                if (!((EditText) findViewById(R.id.editRace)).getText().toString().isEmpty())
                    map.put("mileage", Integer.parseInt("0" + ((EditText) findViewById(R.id.editRace)).getText().toString()));
                // An engine input of 1.6 becomes "01.6", is parsed as 1.6 and is sent as 160;
                // rounding turns the float product into a whole number of hundredths.
                if (!((EditText) findViewById(R.id.editEngine)).getText().toString().isEmpty())
                    map.put("engine_size", Math.round(100 * Float.parseFloat("0" + ((EditText) findViewById(R.id.editEngine)).getText().toString())));
                if (!((EditText) findViewById(R.id.editPower)).getText().toString().isEmpty())
                    map.put("engine_power", Integer.parseInt("0" + ((EditText) findViewById(R.id.editPower)).getText().toString()));
                // Body, fuel and transmission are sent as the value-array entry at the chosen
                // position, and they are left out while the placeholder at position 0 is selected.
                if (kyz.getSelectedItemPosition() != 0)
                    map.put("car_body", getResources().getStringArray(R.array.spinner_kyz_value)[kyz.getSelectedItemPosition()]);
                if (top.getSelectedItemPosition() != 0)
                    map.put("engine_type", getResources().getStringArray(R.array.spinner_fuel_value)[top.getSelectedItemPosition()]);
                if (kor.getSelectedItemPosition() != 0)
                    map.put("transmission", getResources().getStringArray(R.array.spinner_tran_value)[kor.getSelectedItemPosition()]);
            } catch (Exception e) {
                Toast.makeText(CreateProfile.this, "Проверьте значения в полях", Toast.LENGTH_SHORT).show();
                hideBar();
                return;
            }
            // A loaded VIN profile supplies vin, vin_profile_id and car_id. Otherwise car_id comes
            // from the models list at model position minus one, and the typed VIN is added only
            // when withVin is set.
            if (profile != null) {
                map.put("vin_profile_id", profile.getVinId());
                map.put("vin", profile.getVin());
                map.put("car_id", profile.getCarId());
            } else {
                if (withVin)
                    map.put("vin", editVin.getText().toString());
                map.put("car_id", models.get(model.getSelectedItemPosition() - 1).getId());
            }
            // The modification id is added only when one is chosen, looked up in mods with the
            // same minus-one offset.
            if (mod.getSelectedItemPosition() > 0) {
                map.put("car_modification", mods.get(mod.getSelectedItemPosition() - 1).getId());
            }
            App.APP.createEvent("np_save");
            API.get().saveCarProfile(map).enqueue(new SDCallback<CreateProfileResponse>(getBar()) {
                @Override
                protected void goodResponse(Response<CreateProfileResponse> response) {
                    ((App) getApplication()).createEvent(App.CREATE_PROFILE);
                    App.APP.createEvent("np_saved");
                    NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                    SettingManager.set("prefix" + response.body().getCar().getId(), Calendar.getInstance().getTimeInMillis());
                    if (save_photo) {
                        App.APP.createEvent("np_saved_load_photo");
                        showBar();
                        App.toast(R.string.toast_create_profile_add_photo);
                        try {
                            // The chosen image is converted by Constants.makeManiMagic into the
                            // String that savePhoto sends. If that throws, the saved profile is
                            // kept and the screen ends without the photo.
                            savePhoto(response.body().getCar(), Constants.makeManiMagic(CreateProfile.this, photoUri), getBar());
                        } catch (Exception e) {
                            e.printStackTrace();
                            App.toast(R.string.toast_error_load_file);
                            end(response.body().getCar());
                        }
                    } else {
                        App.APP.createEvent("np_saved_without_photo");
                        App.toast(R.string.toast_create_profile);
                        end(response.body().getCar());
                    }
                }

                @Override
                public void errorEvent(String message) {
                    super.errorEvent(message);
                    App.APP.createEventCustom("np_er_save", message);
                }
            });

        }
    }

    /**
     * Rejects a save while the phone country spinner is still at its placeholder.
     */
    private boolean notEmpty() {
        if (spinner.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_country);
            return false;
        }
        return true;
    }

    /**
     * Checks year, brand, model and vehicle type for a non-placeholder choice, in that order, and
     * then the VIN only when withVin is true.
     */
    private boolean isValid() {
        if (year.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_yaer);
            return false;
        }
        if (mark.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_mark);
            return false;
        }
        if (model.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_model);
            return false;
        }
        if (type.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_ts);
            return false;
        }
        if (badVin() && withVin) {
            App.toast(R.string.toast_choose_vin);
            return false;
        }
        return true;
    }

    /**
     * A VIN is bad when it is shorter than 8 or longer than 17 characters, or when its lower-cased
     * text doesn't match Constants.reg. For example, an 8-character string passes the length test
     * and an 18-character one fails it.
     */
    private boolean badVin() {
        return editVin.getText().toString().length() < 8 || editVin.getText().toString().length() > 17 || !editVin.getText().toString().toLowerCase().matches(Constants.reg);
    }

    /**
     * Uploads the photo for the saved car's id. On success the car returned by the server replaces
     * the stored one, and the screen ends with it.
     */
    public void savePhoto(CarProfile body, String photo, View bar) {
        API.get().sendProfilePhoto(body.getId(), photo).enqueue(new SDCallback<CreateProfileResponse>(bar) {
            @Override
            protected void goodResponse(Response<CreateProfileResponse> response) {
                NewCarProfileManager.getManager().addOrUpdate(response.body().getCar());
                App.toast(R.string.toast_good_add_photo);
                end(response.body().getCar());
            }
        });
    }

    /**
     * Makes car the current profile in DataManager, opens the menu screen and finishes this
     * activity, so going back doesn't return to the form.
     */
    private void end(CarProfile car) {
        Intent intent = new Intent(this, MenuScreen.class);
        DataManager.setProfile(car);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean shouldValidate() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PermissionProvider.onActivityResult(this, requestCode);
        Uri temp = PhotoUtils.onActivityResult(requestCode, resultCode, data, CreateProfile.this);
        if (temp != null) {
            photoUri = temp;
            photo.setImageBitmap(Constants.makeManiMagicBitmap(this, temp));
            save_photo = true;
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, StartScreen.class));
        finish();
    }
}

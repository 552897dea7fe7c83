/*
 * Builds a spare-parts request from the user's car profile plus one or more part descriptions.
 * Type, brand, model, modification and year spinners are chained: each pick loads the next level's
 * list through API callbacks and clears the levels below it. The spinners are hidden and locked
 * here, and the car shows only as a summary title. Part descriptions live in a DetailNonAdapter.
 * getMap and getImages read item 0, while endOneLoad removes item 0 and calls sendRequest again,
 * so each description is read in turn until isLast reports one left. The changeProfile flag, set
 * by user picks or VIN edits, decides whether car id, year and VIN go into the request.
 */
package com.calsanor.setdriver.CreateOrder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.details.DetailItem;
import com.calsanor.setdriver.CreateOrder.fragments.details.DetailNonAdapter;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.IdTitle;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BrandsResponse;
import com.calsanor.setdriver.Retrofit.Response.ModelsResponse;
import com.calsanor.setdriver.Retrofit.Response.ModificationsResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.fragments.CreateOrderFragment;
import com.calsanor.setdriver.Utils.ui.MChooseCity;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Response;

public class CreateShopOrder extends CreateOrderFragment implements View.OnClickListener {

    MSpinner
        type
    ,   mark
    ,   model
    ,   mod
    ,   year
    ;

    /**
     * Lists from the last API responses; spinner position p maps to index p - 1, because position
     * 0 is a placeholder.
     */
    ArrayList<IdTitle>
        models
    ,   brands
    ,   mods
    ;

    EditText
        vin
    ;

    private LinearLayout
        list
    ;

    private TextView
        title
    ;

    private DetailNonAdapter
        adapter
    ;

    /**
     * Set when the user picks in a spinner or edits the VIN; only then does getMap add car_id,
     * car_year and vin.
     */
    boolean changeProfile = false;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_new_order, container, false);
    }

    @Override
    protected void customViewCreated(View v, Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);

        chooseCity.setStyle(MChooseCity.STYLE_CITY);

        year.init(getFragmentManager(), Constants.getList(2, new String[0]), null);

        // Type position indexes the type_type array to get the API code for the brand request.
        type.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_type), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(final int selectedItem, final boolean isPress) {

                // isPress separates a user pick from a programmatic selection; only user picks
                // mark the profile changed.
                if (isPress) {
                    changeProfile = true;
                }

                if (selectedItem > 0) {
                    showBar();

                    API
                            .get()
                            .getBrands(getResources().getStringArray(R.array.type_type)[type.getSelectedItemPosition()])
                            .enqueue(new SDCallback<BrandsResponse>(getBar(), false) {
                                @Override
                                protected void goodResponse(Response<BrandsResponse> response) {
                                    // Titles keep the response order, so spinner position p lines
                                    // up with brands.get(p - 1).
                                    brands = response.body().brands;
                                    String[] strings = new String[brands.size()];

                                    int k = 0;
                                    for (IdTitle s : brands) {
                                        strings[k++] = s.getTitle();
                                    }

                                    mark.setList(Constants.getList(0, strings));

                                    // On a programmatic selection the profile's saved brand is
                                    // restored once the brand list arrives.
                                    if (!isPress) {
                                        mark.setSelection(DataManager.getProfile().getMark());
                                    }
                                }
                            });
                } else {
                    // With no type chosen the brand list is reset to just its placeholder.
                    mark.setList(Constants.getList(0, new String[0]));
                }

                // Lower levels are cleared at once, before the async brand load returns, so stale
                // model or modification entries do not remain.
                model.setList(Constants.getList(1, new String[0]));
                mod.setList(Constants.getList(3, new String[0]));
            }
        });

        mark.init(getFragmentManager(), Constants.getList(0, new String[0]), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(final int selectedItem, final boolean isPress) {

                if (isPress) {
                    changeProfile = true;
                }

                if (selectedItem > 0) {

                    showBar();

                    API
                        .get()
                        .getModelsNew(brands.get(selectedItem - 1).getId())
                        .enqueue(new SDCallback<ModelsResponse>(getBar()) {
                            @Override
                            protected void goodResponse(Response<ModelsResponse> response) {
                                models = response.body().models;
                                String[] strings = new String[models.size()];

                                int k = 0;
                                for (IdTitle s : models) {
                                    strings[k++] = s.getTitle();
                                }

                                model.setList(Constants.getList(1, strings));

                                if (!isPress) {
                                    model.setSelection(DataManager.getProfile().getModel());
                                }
                            }
                        });
                } else {
                    model.setList(Constants.getList(1, new String[0]));
                }

                mod.setList(Constants.getList(3, new String[0]));

            }
        }, true);

        model.init(getFragmentManager(), Constants.getList(1, new String[0]), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(final int selectedItem, final boolean isPress) {

                if (isPress) {
                    changeProfile = true;
                }

                if (selectedItem > 0) {

                    showBar();

                    API
                            .get()
                            .getModifications(models.get(selectedItem - 1).getId())
                            .enqueue(new SDCallback<ModificationsResponse>(getBar(), false) {
                                @Override
                                protected void goodResponse(Response<ModificationsResponse> response) {
                                    mods = response.body().modifications;
                                    // The modification spinner hides when the model has no
                                    // modifications, and stays hidden with the model spinner.
                                    mod.setVisibility(mods.isEmpty() || model.getVisibility() == View.GONE ? View.GONE : View.VISIBLE);

                                    String[] strings = new String[mods.size()];
                                    int k = 0;
                                    for (IdTitle s : mods) {
                                        strings[k++] = s.getTitle();
                                    }

                                    mod.setList(Constants.getList(3, strings));

                                    if (!isPress) {
                                        // Restores the profile's modification by matching ids; if
                                        // the profile has no modification, nothing is selected.
                                        for (IdTitle tmpMod : mods) {
                                            if (DataManager.getProfile().mod != null && tmpMod.getId() == DataManager.getProfile().mod.id)
                                            mod.setSelection(tmpMod.getTitle());
                                        }
                                    }
                                }
                            });
                } else {
                    mod.setList(Constants.getList(3, new String[0]));
                }
            }
        });

        mod.init(getFragmentManager(), Constants.getList(3, new String[0]), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(final int selectedItem, final boolean isPress) {

                if (isPress) {
                    changeProfile = true;
                }
            }
        }, true);

        // All spinners are locked and hidden below, so the car is shown only through the title
        // text.
        model.setClickable(false);
        mark.setClickable(false);
        mod.setClickable(false);
        year.setClickable(false);
        type.setClickable(false);

        model.setVisibility(View.GONE);
        mark.setVisibility(View.GONE);
        mod.setVisibility(View.GONE);
        year.setVisibility(View.GONE);
        type.setVisibility(View.GONE);

        vin.setClickable(false);
        vin.setFocusable(false);

        mark.setAdapter(getProfile().getMark());
        model.setAdapter(getProfile().getModel());

        // Year positions count back from next year, e.g. current year Y and profile year Y - 2
        // give position 3; getMap applies the inverse.
        year.setSelection(Calendar.getInstance().get(Calendar.YEAR) + 1 - getProfile().getYear());

        type.setSelection(getProfile().getType());

        // Summary built from the spinners' current texts after the profile values are applied.
        title.setText(String.format("%s %s %s (%s)", type.getText(), mark.getText(), model.getText(), year.getText()));

        vin.setText(getProfile().getVin());

        vin.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                changeProfile = true;
            }
        });

        v.findViewById(R.id.buttonAdd).setOnClickListener(this);
        // The form starts with one empty part description.
        adapter = new DetailNonAdapter(list, this);
        adapter.add(new DetailItem());
    }

    @Override
    public void initHolder(View v) {
        type = v.findViewById(R.id.spinnerCarType);
        mark = v.findViewById(R.id.spinnerMark);
        model = v.findViewById(R.id.spinnerModel);
        mod = v.findViewById(R.id.spinnerModification);
        vin = v.findViewById(R.id.editVin);
        chooseCity = v.findViewById(R.id.chooseCity);
        year = v.findViewById(R.id.spinnerYear);
        list = v.findViewById(R.id.listDetails);
        title = v.findViewById(R.id.textView);
    }

    @Override
    protected HashMap<String, Object> getMap() {

        HashMap <String, Object> map = new HashMap<>();
        map.put("type", getTextType());
        // Radio choice in the first description sets two 0/1 flags.
        map.put("can_used", adapter.getItem(0).holder.getGroup().getCheckedRadioButtonId() == R.id.radioButton2 ? 1 : 0);
        map.put("only_used", adapter.getItem(0).holder.getGroup().getCheckedRadioButtonId() == R.id.radioButton3 ? 1 : 0);
        // The city picker adds its own keys to the same map.
        chooseCity.updateRequest(map);

        map.put("car_profile", getUnic());
        if (changeProfile) {
            // Requires the models list to be loaded and a model selected, because position minus
            // one indexes it.
            map.put("car_id", models.get(model.getSelectedItemPosition() - 1).getId());
            // Inverse of the mapping used at setup: year = current year + 1 - position.
            map.put("car_year", Calendar.getInstance().get(Calendar.YEAR) + 1 - year.getSelectedItemPosition());
            map.put("vin", vin.getText().toString());
        }
        // Message text comes from the first remaining description.
        map.put("message", adapter.getItem(0).holder.getText().getText().toString());
        map.put("gcmid", SettingManager.get("push", ""));

        App.APP.createEvent("application_spare_parts");

        return map;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // onActivityResult can arrive before customViewCreated has created the adapter; in that
        // case the result is dropped.
        if (adapter == null) {
            return;
        }

        // Results are forwarded so the adapter's items can handle them, for example picked images.
        adapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isValid() {
        // Only the city and the first description's text are checked before sending.
        return !notValidCityAndText();
    }

    @Override
    public String getTextType() {
        return "parts";
    }

    @Override
    protected ArrayList<Uri> getImages() {
        // Images attached to the first description, matching the message that getMap sends.
        return adapter.getItem(0).images;
    }

    @Override
    protected void endOneLoad() {
        // Drops the description just sent so the next sendRequest reads the following one.
        adapter.remove(0);
        sendRequest();
    }

    @Override
    protected int getOrderType() {
        return App.CREATE_PARTS;
    }

    @Override
    protected boolean isLast() {
        // True once only the description currently being sent remains.
        return adapter.size() == 1;
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.buttonAdd:

                // The last description counts as filled when it has either text or a category; a
                // new one is refused only when it has neither.
                if (adapter.getItem(adapter.size() - 1).holder.getText().getText().toString().isEmpty()
                        && adapter.getItem(adapter.size() - 1).category == null) {
                    App.toast(R.string.toast_empty_prev_detail);
                    return;
                }

                adapter.add(new DetailItem());
                break;
        }
    }

    /**
     * Checks year, brand, model and type for a real pick, then requires a VIN of 8 to 17
     * characters whose lowercase form matches Constants.reg; the first failure is toasted.
     */
    private boolean notValidOtherField() {
        if (year.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_yaer);
            return true;
        } else if (mark.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_mark);
            return true;
        } else if (model.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_model);
            return true;
        } else if (type.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_ts);
            return true;
        } else if (vin.getText().toString().length() < 8 || vin.getText().toString().length() > 17 ||
                !vin.getText().toString().toLowerCase().matches(Constants.reg)) {
            App.toast(R.string.toast_choose_vin);
            return true;
        }

        return false;
    }

    private boolean notValidCityAndText() {
        if (chooseCity.isNotChoosed()) {
            App.toast(R.string.toast_choose_city);
            return true;
        } else if (adapter.size() == 0 || adapter.getItem(0).holder.getText().getText().toString().isEmpty()) {
            App.toast(R.string.toast_choose_text);
            return true;
        }

        return false;
    }
}

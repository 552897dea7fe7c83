/*
 * Builds the car-service request form, with a car profile section (type, mark, model and year
 * spinners filled from the stored profile), a repair-type spinner kept in step with the location
 * chooser, and free text with speech input and photos. Choosing a type fills the mark list from a
 * brand array, and choosing a mark fetches models from the API to fill the model list. Any user
 * choice of type, mark or model sets changeProfile, which makes isValid check the car spinners and
 * makes getMap send the car id and year. Validation treats position 0 of each spinner as nothing
 * chosen.
 */
package com.calsanor.setdriver.CreateOrder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.IdTitle;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.ModelsResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.fragments.CreateOrderFragment;
import com.calsanor.setdriver.Utils.ui.MChooseCity;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import retrofit2.Response;

public class CreateSto extends CreateOrderFragment implements MChooseCity.SubValueChangeListener {

    /**
     * Set only when the type, mark or model listener gets byuser true; programmatic selections
     * pass false and leave it unchanged.
     */
    boolean changeProfile = false;
    EditText text;
    MSpinner type, mark, model, year, type_service;
    /**
     * Filled by the models request; getMap reads it at the model spinner position minus one, so
     * spinner position 1 matches entry 0.
     */
    ArrayList<IdTitle> models;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_new_sto, container, false);
    }

    @Override
    protected void customViewCreated(View v, Bundle savedInstanceState) {
            super.customViewCreated(v, savedInstanceState);
            chooseCity.setStyle(MChooseCity.STYLE_MAP);
            setSpeech(new SpeechButton(this, v, text));
            setViews((LinearLayout) v.findViewById(R.id.ll_images), v.findViewById(R.id.imagePhoto));
            // The year spinner gets no listener, so changing the year alone never sets
            // changeProfile.
            year.init(getFragmentManager(),
                    Constants.getList(2),
                    null);

            type_service.init(getFragmentManager(),
                    Constants.getList(8, getResources().getStringArray(R.array.spinner_type_full)),
                    new MSpinner.OnItemChoose() {
                        @Override
                        public void chooseItem(int position, boolean byuser) {
                            // The repair type goes into slot 0 of the chooser's sub values; the
                            // type listener puts the car type into slot 1.
                            chooseCity.setSubValue(position, 0);
                        }
                    });

            //тип ремонта
            type_service.setVisibility(View.GONE);
            chooseCity.setListener(this);

            type.init(getFragmentManager(),
                    getResources().getStringArray(R.array.spinner_type),
                    new MSpinner.OnItemChoose() {
                        @Override
                        public void chooseItem(int position, boolean byuser) {
                            if (byuser)
                                changeProfile = true;
                            // A real type loads its brand array through Constants.getIdBrandArray
                            // and passes the type to the chooser, while position 0 leaves only the
                            // base mark list; the model list is reset in both cases because old
                            // models belonged to the previous type.
                            if (position > 0) {
                                mark.setList(Constants.getList(0,
                                        getResources().getStringArray(Constants.getIdBrandArray(position))));
                                chooseCity.setSubValue(position, 1);
                            } else
                                mark.setList(Constants.getList(0));
                            model.setList(Constants.getList(1));
                            // On a programmatic selection, such as restoring the profile, the
                            // stored mark is reselected after the mark list is rebuilt.
                            if (!byuser)
                                mark.setSelection(DataManager.getProfile().getMark());
                        }
                    });

            //марка
            mark.init(getFragmentManager(),
                    Constants.getList(0),
                    new MSpinner.OnItemChoose() {
                        @Override
                        public void chooseItem(final int position, final boolean byuser) {
                            if (byuser)
                                changeProfile = true;
                            if (position > 0) {
                                showBar();
                                // The request sends the type_type entry at the current type
                                // position together with the mark's display text.
                                API.get().getModels(getResources().getStringArray(R.array.type_type)[type.getSelectedItemPosition()],
                                        mark.getItem(position))
                                        .enqueue(new SDCallback<ModelsResponse>(getBar()) {
                                            @Override
                                            protected void goodResponse(final Response<ModelsResponse> response) {
                                                // Titles are copied in response order, so the model
                                                // spinner and models stay aligned by the
                                                // one-position shift that getMap uses.
                                                models = response.body().models;
                                                String[] temp = new String[models.size()];
                                                int i = 0;
                                                for (IdTitle model : models) {
                                                    temp[i++] = model.getTitle();
                                                }
                                                model.setList(Constants.getList(1, temp));
                                                // The stored model is restored only when the mark
                                                // was set programmatically, so a user's new mark
                                                // starts with no model chosen.
                                                if (!byuser)
                                                    model.setSelection(DataManager.getProfile().getModel());
                                            }
                                        });
                            } else
                                model.setList(Constants.getList(1));
                        }
                    }, true);

            //модель
            model.init(getFragmentManager(),
                    Constants.getList(1),
                    new MSpinner.OnItemChoose() {
                        @Override
                        public void chooseItem(int position, boolean byuser) {
                            if (byuser)
                                changeProfile = true;
                        }
                    });
            model.setClickable(false);
            mark.setClickable(false);
            year.setClickable(false);
            type.setClickable(false);
            mark.setAdapter(getProfile().getMark());
            model.setAdapter(getProfile().getModel());
            // The year position is the current year + 1 - the profile year: with current year Y
            // and profile year Y-3 it is 4, and getMap turns position 4 back into Y + 1 - 4 = Y-3.
            year.setSelection(Calendar.getInstance().get(Calendar.YEAR) + 1 - getProfile().getYear());
            // Type is selected last. If its listener fires with byuser false, it rebuilds the mark
            // list and reselects the stored mark.
            type.setSelection(getProfile().getType());
            // Passes the profile type to the chooser's slot 1 directly, the same way the type
            // listener does.
            chooseCity.setSubValue(getProfile().getType(), 1);

            UpdateImages();
        }

    @Override
    public void initHolder(View v) {
        // The text field's id comes from the roadkit.by library's R class, not the app's own.
        text = v.findViewById(roadkit.by.R.id.editText);
        chooseCity = v.findViewById(R.id.chooseCity);
        type = v.findViewById(R.id.spinnerCarType);
        type_service = v.findViewById(R.id.spinnerType);
        mark = v.findViewById(R.id.spinnerMark);
        model = v.findViewById(R.id.spinnerModel);
        year = v.findViewById(R.id.spinnerYear);
    }

    @Override
    protected HashMap<String, Object> getMap() {
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("type", getTextType());
        data.put("repair_type", getResources().getStringArray(R.array.spinner_type_full_res)[type_service.getSelectedItemPosition()]);
        chooseCity.updateRequest(data);
        data.put("car_profile", getUnic());
        if (changeProfile) {
            // When changeProfile is set, isValid has already rejected model position 0, so the
            // index here is at least 0.
            data.put("car_id", models.get(model.getSelectedItemPosition() - 1).getId());
            data.put("car_year", Calendar.getInstance().get(Calendar.YEAR) + 1 - year.getSelectedItemPosition());
        }
        data.put("message", text.getText().toString());
        // The push id comes from the "push" setting, with an empty-string default.
        data.put("gcmid", SettingManager.get("push", ""));
        App.APP.createEvent("application_spare_service");
        return data;
    }

    @Override
    public boolean isValid() {
        if (notValidCityAndText())
            return false;
        if (changeProfile)
            return !notValidOtherField();
        else return true;
    }

 /**
  * Returns true at the first unchosen spinner, checking year, mark, model and type in that order,
  * so the toast names only that one.
  */
 private boolean notValidOtherField() {
  if (year.getSelectedItemPosition() == 0) {
   App.toast(R.string.toast_choose_yaer);
   return true;
  }
  if (mark.getSelectedItemPosition() == 0) {
   App.toast(R.string.toast_choose_mark);
   return true;
  }
  if (model.getSelectedItemPosition() == 0) {
   App.toast(R.string.toast_choose_model);
   return true;
  }
  if (type.getSelectedItemPosition() == 0) {
   App.toast(R.string.toast_choose_ts);
   return true;
  }
  return false;
 }

 /**
  * Returns true, after a toast, when no location is chosen, the text is empty or the repair type
  * is at position 0.
  */
 private boolean notValidCityAndText() {
  if (chooseCity.isNotChoosed()) {
   App.toast(R.string.toast_choose_coordinates);
   return true;
  }
  if (text.getText().toString().isEmpty()) {
   App.toast(R.string.toast_choose_text);
   return true;
  }
  if (type_service.getSelectedItemPosition() == 0) {
   App.toast(R.string.toast_choose_type_repair);
   return true;
  }
  return false;
 }

    @Override
    public void changedValues(int[] values) {
        type_service.setSelection(values[0]);
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

 @Override
 protected int getOrderType() {
  return App.CREATE_SERVICE;
 }

    @Override
    public boolean onBackPressed() {
        return false;
    }

 @Override
 public String getTextType() {
  return "service";
 }
}

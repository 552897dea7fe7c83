/*
 * Collects a tyre purchase request in one of two modes chosen by tabs: tab 0 describes the car
 * with chained type, mark, model and year spinners plus a class, and tab 1 takes diameter, height
 * and width as text plus a class. customViewCreated wires the spinners so a type choice fills the
 * mark list and a mark choice fetches models from the API, then restores the stored car profile.
 * isValid checks class and city first and then the active tab's fields, and getMap turns the same
 * state into the request map of type "tyres". Choices made by press set changeProfile, which adds
 * the car fields to both validation and the request.
 */
package com.calsanor.setdriver.CreateOrder.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.IdTitle;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.ModelsResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.fragments.CreateOrderFragment;
import com.calsanor.setdriver.Utils.ui.MChooseCity;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.Utils.ui.TabsView;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import retrofit2.Response;

public class CreateBuyWheelOrder extends CreateOrderFragment implements View.OnClickListener, TabsView.OnTabClickListener {

    EditText text;
    EditText outer;
    EditText landing;
    EditText tread;

    RadioGroup group;

    MSpinner type;
    MSpinner mark;
    MSpinner model;
    MSpinner year;
    MSpinner wheel_brand;
    MSpinner wheel_class;
    TabsView tabs;

    TextView resultWheel;
    View ll1;
    View ll2;
    /**
     * Models from the last getModels response; entry i backs model spinner position i + 1, and
     * getMap reads it when changeProfile is set.
     */
    ArrayList<IdTitle> models;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_buy_wheel, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        chooseCity.setStyle(MChooseCity.STYLE_CITY);

        // Position 0 is the car-based form and 1 the parameter form, as setTypeAdd, isValid and
        // getMap branch on tabs.getPos().
        tabs.initText(new String[]{getString(R.string.title_by_mark_car), getString(R.string.title_by_param_wheel)});
        tabs.setListener(this);
        setSpeech(new SpeechButton(this, view, text));
        // The three size fields share one watcher, so any edit rebuilds the size preview.
        outer.addTextChangedListener(mTextWatcher);
        landing.addTextChangedListener(mTextWatcher);
        tread.addTextChangedListener(mTextWatcher);

        year.init(getFragmentManager(), Constants.getList(2, new String[]{}), null);
        wheel_brand.init(getFragmentManager(), getResources().getStringArray(R.array.brand_wheel), null);
        wheel_class.init(getFragmentManager(), getResources().getStringArray(R.array.wheel_class_rus), null);

        type.init(getFragmentManager(), getResources().getStringArray(R.array.spinner_type), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean chooseByPress) {
                // Only a press marks the car profile as changed; programmatic choices leave
                // changeProfile as it was.
                if (chooseByPress){
                    changeProfile = true;
                }
                // Position 0 has no brand array and gets the empty mark list; in every case the
                // model list is emptied, since models depend on the mark.
                if (position > 0){
                    mark.setList(Constants.getList(0, getResources().getStringArray(Constants.getIdBrandArray(position))));
                }else{
                    mark.setList(Constants.getList(0, new String[]{}));
                }
                model.setList(Constants.getList(1, new String[]{}));
                // For a choice not made by press, selects the mark stored in the profile.
                if (!chooseByPress){
                    mark.setSelection(DataManager.getProfile().getMark());

                }

            }
        });
        mark.init(getFragmentManager(), Constants.getList(0, new String[]{}), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean chooseByPress) {
                if (chooseByPress){
                    changeProfile = true;
                }
                if (position > 0){
                    showBar();
                    // The type is sent as a string from type_type at the type spinner's position,
                    // so type_type must line up with spinner_type.
                    API.get().getModels(getResources().getStringArray(R.array.type_type)[type.getSelectedItemPosition()], mark.getItem(position)).
                            enqueue(new SDCallback<ModelsResponse>(getBar()){
                                @Override
                                protected void goodResponse(Response<ModelsResponse> response) {
                                    models = response.body().models;
                                    // Titles are copied in response order, so model spinner
                                    // position i + 1 maps back to models.get(i).
                                    String[] str= new String[models.size()];
                                    int x = 0;
                                    for (IdTitle title: models){
                                        str[x] = title.getTitle(); x++;
                                    }
                                    model.setList(Constants.getList(1, str));
                                    // chooseByPress is the mark callback's argument, captured when
                                    // the request was sent.
                                    if (!chooseByPress){
                                        model.setSelection(DataManager.getProfile().getModel());

                                    }
                                }
                            });
                }else{
                    model.setList(Constants.getList(1, new String[]{}));
                }
            }
        }, true);
        model.init(getFragmentManager(), Constants.getList(1, new String[]{}), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position, boolean chooseByPress) {
                if (chooseByPress){
                    changeProfile = true;
                }
            }
        });
        model.setClickable(false);
        mark.setClickable(false);
        year.setClickable(false);
        type.setClickable(false);


        mark.setAdapter(getProfile().getMark());
        model.setAdapter(getProfile().getModel());
        // year list counts back from next year
        year.setSelection(Calendar.getInstance().get(Calendar.YEAR)+1 -getProfile().getYear());
        type.setSelection(getProfile().getType());

        // Brings layout visibility and the class list in line with the initial tab.
        setTypeAdd();
    }
    /**
     * False until the user picks type, mark or model by press; while false, tab 0 validation skips
     * the car fields and getMap leaves out car_id and car_year.
     */
    boolean changeProfile = false;

    /**
     * Created as a field initializer, before customViewCreated attaches it to the size fields.
     */
    MTextWatcher mTextWatcher = new MTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateWheelResult();
        }
    };

    @Override
    public void initHolder(View view) {
        // The message field and tabs come from roadkit.by resources, the rest from this app's R.
        text = view.findViewById(roadkit.by.R.id.editText);
        outer = view.findViewById(R.id.editTextOuter);
        landing = view.findViewById(R.id.editTextLanding);
        tread = view.findViewById(R.id.editTextTread);
        group = view.findViewById(R.id.ll_radio);
        type = view.findViewById(R.id.spinnerType);
        mark = view.findViewById(R.id.spinnerMark);
        model = view.findViewById(R.id.spinnerModel);
        year = view.findViewById(R.id.spinnerYear);
        wheel_brand = view.findViewById(R.id.spinnerBrand);
        wheel_class = view.findViewById(R.id.spinnerClass);
        resultWheel = view.findViewById(R.id.resultWheel);
        chooseCity = view.findViewById(R.id.chooseCity);
        ll1 = view.findViewById(R.id.ll_1);
        ll2 = view.findViewById(R.id.ll_2);
        tabs = view.findViewById(roadkit.by.R.id.tabs);
    }

    @Override
    protected int getOrderType() {
        return App.CREATE_BUY_TYRES;
    }

    @Override
    public String getTextType() {
        return "tyres";
    }

    private void setTypeAdd(){
        ll1.setVisibility(tabs.getPos() == 0 ? View.VISIBLE : View.GONE);
        ll2.setVisibility(tabs.getPos() == 0 ? View.GONE : View.VISIBLE);
        resultWheel.setVisibility(tabs.getPos() == 0 ? View.GONE : View.VISIBLE);
        // Reloads the class spinner for the active tab; getMap indexes wheel_class_mark or
        // wheel_class by the same position, so each display array must match its value array item
        // for item.
        wheel_class.init(getFragmentManager(), getResources().getStringArray(tabs.getPos() == 0 ? R.array.wheel_class_mark_rus : R.array.wheel_class_rus), null);

    }
    /**
     * Checks diameter, height and width in that order and toasts only the first empty one.
     */
    private boolean isValidType2(){
        if (outer.getText().toString().length() == 0){
            App.toast(R.string.toast_choose_diam);
            return false;
        }else if (landing.getText().toString().length() == 0){
            App.toast(R.string.toast_choose_h);
            return false;
        }else if (tread.getText().toString().length() == 0){
            App.toast(R.string.toast_choose_w);
            return false;
        }
            return true;

    }

    /**
     * Reversed sense: true means invalid. Class position 0 counts as not chosen.
     */
    private boolean notValidMAIN() {
        if (wheel_class.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_class);
            return true;
        } else if (chooseCity.isNotChoosed()) {
            App.toast(R.string.toast_choose_city);
            return true;
        }
            return false;
    }
    /**
     * Checks year, mark, model, then type; position 0 in any of them means nothing chosen.
     */
    private boolean isValidType1(){
        if (year.getSelectedItemPosition() == 0){
            App.toast(R.string.toast_choose_yaer);
            return false;
        }else  if (mark.getSelectedItemPosition() == 0){
            App.toast(R.string.toast_choose_mark);
            return false;
        }else if (model.getSelectedItemPosition() == 0){
            App.toast(R.string.toast_choose_model);
            return false;
        }else if (type.getSelectedItemPosition() == 0){
            App.toast(R.string.toast_choose_ts);
            return false;
        }


        return true;
    }
    @Override
    protected HashMap<String, Object> getMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", getTextType());
        chooseCity.updateRequest(map);
        map.put("car_profile",  getUnic());
        // brand is left out when getSelectedItemOrDef returns the empty default.
        if (!wheel_brand.getSelectedItemOrDef("").isEmpty()) {
            map.put("brand", wheel_brand.getSelectedItemOrDef(""));
        }
        if (tabs.getPos() == 0){
            if (changeProfile) {
                // Model position p maps to models.get(p - 1), so p must be at least 1, which
                // isValidType1 checks. Year position p becomes current year + 1 - p: position 1
                // sends the current year and position 3 the year two before it, the inverse of the
                // setSelection in customViewCreated.
                map.put("car_id",models.get(model.getSelectedItemPosition()-1).getId());
                map.put("car_year",Calendar.getInstance().get(Calendar.YEAR) +1 - year.getSelectedItemPosition());
            }
            map.put("class", getResources().getStringArray(R.array.wheel_class_mark)[wheel_class.getSelectedItemPosition()]);
        }else {
            // The leading "0" makes an empty field parse as 0 and "16" as 16; anything but digits,
            // or a value beyond int range, throws NumberFormatException.
            map.put("diameter", Integer.parseInt("0" + outer.getText().toString()));
            // width is read from tread and height from landing; the preview prints them as
            // tread/landing.
            map.put("height", Integer.parseInt("0" + landing.getText().toString()));
            map.put("width", Integer.parseInt("0" + tread.getText().toString()));
            map.put("class", getResources().getStringArray(R.array.wheel_class)[wheel_class.getSelectedItemPosition()]);

        }
        map.put("message", text.getText().toString());
        // radioButton2 sets can_used and radioButton3 sets only_used; any other choice, or none,
        // sends 0 for both.
        map.put("can_used", group.getCheckedRadioButtonId() == R.id.radioButton2 ? 1 : 0);
        map.put("only_used", group.getCheckedRadioButtonId() == R.id.radioButton3 ? 1 : 0);
        // Push token from settings, or an empty string when none is stored.
        map.put("gcmid", SettingManager.get("push", ""));

        return map;
    }

    @Override
    public boolean isValid() {

        if (notValidMAIN()){
            return false;
        }

        if (tabs.getPos() == 0){
            // In tab 0 with an unchanged profile, a chosen class and city are enough.
            if (!changeProfile) {
                return true;
            }
            return isValidType1();
        }else{
            return isValidType2();
        }

    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private void updateWheelResult(){
        // Formats as tread/landing R outer, e.g. 205/55 R16.
        resultWheel.setText(tread.getText().toString() + "/" + landing.getText().toString()+" R"+outer.getText().toString());
    }

    @Override
    public void click(int position) {
        // Both positions run setTypeAdd, which reads tabs.getPos() rather than position; other
        // positions do nothing.
        switch (position){
            case 0:
               setTypeAdd();
                break;
            case 1:
                setTypeAdd();
                break;
        }
    }
}

/*
 * A compound view that lets the user pick either a city, through the ChooseCity screen, or a point
 * and radius, through the MapChooseRadius screen. Both screens are started through the fragment
 * given to setFragment, so the host fragment must pass its onActivityResult calls on to this view.
 * The field type records which kind of value is current, and style limits which of the two choices
 * are shown and counted. The chosen value is stored through SettingManager by saveSettings, read
 * back by initSettings, and written into request parameters by updateRequest.
 */
package com.calsanor.setdriver.Utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.calsanor.setdriver.Activity.ChooseCity;
import com.calsanor.setdriver.Activity.MapChooseRadius;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Loc.City;
import com.calsanor.setdriver.Models.Loc.Country;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CityResponse;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MChooseCity extends FrameLayout {
    /**
     * The TYPE constants say which value is currently chosen; the STYLE constants say which
     * choices the user is offered.
     */
    public static final int TYPE_CITY = 1, TYPE_MAP = 2, TYPE_NO = 3;
    public static final int STYLE_FULL = 1, STYLE_CITY = 2, STYLE_MAP = 3;
    /**
     * Stays TYPE_NO until setCityValue or setMapValue runs, and setStyle can set it back to
     * TYPE_NO.
     */
    int type = TYPE_NO;
    private LatLng location = null;
    private City cityValue;
    /**
     * The starting radius is sent to the map screen and shown in the map button's text until a
     * result replaces it.
     */
    private int radius = 5;
    private View root;
    private MSpinner city;
    private Button map;
    private Fragment fragment;
    private String typeCreate;
    private int style = STYLE_FULL;
    private View beetween;
    private Country country;
    private SubValueChangeListener listener;

    /**
     * Must be called before either button is tapped, because both click handlers use the fragment
     * and the map handler also reads typeCreate.
     */
    public void setFragment(Fragment fragment, String type) {
        this.fragment = fragment;
        this.typeCreate = type;
    }
    /**
     * Holds two slots that are sent to the map screen and replaced by the array it returns; slot 1
     * gates the map button when typeCreate is "service".
     */
    private int[] subValues = new int[2];

    public interface SubValueChangeListener {
        void changedValues(int[] values);
    }

    public MChooseCity(Context context) {
        super(context);
        init();
    }

    public MChooseCity(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MChooseCity(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        root = LayoutInflater.from(getContext()).inflate(R.layout.el_city_choose, this);
        map = root.findViewById(R.id.chooseOnMap);
        city = root.findViewById(R.id.textCity);
        beetween = root.findViewById(R.id.beetween);
        city.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started through the fragment, so the result reaches the fragment with
                // REQUEST_CHOOSE_CITY; the country extra is added only after setCountry has
                // supplied one.
                Intent intent = new Intent(fragment.getActivity(), ChooseCity.class);
                if (country != null)
                    intent.putExtra("country", country);
                fragment.startActivityForResult(intent, Constants.REQUEST_CHOOSE_CITY);
            }
        });
        map.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // For "service", the map screen opens only after setSubValue(v, 1) has stored a
                // nonzero v; while slot 1 is still 0 a toast is shown instead.
                if (typeCreate.equals("service") && subValues[1] == 0) {
                    App.toast(R.string.toast_choose_car_type);
                    return;
                }

                Intent intent = new Intent(fragment.getActivity(), MapChooseRadius.class);
                intent.putExtra("radius", radius);
                intent.putExtra("location", location);
                intent.putExtra("type", typeCreate);
                intent.putExtra("subvalue", subValues);
                fragment.startActivityForResult(intent, Constants.REQUEST_CHOOSE_ON_MAP);
            }
        });
    }

    public void initSettings() {
        // The saved location is restored only if the stored latitude differs from the 0 default,
        // so a saved latitude of exactly 0 reads as nothing saved.
        if (SettingManager.get("latlng 1! " + DataManager.getUnic(), 0.f) != 0) {
            location = new LatLng(SettingManager.get("latlng 1! " + DataManager.getUnic(), (float) Constants.DEFAULT.latitude),
                    SettingManager.get("latlng 2! " + DataManager.getUnic(), (float) Constants.DEFAULT.longitude));
        }
        // A saved city is applied only while nothing has been chosen yet and the style is not
        // map-only; the string is parsed in the "id|title" form that saveSettings writes.
        if (!SettingManager.get("city + " + DataManager.getUnic(), "").isEmpty() && type == TYPE_NO && style != STYLE_MAP) {
            String savedCity = SettingManager.get("city + " + DataManager.getUnic(), "");
            cityValue = new City();
            cityValue.parse(savedCity);
            setCityValue(cityValue);
        }
    }

    public void setCityValue(City city) {
        type = TYPE_CITY;
        this.cityValue = city;
        updateValue();
    }

    /**
     * First resets both controls to their unselected look, then marks the one matching type, so
     * switching from map to city also clears the radius text on the map button.
     */
    private void updateValue() {
        map.setText(R.string.button_on_map);
        map.setBackgroundResource(R.drawable.button_accent);
        city.clear(R.string.ui_city_min);
        if (type == TYPE_CITY) {
            city.setText(cityValue.getTitle());
        } else if (type == TYPE_MAP) {
            // For example, a radius of 5 fills the button_round_with string with "5" and gives the
            // button the dark primary background.
            map.setText(App.APP.getString(R.string.button_round_with, "" + radius));
            map.setBackgroundResource(R.color.colorPrimaryDark);
        }
    }

    /**
     * Only the active choice is written; map coordinates are stored as floats, so they come back
     * with float precision.
     */
    public void saveSettings() {
        if (type == TYPE_CITY && style != STYLE_MAP) {
            SettingManager.set("city + " + DataManager.getUnic(), cityValue.getId() + "|" + cityValue.getTitle());
        } else if (type == TYPE_MAP) {
            SettingManager.set("latlng 1! " + DataManager.getUnic(), (float) location.latitude);
            SettingManager.set("latlng 2! " + DataManager.getUnic(), (float) location.longitude);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen leaves the current choice as it was.
        if (Activity.RESULT_OK != resultCode) return;
        switch (requestCode) {
            case Constants.REQUEST_CHOOSE_CITY:
                setCityValue((City) data.getSerializableExtra("city"));
                break;
            case Constants.REQUEST_CHOOSE_ON_MAP:
                // If the map result has no radius extra, the current radius is kept.
                setMapValue(data.getParcelableExtra("location"), data.getIntExtra("radius", radius));
                // The returned array replaces subValues, and the listener receives the same array.
                subValues = data.getIntArrayExtra("subvalue");
                if (listener != null) listener.changedValues(subValues);
                break;
        }
    }

    public void setMapValue(LatLng location, int radius) {
        type = TYPE_MAP;
        this.location = location;
        this.radius = radius;
        updateValue();
    }


    /**
     * Fills location only if none is set yet. When no city is known, it asks the API for the city
     * at those coordinates. The reply is applied only if still no city is set when it arrives, so
     * a city chosen in the meantime is kept; errors and failures change nothing.
     */
    public void ChangeLocation(LatLng latLng) {
        if (latLng == null) return;
        if (this.location == null) {
            this.location = latLng;
        }
        if (cityValue == null) {
            API.get().getCity(latLng.latitude + "", latLng.longitude + "").enqueue(new Callback<CityResponse>() {
                @Override
                public void onResponse(Call<CityResponse> call, Response<CityResponse> response) {
                    try {
                        if (response.body().isGood() && response.body().getCity() != null)
                            if (cityValue == null)
                                setCityValue(response.body().getCity());
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onFailure(Call<CityResponse> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Adds the city id when a city is chosen and the style allows it; in every other case it adds
     * the coordinates and radius from the last location and radius that were set.
     */
    public void updateRequest(HashMap<String, Object> map) {
        if (type == TYPE_CITY && style != STYLE_MAP) {
            map.put("city", cityValue.getIntId());
        } else {
            map.put("latitude", location.latitude);
            map.put("longitude", location.longitude);
            map.put("radius", radius);
        }
    }


    /**
     * Returns true when there is neither an allowed city nor an allowed map value. For example,
     * TYPE_CITY with STYLE_MAP makes both clauses true and gives true, while TYPE_MAP with
     * STYLE_FULL makes the second clause false and gives false.
     */
    public boolean isNotChoosed() {
        return (type != TYPE_CITY || style == STYLE_MAP) && (type != TYPE_MAP || style == STYLE_CITY);
    }

    /**
     * Shows everything first and then hides what this style excludes, and clears a choice the
     * style no longer allows. For example, TYPE_MAP under STYLE_CITY becomes TYPE_NO before
     * updateValue resets the labels.
     */
    public void setStyle(int style) {
        this.style = style;
        city.setVisibility(VISIBLE);
        beetween.setVisibility(VISIBLE);
        map.setVisibility(VISIBLE);
        if (style == STYLE_CITY) {
            if (type == TYPE_MAP) type = TYPE_NO;
            updateValue();
            map.setVisibility(GONE);
            beetween.setVisibility(GONE);
        } else if (style == STYLE_MAP) {
            if (type == TYPE_CITY) type = TYPE_NO;
            updateValue();
            city.setVisibility(GONE);
            beetween.setVisibility(GONE);
        }
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public void setListener(SubValueChangeListener listener) {
        this.listener = listener;
    }

    /**
     * index must be 0 or 1, the two slots of subValues.
     */
    public void setSubValue(int value, int index) {
        subValues[index] = value;
    }
}

/*
 * Collects a tow-truck style request: a vehicle model, a vehicle-type spinner, a tire-count
 * spinner, free text and a start/end route. It validates these fields and packs them into the
 * request map that getMap hands to the base class. The model field is filled from the profile name
 * and locked against focus and clicks. A text watcher can offer up to five brand suggestions drawn
 * from three string arrays, and the isPress flag keeps programmatic text changes from opening that
 * popup. The route arrives from MapRoute through onActivityResult, and it must be stored before
 * isValid passes, because getMap reads both points.
 */
package com.calsanor.setdriver.CreateOrder.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.calsanor.setdriver.Activity.MapRoute;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.MTextWatcher;
import com.calsanor.setdriver.Utils.fragments.CreateOrderFragment;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.managers.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CreateEvacuationOrder extends CreateOrderFragment implements View.OnClickListener{

    private static final String TITLE = "title";

    MSpinner type;
    MSpinner wheel;

    LatLng start = null;
    LatLng end = null;

    /**
     * Route length and the two addresses are only used to build the route label text; they are not
     * put into the request map.
     */
    String length;
    String start_address;
    String end_address;

    EditText
        model
    ,   text
    ;

    ImageView
        map
    ;

    TextView
        textRout
    ;

    ListPopupWindow
        popupWindow
    ;

    /**
     * Union of all brand names that the suggestion popup searches; the set keeps one copy of a
     * name even if it appears in more than one array.
     */
    HashSet<String>
        models = new HashSet<>()
    ;

    /**
     * One-shot flag: set it just before a programmatic setText so the watcher skips one suggestion
     * lookup and clears the flag; without it, filling the field would reopen the popup.
     */
    boolean isPress = false;

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_new_eva, container, false);
    }

    @Override
    protected void customViewCreated(View v, Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);

        // Position 0 of this spinner acts as an unselected placeholder; isValid rejects it and
        // getMap indexes a resource array with the position.
        type.init(getFragmentManager(), Constants.getList(7, new String[0]), null);

        model.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // A change that follows a flagged setText only resets the flag; any other change
                // shows prefix matches for the new text.
                if (isPress) {
                    isPress  = false;
                } else {
                    showListMenu(getData(s.toString()));
                }
            }
        });

        // Tire-count choices come from a resource array; getMap turns the position into a count by
        // subtracting one.
        wheel.init(getFragmentManager(), getResources().getStringArray(R.array.count_tire), null);
        setViews(
                (LinearLayout) v.findViewById(R.id.ll_images),
                v.findViewById(R.id.imagePhoto)
        );

        map.setOnClickListener(this);
        textRout.setOnClickListener(this);

        // Brands must be loaded before any text change triggers getData, otherwise the popup would
        // be empty.
        updateModels();

        // Flag first so the setText below does not show suggestions for the profile name.
        isPress = true;
        model.setText(getProfile().getName());
        model.setClickable(false);
        model.setFocusable(false);

        UpdateImages();
    }

    /**
     * Adds three brand arrays into the set; calling this again adds nothing new, because the set
     * drops duplicates.
     */
    private void updateModels() {
        for (String s : getResources().getStringArray(R.array.car_brands)) {
            models.add(s);
        }

        for (String s : getResources().getStringArray(R.array.moto_brands)) {
            models.add(s);
        }

        for (String s : getResources().getStringArray(R.array.big_brands)) {
            models.add(s);
        }
    }

    /**
     * Dismisses any earlier popup before building a new one, so only one list is ever anchored
     * under the model field.
     */
    private void showListMenu(List<HashMap<String, Object>> d) {


        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        popupWindow = new ListPopupWindow(getActivity());
        SimpleAdapter adapter = new SimpleAdapter(getActivity(), d, R.layout.i_model, new String[] {TITLE}, new int[]{R.id.textAddress, R.id.textCountry});

        popupWindow.setAnchorView(model);
        popupWindow.setAdapter(adapter);

        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Flag before setText so choosing a suggestion does not immediately reopen the
                // popup with it as the query.
                isPress = true;

                model.setText(((HashMap) parent.getAdapter().getItem(position)).get(TITLE).toString());
                popupWindow.dismiss();
            }
        });

        // An exception from show is printed and swallowed, so a failed popup leaves the form
        // usable.
        try {
            popupWindow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Case-insensitive prefix match over the brand set, stopping at five hits; the order follows
     * HashSet iteration, so it is not alphabetical. An empty query matches every brand and returns
     * the first five iterated.
     */
    public List<HashMap<String, Object>> getData(String query) {
        List<HashMap<String, Object>> data = new ArrayList<>();

        for (String model : models) {
            if (model.toLowerCase().startsWith(query.toLowerCase())) {
                HashMap<String, Object> m = new HashMap<>();
                m.put(TITLE, model);
                data.add(m);

                if (data.size() == 5) {
                    break;
                }
            }
        }

        return data;
    }


    /**
     * Binds the view fields that customViewCreated and the listeners rely on, so it has to run
     * before them.
     */
    @Override
    public void initHolder(View v) {
        text = v.findViewById(roadkit.by.R.id.editText);
        textRout = v.findViewById(R.id.textRout);
        setSpeech(new SpeechButton(this, v, text));
        type = v.findViewById(R.id.spinnerType);
        model = v.findViewById(R.id.editModel);
        wheel = v.findViewById(R.id.spinnerWheel);
        map = v.findViewById(R.id.imageMap);
    }

    @Override
    protected HashMap<String, Object> getMap() {

        // This local map shadows the ImageView field of the same name inside this method.
        HashMap<String, Object> map = new HashMap<>();
        map.put("type", getTextType());

        // Reads start and end directly, so it relies on isValid having confirmed that a route was
        // picked; coordinates are narrowed to float.
        map.put("origin_latitude", (float) start.latitude);
        map.put("origin_longitude", (float) start.longitude);
        map.put("destination_latitude", (float) end.latitude);
        map.put("destination_longitude", (float) end.longitude);
        map.put("car_profile", getUnic());
        // The spinner position indexes a parallel resource array; position 0 is the placeholder
        // that isValid rejects.
        map.put("car_size", getResources().getStringArray(R.array.type_type_full)[type.getSelectedItemPosition()]);
        // Position 0 is the placeholder, so the sent count is position minus one, e.g. position 3
        // sends 2.
        map.put("block_wheels", wheel.getSelectedItemPosition() - 1);
        map.put("message", this.text.getText().toString());
        // Push token from settings, sent as an empty string when none is stored.
        map.put("gcmid", SettingManager.get("push", ""));

        App.APP.createEvent("application_spare_evacuator");

        return map;
    }

    @Override
    public boolean isValid() {
        if (model.getText().toString().isEmpty()) {
            App.toast(R.string.toast_choose_model);
            return false;
        } else if (this.text.getText().toString().isEmpty()) {
            App.toast(R.string.toast_choose_text);
            return false;
        } else if (wheel.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_count);
            return false;
        } else if (type.getSelectedItemPosition() == 0) {
            App.toast(R.string.toast_choose_ts);
            return false;
        } else if (start == null || end == null) {
            App.toast(R.string.toast_create_route);
            return false;
        }

        return true;
    }

    @Override
    public String getTextType() {
        return "evacuator";
    }

    @Override
    protected int getOrderType() {
        return App.CREATE_EVACUATOR;
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);

        switch (v.getId()) {
            case R.id.imageMap:
            case R.id.textRout:
                // The request code must match the case in onActivityResult.
                startActivityForResult(new Intent(getActivity(), MapRoute.class), Constants.REQUEST_ROUTE);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed pick leaves any previously chosen route and label unchanged.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        switch (requestCode) {
            // route picked in MapRoute
            case Constants.REQUEST_ROUTE:
                // Extra keys must match those that MapRoute puts in its result intent.
                start = data.getParcelableExtra("start_position");
                end = data.getParcelableExtra("end_position");
                start_address = data.getStringExtra("start_position_address");
                end_address = data.getStringExtra("end_position_address");
                length = data.getStringExtra("length");
                // The label shows start address, end address and length, filled into a format
                // string resource.
                textRout.setText(String.format(getString(R.string.ui_label_big_map), start_address, end_address, length));
                break;
        }

    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

}

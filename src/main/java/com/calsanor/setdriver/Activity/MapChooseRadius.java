/*
 * Shows a map and a seek bar. A tap on the map sets the point and the bar sets the radius in km;
 * both are drawn as a marker and a translucent circle. Starting values come from the extras:
 * radius 5 by default and no point. Save returns them only when a point is set and, for type
 * "service", when a repair type other than position 0 is picked.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.calsanor.setdriver.Utils.ui.MSpinner;

/**
 * Picks a point and a radius around it for MChooseCity, which starts it for result 10 with the
 * extras "radius", "location", "type" and "subvalue" and reads back "location", "radius" and
 * "subvalue". For a service request the repair type (sub value 0) is chosen here as well.
 */
public class MapChooseRadius extends AnActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener,
        SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /** The seek bar runs from 0; the radius from 1 km. */
    private static final int MAX_RADIUS = 50;

    private GoogleMap map;
    private LatLng location;
    /**
     * Kilometres, from 1 to MAX_RADIUS, kept as the seek bar's progress plus one.
     */
    private int radius;
    /**
     * Returned as given, except index 0, which holds the repair type in a service request. A
     * missing extra becomes two zeros.
     */
    private int[] subValues;
    private String type;
    private TextView textRadius;
    private MSpinner repairType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_map_radius);
        setTitle(R.string.button_on_map);
        radius = getIntent().getIntExtra("radius", 5);
        location = getIntent().getParcelableExtra("location");
        type = getIntent().getStringExtra("type");
        subValues = getIntent().getIntArrayExtra("subvalue");
        if (subValues == null) subValues = new int[2];

        textRadius = findViewById(R.id.textRadius);
        SeekBar seekBar = findViewById(R.id.seekBar);
        // A max of 49 gives progress 0..49, so the radius runs 1..50. The default of 5 sits at
        // progress 4.
        seekBar.setMax(MAX_RADIUS - 1);
        seekBar.setProgress(radius - 1);
        // The listener is set after setProgress, so the radius text is written by hand on the next
        // line.
        seekBar.setOnSeekBarChangeListener(this);
        updateRadiusText();

        repairType = findViewById(R.id.spinnerType);
        if ("service".equals(type)) {
            repairType.init(getSupportFragmentManager(),
                    Constants.getList(8, getResources().getStringArray(R.array.spinner_type_full)), null);
            repairType.setSelection(subValues[0]);
        } else
            repairType.setVisibility(View.GONE);

        findViewById(R.id.buttonSave).setOnClickListener(this);

        SupportMapFragment fragment = new SupportMapFragment();
        // commitNow adds the map fragment at once, before it is asked for the map.
        getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, fragment).commitNow();
        fragment.getMapAsync(this);
    }

    /**
     * Opened from a request form, where a profile is already chosen.
     */
    @Override
    public boolean shouldValidate() {
        return false;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapClickListener(this);
        // Zoom 11 around the point passed in, or around the default when none was passed. Nothing
        // is drawn until a point exists.
        LatLng center = location == null ? Constants.DEFAULT_MINSK : location;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(center, 11)));
        if (location != null)
            draw();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        location = latLng;
        draw();
    }

    private void draw() {
        if (map == null || location == null) return;
        // clear removes the previous marker and circle, so each call leaves exactly one of each.
        map.clear();
        map.addMarker(new MarkerOptions().position(location));
        // The circle takes metres: a radius of 5 gives 5000.
        map.addCircle(new CircleOptions().center(location).radius(radius * 1000)
                .fillColor(Color.argb(60, 0, 120, 255)).strokeWidth(2));
    }

    private void updateRadiusText() {
        textRadius.setText(getString(R.string.ui_radius, "" + radius));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redraws at once, so the circle follows the bar while it is dragged.
        radius = progress + 1;
        updateRadiusText();
        draw();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        if (location == null) {
            App.toast(R.string.toast_choose_coordinates);
            return;
        }
        if ("service".equals(type)) {
            // Position 0 counts as no choice.
            if (repairType.getSelectedItemPosition() == 0) {
                App.toast(R.string.toast_choose_type_repair);
                return;
            }
            subValues[0] = repairType.getSelectedItemPosition();
        }
        Intent data = new Intent();
        data.putExtra("location", location);
        data.putExtra("radius", radius);
        // The whole array goes back, so sub value 1 passes through unchanged.
        data.putExtra("subvalue", subValues);
        setResult(RESULT_OK, data);
        finish();
    }
}

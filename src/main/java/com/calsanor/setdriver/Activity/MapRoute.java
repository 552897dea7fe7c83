/*
 * Lets the user pick a route start and end, by tapping the map or through two address fields, and
 * returns both to the caller as an activity result. onCreate wires the address inputs, shows a
 * geolocation prompt and adds the MMap fragment, whose ready callback centres the map and sends
 * every tap to UpdateLocation. UpdateLocation fills the start first, then the end, and Update
 * reveals Next once both exist. Next packs the points, their address texts and the map's length
 * into the result and finishes.
 */
package com.calsanor.setdriver.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Alert;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.WriteAddress;

public class MapRoute extends FragmentActivity implements View.OnClickListener, WriteAddress.ChooseAddressListener {
    private MMap map;
    private WriteAddress first;
    private WriteAddress second;
    Button btnNext;
    boolean isMove = true;
    Alert alert = new Alert();
    String address;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_map);
        alert.init(this);
        findViewById(R.id.imageSto).setOnClickListener(this);
        btnNext = findViewById(R.id.buttonNext);
        btnNext.setVisibility(View.GONE);
        btnNext.setOnClickListener(this);
        // Each WriteAddress is bound to one edit field and a mode, START for the first and END for
        // the second, and reports back to this activity as its ChooseAddressListener.
        first = new WriteAddress(this, findViewById(R.id.editFirst), this, MMap.START);
        second = new WriteAddress(this, findViewById(R.id.editSecond), this, MMap.END);
        // The prompt is shown before map is assigned below; its yes handler reads map only when
        // tapped, after onCreate has finished.
        drawRouteAlert();
        map = new MMap().setReadyListener(new MMap.ReadyListener() {
            @Override
            public void Ready() {
                map.setPos(Constants.DEFAULT, 16);
                map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Map taps pass update=false, so placing a marker by tap leaves the camera
                        // where it is.
                        UpdateLocation(latLng,false);

                    }
                });
            }
        });
        getSupportFragmentManager().beginTransaction().replace(roadkit.by.R.id.container, map).commit();
    }

    /**
     * Places the marker for the given mode and recentres at zoom 16 only when update is true. Next
     * becomes visible once both map.start and map.end are non-null; this method never hides it
     * again.
     */
    public void Update(LatLng latLng, boolean update, int mode) {
        isMove = true;
        map.UpdateMe(latLng, mode);
        if(update)
            map.setPos(latLng, 16);
        if(map.start!=null&&map.end!=null){
            btnNext.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null points are ignored. The mode is chosen by what is still empty: the first tap on a clean
     * map sets START, the second sets END and Update then shows Next, and a third tap sets nothing
     * but opens the clear-markers dialog.
     */
    private void UpdateLocation(final LatLng latLng, boolean update) {
        if (latLng == null) return;

        if (map.start == null) {
            Update(latLng,update, MMap.START);
        } else if (map.end == null) {
            Update(latLng,update,MMap.END);
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.Alert);
            alertDialog.setTitle(R.string.title_attention);
            alertDialog.setMessage(R.string.title_delete_markers);
            alertDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes raises isPress on each address field before blanking its text, then
                    // clears the map and hides Next until Update again sees both endpoints.
                    first.isPress=true;
                    first.setText("");
                    second.isPress=true;
                    second.setText("");
                    map.ClearMap();
                    btnNext.setVisibility(View.GONE);
                }
            });

            // No and cancel only close the dialog, leaving both markers in place.
            alertDialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });
            // Back can dismiss the dialog, but a touch outside it cannot.
            alertDialog.setCancelable(true);
            Dialog dialog = alertDialog.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // WriteAddress is started and stopped through static calls that follow this activity's
        // onStart and onStop.
        WriteAddress.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        WriteAddress.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageSto:
                App.toast(R.string.toast_in_next_version);
                return;
            case R.id.buttonNext:
                // The caller reads the extras start_position, end_position,
                // start_position_address, end_position_address and length; Next is only visible
                // after Update has seen both points.
                Intent intent = new Intent();
                intent.putExtra("start_position", map.start);
                intent.putExtra("end_position", map.end);
                intent.putExtra("start_position_address", first.getText());
                intent.putExtra("end_position_address", second.getText());
                intent.putExtra("length", map.length);
                setResult(RESULT_OK, intent);
                finish();
                return;

        }
    }


    /**
     * Asks whether to use the device location. Yes sets isMove to false, calls map.isReady() and
     * alert.see(); No or back sets isMove to true.
     */
    public void drawRouteAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this,R.style.Alert);
        alertDialog.setTitle(R.string.title_attention);
        alertDialog.setMessage(R.string.title_use_geo);
        alertDialog.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isMove=false;
                map.isReady();
                alert.see();
            }
        });

        alertDialog.setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isMove=true;
            }
        });

        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                isMove=true;
            }
        });

        alertDialog.setCancelable(true);
        Dialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }
}

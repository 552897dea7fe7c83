/*
 * Shows one destination point on a small map and launches navigation to it. setEnd must supply the
 * point before the fragment is shown, since notHaveData reports true while it is null. When the
 * MMap fragment is ready, the camera centres on the destination and draws it as MAGAZINE, and
 * every map tap goes to ChangeLocation, which adds the tapped point as YOU. The startMove button,
 * found in initHolder, opens a navigator app, falling back to a second navigator or its store
 * page.
 */
package com.calsanor.setdriver.Activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

import java.util.List;

public class MapShop extends FragmentWithProgress implements View.OnClickListener {
    private MMap map;
    LatLng end;
    private View startMove;

    /**
     * Returns this so the call can be chained when the fragment is built.
     */
    public FragmentWithProgress setEnd(LatLng latLng){
        end = latLng;
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_map_min, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return end==null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);

        getActivator().setTitle(R.string.title_road);
        map = new MMap().setReadyListener(new MMap.ReadyListener() {
            @Override
            public void Ready() {
                map.setPos(end, 16);
                // MAGAZINE marks the fixed destination; ChangeLocation redraws it the same way after
                // clearing.
                map.UpdateMe(end,MMap.MAGAZINE);
                map.googleMap.getUiSettings().setAllGesturesEnabled(true);
                map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        ChangeLocation(latLng);
                    }
                });
                map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false keeps the map's default marker behaviour, which centres
                        // the camera on the marker and opens its info window.
                        return false;
                    }
                });
                map.googleMap.getUiSettings().setMapToolbarEnabled(true);
            }
        });

        ((FragmentActivity) getActivator()).getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, map).commit();
        // startMove is assigned in initHolder, which must have run before this line.
        startMove.setOnClickListener(this);
    }

    @Override
    public void initHolder(View rootView) {
        startMove = rootView.findViewById(R.id.startMove);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startMove:
                try {
                    // Coordinates go into a google.navigation query, e.g. end (10.5, 20.25) gives
                    // google.navigation:q=10.5,20.25; setPackage restricts the intent to the
                    // Google Maps app, so startActivity throws when that app is absent and control
                    // reaches the catch.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + end.latitude + "," + end.longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                } catch (Exception e) {
                    App.toast(R.string.toast_google_navig);
                    try {
                        Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                        intent.setPackage("ru.yandex.yandexnavi");
                        // queryIntentActivities tells whether any installed activity handles the
                        // fallback action; if so the destination goes into lat_to and lon_to,
                        // otherwise the intent is replaced with a market link to that navigator's
                        // store page.
                        List<ResolveInfo> infos = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                        if (infos != null && infos.size() != 0) {
                            intent.putExtra("lat_to", end.latitude);
                            intent.putExtra("lon_to", end.longitude);
                        } else {
                            intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
                        }
                        startActivity(intent);
                    } catch (Exception e1) {
                        // If even the chosen fallback cannot start, only a toast is shown.
                        App.toast(R.string.toast_yandex_navig);
                    }

                }
        }
    }



    /**
     * Clearing the map also drops the destination, so it is redrawn (MAGAZINE) before the tapped
     * point (YOU).
     */
    public void ChangeLocation(LatLng latLng){
        map.ClearMap();
        map.UpdateMe(end,MMap.MAGAZINE);
        map.UpdateMe(latLng,MMap.YOU);
    }


    @Override
    public boolean onBackPressed() {
        // Returns true when it handled back by activating the previous fragment, and false when
        // there is none so the caller handles it.
        if(getPrevFragment()!=null){
            getActivator().activateFragment(getPrevFragment());
            return true;
        }
        return false;
    }

}

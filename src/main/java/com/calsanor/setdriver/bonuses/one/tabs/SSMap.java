/*
 * Shows a bonus's locations on a map inside a tab. The map fragment is built on the first onResume
 * only and put into the mapView container through the child fragment manager. Once it reports
 * ready, the camera is positioned and a marker is added for each location. Later resumes keep the
 * map already attached.
 */
package com.calsanor.setdriver.bonuses.one.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.Models.Location;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.bonuses.api.Bonus;

public class SSMap extends FragmentWithProgress {
    Bonus bonus;
    MMap map;
    /**
     * Cleared on the first onResume, before the bonus check, so the map is set up at most once per
     * fragment instance; if bonus is still null at that point, later resumes create no map either.
     */
    boolean firstTime = true;

    public SSMap setBonus(Bonus bonus) {
        this.bonus = bonus;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_one_bonus_map, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return bonus == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!firstTime) return;
        firstTime = false;
        if (bonus == null) {
            return;
        }
        map = new MMap().setReadyListener(new MMap.ReadyListener() {
            @Override
            public void Ready() {
                {
                    if (bonus.getListLocations() != null) {
                        // A single location is centred at zoom 16; any other count, including an
                        // empty list, goes to setPosLoc with the whole list.
                        if (bonus.getListLocations().size() == 1) {
                            map.setPos(bonus.getListLocations().get(0).getLatLng(), 16);
                        } else {
                            map.setPosLoc(bonus.getListLocations());
                        }
                        for (Location location : bonus.getListLocations()) {
                            map.addBonusMarker(location, bonus);
                        }
                    }
                    // Returning false lets Google Maps keep its default marker click behaviour,
                    // moving the camera to the marker and opening its info window.
                    map.googleMap
                            .setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    return false;
                                }
                            });

                    map.googleMap
                            .setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                                @Override
                                public void onMapClick(LatLng point) {
                                }
                            });

                }
            }
        });
        // Using the child fragment manager ties the map fragment's lifecycle to this tab.
        getChildFragmentManager().beginTransaction().replace(R.id.mapView, map).commit();
    }

    @Override
    public void initHolder(View view) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}

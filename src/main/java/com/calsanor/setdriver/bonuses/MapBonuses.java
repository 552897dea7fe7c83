/*
 * Shows the bonuses in list as markers on a map and opens a BonusScreen when a marker's info
 * window is tapped. The list comes from setList and must be set before the view is built, since
 * notHaveData reports a null list. customViewCreated creates an MMap child fragment, places it in
 * mapContainer, and wires every Google Map listener only once MMap reports ready. A map tap clears
 * the map, hands the tapped point to UpdateMe and adds the bonus markers again.
 */
package com.calsanor.setdriver.bonuses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.bonuses.api.Bonus;
import com.calsanor.setdriver.bonuses.one.BonusScreen;

import java.util.ArrayList;

public class MapBonuses extends FragmentWithProgress {

    /**
     * Shared by marker drawing, position setting and the info window lookup; null until setList is
     * called.
     */
    ArrayList<Bonus> list;
    private MMap map;
    private View startMove;

    /**
     * Returns this so it can be chained with the constructor.
     */
    public MapBonuses setList(ArrayList<Bonus> list) {
        this.list = list;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_map_min, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return list == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_bonus_programm);

        // googleMap is only used inside Ready, so nothing touches it before MMap has created it.
        map = new MMap().setReadyListener(new MMap.ReadyListener() {
            @Override
            public void Ready() {
                // setPosBonuses runs twice: once right away in this callback, and again when the
                // tiles have finished loading.
                map.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.setPosBonuses(list);
                    }
                });
                map.googleMap.getUiSettings().setAllGesturesEnabled(true);
                // Each bonus is added with its list index.
                updateBonuses();
                map.setPosBonuses(list);
                map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        ChangeLocation(latLng);
                    }
                });
                map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false leaves the default marker behaviour, showing the info
                        // window and moving the camera, to the map.
                        return false;
                    }
                });
                map.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Markers are matched to bonuses by title, and the loop does not stop at a
                        // match, so every bonus with an equal title triggers activateFragment.
                        for (int i = 0; i < list.size(); i++) {
                            if (marker.getTitle().equals(list.get(i).getTitle())) {
                                getActivator().activateFragment(
                                        new BonusScreen().
                                                setBonus(list.get(i)).
                                                setPrevFragment(MapBonuses.this)
                                );
                            }
                        }
                    }
                });
                map.googleMap.getUiSettings().setMapToolbarEnabled(true);
            }
        });
        ((FragmentActivity) getActivator()).getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, map).commit();
        // startMove is bound in initHolder, so that step must have run before this line hides it.
        startMove.setVisibility(View.GONE);
    }

    @Override
    public void initHolder(View view) {
        startMove = view.findViewById(R.id.startMove);
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a previous fragment exists to go back to; false leaves the back
        // press to the caller.
        if (getPrevFragment() != null) {
            getActivator().activateFragment(getPrevFragment());
            return true;
        } else {
            return false;
        }
    }

    public void ChangeLocation(LatLng latLng) {
        // The map is cleared before updateBonuses so the markers are added afresh after the tapped
        // point is applied.
        map.ClearMap();
        map.UpdateMe(latLng, 3);
        updateBonuses();
    }

    private void updateBonuses() {
        for (int i = 0; i < list.size(); i++) {
            map.addBonus(list.get(i), i);
        }
    }
}

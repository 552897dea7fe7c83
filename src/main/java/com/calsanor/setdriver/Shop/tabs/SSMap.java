/*
 * Shows the shop's location on a map tab and opens a route screen to it. The MMap fragment is
 * built in onResume, not in onCreateView, and the firstTime flag keeps it from being rebuilt on
 * every resume. Once the map is ready it centres on the shop at zoom 16 and adds a marker. Marker
 * taps, map taps and the route button all lead to openRoute, which also re-arms firstTime.
 */
package com.calsanor.setdriver.Shop.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.calsanor.setdriver.Activity.MapShop;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class SSMap extends FragmentWithProgress implements View.OnClickListener{
    ShopAnswer answer;
    Request order;
    MMap map;
    private View buttonRoute;
    /**
     * True until the map is built; openRoute sets it back so the next onResume builds a new map
     * fragment.
     */
    boolean firstTime = true;

    public FragmentWithProgress setValues(ShopAnswer answer, Request order) {
        this.answer = answer;
        this.order = order;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_shop_map, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return answer == null || order == null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        buttonRoute.setOnClickListener(this);
    }

    @Override
    public void initHolder(View Container) {
        buttonRoute = Container.findViewById(R.id.buttonRoute);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonRoute:
                openRoute();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstTime) {
            firstTime = false;
            // The flag is cleared before this check, so without an order no map is built on this
            // or any later resume.
            if (order == null) return;
            map = new MMap().setReadyListener(new MMap.ReadyListener() {
                @Override
                public void Ready() {
                    // The camera move and the marker are skipped when the shop has no coordinates,
                    // but the click listeners are still set.
                    if (answer.getLatLng() != null) {
                        map.setPos(answer.getLatLng(), 16);
                        map.addMarker(answer.getLatLng(), MMap.MAGAZINE);
                    }
                    map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            openRoute();
                            // Returning false lets Google Maps also run its default marker
                            // handling after the route screen is requested.
                            return false;
                        }
                    });
                    map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            openRoute();
                        }
                    });
                }
            });
            // Replaces whatever is in the mapView container with the new map, so a rebuild after
            // openRoute does not stack two maps.
            getChildFragmentManager().beginTransaction().replace(R.id.mapView, map).commit();
        }
    }

    /**
     * Does nothing when the shop has no coordinates; otherwise it opens MapShop with the shop as
     * the route end.
     */
    public void openRoute() {
        if (answer.getLatLng() != null) {
            getActivator().activateFragment(new MapShop().setEnd(answer.getLatLng()));
            firstTime = true;
        }
    }
}

/*
 * Shows the shop answers to one request as numbered markers on a small map and lets the user open
 * any answer's screen from its info window. setList and setOrder must both be called first;
 * notHaveData reports true while either is null. When the MMap fragment is ready, updateMagazins
 * adds one marker per answer and setPosAnswers receives the list; map taps go to ChangeLocation,
 * which marks the tapped point and redraws the answers. The navigation button from the shared
 * layout is hidden here.
 */
package com.calsanor.setdriver.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.calsanor.setdriver.Fragment.MMap;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Shop.ShopScreen;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

import java.util.ArrayList;

public class MapShopAnswers extends FragmentWithProgress {
    public Request order;
    ArrayList<ShopAnswer> list;
    private MMap map;
    private View startMove;

    public MapShopAnswers setList(ArrayList<ShopAnswer> list){
        this.list = list;
        return this;
    }

    public MapShopAnswers setOrder(Request request){
        this.order = request;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_map_min, container, false);

    }

    @Override
    protected boolean notHaveData() {
        return list==null || order==null;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);


        // The title depends on order.getType(), so order must be non-null when the view is
        // created.
        getActivator().setTitle(getTextTitle(order.getType()));
        map = new MMap().setReadyListener(new MMap.ReadyListener() {
            @Override
            public void Ready() {
                // setPosAnswers runs right away below and again once the map has finished loading.
                map.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.setPosAnswers(list);
                    }
                });
                map.googleMap.getUiSettings().setAllGesturesEnabled(true);
                updateMagazins();
                map.setPosAnswers(list);
                map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        ChangeLocation(latLng);
                    }
                });
                map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        return false;
                    }
                });
                map.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Each answer's expected title is rebuilt as № plus its one-based index
                        // plus its title, e.g. index 0 titled Alfa gives "№1 Alfa"; each index
                        // whose text equals the tapped marker's title opens ShopScreen for that
                        // answer, with this fragment set as the previous one.
                        for(int i=0; i<list.size(); i++){
                            if(marker.getTitle().equals("№"+(i+1)+" "+list.get(i).getTitle())){
                                getActivator().activateFragment(new ShopScreen().setOrderAnswer(order, list.get(i)).setPrevFragment(MapShopAnswers.this));
                            }
                        }
                    }
                });
                map.googleMap.getUiSettings().setMapToolbarEnabled(true);
            }
        });
        ((FragmentActivity) getActivator()).getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, map).commit();

        startMove.setVisibility(View.GONE);
    }


    @Override
    public void initHolder(View rootView) {
        startMove = rootView.findViewById(R.id.startMove);
    }


    @Override
    public boolean onBackPressed() {
        // Back goes to the previous fragment if one is set and returns true; otherwise false
        // leaves it to the caller.
        if(getPrevFragment()!=null){
            getActivator().activateFragment(getPrevFragment());
            return true;
        }
        return false;
    }

    /**
     * Maps the request type to a title: 0, 1, 2 and 3 each have their own string, and any other
     * value gets the same title as 1.
     */
    private String getTextTitle(int mode){
        switch (mode){
            case 0:
                return getString(R.string.title_answ_sto);
            case 1:
                return getString(R.string.title_answ_parts);
            case 2:
                return getString(R.string.title_answ_eva);
            case 3:
                return getString(R.string.title_answ_mag);
            default:
                return getString(R.string.title_answ_parts);

        }

    }

    /**
     * Clearing removes the answer markers too, so after marking the tapped point (YOU) they are
     * added back.
     */
    public void ChangeLocation(LatLng latLng){
        map.ClearMap();
        map.UpdateMe(latLng,MMap.YOU);
        updateMagazins();
    }


    private void updateMagazins(){
        // Indexes passed to addAnswer are zero-based, while the info-window match above numbers
        // from one.
        for(int i=0; i<list.size(); i++){
            map.addAnswer(list.get(i),i);
        }
    }


}

/*
 * Shows a Google map inside a child SupportMapFragment and lets the host place route and shop
 * markers on it. On the first resume initMap requests the map asynchronously. onMapReady then
 * stores the map, marks the fragment ready, notifies the ReadyListener and installs PopupAdapter,
 * which builds info windows from a ShopAnswer tag. Until that callback has run googleMap is null,
 * so addMarker, setPos and addBasketAnswer must wait for the listener or for isReady() to return
 * true; before then UpdateMe only records its positions. The start and end points live in shared
 * fields, and both route markers are redrawn on each UpdateMe after the map is cleared.
 */
package com.calsanor.setdriver.buy.delivery.dot;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.bonuses.one.ScheduleDay;

import java.util.Calendar;

public class FMMapDot extends Fragment implements OnMapReadyCallback {



    /**
     * Called once, from onMapReady, so it must be set through setReadyListener before the map
     * loads or the notification is missed.
     */
    public ReadyListener listener = null;
    private boolean isReady=false;
    public GoogleMap googleMap;
    public String length="";
    boolean firstResume=true;
    /**
     * When true, info windows hide their action button; the value is handed to PopupAdapter when
     * the map becomes ready.
     */
    private boolean isHide=false;

    /**
     * Returns this so it can be chained after construction; both values are read in onMapReady, so
     * it must run before that callback.
     */
    public FMMapDot setReadyListener(ReadyListener listener,boolean isHide){
        this.listener=listener;
        this.isHide=isHide;
        return this;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the child map fragment with id mapView that initMap
        // looks up.
        return inflater.inflate(R.layout.f_f_contacts,container,false);
    }



    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // The firstResume flag makes the map load once per fragment instance, not on every resume.
        if(firstResume) {
            initMap();
            firstResume=false;
        }
    }

    @Override
    public void onMapReady(GoogleMap readyMap) {
        googleMap=readyMap;
        if (googleMap!=null){
            isReady=true;

            // The my-location layer is only touched when a fine or coarse location permission is
            // granted, because the platform call requires one.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(false);
            }

            // googleMap is already set at this point, so the host can add markers from inside
            // Ready().
            if (listener!=null)
                listener.Ready();
            readyMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater(),isHide));


        }
    }

    public boolean isReady(){
        return isReady;
    }

    private void initMap() {


        // If the layout has no such child fragment, the lookup yields null, the
        // NullPointerException is only logged and onMapReady never runs.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        try {
            supportMapFragment.getMapAsync(this);
        }catch (NullPointerException e){
            Log.e("mapApp",e.toString());
        }
    }

    public LatLng start,end;
    /**
     * Marker type codes passed to addMarker and UpdateMe; getIcon and getTitle turn each one into
     * a drawable and a title string.
     */
    public static final int START=0,END=1,MAGAZINE=2,YOU=3, SHOP_MIN=4, START_SPACE = 5;
    public static final int SHOP_MIN_CLOSED = 6;

    /**
     * Builds the body of a marker's info window and reuses one inflated view for every marker.
     */
    class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        private View popup=null;
        private LayoutInflater inflater=null;
        private final boolean isHide;

        PopupAdapter(LayoutInflater inflater,boolean isHide) {
            this.inflater=inflater;
            this.isHide=isHide;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Returning null keeps the default window frame and makes the map ask getInfoContents
            // for the body.
            return(null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The view is inflated once and refilled on every call, so every field has to be set
            // on every path or it keeps the previous marker's values.
            if (popup == null) {
                popup = inflater.inflate(R.layout.el_snippet_2, null);
            }

            TextView title = popup.findViewById(roadkit.by.R.id.title);
            title.setText(marker.getTitle());
            TextView snippet = popup.findViewById(R.id.snippet);
            TextView comment = popup.findViewById(roadkit.by.R.id.comment);


            SpannableStringBuilder sb=new SpannableStringBuilder();
            boolean flagSec=true;
            StyleSpan bss =new StyleSpan(Typeface.BOLD);
            int start=0,end = 0;
            // Markers from addBasketAnswer carry a ShopAnswer tag; markers from addMarker have
            // none and get blank fields.
            if (marker.getTag()!=null) {

                ((TextView) popup.findViewById(R.id.address)).setText(((ShopAnswer) marker.getTag()).getAddress());
                if (((ShopAnswer) marker.getTag()).getDescription() != null) {
                    comment.setText(((ShopAnswer) marker.getTag()).getDescription());
                    comment.setVisibility(View.VISIBLE);
                } else {
                    comment.setVisibility(View.GONE);
                }
                // today's schedule line is shown in bold
                for (ScheduleDay sc : ((ShopAnswer) marker.getTag()).getSchedule()) {

                    // start is taken before the separating newline is appended, so for any day but
                    // the first the bold span also covers the preceding line break.
                    if (sc.isToday(Calendar.getInstance()))
                        start = sb.length();
                    if (flagSec)
                        flagSec = false;
                    else sb.append("\n");
                    sb.append(sc.getDayMin()).append(" - ").append(sc.getTime());
                    if (sc.isToday(Calendar.getInstance()))
                        end = sb.length();

                }
                // If no day matches today, start and end stay 0 and the span is empty. Example: a
                // schedule of two days where the second is today gives start equal to the length
                // of the first line and end equal to the full text length.
                sb.setSpan(bss, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                snippet.setText(sb);
            } else {
                ((TextView) popup.findViewById(R.id.address)).setText("");
                comment.setVisibility(View.GONE);
                snippet.setText("");
            }

            ((TextView)popup.findViewById(R.id.button)).setText("Забирать заказы здесь");
            // With isHide the text is replaced and then the button is hidden, so only the GONE
            // state shows.
            if(isHide){
                ((TextView)popup.findViewById(R.id.button)).setText("Выбрать точку самовывоза");
                popup.findViewById(R.id.button).setVisibility(View.GONE);
            }
            return(popup);
        }
    }
    public void addMarker(LatLng latLng, int type) {
        if (latLng==null)return;
        // Route markers are draggable; shop markers added by addBasketAnswer are not.
        googleMap.addMarker(new MarkerOptions().position(latLng)
                .title(getTitle(type)).draggable(true).icon(BitmapDescriptorFactory.fromResource( getIcon(type) ) ));
    }

    /**
     * SHOP_MIN, SHOP_MIN_CLOSED, MAGAZINE and END have their own icons; START, YOU, START_SPACE
     * and any other value fall back to ic_first.
     */
    private int getIcon(int type){
        switch (type){
            case SHOP_MIN:return R.drawable.ic_action_name;
            case SHOP_MIN_CLOSED:return R.drawable.ic_shop_closed;
            case MAGAZINE:
            case END:
                return R.drawable.ic_second;

        }
        return R.drawable.ic_first;

    }
    /**
     * Types without a case, including START_SPACE and both shop types, get an empty title.
     */
    private String getTitle(int type){
        switch (type){

            case MAGAZINE:
                    return App.APP.getString(R.string.ui_mag_icon);

            case START : return App.APP.getString(R.string.ui_car_icon);
            case YOU : return App.APP.getString(R.string.ui_you_icon);
            case END:return App.APP.getString(R.string.ui_end_ixon);


        }
        return "";
    }

    /**
     * Example: UpdateMe(p, START_SPACE) stores p in start and draws it as START_SPACE, giving icon
     * ic_first and an empty title, while UpdateMe(p, START) gives the same icon with the car
     * title. An unknown type changes no position but still redraws.
     */
    public void UpdateMe(LatLng pos,int type) {
            boolean isStartSpace = false;
            switch (type) {
                // START_SPACE also sets the start point
                case START_SPACE : isStartSpace = true;
                case START:
                case YOU:start = pos;break;
                case MAGAZINE:
                case END:end =pos;break;
            }

            if(googleMap==null)return;

            // Clearing removes every marker, shop markers from addBasketAnswer included, before
            // both route markers are redrawn; a start or end still null is skipped by addMarker.
            googleMap.clear();

            if (isStartSpace) {
                addMarker(start, START_SPACE);
            }else{
                addMarker(start, START);
            }

            addMarker(end,END);

    }
    public void setPos(LatLng latLng,int zoom){
        // The camera jumps straight to the target at the given zoom level, without animation.
        CameraPosition pos = new CameraPosition.Builder().target(latLng).zoom(zoom).build();
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(pos));
    }
    public void addBasketAnswer(ShopAnswer answer, boolean isClosed){
        // Shops without coordinates get no marker.
        if (answer.getLatLng()==null)return;
        Marker googleMapMarker = googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource( getIcon(isClosed ? SHOP_MIN_CLOSED : SHOP_MIN) ))
                .position(answer.getLatLng()).title(answer.getTitle()));
        // The tag lets PopupAdapter read the shop's address, description and schedule when the
        // marker is tapped.
        googleMapMarker.setTag(answer);



    }

    /**
     * Joins the schedule as lines of day minus time, the same text as the info window but without
     * bold marking.
     */
    private String getMapSubText(ShopAnswer answer) {
        StringBuilder sb=new StringBuilder();
        boolean first=true;
        for (ScheduleDay sc : answer.getSchedule()){
            if(first)
                first=false;
            else sb.append("\n");
            sb.append(sc.getDayMin());
            sb.append(" - ").append(sc.getTime());

        }
        return sb.toString();

    }


    public interface ReadyListener{
        void Ready();
    }
}

/*
 * Shows a Google Map inside a child SupportMapFragment and draws route endpoints and shop markers
 * on it. The first onResume asks the child fragment for the map. onMapReady then stores the map,
 * sets the ready flag, calls the ReadyListener and installs PopupAdapter. Callers then use
 * UpdateMe to set and redraw the start and end markers, setPos to move the camera, and
 * addBasketAnswer to add shop markers tagged with their ShopAnswer. PopupAdapter reads that tag to
 * list the shop's schedule with today's line in bold. addMarker, setPos and addBasketAnswer use
 * googleMap directly, so they must run only after onMapReady has supplied the map.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.map;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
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

public class FMMap extends Fragment implements OnMapReadyCallback {

    /**
     * Marker type codes. getTitle and getIcon use them to pick a marker's title and icon, and
     * UpdateMe uses them to decide whether a position becomes start or end.
     */
    public static final int END = 1;
    public static final int MAGAZINE = 2;
    public static final int START = 0;
    public static final int YOU = 3;
    public static final int SHOP_MIN = 4;
    public static final int START_SPACE = 5;
    public static final int SHOP_MIN_CLOSED = 6;

    /**
     * Called once from onMapReady when a non-null map arrives, so the caller knows marker and
     * camera calls can begin.
     */
    public interface ReadyListener {
        void Ready();
    }

    public ReadyListener listener = null;
    private boolean isHide = false;

    /**
     * Returns this so it can be chained. isHide is read when onMapReady builds PopupAdapter, so it
     * must be set before the map arrives to take effect.
     */
    public FMMap setReadyListener(ReadyListener listener, boolean isHide) {
        this.listener = listener;
        this.isHide = isHide;
        return this;
    }

    /**
     * Null until onMapReady runs.
     */
    public GoogleMap googleMap;

    private boolean isReady = false;
    /**
     * Last endpoints stored by UpdateMe, which redraws both of them on every call.
     */
    public LatLng start;
    public LatLng end;
    public String length = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must hold a SupportMapFragment with id mapView, because initMap
        // looks it up by that id.
        return inflater.inflate(R.layout.f_f_contacts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Makes sure the map is requested only on the first onResume of this fragment instance, not on
     * every return to the foreground.
     */
    boolean needsInit = true;

    @Override
    public void onResume() {
        super.onResume();
        if (needsInit) {
            initMap();
            needsInit = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The field is assigned even when the map is null, but isReady and the listener change
        // only for a non-null map.
        this.googleMap = googleMap;
        if (googleMap != null) {
            isReady = true;
            if (listener != null) {
                listener.Ready();
            }
            googleMap.setInfoWindowAdapter(new PopupAdapter(getLayoutInflater(), isHide));
        }
    }


    public boolean isReady() {
        return isReady;
    }

    /**
     * If the child map fragment is not found, the NullPointerException is logged and getMapAsync
     * is never called. The map then never arrives, so isReady stays false and the listener is
     * never called.
     */
    private void initMap() {
        try {
            SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView));
            mapFragment.getMapAsync(this);
        } catch (NullPointerException exception) {
            Log.e("mapApp", exception.toString());
        }
    }

    /**
     * A null position is skipped, so UpdateMe can redraw while start or end is still unset.
     * Markers are draggable, and their title and icon come from the type code.
     */
    public void addMarker(LatLng position, int type) {
        if (position == null) {
            return;
        }
        MarkerOptions options = new MarkerOptions()
                .position(position)
                .title(getTitle(type))
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(getIcon(type)));


        googleMap.addMarker(options);
    }

    /**
     * START_SPACE, SHOP_MIN, SHOP_MIN_CLOSED and any unknown code give an empty title, so only the
     * endpoint and user markers carry text in their popups.
     */
    private String getTitle(int type) {
        switch (type) {
            case START:
                return App.APP.getString(R.string.ui_car_icon);
            case START_SPACE:
                return "";
            case END:
                return App.APP.getString(R.string.ui_end_ixon);
            case MAGAZINE:
                return App.APP.getString(R.string.ui_mag_icon);
            case YOU:
                return App.APP.getString(R.string.ui_you_icon);
            case SHOP_MIN:
            case SHOP_MIN_CLOSED:
                return "";
        }
        return "";
    }


    /**
     * Stores latLng into start or end by type. If the map is ready, it then clears the map and
     * redraws both endpoints. END and MAGAZINE both set end and redraw it with END's title. YOU
     * sets start and redraws it as START. Example: UpdateMe(p, MAGAZINE) sets end to p, then draws
     * start with the car title and p with the end title. If the map is not ready yet, the
     * positions are still stored and drawn on the next call made after the map arrives.
     */
    public void UpdateMe(LatLng latLng, int type) {

        boolean addStart = false;
        switch (type) {
            // Falls through to START, so start is set as well, but the flag makes start draw with
            // an empty title.
            case START_SPACE:
                addStart = true;
            case START:
                start = latLng;
                break;
            case END:
            case MAGAZINE:
                end = latLng;
                break;
            case YOU:
                start = latLng;
                break;
        }
        if (googleMap != null) {
            // Clears every marker, including the shop markers added by addBasketAnswer, so those
            // must be added again after an update.
            googleMap.clear();
            if (addStart) {
                addMarker(start, START_SPACE);
            } else {
                addMarker(start, START);
            }
            addMarker(end, END);
        }
    }

    /**
     * Jumps the camera straight to the target and zoom level, without animating.
     */
    public void setPos(LatLng latLng, int zoom) {
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(zoom)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.moveCamera(cameraUpdate);
    }


    /**
     * Answers without coordinates are skipped. The ShopAnswer is stored as the marker tag so
     * PopupAdapter can read its schedule, and isClosed picks the closed-shop icon.
     */
    public void addBasketAnswer(ShopAnswer answer, boolean isClosed) {
        if (answer.getLatLng() == null) {
            return;
        }
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .icon(BitmapDescriptorFactory.fromResource(getIcon(isClosed ? SHOP_MIN_CLOSED : SHOP_MIN)))
                .position(answer.getLatLng())
                .title(answer.getTitle())
        );
        marker.setTag(answer);
    }


    /**
     * Joins the schedule into lines of the form "dayMin - time", with a newline only between
     * lines. Example: two days give "A - t1\nB - t2", with no trailing newline.
     */
    private String getMapSubText(ShopAnswer answer) {
        StringBuilder builder = new StringBuilder();

        boolean first = true;
        for (ScheduleDay day : answer.getSchedule()) {
            if (first) {
                first = false;
            } else {
                builder.append("\n");
            }
            builder.append(day.getDayMin());
            builder.append(" - ");
            builder.append(day.getTime());

        }
        return builder.toString();
    }

    /**
     * Codes not listed here, including YOU and START_SPACE, fall to the default and get the same
     * icon as START.
     */
    private int getIcon(int id) {
        switch (id) {

            case START:
            default:
                return R.drawable.ic_first;
            case END:
            case MAGAZINE:
                return R.drawable.ic_second;

            case SHOP_MIN:
                return R.drawable.ic_action_name;
            case SHOP_MIN_CLOSED:
                return R.drawable.ic_shop_closed;
        }
    }

    /**
     * Because getInfoWindow returns null, the map keeps its default window frame and fills it with
     * the view from getInfoContents. One popup view is inflated and reused for every marker.
     */
    class PopupAdapter implements GoogleMap.InfoWindowAdapter {
        private View popup = null;
        private LayoutInflater inflater = null;
        private final boolean isHide;

        PopupAdapter(LayoutInflater inflater, boolean isHide) {
            this.inflater = inflater;
            this.isHide = isHide;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return (null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            if (popup == null) {
                popup = inflater.inflate(R.layout.el_snippet, null);
            }

            TextView tv = popup.findViewById(roadkit.by.R.id.title);
            tv.setText(marker.getTitle());

            tv = popup.findViewById(R.id.snippet);

            // Builds the schedule text and records where today's line begins and ends, so that
            // range can be set in bold.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            boolean first = true;
            // If no day matches today, both stay 0 and the bold span is empty. Example: lines "Mon
            // - 9-18" (10 chars) and "Tue - 9-18" with Tue as today give ind 10 and indEnd 21. The
            // span then covers the newline before the Tue line and the line itself.
            int ind = 0;
            int indEnd = 0;
            // The popup is reused, so an untagged marker clears the previous marker's schedule.
            if (marker.getTag() != null) {
                for (ScheduleDay day : ((ShopAnswer) marker.getTag()).getSchedule()) {
                    // Each isToday check gets a fresh Calendar for the current moment. If more
                    // than one day matches, the last match sets both bounds.
                    if (day.isToday(Calendar.getInstance())) {
                        ind = ssb.length();
                    }
                    if (first) {
                        first = false;
                    } else {
                        ssb.append("\n");
                    }
                    ssb.append(day.getDayMin());
                    ssb.append(" - ");
                    ssb.append(day.getTime());
                    if (day.isToday(Calendar.getInstance())) {
                        indEnd = ssb.length();
                    }
                }
                ssb.setSpan(bss, ind, indEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                tv.setText(ssb);
            } else tv.setText("");
            // The view is reused and isHide never changes for this adapter, so once the button is
            // hidden it stays hidden for every marker.
            if(isHide){
                popup.findViewById(R.id.button).setVisibility(View.GONE);
            }
            return (popup);
        }
    }
}

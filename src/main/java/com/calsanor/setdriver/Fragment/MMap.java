/*
 * Hosts a Google Map inside a child SupportMapFragment and provides helpers that place markers,
 * draw a route line and move the camera. On the first onResume the child map is looked up and
 * asked for its map asynchronously. onMapReady stores the GoogleMap, sets isReady and calls the
 * ReadyListener. Callers should wait for that callback, or check isReady, before using the drawing
 * methods, because those methods use googleMap directly. UpdateMe keeps the start and end points
 * as state and redraws both markers after clearing the map, and ClearMap resets them. Shop and
 * bonus markers get icons rendered from an inflated layout into a bitmap.
 */
package com.calsanor.setdriver.Fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.Models.Location;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.bonuses.api.Bonus;

import java.util.ArrayList;
import java.util.List;

public class MMap extends Fragment implements OnMapReadyCallback {

    /**
     * Marker type codes passed to addMarker and UpdateMe; they pick the title in getTitle and the
     * drawable in getIcon(int).
     */
    public static final int START = 0;
    public static final int END = 1;
    public static final int MAGAZINE = 2;
    public static final int YOU = 3;
    public static final int SHOP_MIN = 4;
    public static final int START_SPACE = 5;

    /**
     * Null until onMapReady runs; addMarker, ClearMap, setPos, addLine and the other drawing
     * methods need it set before they are called.
     */
    public GoogleMap googleMap;
    private boolean isReady = false;
    /**
     * Route endpoints kept between UpdateMe calls, so one can change while the other stays; both
     * are nulled by ClearMap.
     */
    public LatLng start, end;
    /**
     * Reset to an empty string by ClearMap.
     */
    public String length = "";
    /**
     * Makes initMap run on the first onResume only, so the async map request is not repeated each
     * time the fragment resumes.
     */
    boolean firstResume = true;
    /**
     * Callback fired from onMapReady whenever a non-null map arrives.
     */
    public interface ReadyListener{
        public void Ready();
    }
    public ReadyListener listener = null;
    /**
     * Returns this so it can be chained; set it before the map becomes ready, since Ready is only
     * called from onMapReady.
     */
    public MMap setReadyListener(ReadyListener l){
        listener = l;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the child map fragment with id mapView, which initMap
        // looks up later.
        return layoutInflater.inflate(R.layout.f_contacts, container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            initMap();
            firstResume = false;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;

        // Only a non-null map marks the fragment ready and notifies the listener.
        if (googleMap!=null){
            isReady = true;
            if (listener!= null)
            listener.Ready();
        };
    }
    public boolean isReady(){
        return isReady;
    }

    /**
     * Finds the child map by id in the child fragment manager and requests the map asynchronously.
     * If the fragment is not found, the resulting NullPointerException is logged and onMapReady
     * never fires.
     */
    private void initMap(){
        try {
            // Интсанцируем Google Map SupportMapFragment, и устанавливаем слушателя.
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.mapView);
            mapFragment.getMapAsync(this);

        }
        catch(NullPointerException exception){
            Log.e("mapApp", exception.toString());
        }
    }
    /**
     * Null positions are skipped, which lets UpdateMe pass an endpoint that has not been set yet.
     * The type picks both the title and the icon; for example MAGAZINE takes its title from
     * ui_mag_icon and uses the ic_second drawable.
     */
    public void addMarker(LatLng pos, int type){
        if (pos == null) return;
        googleMap.addMarker(new MarkerOptions()
                .position(pos)
                .title(getTitle(type))
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(getIcon(type)))
        );
    }

    /**
     * Types without a case here, such as START_SPACE and SHOP_MIN, get an empty title.
     */
    private String getTitle(int type) {
        switch (type){
            case START : return App.APP.getString(R.string.ui_car_icon);
            case MAGAZINE :return App.APP.getString(R.string.ui_mag_icon);
            case END : return App.APP.getString(R.string.ui_end_ixon);
            case YOU : return App.APP.getString(R.string.ui_you_icon);
        }
        return "";
    }

    /**
     * Stores latLng as start or end according to type, then redraws: it clears the map, adds the
     * start marker and the end marker, and requests the route when both points exist. START,
     * START_SPACE and YOU all set start; END and MAGAZINE both set end. Example: UpdateMe(p, END)
     * with start already set keeps start, replaces end and redraws both. The point is stored even
     * while the map is not ready, so a later call will draw it.
     */
    public void UpdateMe(LatLng latLng, int type){
        // Remembers a START_SPACE update so the start marker is drawn with that type, getting its
        // empty title instead of START's title.
        boolean s = false;
        switch (type){
            case START : start = latLng;break;
            case START_SPACE : start = latLng; s = true; break;
            case END :
            case MAGAZINE : end = latLng; break;
            case YOU : start = latLng; break;
            default:break;
        }

        if (googleMap !=null){
            // Clearing removes every marker and polyline, including shop and bonus markers, so
            // callers must add those again after this.
            googleMap.clear();
            if (s)addMarker(start,START_SPACE);
            else addMarker(start,START);
            addMarker(end,END);
            if (start!=null&&end!=null)
                getRoute(start,end);

        }
    }
    /**
     * Needs a ready map, since googleMap is used directly.
     */
    public void ClearMap(){
        start = null;
        end = null;
        length = "";
        googleMap.clear();
    }

    /**
     * Позиция для открытой карты
     */
    public void setPos(LatLng pos, int zoom) {

        // Moves the camera without animation to pos at the given zoom level; bearing and tilt stay
        // at the builder defaults.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(pos)      // Center Set
                .zoom(zoom)  // Zoom Set
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        googleMap.moveCamera(cameraUpdate);


    }

    /**
     * Draws the route as a geodesic polyline and fits the camera around every point with 25 pixels
     * of padding. An empty list leaves the bounds builder with no points, and build then throws
     * IllegalStateException.
     */
    public void addLine(List<LatLng> lines) {
        PolylineOptions polyOpt = new PolylineOptions().addAll(lines).visible(true).geodesic(true)
                .color(getResources().getColor(R.color.greenDark)).width(Constants.LINE_WIDTH);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (LatLng latLng : lines) {
            builder.include(latLng);
        }

        googleMap.addPolyline(polyOpt);

        // The line is added first and the camera is moved afterwards, so the fitted view already
        // shows the drawn route.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 25);
        googleMap.moveCamera(cameraUpdate);
    }

    public void getRoute(LatLng start, LatLng end){
        System.out.println("Exc = start route");
    }

    /**
     * Adds a numbered marker whose icon is a rendered bitmap of the shop's title and price; num is
     * zero-based, so num 0 shows as №1. Answers without a position are skipped, and any exception
     * while building or adding the marker is dropped, which leaves that answer off the map.
     */
    public void addAnswer(ShopAnswer answer, int num){
        if (answer.getLatLng()==null) return;
        try {
            googleMap.addMarker(new MarkerOptions()
                    .position(answer.getLatLng())
                    .title("№"+(num+1)+" "+answer.getTitle())
                    .snippet(getString(R.string.ui_go_to_magazine))
                    .icon(getIcon(answer, num))
            );
        }catch (Exception w){

        }
    }
    /**
     * Works like addAnswer but uses the small shop drawable instead of a rendered label, and shows
     * the delivery snippet.
     */
    public void addBasketAnswer(ShopAnswer answer, int i){
        if (answer.getLatLng()==null)return;
        try{
            googleMap.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(getIcon(SHOP_MIN)))
                    .position(answer.getLatLng())
                    .title("№"+(i+1)+" "+answer.getTitle())
                    .snippet(getString(R.string.ui_delivery_from_this))
            );
        }catch (Exception e){

        }

    }
    /**
     * Adds one marker per location of the bonus, all with the same title; the icon is rendered
     * again for each location. A failing location is skipped and the loop goes on with the next
     * one.
     */
    public void addBonus(Bonus bonus, int num){
        if (bonus.getListLocations()==null) return;
        for (Location l : bonus.getListLocations())
            try {
                googleMap.addMarker(new MarkerOptions()
                                .position(l.getLatLng())
                                .title(bonus.getTitle())
                                .snippet(getString(R.string.ui_go_to_bonus))
                                .icon(getIcon(bonus, num))
                );
            }catch (Exception e){

            }
    }
    /**
     * Renders the el_map_icon layout to a bitmap. It inflates the layout with no parent, fills in
     * the title and price, and measures with UNSPECIFIED specs so the view takes its natural size.
     * It then lays the view out at that size and takes the drawing cache. Without the measure and
     * layout steps the view would have zero size and yield no bitmap. Needs an attached activity,
     * since getActivity is dereferenced.
     */
    public BitmapDescriptor getIcon(ShopAnswer m, int num){

        RelativeLayout ll = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.el_map_icon, null, false);

        TextView t = ll.findViewById(R.id.textTitle);
        t.setText(Constants.makeManyLinesString("№"+(num+1)+" "+m.getTitle()));
        TextView t1 = ll.findViewById(R.id.textCost);
        t1.setText(m.getPriceAnswer());

        ll.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        Bitmap bitmap = ll.getDrawingCache();
        return  BitmapDescriptorFactory.fromBitmap(bitmap);
    }
    /**
     * Uses the same rendering steps as the shop icon, but the layout comes from the bonus and the
     * second line shows its cost; num does not appear in the text.
     */
    public BitmapDescriptor getIcon(Bonus n, int num){

        RelativeLayout ll = (RelativeLayout) getActivity().getLayoutInflater().inflate(n.getMapIcon(), null, false);

        TextView t = ll.findViewById(R.id.textTitle);
        t.setText(Constants.makeManyLinesString(n.getTitle()));
        TextView t1 = ll.findViewById(R.id.textCost);
        t1.setText(n.getCostString());

        ll.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        Bitmap bitmap = ll.getDrawingCache();
        return  BitmapDescriptorFactory.fromBitmap(bitmap);
    }


    /**
     * A single answer is centred at zoom 16, because bounds around one point have no extent. Two
     * or more answers are fitted into bounds with 25 pixels of padding, and each of them must have
     * a position.
     */
    public void setPosAnswers(ArrayList<ShopAnswer> answers) {
        if (answers.size()==0) return;

        if (answers.size()==1){
            setPos(answers.get(0).getLatLng(), 16);
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (ShopAnswer a : answers) {
            builder.include(a.getLatLng());
        }

        // IllegalStateException, which newLatLngBounds throws before the map view has been laid
        // out, is printed and the camera stays where it was.
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 25);
            googleMap.moveCamera(cameraUpdate);
        }catch (IllegalStateException e){e.printStackTrace();}
    }
    /**
     * The zoom-16 shortcut applies only when there is one bonus with exactly one location;
     * otherwise every location of every bonus goes into the bounds. Example: one bonus with three
     * locations is fitted to bounds, not centred.
     */
    public void setPosBonuses(ArrayList<Bonus> bonuses) {
        if (bonuses.size()==0) return;
        if (bonuses.size()==1 && bonuses.get(0).getListLocations().size()==1){
            setPos(bonuses.get(0).getListLocations().get(0).getLatLng(), 16);
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Bonus a : bonuses) {
            for (Location l : a.getListLocations())
            builder.include(l.getLatLng());
        }

        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 25);
            googleMap.moveCamera(cameraUpdate);
        }catch (IllegalStateException e){e.printStackTrace();}
    }
    /**
     * Has no single-point shortcut, so even one location is passed through newLatLngBounds.
     */
    public void setPosLoc(ArrayList<Location> locations) {
        if (locations.size()==0) return;

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (Location a : locations) {
            builder.include(a.getLatLng());
        }

        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), 25);
            googleMap.moveCamera(cameraUpdate);
        }catch (IllegalStateException e){e.printStackTrace();}
    }

    /**
     * MAGAZINE and END share ic_second, SHOP_MIN uses ic_action_name, and every other type,
     * including START, YOU and START_SPACE, falls back to ic_first.
     */
    private int getIcon(int type) {
        switch (type){
            case MAGAZINE: case END: return R.drawable.ic_second;
            case SHOP_MIN: return R.drawable.ic_action_name;
            default: return R.drawable.ic_first;
        }
    }

    /**
     * Adds small untitled shop markers; each position must be non-null and the map ready.
     */
    public void addShops(ArrayList<LatLng> bonus) {
        for (LatLng a : bonus) {
            googleMap.addMarker(new MarkerOptions()
                    .position(a)
                    .icon(BitmapDescriptorFactory.fromResource(getIcon(SHOP_MIN)))
            );
        }
    }
    /**
     * Marks one location of a bonus, labelling its rendered icon with the location's address
     * instead of the bonus cost. Exceptions are dropped, so on failure the marker is simply
     * absent.
     */
    public void addBonusMarker(Location l, Bonus bonus) {
        try {
            googleMap.addMarker(new MarkerOptions()
                    .position(l.getLatLng())
                    .title(bonus.getTitle())
                    .icon(getIcon(bonus,l))
            );
        }catch (Exception e){

        }
    }
    /**
     * Uses the same render-to-bitmap steps as the other bitmap getIcon overloads; getActivity must
     * be non-null.
     */
    private BitmapDescriptor getIcon(Bonus n, Location l){

        RelativeLayout ll = (RelativeLayout) getActivity().getLayoutInflater().inflate(n.getMapIcon(), null, false);

        TextView t = ll.findViewById(R.id.textTitle);
        t.setText(Constants.makeManyLinesString(n.getTitle()));
        TextView t1 = ll.findViewById(R.id.textCost);
        t1.setText(l.address);

        ll.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        ll.layout(0, 0, ll.getMeasuredWidth(), ll.getMeasuredHeight());
        ll.setDrawingCacheEnabled(true);
        ll.buildDrawingCache();
        Bitmap bitmap = ll.getDrawingCache();
        return  BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}

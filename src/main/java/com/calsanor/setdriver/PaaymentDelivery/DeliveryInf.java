/*
 * Pickup tab: shows the chosen city's pickup text and a map centred on the city's location. The
 * map carries a search circle of radius kilometres and markers for the ShopAnswer items that
 * getDeliveries returns for that point. Moving the point through UpdateLocation redraws the map
 * and starts a request. The status field keeps at most one request in flight and at most one
 * repeat queued. The map is an FMMap fragment placed into containerM through getFragmentManager();
 * its ready callback centres it and sets the marker click listener.
 */
package com.calsanor.setdriver.PaaymentDelivery;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.map.FMMap;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfo;
import com.calsanor.setdriver.PaaymentDelivery.common.InfoListener;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.AnswersResponse;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Response;

public class DeliveryInf extends FragmentWithProgress implements InfoListener {
    /**
     * Search radius: the circle draws it as radius * 1000 metres, so 15 gives 15000, and the same
     * number is passed unchanged to getDeliveries.
     */
    int radius = 15;


    LatLng location = Constants.DEFAULT_MINSK;
    private FMMap map;
    /**
     * Camera zoom passed to map.setPos whenever the camera is moved to a point.
     */
    private static final int ZOOM = 10;

    /**
     * Request states: NO_REQUEST means idle, MAKE_REQUEST means one request is in flight, and
     * SHOULD_REQUEST means one is in flight and another must follow it. Any number of calls during
     * one flight collapse into that single repeat.
     */
    public static final int STATUS_MAKE_REQUEST = 1;
    public static final int STATUS_SHOULD_REQUEST = 2;
    public static final int STATUS_NO_REQUEST = 3;
    private Calendar calendar;

    /**
     * Markers for the current point, shared by the response callback and redrawMapInformation;
     * both touch it only while holding its lock.
     */
    ArrayList<ShopAnswer> list = new ArrayList<>();
    int status = STATUS_NO_REQUEST;


    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.a_delivery, container, false);
    }

    @Override
    public void initHolder(View view) {
        // Only the text view is bound here; the map is attached later in customViewCreated.
        text = view.findViewById(R.id.text);

    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        calendar = Calendar.getInstance();
        // These run before map is assigned. updateCircle and the setLTNG inside updateInfo
        // therefore return without drawing, and only the text is set.
        updateCircle();
        updateInfo();
        // Info given before the view existed, as Container does with each new tab, decides the
        // start point; otherwise the default point is used.
        location = info == null ? Constants.DEFAULT_MINSK : info.city.location.getLatLng();
        map = new FMMap().setReadyListener(new FMMap.ReadyListener() {
            @Override
            public void Ready() {

                // The else branch covers a null location and falls back to the city's point or the
                // default.
                if (location != null) {
                    UpdateLocation(location, true);
                } else {
                    setLTNG(info == null ? Constants.DEFAULT_MINSK : info.city.location.getLatLng());
                }

                map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning false keeps the map's default marker-click behaviour.
                        return false;
                    }
                });
            }
        }, true);
        try {
            getFragmentManager().beginTransaction().replace(R.id.containerM, map).commit();
        } catch (Exception e) {
        }
    }


    /**
     * Does nothing until the map exists. It moves the camera to latLng, then UpdateLocation stores
     * the point, redraws and requests markers for it.
     */
    private void setLTNG(LatLng latLng) {
        if(map != null){
            map.setPos(latLng, ZOOM);
            UpdateLocation(latLng, true);
        }

    }

    private TextView text;
    DeliveryInfo info;

    /**
     * When info arrives after the view is set up, this also recentres the map on the city's
     * location and starts a fresh marker request.
     */
    private void updateInfo() {
        if(text != null){
            text.setText(info != null ? Html.fromHtml(info.delivery_pickup) : getString(R.string.ui_hint_city));
            if(info != null)
                setLTNG(info.city.location.getLatLng());
        }
    }


    @Override
    public void setInfo(DeliveryInfo info) {
        this.info = info;
        updateInfo();
    }

    /**
     * A null point is ignored. Otherwise the point is stored first, because both the redraw and
     * the request read location.
     */
    private void UpdateLocation(LatLng point, boolean updateCamera) {
        if (point == null)
            return;

        location = point;
        redrawMapInformation(updateCamera);
        makeRequestForMap();

    }

    //Рисует круг радиуса поиска вокруг текущей точки
    private void updateCircle() {
        // Draws only once the map is ready and a point is known. The circle is a translucent green
        // fill with alpha 40 of 255 and no outline.
        if (map != null && map.isReady() && location != null)
            map.googleMap
                    .addCircle(new CircleOptions()
                            .center(location)
                            .fillColor(Color.argb(40, 29, 182, 108))
                            .radius(radius * 1000)
                            .strokeWidth(0));

    }

    public void makeRequestForMap() {
        if (location == null)
            return;
        // a request is already running: repeat it once it finishes
        if (status != STATUS_NO_REQUEST) {
            status = STATUS_SHOULD_REQUEST;
            return;
        }

        // Old markers are cleared at once, so items for a previous point are not shown while the
        // new request runs; the camera stays put.
        list.clear();
        redrawMapInformation(false);

        // Marked as in flight before enqueueing, so calls made before the answer only queue a
        // repeat.
        status = STATUS_MAKE_REQUEST;

        // Sends the current point's latitude and longitude with radius.
        API.get().getDeliveries(location.latitude, location.longitude, radius).enqueue(new
                                                                                                SDFCallback<AnswersResponse>(null,false) {
                                                                                                @Override
                                                                                                public void onResponse(Call<AnswersResponse> call, Response<AnswersResponse> response) {
                                                                                                    // Example: a request for point A runs (MAKE), then
                                                                                                    // the user moves to B and then C (SHOULD). When A's
                                                                                                    // answer comes, status goes back to idle and
                                                                                                    // makeRequestForMap runs for C, the latest location,
                                                                                                    // which sets MAKE again before super.onResponse
                                                                                                    // runs.
                                                                                                    if (status == STATUS_SHOULD_REQUEST) {
                                                                                                        status = STATUS_NO_REQUEST;
                                                                                                        makeRequestForMap();
                                                                                                    } else status = STATUS_NO_REQUEST;
                                                                                                    super.onResponse(call, response);
                                                                                                }

                                                                                                @Override
                                                                                                public void onFailure(Call<AnswersResponse> call, Throwable t) {
                                                                                                    // A failure releases the state the same way, so a
                                                                                                    // queued repeat still runs.
                                                                                                    if (status == STATUS_SHOULD_REQUEST) {
                                                                                                        status = STATUS_NO_REQUEST;
                                                                                                        makeRequestForMap();
                                                                                                    } else status = STATUS_NO_REQUEST;

                                                                                                    super.onFailure(call, t);
                                                                                                }

                                                                                                @Override
                                                                                                protected void goodResponse(Response<AnswersResponse> response) {
                                                                                                    // A repeat request is already running: this answer is for the old point or radius.
                                                                                                    if (status == STATUS_MAKE_REQUEST) return;
                                                                                                    // The list contents are replaced under the same lock
                                                                                                    // that redrawMapInformation holds while drawing.
                                                                                                    synchronized (list) {
                                                                                                        list.clear();
                                                                                                        list.addAll(response.body().getRequests());
                                                                                                    }
                                                                                                    try{
                                                                                                        redrawMapInformation(false);
                                                                                                    }catch (Exception e){

                                                                                                    }

                                                                                                }
                                                                                                @Override
                                                                                                public void preFailure() {
                                                                                                }
                                                                                            }
        );


    }


    //Перерисовка картинок и положения точек
    private void redrawMapInformation(boolean updateCamera) {
        // The lock keeps the list from being replaced while its markers are being added.
        synchronized (list) {
            if (updateCamera)
                map.setPos(location, ZOOM);
            // Circles and markers of earlier draws are removed before this one's are added.
            if (map.isReady()) map.googleMap.clear();
            // The circle is redrawn after clear, since clear removes it together with the markers.
            updateCircle();
            for (ShopAnswer i : list) {
                map.addBasketAnswer(i, false);
            }
        }
    }
}

/*
 * Shows a small map centred on a destination given through setEnd, with a button that hands the
 * route to an external navigation app. customViewCreated installs an MMap fragment. The map's
 * ready callback positions the camera, draws the destination marker and routes map taps to
 * ChangeLocation. Each tap redraws the destination plus one marker at the tapped point. setEnd has
 * to be called before the view is created, because the map callback and onClick both read end.
 * With no destination, notHaveData reports true.
 */
package com.calsanor.setdriver.Orders.info.newest;

import android.content.Intent;
import android.content.pm.PackageManager;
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

public class MapOrder extends FragmentWithProgress implements View.OnClickListener {
    private View startMove;
    private MMap map;
    LatLng end;

    public FragmentWithProgress setEnd(LatLng end) {
        this.end = end;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_map_min, container, false);
    }
    @Override
    protected boolean notHaveData() {
        return end == null;
    }

    @Override
    protected void customViewCreated(View v, Bundle savedInstanceState) {
        super.customViewCreated(v, savedInstanceState);
        getActivator().setTitle(R.string.title_road);
            map = new MMap()
                    .setReadyListener(new MMap.ReadyListener() {
                        @Override
                        public void Ready() {
                            // Centres the camera on the destination at zoom level 16 before the
                            // marker is drawn.
                            map.setPos(end, 16);
                            // The destination marker is drawn as MAGAZINE; ChangeLocation redraws
                            // it with the same style after clearing.
                            map.UpdateMe(end, MMap.MAGAZINE);
                            map.googleMap.getUiSettings().setAllGesturesEnabled(true);
                            map.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng latLng) {
                                    ChangeLocation(latLng);
                                }
                            });
                            // Returning false leaves the map's default marker-tap behaviour in
                            // place.
                            map.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                                @Override
                                public boolean onMarkerClick(Marker marker) {
                                    return false;
                                }
                            });
                            map.googleMap.getUiSettings().setMapToolbarEnabled(true);
                        }
                    });
            ((FragmentActivity) getActivator()).getSupportFragmentManager().beginTransaction().replace(R.id.mapContainer, map).commit();
            startMove.setOnClickListener(this);
    }

    @Override
    public void initHolder(View view) {
        startMove = view.findViewById(R.id.startMove);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startMove) {
            try {
                // Builds a navigation URI from the destination, for example latitude 53.9 and
                // longitude 27.5 give q=53.9,27.5. The intent is limited to the Maps package, so
                // no other app receives it.
                Uri gmmIntentUri = Uri.parse("google.navigation:q=" + end.latitude + "," + end.longitude);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage("com.google.android.apps.maps");
                // If that package is missing, startActivity throws. The catch then shows a toast
                // and tries a second navigator.
                startActivity(mapIntent);
            } catch (Exception e) {
                App.toast(R.string.toast_google_navig);
                try {
                    Intent yandexNavi = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
                    yandexNavi.setPackage("ru.yandex.yandexnavi");
                    PackageManager packageManager = getActivity().getPackageManager();
                    // Asks the package manager whether any activity handles the route action. A
                    // null or empty result means the navigator is absent, so the store page is
                    // opened instead.
                    List<ResolveInfo> activities = packageManager.queryIntentActivities(yandexNavi, 0);
                    boolean isIntentSafe = activities != null && activities.size() != 0;
                    if (isIntentSafe) {
                        yandexNavi.putExtra("lat_to", end.latitude);
                        yandexNavi.putExtra("lon_to", end.longitude);
                    } else {
                        // navigator not installed: open its store page instead
                        yandexNavi = new Intent(Intent.ACTION_VIEW);
                        yandexNavi.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
                    }
                    // Launches either the route intent carrying the destination extras or the
                    // store page. Any failure here only shows a toast.
                    startActivity(yandexNavi);
                } catch (Exception ex) {
                    App.toast(R.string.toast_yandex_navig);
                }
            }
        }
    }

    /**
     * ClearMap removes every marker, so the destination is redrawn before the tapped point is
     * added. Only the latest tap stays marked.
     */
    public void ChangeLocation(LatLng latLng) {
        map.ClearMap();
        map.UpdateMe(end, MMap.MAGAZINE);
        map.UpdateMe(latLng, MMap.YOU);

    }

    @Override
    public boolean onBackPressed() {
        // Goes back to the previous fragment when one exists. Returning false otherwise leaves
        // back handling to the caller.
        if (getPrevFragment() != null) {
            getActivator().activateFragment(getPrevFragment());
            return true;
        } else return false;
    }
}

/*
 * Each field adds a text watcher that, after a pause in typing, posts a lookup on the main-thread
 * handler. The lookup runs the geocoder on a new thread and posts the matches back to the main
 * thread, where show opens a popup list under the field. Tapping a match writes its line into the
 * field, with isPress set so no new lookup starts, and then calls the listener. The static onStart
 * and onStop switch one flag shared by all fields, and onStop also cancels every field's pending
 * lookup and closes its list.
 */
package com.calsanor.setdriver.Utils;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.calsanor.setdriver.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * An address field of a route: what the user types is looked up by the geocoder after a short
 * pause, the matches drop down under the field, and the chosen one is handed to the listener as a
 * point of the route (mode 0 start, 1 end). The search pauses while the screen is stopped.
 */
public class WriteAddress {

    public interface ChooseAddressListener {
        /**
         * Places the point for mode; update asks to move the camera to it.
         */
        void Update(LatLng latLng, boolean update, int mode);
    }

    /** Pause after the last key before the lookup runs. */
    static final long DELAY = 700;
    /**
     * Trimmed text shorter than this closes the list instead of searching. For example, "ab "
     * trims to 2 characters and closes the list.
     */
    static final int MIN_LENGTH = 3;
    /**
     * The largest number of matches asked from the geocoder per lookup.
     */
    static final int MAX_RESULTS = 5;

    /**
     * Lookups are scheduled and results are delivered through this main-thread handler, so the
     * popup and the text are touched only on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let onStop reach every live field without holding fields of finished screens in
     * memory.
     */
    private static final Set<WriteAddress> fields = Collections.newSetFromMap(new WeakHashMap<WriteAddress, Boolean>());
    /**
     * Shared by all fields, so one onStop halts lookups everywhere until onStart.
     */
    private static boolean active = true;

    /**
     * Set before a text is written from code, so that write does not start a lookup.
     */
    public boolean isPress = false;

    private final Activity activity;
    private final EditText editText;
    private final ChooseAddressListener listener;
    private final int mode;
    private ListPopupWindow popup;
    /**
     * There is one runnable per field, so removeCallbacks cancels only this field's pending
     * lookup. It reads the text when it fires, not when it was scheduled.
     */
    private final Runnable search = new Runnable() {
        @Override
        public void run() {
            search(getText());
        }
    };

    public WriteAddress(Activity activity, EditText editText, ChooseAddressListener listener, int mode) {
        this.activity = activity;
        this.editText = editText;
        this.listener = listener;
        this.mode = mode;
        fields.add(this);
        editText.addTextChangedListener(new MTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Every change cancels the pending lookup, so only the text left after a 700 ms
                // pause is searched.
                handler.removeCallbacks(search);
                // A write from code, such as a chosen address, clears the flag and closes the list
                // rather than searching for the text just written.
                if (isPress) {
                    isPress = false;
                    dismiss();
                    return;
                }
                if (s.toString().trim().length() >= MIN_LENGTH)
                    handler.postDelayed(search, DELAY);
                else
                    dismiss();
            }
        });
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public static void onStart() {
        active = true;
    }

    /**
     * Drops the lookups not yet run and the open lists of every field.
     */
    public static void onStop() {
        active = false;
        for (WriteAddress field : new ArrayList<>(fields)) {
            handler.removeCallbacks(field.search);
            field.dismiss();
        }
    }

    private void search(final String query) {
        // Without a geocoder on the device, or while the screen is stopped, nothing is searched
        // and no list appears.
        if (!active || !Geocoder.isPresent())
            return;
        final Geocoder geocoder = new Geocoder(activity);
        // getFromLocationName can block, so it runs off the main thread. On IOException nothing is
        // posted back and any open list stays as it was.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Address> found;
                try {
                    found = geocoder.getFromLocationName(query, MAX_RESULTS);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // A null answer is treated as no matches, which show turns into a closed list.
                final List<Address> result = found == null ? new ArrayList<Address>() : found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result for a text that has changed since, or after the screen stopped,
                        // is dropped.
                        if (active && query.equals(getText()) && !activity.isFinishing())
                            show(result);
                    }
                });
            }
        }).start();
    }

    private void show(final List<Address> addresses) {
        // Any earlier list is closed first, so a field has at most one popup open.
        dismiss();
        final List<Address> points = new ArrayList<>();
        for (Address address : addresses) {
            // Matches without both coordinates cannot become a route point, so they are dropped.
            // If none remain, no list opens.
            if (address.hasLatitude() && address.hasLongitude())
                points.add(address);
        }
        if (points.isEmpty())
            return;
        popup = new ListPopupWindow(activity);
        popup.setAnchorView(editText);
        popup.setAdapter(new ArrayAdapter<Address>(activity, R.layout.i_write_address, points) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused. Otherwise the i_write_address layout is inflated.
                View view = convertView != null ? convertView
                        : activity.getLayoutInflater().inflate(R.layout.i_write_address, parent, false);
                Address address = getItem(position);
                ((TextView) view.findViewById(R.id.textAddress)).setText(getLine(address));
                ((TextView) view.findViewById(R.id.textCountry)).setText(getPlace(address));
                return view;
            }
        });
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // points is the same list the adapter shows, so the tapped position maps straight
                // to its address.
                Address address = points.get(position);
                // Set before setText so the watcher skips a lookup for the address just chosen.
                isPress = true;
                setText(getLine(address));
                dismiss();
                // update is true so the camera moves to the point; mode tells the listener whether
                // it is the start or the end.
                listener.Update(new LatLng(address.getLatitude(), address.getLongitude()), true, mode);
            }
        });
        popup.show();
    }

    private void dismiss() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    static String getLine(Address address) {
        // The first formatted address line is preferred. Otherwise the street (or feature name) is
        // followed by the house number: "Main St" with subThoroughfare "5" gives "Main St, 5".
        // With neither a street nor a feature name, it falls back to getPlace.
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null)
            return address.getAddressLine(0);
        String street = address.getThoroughfare() != null ? address.getThoroughfare() : address.getFeatureName();
        if (street == null)
            return getPlace(address);
        return address.getSubThoroughfare() != null ? street + ", " + address.getSubThoroughfare() : street;
    }

    static String getPlace(Address address) {
        // Locality and country are joined by ", ". Either one stands alone when the other is null,
        // and the result is empty when both are null.
        StringBuilder place = new StringBuilder();
        if (address.getLocality() != null)
            place.append(address.getLocality());
        if (address.getCountryName() != null)
            place.append(place.length() > 0 ? ", " : "").append(address.getCountryName());
        return place.toString();
    }
}

/*
 * Builds the delivery-and-payment screen: a two-tab bar, a city spinner, and a content area that
 * holds one tab fragment at a time. When the view is created it shows the tab for the current
 * position and requests the city list. When the list arrives it is sorted and turned into spinner
 * rows, with a hint row first. Picking a city requests that city's DeliveryInfo, keeps it in info
 * and pushes it through InfoListener.setInfo to the visible tab. Switching tabs builds a new
 * fragment and hands it the stored info, so loaded data survives a tab change.
 */
package com.calsanor.setdriver.PaaymentDelivery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryCitiesResponse;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryCity;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfo;
import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfoResponse;
import com.calsanor.setdriver.PaaymentDelivery.common.InfoListener;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.Utils.ui.TabsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Response;

import roadkit.by.R;

public class Container extends FragmentWithProgress implements TabsView.OnTabClickListener {

    private TabsView tabsView;
    private View container;
    private MSpinner cityContainer;

    /**
     * Null until the city list loads; getList and the spinner callback read it only after
     * loadCities has filled and sorted it.
     */
    private ArrayList<DeliveryCity> cities = null;
    /**
     * Last DeliveryInfo accepted by choose, or null before any city is picked; updateContainer
     * hands it to each newly built tab.
     */
    private DeliveryInfo info = null;
    /**
     * Current tab fragment; updateInfo casts it to InfoListener, which both DelInf and DeliveryInf
     * implement.
     */
    private FragmentWithProgress visibleFragment;

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void initHolder(View view) {
        tabsView = view.findViewById(R.id.tabs);
        container = view.findViewById(R.id.container);
        cityContainer = view.findViewById(com.calsanor.setdriver.R.id.cityContainer);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.calsanor.setdriver.R.layout.fr_pay_del_info, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle("Доставка и оплата");
        // The tabs get their labels and this listener before updateContainer reads
        // tabsView.getPos() to pick the first tab.
        tabsView.initText(new String[]{"Доставка", "Самовывоз"});
        tabsView.setListener(this);
        updateContainer();
        loadCities();
    }

    private void loadCities() {
        API.get().getDeliveryCities().enqueue(new SDCallback<DeliveryCitiesResponse>(getBar()) {
            @Override
            protected void goodResponse(Response<DeliveryCitiesResponse> value) {
                cities = value.body().data;
                // The cities are sorted by title, so spinner row position maps to
                // cities.get(position - 1). Any later reorder of cities would break that mapping.
                Collections.sort(cities,new Comparator<DeliveryCity>() {
                    @Override
                    public int compare(DeliveryCity deliveryCity, DeliveryCity t1) {
                        return deliveryCity.title.compareTo(t1.title);
                    }
                });
                initCities();
            }
        });
    }

    private void initCities() {
        cityContainer.init(getChildFragmentManager(), getList(), new MSpinner.OnItemChoose() {
            @Override
            public void chooseItem(int position,boolean isUserAction) {
                // position 0 is the hint entry
                if(position == 0)
                    return;
                choose(cities.get(position - 1));
            }
        },true);

        cityContainer.ignoreBusket(true);
        // If the profile stores a city, the spinner is set to the row whose title matches that
        // city name.
        if (DataManager.getProfile().hasCity())
            cityContainer.setSelection(DataManager.getProfile().getCityName());
    }


    /**
     * Every pick starts a new request. A response for a city that is no longer picked is dropped,
     * so with several picks the last pick wins.
     */
    private void choose(DeliveryCity item) {
        API.get().getDeliveryInfo(item.id).enqueue(new SDCallback<DeliveryInfoResponse>(getBar()) {
            @Override
            protected void goodResponse(Response<DeliveryInfoResponse> value) {
                // Example: rows 1 and then 3 are picked quickly. When row 1's answer arrives,
                // indexOf gives 0 while the selection minus one is 2, so that answer is ignored
                // and only row 3's answer reaches the tab.
                if (cities.indexOf(item) != cityContainer.getSelectedItemPosition() - 1) return;
                info = value.body().page_delivery;
                updateInfo(info);
            }
        });
    }

    private void updateInfo(DeliveryInfo info) {
        // Nothing is pushed before a tab exists; the stored info still reaches later tabs through
        // updateContainer.
        if (visibleFragment != null)
            ((InfoListener) visibleFragment).setInfo(info);
    }

    private ArrayList<String> getList() {
        // Example: sorted cities [A, B] give rows [hint, A, B], one more row than there are
        // cities.
        ArrayList<String> ls = new ArrayList<>();
        ls.add("Выбор населенного пункта");
        for (DeliveryCity c : cities)
            ls.add(c.title);
        return ls;
    }

    private void updateContainer() {
        FragmentManager f = getChildFragmentManager();
        FragmentTransaction ft = f.beginTransaction();
        // Each call builds a fresh fragment, and the replace below discards the previous tab's
        // instance and its view state. setInfo runs before the new fragment has a view; both tab
        // classes store the info and apply it when their view is created.
        visibleFragment = getFragment(tabsView.getPos());
        ((InfoListener) visibleFragment).setInfo(info);
        if (visibleFragment != null) {
            ft.replace(container.getId(), visibleFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        }
    }

    private FragmentWithProgress getFragment(int pos) {
        switch (pos) {
            // Any position other than 1, including 0, gives DelInf (delivery terms); position 1
            // gives DeliveryInf (pickup text and map).
            default:
            case 0:
                return new DelInf();
            case 1:
                return new DeliveryInf();
        }
    }

    @Override
    public void click(int pos) {
        updateContainer();
    }
}

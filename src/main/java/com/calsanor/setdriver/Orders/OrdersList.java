/*
 * Builds the request list from the server page by page and adds the profile's placed orders to the
 * same adapter. request() makes the call for the current page and addItems takes its answer. The
 * placed orders are fetched only when page 1 arrives. placedCall is shared by loadPlacedOrders and
 * clearList, so clearing the list also drops a placed-orders answer that is still pending. adapter
 * is created in customViewCreated, and every callback that may run before then checks it for null.
 * Taps and long taps come back through the OrderModifyListener methods, and pushes come through
 * pushGet.
 */
package com.calsanor.setdriver.Orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.response.PlacedOrdersResponse;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Orders.info.newest.OrderInfo;
import com.calsanor.setdriver.Orders.info.prev.AnswersOnRequest;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.BaseResponse;
import com.calsanor.setdriver.Retrofit.Response.OrdersResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.ScreenWithList;
import com.calsanor.setdriver.pushes.PusheSData;
import com.calsanor.setdriver.pushes.newest.PushContainer;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The profile's requests, paged from the server, together with its placed orders (one call, loaded
 * with the first page). Pull to refresh reloads both; a long tap closes an open request.
 */
public class OrdersList extends ScreenWithList<OrdersResponse> implements OrderAdapter.OrderModifyListener {

    /**
     * Holds both the paged requests and the placed orders; it is null until customViewCreated
     * runs.
     */
    private OrderAdapter adapter;
    /**
     * The placed orders call of the current load; cancelled when the list is cleared so a late
     * answer of an older load is not added twice.
     */
    private Call<PlacedOrdersResponse> placedCall;

    public OrdersList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_orders, container, false);
    }

    @Override
    protected boolean notHaveData() {
        // Always false, because the list needs no argument before it can load, unlike a screen
        // that needs a given request.
        return false;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_orders);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new SimpleItemDivider(getActivity()));
        adapter = new OrderAdapter(getActivity(), new ArrayList<OrdContainer>(), this, this);
        recycler.setAdapter(adapter);
    }

    @Override
    protected Call<OrdersResponse> request() {
        HashMap<String, Object> map = new HashMap<>();
        // The list is scoped to DataManager.getUnic(); the same value keys the placed-orders call,
        // so both lists belong to one profile.
        map.put("car_profile", DataManager.getUnic());
        // page is the counter of the list base class, so each call fetches the page that base
        // class asks for.
        map.put("page", page);
        // The filters are left out while they stand at "all".
        if (!DataManager.getStatusS().isEmpty())
            map.put("status", DataManager.getStatusS());
        if (!DataManager.getTypeS().isEmpty())
            map.put("type", DataManager.getTypeS());
        return API.get().getOrders(map);
    }

    @Override
    protected void addItems(OrdersResponse response) {
        adapter.addRequests(response.getRequests());
        // Only the first page (current_page 1, or 0) triggers the placed orders, so paging on does
        // not add them again: pages 1, 2 and 3 make one placed-orders call.
        if (response.getPaginator().getCurrent_page() <= 1)
            loadPlacedOrders();
    }

    private void loadPlacedOrders() {
        // A call from an earlier first page is cancelled so two answers cannot both add their
        // orders.
        if (placedCall != null)
            placedCall.cancel();
        placedCall = API.get().getPlacedOrders(DataManager.getUnic());
        // No progress bar is passed, so this second call stays silent while the request page shows
        // its own progress.
        placedCall.enqueue(new SDCallback<PlacedOrdersResponse>(null, false) {
            @Override
            protected void goodResponse(Response<PlacedOrdersResponse> response) {
                // The answer can arrive after the view is gone or before it exists, hence the
                // check.
                if (adapter != null)
                    adapter.addPlacedOrders(response.body().data);
            }
        });
    }

    @Override
    protected void clearList() {
        // Setting the field to null keeps loadPlacedOrders from cancelling an already cancelled
        // call.
        if (placedCall != null) {
            placedCall.cancel();
            placedCall = null;
        }
        if (adapter != null) {
            adapter.getList().clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openOrder(Request order) {
        // Border 0 frames no shop; passing this fragment as the previous one sends back navigation
        // here.
        getActivator().activateFragment(new AnswersOnRequest().setOrderBorder(order, 0).setPrevFragment(this));
    }

    @Override
    public void openOrder(PlacedOrderItem item) {
        getActivator().activateFragment(new OrderInfo().setOrder(item).setPrevFragment(this));
    }

    @Override
    public void closeOrder(final Request order) {
        // getBar() shows progress while the close call runs.
        API.get().closeRequest(order.getId()).enqueue(new SDCallback<BaseResponse>(getBar()) {
            @Override
            protected void goodResponse(Response<BaseResponse> response) {
                // The request is marked closed on the device instead of reloading, and
                // notifyDataSetChanged redraws every row so the new state shows.
                if (response.body().isGood()) {
                    App.toast(R.string.toast_close_oder);
                    order.setClose(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * A new answer or message for a request reloads the list and frames that request.
     */
    @Override
    public void pushGet(PushContainer container) {
        super.pushGet(container);
        int type = container.getData().getType();
        // Other push types reach only the base class; the adapter check covers pushes that arrive
        // before the view is built.
        if (adapter != null && (type == PusheSData.ANSWER || type == PusheSData.CHAT)) {
            // The frame is set on the request id from the push first, then the whole list is
            // reloaded from page 1.
            adapter.borderShop(container.getData().request_id);
            reloadList();
        }
    }
}

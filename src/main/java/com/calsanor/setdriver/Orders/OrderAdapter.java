/*
 * Shows a mixed list of OrdContainer entries in a RecyclerView and picks one of two row layouts
 * from each entry's type tag. The list passed to the constructor is kept by reference. addRequests
 * and addPlacedOrders append to that list, re-sort it so placed orders come first and each group
 * runs by descending id, and then refresh every row. Binding a request row near the end of the
 * list asks the PaginatorListener for the next page. Row clicks and confirmed long presses go to
 * the OrderModifyListener, and borderShop picks the one request id whose row shows a border.
 */
package com.calsanor.setdriver.Orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.PlacedOrderItem;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Fragment.ChooseInList;
import com.calsanor.setdriver.Fragment.TwoButtonAlert;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.Utils.ui.MSpinner;
import com.calsanor.setdriver.buy.PurchaseAdditionalManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<OrdContainer> items;
    private PaginatorListener listener;
    private FragmentActivity context;
    /**
     * Id of the request row that shows a border; it stays 0 until borderShop sets it.
     */
    private int order_id = 0;

    private OrderModifyListener modifyListener;
    public OrderAdapter(FragmentActivity context, List<OrdContainer> items, PaginatorListener listener, OrderModifyListener modifyListener) {
        this.context = context;
        this.items = items;
        this.modifyListener = modifyListener;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The wrapper's type tag doubles as the view type, so placed-order rows and request rows
        // are recycled separately.
        return getItem(position).type;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_PLACED falls through to the request layout.
        if(viewType == OrdContainer.TYPE_PLACED){
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_placed_order, parent, false));
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_order, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        // A position at or past the end of the list leaves the holder unchanged.
        if (index < items.size()) {
            final OrdContainer o = getItem(index);
            // The cast holds because onCreateViewHolder only ever creates this ViewHolder class.
            ViewHolder viewHolder = (ViewHolder) holder;

            if(o.isRequest()) {
                final Request order = o.request;

                viewHolder.name.setText(String.format(context.getString(R.string.ui_order_num), order.getId(), order.getCity()));
                viewHolder.text.setText(String.format(context.getString(R.string.ui_order_descriprion), order.getText()));
                viewHolder.car.setText(String.format(context.getString(R.string.ui_order_car), order.getCar()));
                viewHolder.date.setText(order.getDate());

                // A request with a linked order shows a marker instead of its answer count.
                if (order.order == null) {
                    viewHolder.answers.setText(order.getAnswers() + "");
                }else {
                    viewHolder.answers.setText("!");
                }


                // A recycled row keeps its earlier view state, so each visibility and listener
                // here is set in both branches.
                if(order.isClose()){
                    viewHolder.close.setVisibility(View.VISIBLE);
                    viewHolder.answers.setVisibility(View.GONE);
                }else{
                    viewHolder.close.setVisibility(View.GONE);
                    viewHolder.answers.setVisibility(View.VISIBLE);
                }

                viewHolder.lineColor.setBackgroundResource(Constants.getBackground(order.getType()));


                // Paging trigger: with 40 items, binding index 26 or later (26 > 25) calls
                // iWantSeeNext. It fires on every such bind of a request row, so it can be called
                // many times while scrolling.
                if (index > items.size() - 15) {
                    listener.iWantSeeNext();
                }

                if(order.getId() == order_id){
                    viewHolder.border.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.border.setVisibility(View.GONE);
                }

                // Only open requests get a long-press action. It asks for confirmation through
                // TwoButtonAlert, and only good() passes the request to closeOrder.
                if(!order.isClose()) {
                    viewHolder.main.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            new TwoButtonAlert().setListener(new TwoButtonAlert.ChooseListener() {
                                @Override
                                public void good() {
                                    modifyListener.closeOrder(order);
                                }

                                @Override
                                public void cancel() {

                                }
                            }).show(context.getSupportFragmentManager());
                            return true;
                        }
                    });
                }else {
                    // Clearing the listener stops a recycled row from keeping the long-press
                    // handler of an open request it showed before.
                    viewHolder.main.setOnLongClickListener(null);
                }

                viewHolder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        modifyListener.openOrder(order);
                    }
                });
                // promo serves as the count of promo_details entries to list, so promo_details
                // must hold at least that many. The array puts a title at index 0, so 2 promos
                // give 3 strings.
                if(order.promo > 0){
                    viewHolder.promo.setVisibility(View.VISIBLE);
                    viewHolder.promo_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String[]  promo = new String[order.promo +1];
                            promo[0] = context.getString(R.string.title_promo);
                            for (int i = 0; i < order.promo; i++){
                                promo[i+1] = order.promo_details.get(i).getString(context);
                            }
                            // The list only displays the promos; the choose callback does nothing.
                            new ChooseInList().setListener(new MSpinner.OnItemChoose() {
                                @Override
                                public void chooseItem(int index, boolean status) {

                                }
                            }, promo).show(context.getSupportFragmentManager());
                        }
                    });
                }else {
                    viewHolder.promo.setVisibility(View.GONE);
                    viewHolder.promo_click.setOnClickListener(null);
                }
            }else {
                final PlacedOrderItem item = o.order;

                viewHolder.name.setText(String.format(context.getString(R.string.ui_placed_order_num), item.getUiId()));
                viewHolder.text.setText(String.format(context.getString(R.string.ui_order_descriprion), item.getText()));
                // The car line shows the profile name from DataManager, not a field of the order.
                viewHolder.car.setText(String.format(context.getString(R.string.ui_order_car), DataManager.getProfile().getName()));
                viewHolder.cost.setText(String.format(context.getString(R.string.ui_full_cost), item.getFullCost()));
                viewHolder.date.setText(item.getBeautifulDate());
                viewHolder.status.setText(item.getStatus());
                // Four cases, split by whether the delivery price is null or 0 and whether
                // PurchaseAdditionalManager counts the delivery id as a delivery. Delivery rows
                // put the delivery text in the date slot and show the price or a free note. Other
                // rows show the date and the self-pickup text, with the price appended when it is
                // nonzero.
                if (item.delivery_price != null && item.delivery_price != 0) {
                    if (item.delivery != null && PurchaseAdditionalManager.INSTANCE.isDelivery(item.delivery.getId())) {
                        viewHolder.date.setText(PurchaseAdditionalManager.INSTANCE.convertDeliveryToText(item.delivery.getId()));
                        viewHolder.delivery.setText("Доставка: " + item.delivery_price + " BYN");
                    } else {
                        viewHolder.date.setText(item.getBeautifulDate());
                        viewHolder.delivery.setText(String.format(context.getString(R.string.ui_delivery_by_myself), item.getDeliveryString()) + "\nДоставка в отделение: " + item.delivery_price + " BYN");
                    }
                } else {
                    if (item.delivery != null && PurchaseAdditionalManager.INSTANCE.isDelivery(item.delivery.getId())) {
                        viewHolder.date.setText(PurchaseAdditionalManager.INSTANCE.convertDeliveryToText(item.delivery.getId()));
                        viewHolder.delivery.setText("Доставка: бесплатно");
                    } else {
                        viewHolder.date.setText(item.getBeautifulDate());
                        viewHolder.delivery.setText(String.format(context.getString(R.string.ui_delivery_by_myself), item.getDeliveryString()));
                    }
                }
                // Placed-order rows use the answers view for the item count.
                viewHolder.answers.setText(item.getCount() + "");
                viewHolder.main.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        modifyListener.openOrder(item);
                    }
                });

                if(item.isClose()){
                    viewHolder.close.setVisibility(View.VISIBLE);
                    viewHolder.answers.setVisibility(View.GONE);
                }else{
                    viewHolder.close.setVisibility(View.GONE);
                    viewHolder.answers.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public List<OrdContainer> getList() {
        return items;
    }


    /**
     * Returns the first request in the list's current order, which after updateAfterAdd is the
     * request with the highest id. It returns null if the list is empty or holds only placed
     * orders.
     */
    public Request getFirstRequest() {
        for (OrdContainer container : items) {
            if (container.isRequest()) {
                return container.request;
            }
        }
        return null;
    }

    public void addRequests(ArrayList<Request> list) {
        for (Request r : list) {
            items.add(new OrdContainer(r));
        }
        updateAfterAdd();
    }

    public void addPlacedOrders(ArrayList<PlacedOrderItem> list) {
        for (PlacedOrderItem r : list) {
            items.add(new OrdContainer(r));
        }
        updateAfterAdd();
    }

    /**
     * Re-sorts the shared list in place and then rebinds every row, because adding items can move
     * any position.
     */
    public void updateAfterAdd(){
        Collections.sort(items, new Comparator<OrdContainer>() {
            @Override
            public int compare(OrdContainer container, OrdContainer container1) {
                // Placed orders sort before requests whatever their ids.
                if (container.isRequest() && !container1.isRequest()) {
                    return 1;
                } else if (!container.isRequest() && container1.isRequest()) {
                    return -1;
                }
                // Comparing the second id to the first gives descending order: request ids 5 and 9
                // end up as 9, 5.
                return Integer.valueOf(container1.getId()).compareTo(container.getId());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Negative indices are clamped to 0. An index past the end returns a fresh empty request
     * wrapper instead of throwing, so an empty list gives an empty request even for index 0.
     */
    public OrdContainer getItem(int index) {
        if(index < 0){
            index = 0;
        }
        if(index < items.size()) {
            return items.get(index);
        } else {
            return new OrdContainer();
        }
    }

    /**
     * Changes which request row has a border and rebinds all rows so the old border is cleared.
     */
    public void borderShop(int order_id){
        this.order_id = order_id;
        notifyDataSetChanged();
    }

    /**
     * Holds the views for both layouts; findViewById returns null for any id that the inflated
     * layout lacks.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View border;
        View main;
        TextView name, date, answers, text, car, delivery, cost, status;
        View promo;
        View promo_click;
        View ll_card, close;
        View lineColor;
        ViewHolder(View itemView) {
            super(itemView);
            // The row's root view is main, which receives the click and long-press listeners.
            this.main = itemView;

            border = itemView.findViewById(R.id.border);
            name = itemView.findViewById(R.id.textName);
            date = itemView.findViewById(R.id.textDate);
            answers = itemView.findViewById(R.id.textAnswers);
            car = itemView.findViewById(R.id.textCar);
            text = itemView.findViewById(R.id.textText);
            delivery = itemView.findViewById(R.id.deliveryText);
            cost = itemView.findViewById(R.id.costText);
            status = itemView.findViewById(R.id.statusText);
            promo  = itemView.findViewById(R.id.promo);
            promo_click = itemView.findViewById(R.id.promo_click);
            ll_card = itemView.findViewById(R.id.ll_card);
            close = itemView.findViewById(R.id.ll_close);
            lineColor = itemView.findViewById(R.id.color_line);
        }
    }

    /**
     * Callbacks for row actions; openOrder is overloaded for the two kinds of entry.
     */
    public interface OrderModifyListener {
        void openOrder(Request order);

        void closeOrder(Request order);

        void openOrder(PlacedOrderItem item);

    }
}

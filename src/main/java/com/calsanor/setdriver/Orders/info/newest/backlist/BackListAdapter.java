/*
 * Shows each BackItem as one row with the ordered item's description and category, its quantity,
 * article and price line, and the order it is returned to. A wait marker appears when BackManager
 * reports the item as new. The list passed in is kept by reference and rendered as it is.
 */
package com.calsanor.setdriver.Orders.info.newest.backlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.Orders.common.BackItem;
import com.calsanor.setdriver.Orders.common.BackManager;
import com.calsanor.setdriver.R;

import java.util.List;

public class BackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity context;
    private List<BackItem> items;

    public BackListAdapter(Activity context, List<BackItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_back_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // Each row reads both the BackItem's order_item and its order, so both must be set for
        // every item in the list.
        BasketItem order_item = getItem(position).order_item;
        viewHolder.title.setText(order_item.description+" (Категория: "+order_item.categoryTitle()+")");
        viewHolder.count.setText(order_item.quantity + " " + App.APP.getString(R.string.ui_items));
        viewHolder.article.setText(order_item.article);
        viewHolder.price.setText(order_item.getOrderPriceLine());
        // The order number and car profile id are joined with a slash; for example, number 15 with
        // car_profile_id 3 gives "Возврат к заказу №15/3".
        viewHolder.orderInfo.setText("Возврат к заказу №"+getItem(position).order.number+"/"+getItem(position).order.car_profile_id);
        // The wait marker is shown for a new item and hidden otherwise, so a recycled holder does
        // not keep it.
        viewHolder.wait.setVisibility(BackManager.isNew(order_item) ? View.VISIBLE : View.GONE);
    }

    private BackItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the same list instance the adapter reads, not a copy.
     */
    public List<BackItem> getList() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the row views of i_back_list_item; title and price are looked up with ids from
     * roadkit.by.R, the other views with the app's own R.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView title, count, price, article, orderInfo;
        private final View wait;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(roadkit.by.R.id.title);
            count = itemView.findViewById(R.id.count);
            article = itemView.findViewById(R.id.article);
            price = itemView.findViewById(roadkit.by.R.id.price);
            orderInfo = itemView.findViewById(R.id.orderInfo);
            wait = itemView.findViewById(R.id.waitBack);
        }
    }
}

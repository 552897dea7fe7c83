/*
 * Renders the basket items of an order as list rows showing title with category, quantity,
 * attributes, article, price and an image. Each row's basket button passes its item to the
 * AddInBasketListener. Tapping an image that has a URL opens it in OneImage. Rows whose item id is
 * in selected show the select mark. Rows that BackManager reports as new get a grey background and
 * a waiting indicator.
 */
package com.calsanor.setdriver.Orders.info.newest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BasketItem;
import com.calsanor.setdriver.Orders.common.BackManager;
import com.calsanor.setdriver.R;
import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.List;

public class ShopItemOrderAdapter extends ArrayAdapter<BasketItem> {
    private final Activity context;
    private final AddInBasketListener listener;
    /**
     * Holds item ids, not row positions, for the rows that show the select mark.
     */
    HashSet<Integer> selected = new HashSet<>();

    public ShopItemOrderAdapter(List<BasketItem> items, Activity context, AddInBasketListener listener) {
        super(context, R.layout.i_order_item_basket, items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored. Every listener,
        // visibility and background therefore starts from the layout defaults.
        View rowView = context.getLayoutInflater().inflate(R.layout.i_order_item_basket, null, true);
        final BasketItem item = getItem(position);
        ((TextView) rowView.findViewById(R.id.title)).setText(item.description + " (Категория: " + item.categoryTitle() + ")");
        ((TextView) rowView.findViewById(R.id.count)).setText(item.quantity + " " + App.APP.getString(R.string.ui_items));
        ((TextView) rowView.findViewById(R.id.attributes)).setText(item.getResAttr());
        ((TextView) rowView.findViewById(R.id.article)).setText(item.article);
        ((TextView) rowView.findViewById(R.id.price)).setText(item.getOrderPriceLine());
        rowView.findViewById(R.id.basket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the item captured for this row, not a position, so later
                // changes to the list do not shift which item it gets.
                listener.addInBasket(item);
            }
        });

        ImageView image = rowView.findViewById(R.id.image);
        // A null or empty image URL gets the no-photo drawable and no click handler. Otherwise
        // Picasso loads the URL and shows ic_error if loading fails.
        if (item.image != null && !item.image.isEmpty()) {
            Picasso.get().load(item.image).error(R.drawable.ic_error).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OneImage.class);
                    intent.putExtra("photo", item.image);
                    context.startActivity(intent);
                }
            });
        } else {
            image.setImageResource(R.drawable.ic_no_photo);
            image.setOnClickListener(null);
        }

        // The mark is set to INVISIBLE rather than GONE, so selected and unselected rows keep the
        // same layout.
        if (selected.contains(item.id))
            rowView.findViewById(R.id.select).setVisibility(View.VISIBLE);
        else
            rowView.findViewById(R.id.select).setVisibility(View.INVISIBLE);

        // No else branch is needed, because the freshly inflated row already has the default
        // background and indicator state.
        if(BackManager.isNew(item)){
            rowView.setBackgroundResource(R.color.light_gray_text);
            rowView.findViewById(R.id.waitBack).setVisibility(View.VISIBLE);
        }

        return rowView;
    }

}

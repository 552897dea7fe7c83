/*
 * Lists the price offers of one shop item, with one row per PriceOrder in item.prices, and lets
 * the user pick an amount for each and put it in the basket through the CategoriesGrid fragment.
 * setList stores the item together with its category and brand and rebinds every row. updateTitles
 * switches the shared header views over to this item. The chosen amount lives in each PriceOrder's
 * buy field: plus and minus only change that field and ask for a rebind, and onBindViewHolder
 * clamps it on every bind.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.dlg.DiscountDetails;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BrandItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.CategoriesGrid;
import com.calsanor.setdriver.R;

public class ShopPricesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be set through setList before the list is shown, because getItemCount and getItem read
     * item.prices directly.
     */
    public OrderItemPriceable item;
    private BrandItem brandItem;
    private CategoryShopItem category;
    private final CategoriesGrid frag;
    /**
     * Header views owned by the fragment; this adapter only changes their content and visibility,
     * in updateTitles.
     */
    private final TextView titles;
    private final ShopOrdersAdapter.Holder itemHolder;
    private final View search;
    private final View help1;
    private final View help2;

    public ShopPricesAdapter(CategoriesGrid frag, TextView titles, ShopOrdersAdapter.Holder itemHolder, View search, View help1, View help2) {
        this.frag = frag;
        this.titles = titles;
        this.itemHolder = itemHolder;
        this.search = search;
        this.help1 = help1;
        this.help2 = help2;
    }

    /**
     * Returns this so the call can be chained, for example with updateTitles.
     */
    public ShopPricesAdapter setList(OrderItemPriceable item, CategoryShopItem category, BrandItem brandItem) {
        this.item = item;
        this.category = category;
        this.brandItem = brandItem;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_shop_price, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PriceOrder price = getItem(position);
        Holder h = (Holder) holder;
        h.hintIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the discount breakdown from the item's plain price line, discounted price
                // line and delta, using the fragment's child fragment manager.
                new DiscountDetails(item.getOnlyPriceLine(), item.getDiscOnlyPriceLine(), item.getDelta()).show(frag.getChildFragmentManager());
            }
        });
        h.price.setText(price.getDiscPriceString());
        h.priceLoan.setText(price.getPriceString());
        // ORs the strike-through flag into the existing paint flags, so the full price appears
        // crossed out next to the discounted one and no other flag is dropped.
        h.priceLoan.setPaintFlags(h.priceLoan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        h.des.setText(price.getDescription());
        // Only a null description hides the row; an empty string leaves it visible.
        h.des.setVisibility(price.getDescription() == null ? View.GONE : View.VISIBLE);
        h.title.setText(price.getTitle());
        // The count from ShoppingManager lowers the ceiling for buy: with quantity 5 and count 2,
        // the amount is capped at 3.
        int count = ShoppingManager.getCount(item, price);
        // keep the selected amount within what is still available
        if (price.buy > price.quantity - count) {
            price.buy = price.quantity - count;
        }
        // Runs after the upper cap, so when count exceeds quantity the negative cap is lifted back
        // to 0.
        if (price.buy < 0) {
            price.buy = 0;
        }
        h.count.setText("" + price.buy);
        h.countDelivery.setText(price.getCount(count));


        h.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero amount is ignored, so nothing reaches the basket until plus has been
                // pressed.
                if (price.buy != 0) {
                    frag.addInBasket(item, price, category);
                }
            }
        });
        h.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bound here; the rebind from notifyItemChanged runs the clamping
                // above, so going below 0 snaps back to 0.
                price.buy--;
                notifyItemChanged(position);
            }
        });
        h.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rebind also caps the new value: pressing plus at 3 of a cap of 3 shows 3
                // again.
                price.buy++;
                notifyItemChanged(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return item.prices.size();
    }

    private PriceOrder getItem(int position) {
        return item.prices.get(position);
    }

    public void updateTitles() {
        titles.setVisibility(View.VISIBLE);
        titles.setText(item.getBrand());
        // Fills the shared item header with this item, its category and its brand before making it
        // visible.
        itemHolder.bind(item, frag, category, brandItem, true, null, 0);
        itemHolder.itemView.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        help1.setVisibility(View.VISIBLE);
        help2.setVisibility(View.VISIBLE);
    }

    /**
     * Holder for the i_shop_price row; its views are looked up once here and reused on every bind.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView price, title, add, count, countDelivery;
        TextView priceLoan;
        private final TextView des;
        View plus, minus, hintIcon;

        Holder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.price);
            priceLoan = itemView.findViewById(R.id.priceLoan);
            title = itemView.findViewById(R.id.title);
            des = itemView.findViewById(R.id.des);
            add = itemView.findViewById(R.id.add);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);
            count = itemView.findViewById(R.id.count);
            countDelivery = itemView.findViewById(R.id.countDelivery);
            hintIcon = itemView.findViewById(R.id.hintIcon);

        }
    }
}

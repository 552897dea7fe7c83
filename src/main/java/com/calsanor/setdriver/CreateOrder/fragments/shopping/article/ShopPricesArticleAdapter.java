/*
 * Lists the price offers of one shop item reached through article search, with one row per
 * PriceOrder in item.prices, and lets the user pick an amount and add it to the basket through
 * SearchByArticle.addInBasket. The chosen amount for each row lives in the PriceOrder's buy field.
 * Plus and minus change that field and request a rebind, and the bind clamps it against the
 * offer's quantity. updateTitles shows the item's brand as the title and binds a
 * ShopOrdersArticleAdapter.Holder as the item header above the list.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.article;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.SearchByArticle;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.FirebaseDataManager;

public class ShopPricesArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be set by setList before the list is shown or updateTitles runs, since both read it
     * directly.
     */
    public OrderItemPriceable item;
    private final SearchByArticle frag;
    private final TextView titles;
    private final ShopOrdersArticleAdapter.Holder itemHolder;
    private final View search;
    private final View help1;
    private final View help2;

    public ShopPricesArticleAdapter(SearchByArticle frag, TextView titles, ShopOrdersArticleAdapter.Holder itemHolder, View search, View help1, View help2) {
        this.frag = frag;
        this.titles = titles;
        this.itemHolder = itemHolder;
        this.search = search;
        this.help1 = help1;
        this.help2 = help2;
    }

    /**
     * Only stores the item and rebinds the rows; returns this so calls can be chained.
     */
    public ShopPricesArticleAdapter setList(OrderItemPriceable item) {
        this.item = item;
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
        // Clamping runs before any view is filled, so the count text below always shows the
        // clamped value. Example: with quantity 4 and count 1, a buy of 6 becomes 3; with count 5
        // the cap of -1 is lifted to 0.
        int count = ShoppingManager.getCount(item, price);
        // keep the selected amount within what is still available
        if (price.buy > price.quantity - count) {
            price.buy = price.quantity - count;
        }
        if (price.buy < 0) {
            price.buy = 0;
        }
        Holder h = (Holder) holder;
        // Every row repeats the discount hint; a tap shows the full text in an alert that closes
        // on OK or on a touch outside.
        h.discountHintLabel.setText(FirebaseDataManager.INSTANCE.getDiscountHint());
        h.discountHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.Alert);
                builder.setMessage(FirebaseDataManager.INSTANCE.getDiscountHintFull());
                builder.setPositiveButton(R.string.button_ok,
                        new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                Dialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
        // The discounted price goes in price and the full price in priceLoan.
        h.price.setText(price.getDiscPriceString());
        h.priceLoan.setText(price.getPriceString());
        h.des.setText(price.getDescription());
        // Hidden only when the description is null.
        h.des.setVisibility(price.getDescription() == null ? View.GONE : View.VISIBLE);
        h.title.setText(price.getTitle());
        h.count.setText("" + price.buy);
        // The delivery text comes from the offer's getCount, given the ShoppingManager count.
        h.countDelivery.setText(price.getCount(count));
        h.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero amounts are ignored, so the user must press plus first.
                if (price.buy != 0) {
                    frag.addInBasket(item, price);
                }
            }
        });
        h.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no bound here; the rebind from notifyItemChanged clamps the value, so
                // minus at 0 shows 0 again and plus at the cap shows the cap again.
                price.buy--;
                notifyItemChanged(position);
            }
        });
        h.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Shows the brand title, the bound item header and both help views, and hides search.
     */
    public void updateTitles() {
        titles.setVisibility(View.VISIBLE);
        titles.setText(item.getBrand());
        itemHolder.bind(item, frag);
        itemHolder.itemView.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        help1.setVisibility(View.VISIBLE);
        help2.setVisibility(View.VISIBLE);
    }

    /**
     * Holder for the i_shop_price layout, which here also supplies the discount hint views.
     */
    class Holder extends RecyclerView.ViewHolder {
        TextView price, title, add, count, countDelivery;
        TextView priceLoan;
        View plus, minus, discountHint;
        TextView discountHintLabel;
        private final TextView des;

        Holder(View itemView) {
            super(itemView);
            price = itemView.findViewById(R.id.price);
            priceLoan = itemView.findViewById(R.id.priceLoan);
            add = itemView.findViewById(R.id.add);
            title = itemView.findViewById(R.id.title);
            des = itemView.findViewById(R.id.des);
            plus = itemView.findViewById(R.id.plus);
            minus = itemView.findViewById(R.id.minus);
            count = itemView.findViewById(R.id.count);
            countDelivery = itemView.findViewById(R.id.countDelivery);
            discountHint = itemView.findViewById(R.id.discountHint);
            discountHintLabel = itemView.findViewById(R.id.discountHintLabel);

        }
    }

}

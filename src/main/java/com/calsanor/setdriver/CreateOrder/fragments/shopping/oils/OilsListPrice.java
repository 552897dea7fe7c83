/*
 * Shows one oil at the top, drawn by the same holder as the oil list, and below it one row for
 * each supplier offer in the item's prices. Each row keeps its own amount to buy on the PriceOrder
 * itself; plus and minus change it and add sends it to the basket. While its view exists the
 * fragment listens to ShoppingManager, and a basket change redraws the rows so the stock limits
 * are worked out again. The item comes from setItem before the fragment is shown.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.UpdateBasketInterface;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters.PriceOrder;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.SimpleItemDivider;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

/**
 * One oil with the offers of every supplier; each offer has its own amount and goes to the basket
 * under the oils category. Back returns to the oil list it came from.
 */
public class OilsListPrice extends FragmentWithProgress implements UpdateBasketInterface {

    /**
     * Set through setItem; notHaveData reports true while it is null.
     */
    private OrderItemPriceable item;
    private OilOrdersAdapter.Holder itemHolder;
    private RecyclerView list;
    private final PricesAdapter adapter = new PricesAdapter();

    public OilsListPrice setItem(OrderItemPriceable item) {
        this.item = item;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_oils_price, container, false);
    }

    @Override
    public void initHolder(View view) {
        // Reuses the oil list's row holder for the header; bind receives this fragment.
        itemHolder = new OilOrdersAdapter.Holder(view.findViewById(R.id.item));
        list = view.findViewById(roadkit.by.R.id.list);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(item.brand);
        itemHolder.bind(item, this);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.addItemDecoration(new SimpleItemDivider(getActivity()));
        list.setAdapter(adapter);
        ShoppingManager.setListener(this);
    }

    @Override
    public void updateBasket() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ShoppingManager.removeListener(this);
    }

    @Override
    public boolean onBackPressed() {
        if (getPrevFragment() == null)
            return false;
        // Returns to the oil list with the reverse animation. With no previous fragment, back is
        // left to the host.
        getActivator().activateFragment(getPrevFragment(), true);
        return true;
    }

    @Override
    protected boolean notHaveData() {
        return item == null;
    }

    /**
     * The amount to buy is kept on the offer and held within what is in stock less what the basket
     * already has of it.
     */
    class PricesAdapter extends RecyclerView.Adapter<PricesAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_shop_price, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder h, int position) {
            final PriceOrder price = item.prices.get(position);
            // How many of this offer the basket already holds.
            int inCart = ShoppingManager.getCount(item, price);
            // Clamps the amount to what can still be bought. With quantity 10, 7 in the basket and
            // buy 5, buy becomes 3. With 12 in the basket, 10 - 12 = -2, which the next check
            // raises to 0.
            if (price.buy > price.quantity - inCart)
                price.buy = price.quantity - inCart;
            if (price.buy < 0)
                price.buy = 0;
            h.price.setText(price.getDiscPriceString());
            h.priceLoan.setText(price.getPriceString());
            // The undiscounted price is struck through beside the discounted one.
            h.priceLoan.setPaintFlags(h.priceLoan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            h.des.setText(price.getDescription());
            // Hidden when the offer has no description.
            h.des.setVisibility(price.getDescription() == null ? View.GONE : View.VISIBLE);
            h.title.setText(price.getTitle());
            h.count.setText(String.valueOf(price.buy));
            // The stock line is built from what the basket already holds.
            h.countDelivery.setText(price.getCount(inCart));
            h.add.setOnClickListener(v -> {
                // A zero amount adds nothing.
                if (price.buy != 0)
                    ShoppingManager.addOil(bar, item.brand, item.getArticle(), price.getId(), OilsList.CATEGORY, price.buy);
            });
            h.minus.setOnClickListener(v -> {
                // Only the amount changes here. The rebind through notifyItemChanged applies the
                // clamps, so minus never leaves it below 0 and plus never above stock less basket.
                price.buy--;
                notifyItemChanged(h.getAdapterPosition());
            });
            h.plus.setOnClickListener(v -> {
                price.buy++;
                notifyItemChanged(h.getAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            // One row for each offer of the item.
            return item.prices.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView price, priceLoan, title, des, add, count, countDelivery;
            View plus, minus;

            Holder(View view) {
                super(view);
                price = view.findViewById(R.id.price);
                priceLoan = view.findViewById(R.id.priceLoan);
                title = view.findViewById(R.id.title);
                des = view.findViewById(R.id.des);
                add = view.findViewById(R.id.add);
                plus = view.findViewById(R.id.plus);
                minus = view.findViewById(R.id.minus);
                count = view.findViewById(R.id.count);
                countDelivery = view.findViewById(R.id.countDelivery);
            }
        }
    }
}

/*
 * Lists the shops offering a chosen article, mixing String group headers and OrderItemPriceable
 * shop rows in one list and picking a layout from each element's type. setList copies the rows and
 * keeps the article, whose code updateTitles then shows in the shared title view. Tapping a shop
 * row calls SearchByArticle.openShops with that item, and getShop looks a row up by shop id. The
 * public static Holder is also used elsewhere: ShopPricesArticleAdapter binds one as the item
 * header above its price list.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.article;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.SearchByArticle;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopOrdersArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SearchByArticle frag;
    private final TextView titles;
    private final Holder itemHolder;
    private final View search, help1, help2;
    /**
     * Set by setList; updateTitles reads its code, so setList must run first.
     */
    public ArticleItem article;
    /**
     * Holds header strings and shop items together; when bound, any element that is not an
     * OrderItemPriceable is cast to String.
     */
    private ArrayList<Object> list = new ArrayList<>();

    public ShopOrdersArticleAdapter(SearchByArticle frag, TextView titles, Holder itemHolder, View search, View help1, View help2) {
        this.frag = frag;
        this.titles = titles;
        this.itemHolder = itemHolder;
        this.search = search;
        this.help1 = help1;
        this.help2 = help2;
    }

    public ShopOrdersArticleAdapter setList(ArrayList<Object> list, ArticleItem article) {
        this.list.clear();
        this.list.addAll(list);
        this.article = article;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts share Holder; for a group row only name is used, through bind(String).
        if (viewType != 0)
            return new Holder(LayoutInflater.from(frag.getActivity()).inflate(R.layout.i_shop_item, parent, false));
        else
            return new Holder(LayoutInflater.from(frag.getActivity()).inflate(R.layout.i_shop_item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object o = getItem(position);
        int t = getItemViewType(position);
        switch (t) {
            case 0:
                ((Holder) holder).bind((String) o);
                break;
            case 1:
                ((Holder) holder).bind((OrderItemPriceable) o, frag);
                break;
        }

    }

    // 1 for shop items, 0 for group headers
    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof OrderItemPriceable ? 1 : 0;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Shows the article code as the title and hides the item header, search and help views.
     */
    public void updateTitles() {
        titles.setVisibility(View.VISIBLE);
        titles.setText(article.article);
        itemHolder.itemView.setVisibility(View.GONE);
        search.setVisibility(View.GONE);
        help1.setVisibility(View.GONE);
        help2.setVisibility(View.GONE);
    }

    /**
     * Scans the rows in order and returns the first shop whose id matches; headers are skipped,
     * and it returns null when nothing matches or the list is empty.
     */
    public OrderItemPriceable getShop(int shopId) {
        for (Object o : list) {
            if (o instanceof OrderItemPriceable) {
                OrderItemPriceable p = (OrderItemPriceable) o;
                if (p.id == shopId) return p;
            }
        }
        return null;
    }

    /**
     * Static, so other adapters can create one directly and hold it as a header view.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView brand, id, name, cost, costLoan;
        TextView discountHintLabel;
        View discountHint;

        public Holder(View itemView) {
            super(itemView);
            brand = itemView.findViewById(R.id.brand);
            id = itemView.findViewById(R.id.id);
            name = itemView.findViewById(R.id.name);
            icon = itemView.findViewById(R.id.icon);
            cost = itemView.findViewById(R.id.cost);
            costLoan = itemView.findViewById(R.id.cost_loan);
            discountHint = itemView.findViewById(R.id.discountHint);
            discountHintLabel = itemView.findViewById(R.id.discountHintLabel);

        }


        public void bind(final String name) {
            Holder.this.name.setText(name);
        }

        public void bind(final OrderItemPriceable item, SearchByArticle frag) {
            Holder.this.name.setText(item.description);
            brand.setText(item.getResAttr());
            id.setText(item.getArticle());
            // The short hint and the full text in the dialog both come from FirebaseDataManager.
            discountHintLabel.setText(FirebaseDataManager.INSTANCE.getDiscountHint());
            discountHint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the full hint in an alert; the OK listener is empty, so the button
                    // only closes the dialog, and a touch outside closes it too.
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
            // Tapping anywhere on the row opens the shops for this item through the fragment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    frag.openShops(item);
                }
            });
            // The discounted price line goes in cost and the full price line in costLoan.
            cost.setText(item.getDiscPriceLine());
            costLoan.setText(item.getPriceLine());
            // A null image and an empty image both take the placeholder branch.
            if (item.image == null || item.image.isEmpty()) {
                // Cancelling first keeps a request started for the previous item on this recycled
                // view from later replacing the placeholder, and clearing the listener makes the
                // placeholder open nothing.
                Picasso.get().cancelRequest(icon);
                icon.setImageResource(R.drawable.ic_no_photo);
                icon.setOnClickListener(null);
            } else {
                // Shows ic_error if loading fails; a tap opens OneImage with the image value in
                // the "photo" extra.
                Picasso.get().load(item.image).error(R.drawable.ic_error).into(icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(frag.getActivity(), OneImage.class);
                        intent.putExtra("photo", item.image);
                        frag.getActivity().startActivity(intent);
                    }
                });
            }
        }
    }
}

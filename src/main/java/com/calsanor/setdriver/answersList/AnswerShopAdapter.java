/*
 * Lists the shops that answered a request, one card per ShopAnswer. Service requests use a card
 * with the first answer's price and items and an optional booking label. Other request types use a
 * card with a road text and a nested list of all answers through AnswerAdapter. Card, nested-list
 * and icon-strip taps call OnAnswerClickListener.openShop with the order and the shop. Binding
 * near the end asks the PaginatorListener for more, addList appends a page, and borderShop
 * outlines one shop by id.
 */
package com.calsanor.setdriver.answersList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Adapters.HorizontalMinImageAdapter;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Request;
import com.calsanor.setdriver.Models.ShopAnswer;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.NonScrollListView;
import com.calsanor.setdriver.Utils.PaginatorListener;
import com.calsanor.setdriver.managers.SettingManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AnswerShopAdapter extends RecyclerView.Adapter<AnswerShopAdapter.ViewHolder> {

    private Activity context;
    private List<ShopAnswer> items;
    private final Request order;
    private final OnAnswerClickListener answerClickListener;
    private PaginatorListener listener;
    /**
     * Id of the shop to outline. It is 0 until borderShop is called.
     */
    private int shop_id;

    public AnswerShopAdapter(Activity context, List<ShopAnswer> items, PaginatorListener listener, Request order, OnAnswerClickListener answerClickListener) {
        this.answerClickListener = answerClickListener;
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.order = order;
    }

    @Override
    public AnswerShopAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != 1) {
            return new AnswerShopAdapter.ViewHolderOTHER(
                    LayoutInflater
                            .from(context)
                            .inflate(R.layout.i_shop_answers, parent, false)
            );
        } else {
            return new AnswerShopAdapter.ViewHolderSTO(
                    LayoutInflater
                            .from(context)
                            .inflate(R.layout.i_shop_answer_sto, parent, false)
            );
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the order, so every position shares it: 1 for service requests
        // and -1 otherwise. onCreateViewHolder builds the service layout only for 1.
        return (order.getType() == Request.TYPE_SERVICE ? 1 : -1);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Per-profile setting, defaulting to true. When it is false, both icon strips are bound
        // with empty lists.
        final boolean showAdditional = SettingManager.get("show_additinal" + DataManager.getUnic(), true);
        final ShopAnswer shopAnswer = getItem(position);
        if (getItemViewType(position) != 1) {
            ViewHolderOTHER viewHolder = ((ViewHolderOTHER) holder);
            // A shop without coordinates shows an error text. Otherwise a calculating placeholder
            // is shown.
            if (shopAnswer.getLatLng() == null) {
                viewHolder.road.setText(R.string.ui_error_mag_latlng);
            } else {
                viewHolder.road.setText(R.string.ui_calculating_road);
            }
            viewHolder.answers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> view, View view1, int i, long l) {
                    answerClickListener.openShop(order, shopAnswer);
                }
            });
            // Item clicks on the nested list and row clicks inside AnswerAdapter both open the
            // same shop.
            viewHolder.answers.setAdapter(new AnswerAdapter(context, shopAnswer.getAnswers(), order.getType(), R.layout.i_answer, new AnswerAdapter.OpenShopListener() {
                @Override
                public void openShop() {
                    answerClickListener.openShop(order, shopAnswer);
                }
            }));
        } else {
            ViewHolderSTO viewHolder = ((ViewHolderSTO) holder);
            viewHolder.priceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerClickListener.openShop(order, shopAnswer);
                }
            });
            // The service card reads only the first answer of the shop.
            viewHolder.price.setText(shopAnswer.getAnswers().get(0).getPriceText());
            viewHolder.items.setText(shopAnswer.getAnswers().get(0).getItemsString());
            if (shopAnswer.getBooking() == null) {
                viewHolder.label.setVisibility(View.GONE);
            } else {
                viewHolder.label.setVisibility(View.VISIBLE);
                viewHolder.label.setText(context.getString(R.string.ui_created_ticket));
            }
        }
        // The card tap is set for both layouts.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerClickListener.openShop(order, shopAnswer);
            }
        });
        // Example: position 3 and title "Auto" give "№3 Auto".
        holder.name.setText("№" + shopAnswer.getPosition() + " " + shopAnswer.getTitle());
        // A null or empty logo uses the placeholder directly. Picasso also falls back to the same
        // placeholder if loading fails.
        if (shopAnswer.getLogo() == null || shopAnswer.getLogo().isEmpty()) {
            holder.logo.setImageResource(R.drawable.nologo);
        } else {
            Picasso.get()
                    .load(shopAnswer.getLogo())
                    .error(R.drawable.nologo)
                    .into(holder.logo);
        }
        // The delivery badge shows only for parts or tyres requests, and only when the shop offers
        // delivery.
        if ((order.getType() == Request.TYPE_PARTS || order.getType() == Request.TYPE_TYRES) && shopAnswer.hasDelivery())
            holder.delivery.setVisibility(View.VISIBLE);
        else
            holder.delivery.setVisibility(View.GONE);

        holder.ordered.setVisibility(shopAnswer.anyHasOrder() ? View.VISIBLE : View.GONE);
        // The text is always set but hidden when the count is 0.
        holder.messages.setText(String.format(context.getString(R.string.ui_message_count_is), shopAnswer.getMessageString()));
        if (shopAnswer.getMessagesCount() > 0)
            holder.messages.setVisibility(View.VISIBLE);
        else
            holder.messages.setVisibility(View.GONE);

        // ask for the next page when close to the end of the list
        if (position > items.size() - 15) {
            // Example: with 40 items, every bind of positions 26 to 39 calls this; with fewer than
            // 15 items, every position does. The listener therefore receives repeated calls while
            // the user scrolls near the end.
            listener.iWantSeeNext();
        }
        // A shop gets the border if it matches shop_id or has a booking.
        if (shopAnswer.getId() == shop_id || shopAnswer.getBooking() != null)
            holder.border.setVisibility(View.VISIBLE);
        else
            holder.border.setVisibility(View.GONE);
        holder.additional.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerClickListener.openShop(order, shopAnswer);
            }
        });
        holder.additional.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Both strips get a new layout manager and adapter on every bind.
        holder.additional.setAdapter(new HorizontalMinImageAdapter(context, showAdditional ? shopAnswer.getDiscount_cards() : new ArrayList<>(), R.layout.i_image_horizontal_24));
        holder.additional2.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.additional2.setAdapter(new HorizontalMinImageAdapter(context, showAdditional ? shopAnswer.getServices() : new ArrayList<>(), R.layout.i_image_horizontal_16));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A negative position is clamped to 0. A position past the end returns a new empty ShopAnswer
     * instead of throwing.
     */
    public ShopAnswer getItem(int position) {
        if (position < 0) position = 0;
        if (position >= items.size()) {
            return new ShopAnswer();
        }
        return items.get(position);
    }

    /**
     * Appends to the list passed to the constructor, which is not copied, and then refreshes every
     * row.
     */
    public void addList(ArrayList<ShopAnswer> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller's edits change the adapter's data without any
     * notification.
     */
    public List<ShopAnswer> getList() {
        return items;
    }

    public void borderShop(int shop_id) {
        this.shop_id = shop_id;
        notifyDataSetChanged();
    }

    /**
     * Returns a copy, so changes to the result do not reach the adapter.
     */
    public ArrayList<ShopAnswer> getAll() {
        ArrayList<ShopAnswer> list = new ArrayList<>();
        list.addAll(items);
        return list;
    }

    public interface OnAnswerClickListener {
        void openShop(Request order, ShopAnswer shopAnswer);
    }

    /**
     * Holds the views that both card layouts share. onBindViewHolder uses them for every position,
     * so both layouts need these ids.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView additional;
        private final RecyclerView additional2;
        View ll_card;
        View colorLine;
        View border;
        public TextView name;
        public ImageView logo;
        public View ordered;
        public TextView delivery;
        public TextView messages;

        public ViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.border);
            name = itemView.findViewById(R.id.textName);
            logo = itemView.findViewById(R.id.imageLogo);
            ordered = itemView.findViewById(R.id.ordered);
            delivery = itemView.findViewById(R.id.textDelivery);
            messages = itemView.findViewById(R.id.textMessages);
            additional = itemView.findViewById(R.id.additional);
            additional2 = itemView.findViewById(R.id.additional2);
            ll_card = itemView.findViewById(R.id.ll_card);
            colorLine = itemView.findViewById(R.id.color_line);
        }
    }

    /**
     * Card for non-service requests, with a road text and a non-scrolling list of answers.
     */
    class ViewHolderOTHER extends ViewHolder {
        public TextView road;
        public NonScrollListView answers;

        public ViewHolderOTHER(View itemView) {
            super(itemView);
            road = itemView.findViewById(R.id.textRoad);
            answers = itemView.findViewById(roadkit.by.R.id.list);
        }
    }

    /**
     * Card for service requests, with a price container, an items summary and a booking label.
     */
    class ViewHolderSTO extends ViewHolder {
        public TextView price;
        public TextView items;
        public TextView label;
        private View priceContainer;

        public ViewHolderSTO(View itemView) {
            super(itemView);
            priceContainer = itemView.findViewById(R.id.priceContainer);
            price = itemView.findViewById(R.id.textCost);
            items = itemView.findViewById(R.id.items);
            label = itemView.findViewById(R.id.textLabel);
        }
    }
}

/*
 * Shows oil products as i_oil_item rows in a RecyclerView. Holder fills each row from an
 * OrderItemPriceable. Binding a row near the end of the list asks the OilsList fragment to load
 * the next page. Rows with more than one supplier offer send taps to frag.clickOnOil. A
 * single-offer row instead shows a quantity stepper and an add button, which change the buy amount
 * on the first price entry and rebind the row through notifyItemChanged. A second bind overload
 * serves OilsListPrice and shows only the offer count, with no basket controls. The
 * expanded-description state lives on item.showFull, so it survives view recycling.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.oils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.CreateOrder.dlg.DiscountDetails;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.MenuScreen.MenuScreen;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OilOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list object itself, and getItemCount reads its current
     * size. Changes the caller makes therefore show once the adapter is notified.
     */
    private ArrayList<OrderItemPriceable> list = new ArrayList<>();

    private final OilsList frag;
    public OilOrdersAdapter(OilsList frag, ArrayList<OrderItemPriceable> list) {
        this.frag = frag;
        this.list = list;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.i_oil_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderItemPriceable item = getItem(position);
        ((Holder) holder).bind(item, frag, this, position);
        // Asks for more data once a row within the last 14 positions is bound. Example: with 40
        // items, binding positions 26 to 39 triggers it. Every bind in that range calls
        // iWantSeeNext again, and with fewer than 15 items every bind calls it.
        if (position > list.size() - 15) {
            frag.iWantSeeNext();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    private OrderItemPriceable getItem(int pos) {
        return list.get(pos);
    }

    /**
     * Finds each view of a row once, in the constructor. The bind overloads then fill them and
     * replace their click listeners, because recycled rows keep the listeners of their previous
     * item.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        TextView name, brand, cost,  costLoan, id, description, seePrice, countPrices, add;
        ImageView icon;
        View hintIcon;
        View buttonContainer, plus, minus;
        TextView count, shopTitle, countDelivery;

        TextView promo;
        View promoContainer;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.brand = itemView.findViewById(R.id.brand);
            this.id = itemView.findViewById(R.id.id);
            this.name = itemView.findViewById(roadkit.by.R.id.name);
            this.icon = itemView.findViewById(roadkit.by.R.id.icon);
            this.cost = itemView.findViewById(R.id.cost);
            this.costLoan = itemView.findViewById(R.id.cost_loan);
            this.description = itemView.findViewById(roadkit.by.R.id.description);

            this.promo = itemView.findViewById(R.id.promo);
            this.promoContainer = itemView.findViewById(R.id.promoContainer);
            this.hintIcon = itemView.findViewById(R.id.hintIcon);
            this.seePrice = itemView.findViewById(R.id.seePrice);
            this.countPrices = itemView.findViewById(R.id.countPrices);
            this.add = itemView.findViewById(R.id.add);
            this.plus = itemView.findViewById(R.id.plus);
            this.minus = itemView.findViewById(R.id.minus);
            this.count = itemView.findViewById(R.id.count);
            this.countDelivery = itemView.findViewById(R.id.countDelivery);
            this.buttonContainer = itemView.findViewById(R.id.buttonContainer);
            this.shopTitle = itemView.findViewById(R.id.titleShop);
        }

        /**
         * Descriptions with at least this many characters are truncated until tapped. Shorter ones
         * are shown whole.
         */
        static final int SHORT_DESCRIPTION_LENGTH = 170;

        /**
         * position is captured so the stepper buttons can rebind this row after changing the buy
         * amount.
         */
        public void bind(OrderItemPriceable item, OilsList frag, OilOrdersAdapter adapter, int position) {
            // When there is no title, only the brand is shown.
            name.setText(item.brand + (item.title == null ? "" : "\n" + item.title));
            brand.setText(item.getResAttr());
            id.setText(item.getArticle());
            updateDescription(item);
            if (item.promo == null) {
                promoContainer.setVisibility(View.GONE);
            } else {

                promoContainer.setVisibility(View.VISIBLE);
                promo.setText(item.promo.label);
                // Offers to open the promo URL. Any exception from parsing the URL or starting the
                // activity is swallowed, and the dialog still closes.
                promoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext(), R.style.Alert);
                        alert.setTitle(R.string.app_name);
                        alert.setMessage("Хотите узнать подробнее? Перейдите на сайт проекта");
                        alert.setPositiveButton("Перейти", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.promo.url));
                                    MenuScreen.screen.startActivity(browserIntent);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        alert.setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.setCancelable(true);
                        Dialog ad = alert.create();
                        ad.setCanceledOnTouchOutside(true);
                        ad.show();
                    }
                });
            }

            // A short description opens the offers for this item. A long one, including exactly
            // 170 characters, toggles between full and truncated text, matching the >= test in
            // updateDescription.
            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.description.length() < SHORT_DESCRIPTION_LENGTH) {
                        frag.clickOnOil(item);
                    } else {
                        item.showFull = !item.showFull;
                        updateDescription(item);
                    }
                }
            });
            // This listener is replaced below for multi-offer rows. The button is hidden for
            // single-offer rows.
            seePrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frag.clickOnOil(item);
                }
            });
            cost.setText(item.getDiscOnlyPriceLine());
            costLoan.setText(item.getOnlyPriceLine());
            // Adds the strike-through flag to whatever flags the view already has, so the original
            // price is always crossed out.
            costLoan.setPaintFlags(costLoan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            hintIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DiscountDetails(item.getOnlyPriceLine(), item.getDiscOnlyPriceLine(), item.getDelta()).show(frag.getChildFragmentManager());
                }
            });
            // Without an image, the click listener is removed so a recycled row does not open the
            // previous item's photo.
            if (item.image == null || item.image.isEmpty()) {
                icon.setImageResource(R.drawable.ic_no_photo);
                icon.setOnClickListener(null);
            } else {
                Picasso.get().load(item.image).error(R.drawable.ic_error).into(icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(frag.getActivity(), OneImage.class);
                        i.putExtra("photo", item.image);
                        frag.getActivity().startActivity(i);
                    }
                });
            }

            seePrice.setText(FirebaseDataManager.INSTANCE.getPriceButtonText());
            // Number of supplier offers. More than one chooses the list-and-open layout, and
            // otherwise the inline basket controls are shown.
            int count = item.getCount();

            if (count > 1) {

                countPrices.setText("Предложений от поставщиков: " + count);
                countPrices.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.GONE);
                shopTitle.setVisibility(View.GONE);
                seePrice.setVisibility(View.VISIBLE);
                seePrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frag.clickOnOil(item);
                    }
                });
                // For multi-offer rows, tapping anywhere on the row opens the offers, like the
                // see-price button.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        frag.clickOnOil(item);
                    }
                });
            } else {
                countPrices.setVisibility(View.GONE);
                seePrice.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.VISIBLE);
                shopTitle.setVisibility(View.VISIBLE);
                // Single-offer rows read everything from the first price entry.
                shopTitle.setText(item.prices.get(0).getTitle());


                // An empty listener replaces one left by an earlier multi-offer bind of this
                // recycled view, so tapping the row does nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                // Clamps the chosen amount to what is left after inCart, the amount already in
                // the basket, then to zero. Example: quantity 10, inCart 7, buy 5 becomes 3;
                // quantity 5, inCart 7 becomes 0.
                int inCart = ShoppingManager.getCount(item, item.prices.get(0));
                if (item.prices.get(0).buy > item.prices.get(0).quantity - inCart) {
                    item.prices.get(0).buy = item.prices.get(0).quantity - inCart;
                }
                if (item.prices.get(0).buy < 0) {
                    item.prices.get(0).buy = 0;
                }

                // Shows the buy amount after the clamp above has run.
                this.count.setText(String.valueOf(item.prices.get(0).buy));
                countDelivery.setText(item.prices.get(0).getCount(inCart));
                add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A zero amount is not sent to the basket.
                        if (item.prices.get(0).buy != 0) {
                            frag.addInBasket(item, item.prices.get(0));
                        }
                    }
                });
                minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The amount can drop to -1 here, but the rebind runs the clamp above and
                        // sets it back to 0. Plus likewise cannot stay above quantity minus
                        // inCart, because the rebind lowers it to that limit.
                        item.prices.get(0).buy--;
                        adapter.notifyItemChanged(position);
                    }
                });
                plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        item.prices.get(0).buy++;
                        adapter.notifyItemChanged(position);
                    }
                });
            }
        }

        /**
         * Example: a 200-character description shows its first 170 characters plus the
         * full-description marker until showFull is set, while a 169-character one is always shown
         * whole.
         */
        private void updateDescription(OrderItemPriceable item) {
            if (item.showFull) {
                description.setText(item.description);
            } else {
                if (item.description.length() >= SHORT_DESCRIPTION_LENGTH) {
                    description.setText(item.description.substring(0, SHORT_DESCRIPTION_LENGTH) + "... ПОЛНОЕ ОПИСАНИЕ");
                } else {
                    description.setText(item.description);
                }
            }
        }

        /**
         * Binds a row for OilsListPrice. The header, promo, prices and image work as in the other
         * overload. The row always shows the offer count and hides the basket controls and the
         * see-price button. Tapping the description only toggles long text and never opens the
         * offers.
         */
        public void bind(OrderItemPriceable item, OilsListPrice frag) {

            name.setText(item.brand + (item.title == null ? "" : "\n" + item.title));
            brand.setText(item.getResAttr());
            id.setText(item.getArticle());
            updateDescription(item);
            if (item.promo == null) {
                promoContainer.setVisibility(View.GONE);
            } else {

                promoContainer.setVisibility(View.VISIBLE);
                promo.setText(item.promo.label);
                promoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext(), R.style.Alert);
                        alert.setTitle(R.string.app_name);
                        alert.setMessage("Хотите узнать подробнее? Перейдите на сайт проекта");
                        alert.setPositiveButton("Перейти", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.promo.url));
                                    MenuScreen.screen.startActivity(browserIntent);
                                } catch (Exception ignored) {
                                }
                            }
                        });
                        alert.setNeutralButton("Закрыть", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });
                        alert.setCancelable(true);
                        Dialog ad = alert.create();
                        ad.setCanceledOnTouchOutside(true);
                        ad.show();
                    }
                });
            }

            description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.description.length() >= SHORT_DESCRIPTION_LENGTH) {
                        item.showFull = !item.showFull;
                        updateDescription(item);
                    }
                }
            });

            // Replaces any listener left on this recycled view by the OilsList bind, so the row
            // does nothing when tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            cost.setText(item.getDiscOnlyPriceLine());
            costLoan.setText(item.getOnlyPriceLine());
            costLoan.setPaintFlags(costLoan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            int count = item.getCount();

            countPrices.setText("Предложений от поставщиков: " + count);
            countPrices.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.GONE);
            shopTitle.setVisibility(View.GONE);
            seePrice.setVisibility(View.GONE);

            hintIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DiscountDetails(item.getOnlyPriceLine(), item.getDiscOnlyPriceLine(), item.getDelta()).show(frag.getChildFragmentManager());
                }
            });
            if (item.image == null || item.image.isEmpty()) {
                icon.setImageResource(R.drawable.ic_no_photo);
                icon.setOnClickListener(null);
            } else {
                Picasso.get().load(item.image).error(R.drawable.ic_error).into(icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(frag.getActivity(), OneImage.class);
                        i.putExtra("photo", item.image);
                        frag.getActivity().startActivity(i);
                    }
                });
            }
        }
    }
}

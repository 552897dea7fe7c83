/*
 * Lists the offers of one brand within a category, mixing plain string headers with
 * OrderItemPriceable rows. The view type is chosen by the class of each entry. Holder is public
 * and static, and its bind method accepts a null adapter. With a null adapter, the minus and plus
 * buttons rebind the holder directly instead of notifying an adapter. A row with several supplier
 * prices sends taps to the fragment's shop list. A row with a single price shows stock, the cart
 * count and a buy counter kept in the price's buy field, and adds to the basket through the
 * fragment.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.OneImage;
import com.calsanor.setdriver.CreateOrder.dlg.DiscountDetails;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.ShoppingManager;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BrandItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.OrderItemPriceable;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.CategoriesGrid;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.managers.FirebaseDataManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Cписок заказов
 */
public class ShopOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final CategoriesGrid frag;
  private final TextView titles;
  private final Holder itemHolder;
  private final View search;
  private final View help1;
  private final View help2;
  /**
   * Entries must be either Strings (headers) or OrderItemPriceable (rows). Anything else is bound
   * as a header and cast to String.
   */
  private ArrayList<Object> list = new ArrayList<>();
  public BrandItem brand;
  private CategoryShopItem category;

  public ShopOrdersAdapter(CategoriesGrid frag, TextView titlesView, Holder item,
                           View searchView, View help1View, View help2View) {
    super();
    this.frag = frag;
    titles = titlesView;
    itemHolder = item;
    search = searchView;
    help1 = help1View;
    help2 = help2View;
  }


  /**
   * Copies the entries into the adapter's own list and stores brand and category for row binding
   * and for updateTitles.
   */
  public ShopOrdersAdapter setList(ArrayList<Object> list, BrandItem brand, CategoryShopItem category) {
    this.list.clear();
    this.list.addAll(list);
    this.brand = brand;
    this.category = category;
    notifyDataSetChanged();
    return this;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 0)
      return new Holder(LayoutInflater.from(frag.getActivity())
          .inflate(R.layout.i_shop_item_group, viewGroup, false));
    return new Holder(LayoutInflater.from(frag.getActivity())
        .inflate(R.layout.i_shop_item, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final Object item = getItem(position);
    int type = getItemViewType(position);
    switch (type) {
      case 0: {
        ((Holder) holder).bind((String) item);
        break;
      }
      case 1: {
        ((Holder) holder).bind((OrderItemPriceable) item, frag, category, brand, false, this, position);
        break;
      }

    }
  }

  @Override
  public int getItemViewType(int position) {
    // Any entry that is not an OrderItemPriceable gets type 0, which is bound as a header string.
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
   * brand must already be set through setList, or this throws on null.
   */
  public void updateTitles() {
    titles.setVisibility(View.VISIBLE);
    titles.setText(brand.brand);
    itemHolder.itemView.setVisibility(View.GONE);
    search.setVisibility(View.GONE);
    help1.setVisibility(View.GONE);
    help2.setVisibility(View.GONE);
  }


  /**
   * Skips header strings and returns the first row whose id matches, or null when none does.
   */
  public OrderItemPriceable getShop(int id) {
    for (Object item : list) {
      if (item instanceof OrderItemPriceable) {
        OrderItemPriceable i = (OrderItemPriceable) item;
        if (i.id == id)
          return i;
      }
    }
    return null;
  }

  /**
   * Holds the views of both the header and the item layouts. Header rows use only name.
   */
  public static class Holder extends RecyclerView.ViewHolder {
    TextView name, brandView, id, cost, countDelivery, add, count, promoText, seePrice, countPrices, costLoan, shopTitle;
    private final View promo;
    View minus, plus, buttonContainer, hintIcon;

    ImageView icon;

    public Holder(View view) {
      super(view);
      brandView = view.findViewById(R.id.brand);
      id = view.findViewById(R.id.id);
      name = view.findViewById(roadkit.by.R.id.name);
      icon = view.findViewById(roadkit.by.R.id.icon);
      cost = view.findViewById(R.id.cost);
      costLoan = view.findViewById(R.id.cost_loan);
      promo = view.findViewById(R.id.infoContainer);
      promoText = view.findViewById(R.id.infoText);
      seePrice = view.findViewById(R.id.seePrice);
      countPrices = view.findViewById(R.id.countPrices);
      add = view.findViewById(R.id.add);
      plus = view.findViewById(R.id.plus);
      minus = view.findViewById(R.id.minus);
      count = view.findViewById(R.id.count);
      countDelivery = view.findViewById(R.id.countDelivery);
      buttonContainer = view.findViewById(R.id.buttonContainer);
      shopTitle = view.findViewById(R.id.titleShop);
      hintIcon = view.findViewById(R.id.hintIcon);
    }


    public void bind(String item) {
      name.setText(item);
    }

    /**
     * isShop picks the promo wording. When adapter is null, the see-price button stays hidden and
     * the buy buttons rebind this holder themselves.
     */
    public void bind(OrderItemPriceable item, CategoriesGrid frag,
                     CategoryShopItem category, BrandItem brand, boolean isShop,
                     ShopOrdersAdapter adapter, int position) {
      name.setText(item.description);
      brandView.setText(item.getResAttr());
      id.setText(item.getArticle());
      // Whether the promo banner shows depends on the brand, not the item. With a null brand, it
      // stays hidden.
      if (brand != null && brand.isPromo()) {
        promo.setVisibility(View.VISIBLE);
        if (isShop)
          promoText.setText("Узнать подробнее про расширенную гарантию");
        else
          promoText.setText("Расширенная гарантия 12 месяцев");
        promo.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            frag.openPromoUrl();
          }
        });
      } else
        promo.setVisibility(View.GONE);
      cost.setText(item.getDiscOnlyPriceLine());
      costLoan.setText(item.getOnlyPriceLine());
      // getOnlyPriceLine is shown struck through next to getDiscOnlyPriceLine. The flag is OR-ed
      // in, so the view's other paint flags are kept.
      costLoan.setPaintFlags(costLoan.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
      hintIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          new DiscountDetails(item.getOnlyPriceLine(), item.getDiscOnlyPriceLine(),
                  item.getDelta())
              .show(frag.getChildFragmentManager());
        }
      });
      if (item.image != null && !item.image.isEmpty()) {
        Picasso.get().load(item.image)
            .error(R.drawable.ic_error)
            .into(icon);
        icon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent i = new Intent(frag.getActivity(), OneImage.class);
            i.putExtra("photo", item.image);
            frag.getActivity().startActivity(i);
          }
        });
      } else {
        // Cancelling the pending load stops an earlier request from later putting another item's
        // image over the placeholder in a recycled row.
        Picasso.get().cancelRequest(icon);
        icon.setImageResource(R.drawable.ic_no_photo);
        icon.setOnClickListener(null);
      }
      seePrice.setText(FirebaseDataManager.INSTANCE.getPriceButtonText());
      int count = item.getCount();
      // With several offers, the whole row and the see-price button open the shop list, and the
      // buy controls are hidden.
      if (count > 1) {
        countPrices.setText("Предложений от поставщиков: " + count);
        countPrices.setVisibility(View.VISIBLE);
        buttonContainer.setVisibility(View.GONE);
        shopTitle.setVisibility(View.GONE);
        seePrice.setVisibility(adapter != null ? View.VISIBLE : View.GONE);
        seePrice.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            frag.openShops(item, category, brand);
          }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            frag.openShops(item, category, brand);
          }
        });
      } else {
        countPrices.setVisibility(View.GONE);
        seePrice.setVisibility(View.GONE);
        buttonContainer.setVisibility(View.VISIBLE);
        shopTitle.setVisibility(View.VISIBLE);
        shopTitle.setText(item.prices.get(0).getTitle());
        // An empty listener replaces one that a recycled multi-offer row may have set, so a tap on
        // this row does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
          }
        });
        // Stock left is quantity minus the count already in the cart, and buy is clamped into the
        // range from 0 to that stock. For example, with quantity 5, inCart 3 and buy 4, buy
        // becomes 2. With inCart 6, buy first becomes -1 and then 0.
        int inCart = ShoppingManager.getCount(item, item.prices.get(0));
        if (item.prices.get(0).buy > item.prices.get(0).quantity - inCart)
          item.prices.get(0).buy = item.prices.get(0).quantity - inCart;
        if (item.prices.get(0).buy < 0)
          item.prices.get(0).buy = 0;
        this.count.setText("" + item.prices.get(0).buy);
        countDelivery.setText(item.prices.get(0).getCount(inCart));
        add.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // A zero count adds nothing. The clamp above sets buy to zero when no stock is left.
            if (item.prices.get(0).buy != 0) {
              frag.addInBasket(item, item.prices.get(0), category);
            }
          }
        });
        minus.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // buy may step below 0 or above the stock here. The rebind that follows, through
            // notifyItemChanged or a direct call, clamps it back.
            item.prices.get(0).buy--;
            if (adapter != null) adapter.notifyItemChanged(position);
            else bind(item, frag, category, brand, isShop, null, position);
          }
        });
        plus.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            item.prices.get(0).buy++;
            if (adapter != null) adapter.notifyItemChanged(position);
            else bind(item, frag, category, brand, isShop, null, position);

          }
        });

      }
    }
  }

}

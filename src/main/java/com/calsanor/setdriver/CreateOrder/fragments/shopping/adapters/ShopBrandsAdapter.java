/*
 * Shows the brands of one shop category in a RecyclerView, each row with the brand name, the full
 * price and a promo marker. Tapping a row passes that brand and the category to the fragment's
 * openBrand. setList replaces the list and the category. updateTitles then shows the category
 * title in the shared header views and hides the search field, the help views and the pinned item
 * row. The sort state is a signed column id: its magnitude picks the column and its sign picks the
 * direction. updateSorts reorders the list and marks the active menu item.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.BrandItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.CategoriesGrid;
import com.calsanor.setdriver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShopBrandsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final CategoriesGrid frag;
  private final TextView titles;
  private final ShopOrdersAdapter.Holder itemHolder;
  private final View search;
  private final View help1;
  private final View help2;
  /**
   * setList copies entries into this list, so sorting never reorders the caller's list.
   */
  private ArrayList<BrandItem> list = new ArrayList<>();
  public CategoryShopItem category;
  /**
   * Magnitude 1 sorts by brand name and 2 by price. The start value is price, ascending.
   */
  private int sort = 2; // >0 - по возрастанию по номеру сортировки

  public ShopBrandsAdapter(CategoriesGrid frag, TextView titlesView, ShopOrdersAdapter.Holder item,
                           View searchView, View help1View, View help2View) {
    super();
    this.frag = frag;
    titles = titlesView;
    itemHolder = item;
    search = searchView;
    help1 = help1View;
    help2 = help2View;
  }


  public ShopBrandsAdapter setList(ArrayList<BrandItem> list, CategoryShopItem category) {
    this.list.clear();
    this.list.addAll(list);
    this.category = category;
    notifyDataSetChanged();
    return this;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    return new Holder(LayoutInflater.from(frag.getActivity())
        .inflate(R.layout.i_shop_brand, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    final BrandItem item = getItem(position);
    Holder h = (Holder) holder;
    h.name.setText(item.brand);
    h.price.setText(item.getPriceFull());
    // Visibility is set in both cases, so a recycled row does not keep another brand's promo
    // marker.
    h.promo.setVisibility(item.isPromo() ? View.VISIBLE : View.GONE);
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View view) {
        // item is fixed when the row is bound, but category is read from the field at the moment
        // of the tap.
        frag.openBrand(item, category);
      }
    });
  }

  @Override
  public int getItemCount() {
    return list.size();
  }

  private BrandItem getItem(int position) {
    return list.get(position);
  }


  public void updateTitles() {
    titles.setVisibility(View.VISIBLE);
    // category must already be set through setList, or this call throws on null.
    titles.setText(category.title);
    itemHolder.itemView.setVisibility(View.GONE);
    search.setVisibility(View.GONE);
    help1.setVisibility(View.GONE);
    help2.setVisibility(View.GONE);
  }


  class Holder extends RecyclerView.ViewHolder {
    TextView name, price;
    View promo;

    Holder(View view) {
      super(view);
      name = view.findViewById(roadkit.by.R.id.name);
      price = view.findViewById(roadkit.by.R.id.price);
      promo = view.findViewById(R.id.promo);
    }
  }

  public void setSort(int id, ArrayList<MenuItem> items) {
    // Choosing the active column again flips the direction. With sort 2, id 2 gives -2 (price
    // descending), while id 1 gives 1 (name ascending).
    if (id == Math.abs(sort))
      sort = -1 * sort;
    else
      sort = id;
    updateSorts(items);
  }

  public void updateSorts(ArrayList<MenuItem> items) {
    // The menu item at index i stands for column i+1. Only the active one gets an arrow icon; the
    // icons on all others are cleared.
    for (int i = 0; i < items.size(); i++)
      if (i + 1 == Math.abs(sort))
        items.get(i).setIcon(sort > 0 ? R.drawable.ic_sort_down : R.drawable.ic_sort_up);
      else
        items.get(i).setIcon(null);
    // Sorts the adapter's own list in place, so after notifyDataSetChanged the positions given to
    // getItem follow the new order.
    Collections.sort(list, new Comparator<BrandItem>() {
      @Override
      public int compare(BrandItem o1, BrandItem o2) {
        // Multiplying by -1 reverses the order when sort is negative. Any other magnitude compares
        // as equal, and since Collections.sort is stable, the order is left unchanged.
        switch (Math.abs(sort)) {
          case 1:
            return o1.brand.compareTo(o2.brand) * (sort > 0 ? 1 : -1);
          case 2:
            return o1.getPriceF().compareTo(o2.getPriceF()) * (sort > 0 ? 1 : -1);
          default: {
          }
        }
        return 0;
      }
    });
    notifyDataSetChanged();
  }

  /**
   * Matches brand names exactly, including case.
   */
  public boolean hasBrand(String brand) {
    for (BrandItem item : list)
      if (item.brand.equals(brand))
        return true;
    return false;
  }

  /**
   * Returns the first brand with an exactly matching name, or null when there is none.
   */
  public BrandItem getBrand(String brand) {
    for (BrandItem item : list)
      if (item.brand.equals(brand))
        return item;
    return null;
  }
}

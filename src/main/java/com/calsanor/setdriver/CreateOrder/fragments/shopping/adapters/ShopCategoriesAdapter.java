/*
 * Shows a category tree as a grid. It lists either the children of the current parent node or,
 * while search text is set, a flat list of matching categories. At the root, which is a node whose
 * own parent is null, header rows sit at positions 0 and 9, so children shift down by one before
 * the second header and by two after it. getItemCount, getItem, getItemViewType and the span
 * lookup from setGrid must all agree on this layout. Tapping a node opens the oils screen, opens a
 * leaf category in the fragment, or steps into a branch. onBackPressed steps back up a level or
 * clears the search.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.data.CategoryShopItem;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.oils.OilsList;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.CategoriesGrid;
import com.calsanor.setdriver.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ShopCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private final CategoriesGrid frag;
  private final TextView titles;
  private final ShopOrdersAdapter.Holder itemHolder;
  private final View search;
  private final EditText searchEdit;
  private final View help1;
  private final View help2;
  /**
   * The node whose children are on screen. A null parent.parent marks the root.
   */
  public CategoryShopItem parent;
  /**
   * When this text is not empty, counts, lookups and view types all switch to the flat items list.
   */
  private String searchText = "";
  private ArrayList<CategoryShopItem> items = new ArrayList<>();

  public ShopCategoriesAdapter(CategoriesGrid frag, TextView titlesView, ShopOrdersAdapter.Holder item,
                               View searchView, EditText searchEditText, View help1View, View help2View) {
    super();
    this.frag = frag;
    titles = titlesView;
    itemHolder = item;
    search = searchView;
    searchEdit = searchEditText;
    help1 = help1View;
    help2 = help2View;
  }

  // Top level shows group headers at positions 0 and 9
  @Override
  public int getItemViewType(int position) {
    // Headers appear only at the root and only while no search is active. Below the root, and in
    // search results, every row is a category.
    if (searchText.isEmpty() && parent != null && parent.parent == null && (position == 0 || position == 9))
      return 1;
    return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    if (viewType == 1)
      return new Holder(LayoutInflater.from(frag.getActivity())
          .inflate(R.layout.i_shop_item_group, viewGroup, false));
    return new Holder(LayoutInflater.from(frag.getActivity())
        .inflate(R.layout.i_shop_catalog, viewGroup, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    int type = getItemViewType(position);
    switch (type) {
      case 1: {
        ((Holder) holder).title.setText(position == 0 ? "Популярные категории" : "Остальное");
        break;
      }
      default: {
        final CategoryShopItem item = getItem(position);
        Holder h = (Holder) holder;
        h.name.setText(item.title);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            // The oils category opens its own screen, ahead of the leaf and branch checks.
            if (item.id == OilsList.CATEGORY)
              frag.openOils();
            else if (item.children.isEmpty())
              frag.openCategory(item);
            else
              openParent(item);
          }
        });
        // The else branch sets a placeholder, so a recycled cell does not keep another category's
        // image.
        if (item.hasImages())
          Picasso.get().load(getItem(position).getUrlImage())
              .error(R.drawable.ic_error)
              .into(h.icon);
        else
          h.icon.setImageResource(R.drawable.ic_no_photo);
      }
    }
  }

  public boolean onBackPressed() {
    // Returns true when the back press was handled. With search text, it clears the search and the
    // edit field and reopens the current parent. Without search text, it moves up one level,
    // except at the root, where it returns false so the caller handles back.
    if (searchText.isEmpty()) {
      if (parent != null && parent.parent != null) {
        openParent(parent.parent);
        return true;
      }
    } else {
      searchText = "";
      searchEdit.setText("");
      openParent(parent);
      return true;
    }
    return false;
  }

  public void openParent(CategoryShopItem item) {
    // A leaf never becomes the grid's parent. The grid stays on the leaf's parent while the
    // fragment opens the category. A branch becomes the new parent.
    if (item.children.isEmpty()) {
      parent = item.parent;
      frag.openCategory(item);
    } else
      parent = item;
    updateTitles();
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    if (parent != null && searchText.isEmpty())
      if (parent.parent == null) {
        // The root count adds the first header, and adds the second only when there are more than
        // 8 children. For example, 12 children give 14 rows and 5 children give 6.
        return parent.children.size() + 1 + (parent.children.size() <= 8 ? 0 : 1);
      } else
        return parent.children.size();
    return items.size();
  }

  private CategoryShopItem getItem(int position) {
    if (parent != null && searchText.isEmpty())
      if (parent.parent == null) {
        // Removes the header offsets: position 1 maps to child 0, position 8 to child 7, and
        // position 10 to child 8. Positions 0 and 9 are headers and are never passed here.
        return parent.children.get(position > 9 ? position - 2 : position - 1);
      } else
        return parent.children.get(position);
    return items.get(position);
  }


  public void updateTitles() {
    // The title shows only below the root. The search view stays visible at this level, while the
    // brand and order adapters hide it.
    if (parent != null && parent.parent != null) {
      titles.setVisibility(View.VISIBLE);
      titles.setText(parent.title);
    } else {
      titles.setVisibility(View.GONE);
    }
    itemHolder.itemView.setVisibility(View.GONE);
    search.setVisibility(View.VISIBLE);
    help1.setVisibility(View.GONE);
    help2.setVisibility(View.GONE);
  }


  public void setCategories(ArrayList<CategoryShopItem> data) {
    // A single top node becomes the root itself. Several top nodes are wrapped in a new
    // CategoryShopItem built from the list.
    if (data.size() == 1)
      parent = data.get(0);
    else
      parent = new CategoryShopItem(data);
    parent.makeParent(null);
  }

  public void setSearch(String search) {
    searchText = search;
    items.clear();
    // With empty text, items stays empty and the tree view comes back. With no tree, nothing is
    // listed.
    if (!searchText.isEmpty() && parent != null) {
      ArrayList<CategoryShopItem> list = new ArrayList<>();
      parent.search(list, searchText);
      Collections.sort(list, new Comparator<CategoryShopItem>() {
        @Override
        public int compare(CategoryShopItem o1, CategoryShopItem o2) {
          return o1.title.compareTo(o2.title);
        }
      });
      // After sorting by title, equal titles sit next to each other, so keeping only the first of
      // each removes duplicates. For example, titles A, A, B give A and B.
      if (list.size() > 0)
        items.add(list.get(0));
      for (int i = 1; i < list.size(); i++)
        if (!list.get(i - 1).title.equals(list.get(i).title)) {
          items.add(list.get(i));
        }
    }
    notifyDataSetChanged();
  }

  public void setGrid(GridLayoutManager llm) {
    llm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        if (isHeaderType(position)) {
          // Headers take 4 spans and category cells take 1.
          return 4;
        } else {
          return 1;
        }
      }
    });
  }

  private boolean isHeaderType(int position) {
    int type = getItemViewType(position);
    return type == 1;
  }

  public void setCategory(CategoryShopItem category) {
    // Looks up a node by the given category's id through the root. When nothing is returned, the
    // view stays as it is.
    CategoryShopItem found = parent.getParentById(category.id);
    if (found != null)
      openParent(found);
  }

  /**
   * One holder class serves both view types: headers use title, and category cells use name and
   * icon.
   */
  class Holder extends RecyclerView.ViewHolder {
    private final TextView title;
    TextView name;
    ImageView icon;

    Holder(View view) {
      super(view);
      name = view.findViewById(R.id.text);
      title = view.findViewById(roadkit.by.R.id.name);
      icon = view.findViewById(roadkit.by.R.id.icon);
    }
  }
}

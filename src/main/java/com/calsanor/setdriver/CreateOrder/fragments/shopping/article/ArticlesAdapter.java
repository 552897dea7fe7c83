/*
 * Shows article search results as rows of article code and brand, and passes a tapped row to
 * SearchByArticle.openArticle. setList fills a private list, but rows are sorted only when
 * updateSorts runs, which also sets the icons on the menu items passed in. The sort field packs
 * key and direction into one int. Its absolute value picks the column and matches the menu item at
 * index value minus one, and its sign picks ascending or descending. updateTitles puts the shared
 * header views into search mode.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.article;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.SearchByArticle;
import com.calsanor.setdriver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SearchByArticle frag;
    private final TextView titles;
    private final ShopOrdersArticleAdapter.Holder itemHolder;
    private final View search;
    private final View help1;
    private final View help2;
    /**
     * setList copies the given elements into this list, so later changes to the caller's list do
     * not change the rows.
     */
    private ArrayList<ArticleItem> list = new ArrayList<>();
    /**
     * Starts at 3, the article column, with a positive sign, which sorts ascending.
     */
    private int sort = 3;

    public ArticlesAdapter(SearchByArticle frag, TextView titles, ShopOrdersArticleAdapter.Holder itemHolder, View search, View help1, View help2) {
        this.frag = frag;
        this.titles = titles;
        this.itemHolder = itemHolder;
        this.search = search;
        this.help1 = help1;
        this.help2 = help2;
    }

    /**
     * Does not re-sort; call updateSorts afterwards to order the new rows.
     */
    public ArticlesAdapter setList(ArrayList<ArticleItem> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        return new Holder(LayoutInflater.from(frag.getActivity()).inflate(R.layout.i_shop_article, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ArticleItem item = getItem(position);
        Holder h = (Holder) holder;
        h.name.setText(item.article);
        // The row's price view shows the brand.
        h.price.setText(item.brand);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag.openArticle(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private ArticleItem getItem(int position) {
        return list.get(position);
    }

    /**
     * Shows only the search view and hides the title, the item header and both help views.
     */
    public void updateTitles() {
        titles.setVisibility(View.GONE);
        itemHolder.itemView.setVisibility(View.GONE);
        search.setVisibility(View.VISIBLE);
        help1.setVisibility(View.GONE);
        help2.setVisibility(View.GONE);
    }

    class Holder extends RecyclerView.ViewHolder {
        TextView name, price;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
        }
    }

    // selecting the active sort again flips its direction
    public void setSort(int sort, ArrayList<MenuItem> items) {
        // Example: with sort at 3, choosing 3 gives -3, descending by article; then choosing 1
        // gives 1, ascending by brand.
        if (sort == Math.abs(this.sort)) {
            this.sort *= -1;
        } else this.sort = sort;
        updateSorts(items);
    }

    public void updateSorts(ArrayList<MenuItem> items) {
        for (int i = 0; i < items.size(); i++) {
            // Only the menu item at index abs(sort) - 1 gets an icon, down for a positive sort and
            // up for a negative one; every other item loses its icon.
            if (i + 1 == Math.abs(sort)) {
                items.get(i).setIcon(sort > 0 ? R.drawable.ic_sort_down : R.drawable.ic_sort_up);
            } else items.get(i).setIcon(null);
        }
        Collections.sort(list, new Comparator<ArticleItem>() {
            @Override
            public int compare(ArticleItem o1, ArticleItem o2) {
                // Keys other than 1 and 3 treat every pair as equal, and because Collections.sort
                // is stable the current order is kept.
                switch (Math.abs(sort)) {
                    case 1:
                        return (sort > 0 ? 1 : -1) * o1.brand.compareTo(o2.brand);
                    case 3:
                        return (sort > 0 ? 1 : -1) * o1.article.compareTo(o2.article);

                    default:
                        return 0;
                }
            }
        });
        notifyDataSetChanged();

    }
}

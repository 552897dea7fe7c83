/*
 * A node in a category tree that links each child back to its parent, collects leaf categories by
 * title and finds a node by id, all by depth-first recursion over children. Equality and hashing
 * use only id and title, so two nodes with different children or parents can still be equal.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.data;

import com.calsanor.setdriver.Models.ImageExpansion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

public class CategoryShopItem extends ImageExpansion implements Serializable {
    public int id = -1;
    public int group = 0;
    public String title;
    public ArrayList<CategoryShopItem> children = new ArrayList<>();
    public CategoryShopItem parent = null;

    public CategoryShopItem(){}

    public CategoryShopItem(ArrayList<CategoryShopItem> children){
        this.children = children;
    }

    /**
     * Call on the root with null once children are filled, so that every descendant's parent
     * points at the node directly above it.
     */
    public void makeParent(CategoryShopItem parent){
        this.parent = parent;
        for(CategoryShopItem category: children){
            category.makeParent(this);
        }
    }

    /**
     * Only leaves are matched, by case-insensitive substring; branch titles are never tested, and
     * the node it is called on is not checked itself. E.g. filter "oil" under root, Engine, Oil
     * filters adds only Oil filters.
     */
    public void search(ArrayList<CategoryShopItem> items, String filter){
        for(CategoryShopItem category: children){
            if(category.children.isEmpty()){
                if(category.title.toLowerCase().contains(filter.toLowerCase())){
                    items.add(category);
                }
            }else{
                category.search(items,filter);
            }

        }
    }

    /**
     * Returns this node when its id matches, otherwise the first match found depth-first among the
     * children, or null when none matches.
     */
    public CategoryShopItem getParentById(int id){
        if(id == this.id){
            return this;
        }
        for(CategoryShopItem category: children){
            CategoryShopItem categoryShopItem = category.getParentById(id);
            if(categoryShopItem != null){
                return categoryShopItem;
            }

        }
        return null;

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryShopItem that = (CategoryShopItem) o;
        return id == that.id && Objects.equals(title, that.title);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title);
    }
}

/*
 * Shows either the catalog's category names or the parts of the open category, depending on
 * Catalog.chooseItem, and reports taps back through chooseListItem. showList is the visible list;
 * updateFilter rebuilds it from the shared map each time the search text changes.
 */
package com.calsanor.setdriver.catalog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private HashMap<String,ArrayList<String>> map=new HashMap<>();
    private ArrayList<String> showList=new ArrayList<>();
    private final Catalog frag;

    Activity context;

    public CatalogAdapter(Activity context, HashMap<String,ArrayList<String>> map,Catalog frag){
        this.context = context;
        this.map=map;
        this.frag=frag;
        if (frag.chooseItem) {
            // copy so that filtering never modifies the catalog data
            ArrayList<String> items = map.get(frag.categoryTitle.getText().toString());
            if (items != null) showList.addAll(items);
        }
        else showList.addAll(map.keySet());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.i_catalog,parent,false));
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position) {
        Holder holder = (Holder) viewHolder;
        holder.name.setText(getItem(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because rows can move after a refilter;
                // NO_POSITION means the row is no longer bound, and the click is dropped.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    frag.chooseListItem(getItem(holder.getAdapterPosition()));
            }
        });

    }

    private String getItem(int position) {
        return showList.get(position);
    }

    @Override
    public int getItemCount() {
        return showList.size();
    }


    public void updateFilter(String filter) {
        ArrayList<String> list = new ArrayList<>();
        // Example: with a category open, the filter "запчасть 3" keeps its ten parts that begin
        // "Запчасть 3"; an empty filter keeps everything; a title missing from the map leaves the
        // list empty.
        if (frag.chooseItem) {
            ArrayList<String> items = map.get(frag.categoryTitle.getText().toString());
            if (items != null) list = items;
        }
        else list.addAll(map.keySet());
        showList.clear();
        for(String str:list){
            // The filter already arrives lowercased from Catalog, so only each entry is lowercased
            // here.
            if (str.toLowerCase().startsWith(filter)) showList.add(str);
        }
        notifyDataSetChanged();
    }


    class Holder extends RecyclerView.ViewHolder{
        TextView name;


        Holder(View v){
            super(v);
            name = v.findViewById(R.id.text);
        }

    }

}

/*
 * Shows facet items as clickable rows, each with its title, a count line and a gift marker that is
 * drawn when the item's promo flag equals 1. The adapter reads rows by position from the list it
 * was given, and update replaces that list's contents in place. A tap on a row hands that row's
 * item to the listener with the user flag set.
 */
package com.calsanor.setdriver.Utils.ui.facets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.R;

import java.util.ArrayList;

public class FacetsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Activity context;
    private ArrayList<FacetsItem> map;
    FacetsSpinner.OnItemChoose listener;

    public FacetsAdapter(Activity context, ArrayList<FacetsItem> map, FacetsSpinner.OnItemChoose listener) {
        this.context=context;
        this.map = map;
        this.listener=listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        return new ViewHolder(LayoutInflater.from(context).inflate(
                R.layout.i_facet_item, viewGroup, false
        ));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        FacetsAdapter.ViewHolder holder = (FacetsAdapter.ViewHolder) vh;
        final FacetsItem entry = getItem(position);
        holder.name.setText(entry.title);
        holder.description.setText(entry.count+" поз.");
        // INVISIBLE rather than GONE keeps the marker's space, so titles line up whether or not an
        // item has a promo.
        holder.gift.setVisibility(entry.promo==1?View.VISIBLE:View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.chooseItem(entry, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return map.size();
    }

    private FacetsItem getItem(int position) {
        return map.get(position);
    }

    /**
     * Copies the given items into the held list without notifying the view, so callers must call
     * notifyDataSetChanged afterwards, as the dialog does.
     */
    public void update(ArrayList<FacetsItem> list){
        map.clear();
        map.addAll(list);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView description;
        View gift;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text1);
            description = itemView.findViewById(roadkit.by.R.id.text2);
            gift = itemView.findViewById(R.id.gift);
        }
    }
}

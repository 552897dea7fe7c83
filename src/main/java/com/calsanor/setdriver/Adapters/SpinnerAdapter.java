/*
 * Shows SpinnerItem names as tappable text rows; tapping one passes that item's id to the
 * MSpinner.OnItemChoose listener with true as the second argument. The list given to the
 * constructor is kept and later refilled by update.
 */
package com.calsanor.setdriver.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Models.Goo.SpinnerItem;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.ui.MSpinner;

import java.util.ArrayList;

public class SpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SpinnerItem> map;
    Activity context;
    MSpinner.OnItemChoose listener;

    public SpinnerAdapter(Activity context, ArrayList<SpinnerItem> map, MSpinner.OnItemChoose listener) {
        this.context = context;
        this.map = map;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_spinner_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        ViewHolder hold = (ViewHolder)viewHolder;
        // The entry is captured at bind time, so a tap reports the item bound to this row, not
        // whatever occupies the position later.
        final SpinnerItem entry = getItem(position);
        hold.name.setText(entry.getName());
        hold.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.chooseItem(entry.getId(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return map.size();
    }

    private SpinnerItem getItem(int position) {
        return map.get(position);
    }

    /**
     * Copies the new items into the list object the adapter already holds instead of replacing the
     * reference; this method makes no notify call.
     */
    public void update(ArrayList<SpinnerItem> map) {
        this.map.clear();
        this.map.addAll(map);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.text1);
        }
    }
}

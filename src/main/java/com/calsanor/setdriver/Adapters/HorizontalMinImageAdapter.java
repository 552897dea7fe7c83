package com.calsanor.setdriver.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Models.CodeTitleItem;

import java.util.ArrayList;

/**
 * Horizontal strip of small icons for a shop's services or discount cards, in the row layout the
 * caller gives (16 or 24 dp); a tap shows the item's title. The photo strip with a gallery is
 * bonuses.one.HorizontalImageAdapter.
 */
public class HorizontalMinImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CodeTitleItem> items;
    private final int res;
    /**
     * Used to inflate rows and to show the toasts.
     */
    private Activity context;

    public HorizontalMinImageAdapter(Activity context, ArrayList<CodeTitleItem> items, int res) {
        this.context = context;
        // A shop without services or cards may leave the list out.
        this.items = items == null ? new ArrayList<CodeTitleItem>() : items;
        this.res = res;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The caller's row layout must hold an ImageView with the id image read in ViewHolder.
        return new ViewHolder(LayoutInflater.from(context).inflate(res, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder holderR = (ViewHolder) holder;
        final CodeTitleItem item = items.get(position);
        // The icon is a drawable resource id, not a URL.
        holderR.image.setImageResource(item.getResource());
        // The title as content description lets screen readers say what the tap toast shows.
        holderR.image.setContentDescription(item.getTitle());
        holderR.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icons carry no label, so a tap names them.
                Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(roadkit.by.R.id.image);
        }
    }
}

package com.calsanor.setdriver.bonuses.one;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsanor.setdriver.Activity.Gallery;
import com.calsanor.setdriver.Models.Images;
import com.calsanor.setdriver.R;
import com.squareup.picasso.Picasso;

/**
 * Horizontal strip of thumbnails; a tap opens the Gallery at the same index in the full-size list.
 */
public class HorizontalImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private final Images images;
    private Activity context;

    public HorizontalImageAdapter(Activity context, Images images) {
        this.images = images;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.i_image_horizontal, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolder holderR = (ViewHolder) holder;
        // Thumbnails are read by position while the count comes from origin, so thumb must be at
        // least as long as origin.
        Picasso.get().load(images.thumb.get(position).getUrl()).into(holderR.image);
        holderR.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Gallery.class);
                intent.putExtra("images", images.origin);
                // The bound position is captured, so the gallery opens on the image that was
                // tapped.
                intent.putExtra("gallery_position", position);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.origin.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(roadkit.by.R.id.image);
        }
    }
}

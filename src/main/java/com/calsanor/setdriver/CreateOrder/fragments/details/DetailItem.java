/*
 * Holds one requested part in the shop order: its catalog category and item, attached photo URIs,
 * and the speech button and view holder that DetailNonAdapter binds to it. regenerateImages
 * rebuilds the photo strip from images, and each thumbnail gets a delete control that removes its
 * URI and rebuilds the strip again.
 */
package com.calsanor.setdriver.CreateOrder.fragments.details;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.CreateShopOrder;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.ui.SpeechButton;

import java.util.ArrayList;

public class DetailItem {
    public String category, item;
    public SpeechButton speech;
    public DetailNonAdapter.Holder holder;
    public ArrayList<Uri> images = new ArrayList<>();

    public void setSpeech(SpeechButton s) {
        speech = s;
    }

    public void setHolder(DetailNonAdapter.Holder h) {
        holder = h;
    }

    /**
     * Needs setHolder to have run first, since it uses holder.images. It clears and re-adds every
     * thumbnail, then hides the strip when images is empty.
     */
    public void regenerateImages(final CreateShopOrder frag) {
        holder.images.removeAllViews();
        for (final Uri uri : images) {
            View v = generateImage(frag, uri);
            holder.images.addView(v);
        }
        holder.images.setVisibility(images.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private View generateImage(final CreateShopOrder frag, final Uri uri) {
        View v = frag.getActivity().getLayoutInflater().inflate(R.layout.el_image_delete, holder.images, false);
        Constants.loadImageInView(frag.getActivity(), (ImageView) v.findViewById(R.id.imageDelete), uri);
        v.findViewById(R.id.textDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the first URI equal to this one, then redraws the strip so the thumbnail
                // disappears.
                images.remove(uri);
                regenerateImages(frag);
            }
        });
        return v;
    }

    /**
     * Gives "(category) item" when both are set, category alone when item is null, or the
     * from-catalog prompt when category is null, even if item is set.
     */
    public String getTitle() {

        if (category != null) {
            if (item != null) {
                return "(" + category + ") " + item;
            } else return category;
        }

        else return App.APP.getString(R.string.ui_from_catalog);
    }
}

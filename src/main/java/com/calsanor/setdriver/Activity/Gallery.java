/*
 * Shows the pictures from the "images" extra in a ViewPager, one ImageView a page, each loaded by
 * Picasso from its image's URL. The pager opens at "gallery_position", 0 by default. A missing
 * extra gives an empty pager.
 */
package com.calsanor.setdriver.Activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calsanor.setdriver.Models.Image;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size pictures, one a page, from the "images" extra, opened at "gallery_position".
 */
public class Gallery extends AnActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_gallery);
        List<Image> images = (List<Image>) getIntent().getSerializableExtra("images");
        if (images == null) images = new ArrayList<>();
        final List<Image> pages = images;
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as its key, so identity is the
                // test.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // A new ImageView for each page. Picasso fills it when the download ends, so the
                // page can be blank at first.
                ImageView image = new ImageView(container.getContext());
                Picasso.get().load(pages.get(position).getUrl()).into(image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Drops a page the pager no longer keeps, which is the same view instantiateItem
                // added.
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("gallery_position", 0));
    }
}

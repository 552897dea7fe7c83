/*
 * Shows a single image whose URL arrives in the photo intent extra, loaded with Picasso.
 */
package com.calsanor.setdriver.Activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.activity.AnActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class OneImage extends AnActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_image);
        // Without a photo extra the app returns to its start screen and nothing is loaded.
        if(getIntent().getStringExtra("photo")==null){
            App.APP.loadStartScreen();
            return;
        }
         final ImageView imageView = findViewById(R.id.imageView2);
        Picasso.get().load(getIntent().getStringExtra("photo")).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // After a successful load the shown drawable is swapped for the result of
                // Constants.resize; load errors are ignored, leaving the view without an image.
                imageView.setImageDrawable(Constants.resize(imageView.getDrawable()));
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }
}

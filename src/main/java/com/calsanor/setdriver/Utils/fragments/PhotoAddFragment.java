/*
 * Adds image picking and sequential photo upload to order creation. Picked URIs collect in images
 * and are redrawn as a deletable strip. After an order is created, loadImageOrNot either finishes
 * at once or uploads the images one request at a time through LoadImageInRequest. Every path ends
 * in nextLoadOrEnd, which calls the subclass's end or endOneLoad depending on isLast.
 */
package com.calsanor.setdriver.Utils.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.BigPromoManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CreateOrderResponse;
import com.calsanor.setdriver.Retrofit.Response.OrderResponse;
import com.calsanor.setdriver.Retrofit.Response.SDFCallback;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.PhotoUtils;
import com.calsanor.setdriver.info.NotifyUtility;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Response;

public abstract class PhotoAddFragment extends FragmentWithProgress
{
    /**
     * At most MAX_REQUEST_IMAGE images are allowed; the same limit is also passed into the toast
     * text.
     */
    public void setViews(LinearLayout imagesList, View addButton)
    {
        this.list = imagesList;
        // setViews must run before the picker can be used, because onActivityResult ignores
        // results while list is null.
        addButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Example: if the limit were 3, the picker opens while 0, 1 or 2 images are held;
                // a fourth tap shows the limit toast instead.
                if (images.size() < Constants.MAX_REQUEST_IMAGE)
                    PhotoUtils.choosePhoto(getActivity(), PhotoAddFragment.this);
                else
                {
                    App.toast(String.format(getString(R.string.toast_max_image_count), Constants.MAX_REQUEST_IMAGE));
                }
            }
        });
    }

    public abstract void end(boolean needReset);
    /**
     * Returning true makes each finished upload run end(true). Subclasses that do several loads
     * return false so endOneLoad runs instead.
     */
    protected boolean isLast()
    {
        return true;
    }

    protected void endOneLoad()
    {

    }

    ArrayList<Uri> images = new ArrayList<>();
    private LinearLayout list;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (list != null)
        {
            // PhotoUtils decides whether the result is a photo; a null URI means nothing is added.
            Uri uri = PhotoUtils.onActivityResult(requestCode, resultCode, data, getActivity());
            if (uri != null)
            {
                images.add(uri);
                UpdateImages();
            }
        }
    }

    /**
     * The strip is rebuilt from images every time, so the views always match the list. An empty
     * list hides the strip.
     */
    protected void UpdateImages()
    {
        list.removeAllViews();
        for (final Uri image : images)
        {

            View view = getActivity().getLayoutInflater().inflate(R.layout.el_image_delete, list, false);
            Constants.loadImageInView(getActivity(), view.findViewById(R.id.imageDelete), image);
            view.findViewById(R.id.textDelete).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes the URI captured for this row and redraws, which drops the row and
                    // may hide the strip.
                    images.remove(image);
                    UpdateImages();
                }
            });
            list.addView(view);
        }
        if(images.size()==0)
            list.setVisibility(View.GONE);
        else
            list.setVisibility(View.VISIBLE);
    }



    protected ArrayList<Uri> getImages()
    {
        return images;
    }
    protected abstract int getOrderType();


    /**
     * Uploads the image at position, then calls itself for the next one from the success callback,
     * so only one upload runs at a time. Example with 3 images: position 0 toasts 1 and 2 and
     * moves on, position 1 toasts 2 and 3, and position 2 reaches size minus 1 and finishes.
     */
    protected void LoadImageInRequest(final int orderId, final int position)
    {
        try
        {
            showBar();
            API.get().sendRequestPhoto(orderId, Constants.makeManiMagic(getActivity(), getImages().get(position))).enqueue(new SDFCallback<OrderResponse>(getBar())
            {
                @Override
                protected void goodResponse(Response<OrderResponse> response)
                {
                    if (position >= getImages().size() - 1)
                    {
                        App.toast(R.string.toast_all_image_add);
                        nextLoadOrEnd();
                    } else
                    {
                        App.toast(String.format(getString(R.string.toast_next_image), position + 1, position + 2));
                        LoadImageInRequest(orderId, position + 1);
                    }
                }

                @Override
                public void preFailure()
                {
                    // A failed upload stops the chain and finishes, so later images are not sent.
                    nextLoadOrEnd();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
            // If building the request throws, for example while preparing the image, this image is
            // skipped and the chain goes on exactly as after a success.
            if (position >= getImages().size() - 1)
            {
                App.toast(R.string.toast_all_image_add);
                nextLoadOrEnd();
            } else
            {
                App.toast(String.format(getString(R.string.toast_next_image), position + 1, position + 2));
                LoadImageInRequest(orderId, position + 1);
            }
        }
    }

    /**
     * With no images the order is finished here; otherwise the upload chain starts at index 0 for
     * the returned order id.
     */
    protected void loadImageOrNot(Response<CreateOrderResponse> response)
    {
        if(getImages().size()==0)
        {
            // The hour check covers 8 through 19, so 19:59 gets the normal toast and 20:00 gets
            // the out-of-hours one.
            if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)<=19&&Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>=8)
                App.toast(R.string.toast_good_create_order);
            else
                App.toast(R.string.toast_good_create_order_bad_time);

            // If the response has no order, the method returns before the promo timer,
            // notifications and nextLoadOrEnd.
            if(response.body().getOrder()==null)
                return;
            BigPromoManager.createTimer(response.body().getOrder());
            NotifyUtility.getMessageAndShop(getActivity(), response.body().getOrder().getId());
            NotifyUtility.getAdditionalImprove(getActivity(), response.body().getOrder().getId());
            nextLoadOrEnd();
        }
        else{
            App.toast(R.string.toast_start_first_image);
            // A missing body or order means the upload chain never starts and nextLoadOrEnd is not
            // called.
            if(response.body()!=null)
                if(response.body().getOrder()!=null)
                {
                    LoadImageInRequest(response.body().getOrder().getId(), 0);
                }
        }
    }

    /**
     * This is the single exit point for both the no-image path and the upload chain.
     */
    private void nextLoadOrEnd()
    {
        if(isLast())
            end(true);
        else
            endOneLoad();
    }
}

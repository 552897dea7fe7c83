/*
 * Base for order-creation screens. A send button or its id triggers sendRequest, which validates
 * the form, blocks repeat sends while the progress bar shows and posts the subclass's field map.
 * On success it logs an event and passes the response to PhotoAddFragment's image-upload chain,
 * which ends in end(). There the fragment moves to a fresh OrdersList. Activity results go first
 * to photo handling, then to the speech button and city chooser.
 */
package com.calsanor.setdriver.Utils.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.Models.Profile.CarProfile;
import com.calsanor.setdriver.Orders.OrdersList;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Retrofit.API;
import com.calsanor.setdriver.Retrofit.Response.CreateOrderResponse;
import com.calsanor.setdriver.Retrofit.Response.SDCallback;
import com.calsanor.setdriver.Utils.ui.MChooseCity;
import com.calsanor.setdriver.Utils.ui.SpeechButton;
import com.calsanor.setdriver.rate.RateManager;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Response;

public abstract class CreateOrderFragment extends PhotoAddFragment implements View.OnClickListener
{
    protected MChooseCity chooseCity;
    private View saveButton;

    /**
     * Registers this fragment as the button's click listener. onClick reacts only to the
     * buttonSave id, so the button given must carry that id. A null argument is ignored and the
     * fragment is returned for chaining.
     */
    public CreateOrderFragment setSendButton(View save)
    {
        if (save != null)
        {
            save.setOnClickListener(this);
            saveButton = save;
            save.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState)
    {
        super.customViewCreated(view, savedInstanceState);
    }

    /**
     * chooseCity is set by subclasses. It must get the fragment and text type before initSettings
     * loads its saved settings.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        if (chooseCity != null)
            chooseCity.setFragment(this, getTextType());
        if (chooseCity != null)
            chooseCity.initSettings();
    }


    abstract public boolean isValid();

    public abstract String getTextType();

    /**
     * needReset is true when called from the upload chain, which adds the success toast and the
     * rating prompt. Navigation to the order list happens either way, and it does nothing when no
     * activator was set.
     */
    public void end(boolean needReset)
    {
        if(needReset)
        {
            App.toast(R.string.toast_good_create);
            RateManager.showRate(getActivity());
        }
        getActivator().activateFragment(new OrdersList());
    }

    protected abstract HashMap<String, Object> getMap();


    SpeechButton speech;

    /**
     * An invalid form or a visible bar makes this return at once. Since the bar is shown before
     * enqueueing, a second tap during the request cannot send a duplicate order.
     */
    public void sendRequest()
    {

        if (!isValid())
            return;
        if (isShowBar())
            return;
        showBar();
        API.get().createOrder(getMap()).enqueue(new SDCallback<CreateOrderResponse>(getBar())
        {


            @Override
            public void onResponse(Call<CreateOrderResponse> call, Response<CreateOrderResponse> response)
            {
                super.onResponse(call, response);
                // City settings are saved after the base callback handles the response, whatever
                // its outcome.
                if (chooseCity != null)
                    chooseCity.saveSettings();
            }

            @Override
            protected void goodResponse(Response<CreateOrderResponse> response)
            {
                App.APP.createEvent(getOrderType());
                // Continues with photo uploads or finishes, depending on whether images were
                // picked.
                loadImageOrNot(response);
            }

        });
    }



    public CarProfile getProfile()
    {
        return DataManager.getProfile();
    }

    public String getUnic()
    {
        return DataManager.getUnic();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so PhotoAddFragment can take a picked image before the speech and city
        // widgets see the same result.
        if (speech != null)
            speech.onActivityResult(requestCode, resultCode, data);
        if (chooseCity != null)
            chooseCity.onActivityResult(requestCode, resultCode, data);

    }

    public void setSpeech(SpeechButton speech)
    {
        this.speech = speech;
    }

    @Override
    public void onClick(View v) {
        // This id comes from the roadkit.by R class, not com.calsanor.setdriver.R.
        if(v.getId()== roadkit.by.R.id.buttonSave){
            sendRequest();
            // The keyboard is closed after every save tap, even when validation stops the request.
            closeKeyboard();
        }
    }

    private void closeKeyboard()
    {
        // this will give us the view
        // which is currently focus
        // in this layout
        View view = getActivity().getCurrentFocus();

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {

            // now assign the system
            // service to InputMethodManager
            InputMethodManager manager
                    = (InputMethodManager) getActivity().
                    getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            manager
                    .hideSoftInputFromWindow(
                            view.getWindowToken(), 0);
        }
    }
}

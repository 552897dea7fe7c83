/*
 * Hosts one order form as a child fragment, picked by the type code that setType stores before the
 * view is created. On view creation it sets the activity title for that type, clears the content
 * container and commits a replace transaction with the matching child. Each child gets this host's
 * save button and activator. Any code other than the four constants, including the default -1,
 * yields the NotAvailable child and the choose-type title, and back always returns to a new type
 * selection screen.
 */
package com.calsanor.setdriver.CreateOrder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calsanor.setdriver.CreateOrder.fragments.CreateBuyWheelOrder;
import com.calsanor.setdriver.CreateOrder.fragments.CreateEvacuationOrder;
import com.calsanor.setdriver.CreateOrder.fragments.CreateShopOrder;
import com.calsanor.setdriver.CreateOrder.fragments.CreateSto;
import com.calsanor.setdriver.CreateOrder.fragments.NotAvailable;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class CreateOrderFull extends FragmentWithProgress{
    public static final int TYPE_SHOP = 0;
    public static final int TYPE_STO = 1;
    public static final int TYPE_EVA = 2;
    public static final int TYPE_BUY_WHEEL = 3;
    /**
     * Holds the child form; R.id.content is also the container id passed to the replace
     * transaction.
     */
    private ViewGroup content;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_create_order, container, false);
    }

    @Override
    public void initHolder(View view) {
        content = view.findViewById(R.id.content);
        // The save button comes from the roadkit.by resource set rather than this app's R;
        // getFragment hands it to the child, so it must be found before getFragment runs or the
        // child receives null.
        sendButton = view.findViewById(roadkit.by.R.id.buttonSave);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(getTitleForType());
        // replace only swaps fragments, so plain views left in the container are removed here
        // first.
        content.removeAllViews();
        updateAll();
    }

    private void updateAll(){
        // Any exception while building or committing the child is only printed, leaving the
        // container empty with the title already set.
        try{
            updateContent(getFragment());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateContent(Fragment fragment){
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // Set even when fragment is null, so it records the last request rather than the last
        // commit.
        visibleFragment = fragment;

        if (fragment!= null){
            transaction.replace(R.id.content,fragment);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // commit schedules the transaction on the main thread; it has not run yet when
            // updateContent returns.
            transaction.commit();
        }
    }

    /**
     * Empty body: nothing is written to outState and the superclass method is not called.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    private Fragment visibleFragment;

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back press as handled after switching to a new type selection
        // screen.
        getActivator().activateFragment(new TypeOfCreateOrder());
        return true;
    }

    /**
     * Type code, -1 until setType is called; getFragment, getTitleForType and getColorResource all
     * switch on it.
     */
    int visibleType = -1;

    private View sendButton;

    @Override
    protected boolean notHaveData() {
        return false;
    }

    private Fragment getFragment(){
        switch (visibleType){
            case TYPE_SHOP:
                return new CreateShopOrder().setSendButton(sendButton).setActivator(getActivator());
            case TYPE_STO:
                return new CreateSto().setSendButton(sendButton).setActivator(getActivator());
            case TYPE_EVA:
                return new CreateEvacuationOrder().setSendButton(sendButton).setActivator(getActivator());
            case TYPE_BUY_WHEEL:
                return new CreateBuyWheelOrder().setSendButton(sendButton).setActivator(getActivator());
        }
        return new NotAvailable().setSendButton(sendButton).setActivator(getActivator());
    }

    /**
     * Dark colour per type, colorAccent for any other code.
     */
    private int getColorResource(){
        switch (visibleType){
            case TYPE_SHOP:
                return R.color.greenDark;
            case TYPE_STO:
                return R.color.violetDark;
            case TYPE_EVA:
                return R.color.blueDark;
            case TYPE_BUY_WHEEL:
                return R.color.yelDark;
        }
        return R.color.colorAccent;
    }

    private String getTitleForType(){
        switch (visibleType){
            case TYPE_SHOP:
                return getString(R.string.button_create_order_title);
            case TYPE_STO:
                return getString(R.string.button_st_title);
            case TYPE_EVA:
                return getString(R.string.button_eva_title);
            case TYPE_BUY_WHEEL:
                return getString(R.string.button_buy_wheel_title);
        }
        return getString(R.string.button_choose_create_order_type);
    }

    /**
     * Only takes effect when the view is next created, since nothing else rereads visibleType.
     */
    public void setType(int type){
        this.visibleType = type;
    }

}

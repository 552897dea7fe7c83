/*
 * Shows the menu of order kinds, loads the "mobile_request" banner and routes each tap through
 * onClick. The shop item opens OrderContainer when DataManager reports phone code 1, and otherwise
 * a CreateOrderFull whose type was never set, so that screen shows its NotAvailable child. The
 * Sto, Eva and Wheel items store a type on a new CreateOrderFull that is never activated, and only
 * show a dialog saying the section is under development.
 */
package com.calsanor.setdriver.CreateOrder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.calsanor.setdriver.App;
import com.calsanor.setdriver.CreateOrder.fragments.shopping.tabs.OrderContainer;
import com.calsanor.setdriver.DataManager;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.Constants;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class TypeOfCreateOrder extends FragmentWithProgress implements View.OnClickListener {
    public static final int TYPE_SHOP = 0;
    public static final int TYPE_STO = 1;
    public static final int TYPE_EVA = 2;
    public static final int TYPE_BUY_WHEEL = 3;
    /**
     * No menu item on this screen uses TYPE_OSAGO.
     */
    public static final int TYPE_OSAGO = 4;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fr_order_type, container, false);
    }

    @Override
    public void initHolder(View view) {

    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_create_order_full);
        view.findViewById(R.id.itemShop).setOnClickListener(this);
        view.findViewById(R.id.itemSto).setOnClickListener(this);
        view.findViewById(R.id.itemEva).setOnClickListener(this);
        view.findViewById(R.id.itemWheel).setOnClickListener(this);
        Constants.loadBanner( (ImageView)view.findViewById(R.id.banner), "mobile_request", getActivity());
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Returning false reports the back press as not handled by this fragment.
        return false;
    }


    @Override
    public void onClick(View v) {
        // A new CreateOrderFull and dialog are built on every tap, whichever item was pressed.
        CreateOrderFull order = new CreateOrderFull();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),R.style.Alert);
        alert.setMessage("Извините, но данный раздел сейчас находится в разработке");
        // The OK handler is empty; the dialog button's default behaviour closes the dialog.
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton){

            }
        });


        Dialog dialog = alert.create();
        switch (v.getId()){
            case R.id.itemShop:
                if (DataManager.getPhoneCode() == 1){
                    getActivator().activateFragment(new OrderContainer());
                }else {
                    // Two activations in a row, a new type selection screen and then order, with
                    // the create_an_order event logged between them; order still has type -1 here.
                    getActivator().activateFragment(new TypeOfCreateOrder());
                    App.APP.createEvent("create_an_order");
                    getActivator().activateFragment(order);
                }
                break;
            case R.id.itemSto:
                order.setType(TYPE_STO);
                dialog.show();
                break;
            case R.id.itemEva:
                order.setType(TYPE_EVA);
                dialog.show();
                break;
            case R.id.itemWheel:
                order.setType(TYPE_BUY_WHEEL);
                dialog.show();
                break;
        }
    }
}

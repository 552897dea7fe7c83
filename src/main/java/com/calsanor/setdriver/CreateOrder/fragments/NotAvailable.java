/*
 * Shows a fixed "not available" layout, with no data to load and no views to bind. setSendButton
 * hides the caller's send button and returns the fragment so it can be chained.
 */
package com.calsanor.setdriver.CreateOrder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class NotAvailable extends FragmentWithProgress {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_not_available, container, false);
    }

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void initHolder(View view) {

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public boolean onBackPressed() {
        return false;
    }

    private View saveButton;
    /**
     * Hides the button right away and keeps a reference to it; it returns this so the call can be
     * chained.
     */
    public NotAvailable setSendButton(View button) {
        saveButton = button;
        saveButton.setVisibility(View.GONE);
        return this;
    }
}

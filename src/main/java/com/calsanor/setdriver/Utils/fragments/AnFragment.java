/*
 * Base fragment that sends the user back to the start screen when a subclass reports it has no
 * data. Otherwise it records the screen with the App and runs the subclass hook customViewCreated
 * once the view exists.
 */
package com.calsanor.setdriver.Utils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.calsanor.setdriver.App;

public abstract class AnFragment extends Fragment {
    protected abstract boolean notHaveData();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no data, the view comes from App.loadStartScreen instead of the normal inflation.
        if(notHaveData())
        {
            return App.APP.loadStartScreen();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // notHaveData is checked again here, so the subclass setup and screen recording are
        // skipped when data is missing.
        if (notHaveData()) {
            App.APP.loadStartScreen();
        } else {
            super.onViewCreated(view, savedInstanceState);
            App.APP.setScreen(getActivity(), getClass().getName());
            // An IllegalStateException thrown by subclass setup is printed rather than rethrown,
            // so the view stays up with that setup unfinished.
            try {
                customViewCreated(view, savedInstanceState);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    protected void customViewCreated(View view, Bundle savedInstanceState)
    {

    }
}

/*
 * Shows a web page, whose address comes from a string resource, inside a fragment with JavaScript
 * on, and sets the host's title from a string resource. The WebView is looked up in initHolder and
 * used in customViewCreated. Back goes to the fragment that opened it.
 */
package com.calsanor.setdriver.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

/**
 * The bonus programme's rules as a web page, opened from the shop screen; back returns to the
 * screen that opened it.
 */
public class BonusWeb extends FragmentWithProgress {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_bonus_web, container, false);
    }

    @Override
    protected boolean notHaveData() {
        // Always false: nothing has to be at hand first, since the page loads itself.
        return false;
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(R.string.title_bonus_programm);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getString(R.string.bonus_web_url));
    }

    @Override
    public void initHolder(View view) {
        webView = view.findViewById(R.id.webView);
    }

    @Override
    public boolean onBackPressed() {
        // With no previous fragment it returns false and leaves back to the host.
        if (getPrevFragment() == null)
            return false;
        getActivator().activateFragment(getPrevFragment());
        return true;
    }
}

/*
 * Opens an invoice URL in a WebView, clicks the first element with class sButton3 once after the
 * page loads, and returns to the previous fragment on close or back. setInvoice supplies the URL
 * and the screen title, which customViewCreated reads, so it must be called before the view is
 * created.
 */
package com.calsanor.setdriver.Activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class PayInvoice extends FragmentWithProgress {
    private WebView wv;
    private String invoice;
    private String title;
    private boolean click=false;


    public FragmentWithProgress setInvoice(String invoice, String title) {
        this.invoice = invoice;
        this.title = title;
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_web, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        getActivator().setTitle(title);
        WebSettings webSettings = wv.getSettings();
        // JavaScript must be enabled for the auto-click script below to run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        wv.loadUrl(invoice);

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded inside this WebView; returning true stops the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // onPageFinished fires for each finished page, so the click flag limits the
                    // script to the first one; the flag is set whether or not that page had such
                    // an element.
                    if(!click) {
                        wv.evaluateJavascript("document.getElementsByClassName('sButton3')[0].click()", null);
                        click=true;
                    }
                } catch (Exception e) {

                }
            }
        });
        view.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The close button takes the same path as back.
                        onBackPressed();

                    }
                }
        );
    }

    @Override
    protected boolean notHaveData() {
        // Always false, so this fragment never reports missing data.
        return false;
    }

    @Override
    public void initHolder(View rootView) {
        wv = rootView.findViewById(R.id.web);
    }


    @Override
    public boolean onBackPressed() {
        if(getPrevFragment()!=null){
            getActivator().activateFragment(getPrevFragment());
            return true;
        }
        return false;
    }
}

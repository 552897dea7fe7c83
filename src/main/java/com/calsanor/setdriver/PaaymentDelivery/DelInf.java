/*
 * Delivery tab: shows the chosen city's delivery terms as HTML in a TextView, or a hint string
 * while no DeliveryInfo has been given. When the info carries a map snippet, it is shown in a
 * WebView. setInfo can arrive before the view exists, so info is kept in a field and updateInfo
 * runs again from customViewCreated.
 */
package com.calsanor.setdriver.PaaymentDelivery;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calsanor.setdriver.PaaymentDelivery.common.DeliveryInfo;
import com.calsanor.setdriver.PaaymentDelivery.common.InfoListener;
import com.calsanor.setdriver.R;
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress;

public class DelInf extends FragmentWithProgress implements InfoListener{
    private TextView text;
    private WebView webView;

    @Override
    protected boolean notHaveData() {
        return false;
    }

    @Override
    public void initHolder(View view) {
        text = view.findViewById(R.id.text);
        webView = view.findViewById(roadkit.by.R.id.webView);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fr_payment, container, false);
    }

    @Override
    protected void customViewCreated(View view, Bundle savedInstanceState) {
        super.customViewCreated(view, savedInstanceState);
        // JavaScript is enabled before the first updateInfo, so scripts inside the delivery_map
        // snippet run on the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        updateInfo();
    }

    private void updateInfo() {
        // text is null until initHolder has bound the views, so an early setInfo only stores info
        // and the view is filled later from customViewCreated.
        if(text != null){
            text.setText(info != null ? Html.fromHtml(info.delivery_terms) : getString(R.string.ui_hint_city));
            // With no info, the WebView keeps its current visibility.
            if(info != null){
                if(info.delivery_map == null || info.delivery_map.isEmpty()){
                    webView.setVisibility(View.GONE);
                }else{
                    webView.setVisibility(View.VISIBLE);
                    // The snippet is wrapped in html tags and loaded as UTF-8 text/html.
                    webView.loadData("<html>" + info.delivery_map + "</html>", "text/html", "UTF-8");
                }
            }

        }
    }

    DeliveryInfo info;

    @Override
    public void setInfo(DeliveryInfo info) {
        this.info = info;
        updateInfo();
    }
}

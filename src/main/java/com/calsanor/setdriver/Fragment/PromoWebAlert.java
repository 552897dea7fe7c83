/*
 * Dialog that shows a fixed web page in a WebView with JavaScript enabled, plus a back button that
 * closes it.
 */
package com.calsanor.setdriver.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.calsanor.setdriver.R;

public class PromoWebAlert extends DialogFragment {

    public interface ChooseListener{
        public void good();

        public void cancel();
    }
    /**
     * Applies the no-title custom theme before showing, with an empty tag.
     */
    public void show(FragmentManager fm){
        setStyle(STYLE_NO_TITLE,R.style.CustomThemeDelete);
        show(fm,"");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f_promo_dlg,null,false);
    }

    /**
     * JavaScript is switched on before loadUrl so it applies from the page's first load; the page
     * loads again whenever the view is recreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Back only dismisses the dialog; no callback runs.
        view.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ((WebView)view.findViewById(R.id.web)).getSettings().setJavaScriptEnabled(true);
        //Загружаем в WebView наш url
        ((WebView)view.findViewById(R.id.web)).loadUrl("https://app.company.example/rasshirennaya_garantiya/");
    }
}

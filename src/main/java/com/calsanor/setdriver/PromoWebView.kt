/*
 * Shows the extended-warranty web page in a WebView with JavaScript enabled, under the guarantee
 * title. Both the on-screen back control and the system back key reactivate prevFragment.
 */
package com.calsanor.setdriver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress

class PromoWebView : FragmentWithProgress()  {
    override fun notHaveData(): Boolean {
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reuses the f_faq layout, which must provide the webView and back views.
        return inflater.inflate(R.layout.f_faq, container, false)
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)
        activator?.setTitle(R.string.title_guarantee)


        view.findViewById<WebView>(R.id.webView).loadUrl("https://app.warranty.example/rasshirennaya_garantiya/")

        val webView: WebView = view.findViewById(R.id.webView)
        val webSettings: WebSettings = webView.getSettings()
        webSettings.javaScriptEnabled = true

        view.findViewById<TextView>(R.id.back).setOnClickListener(object : View.OnClickListener{
            override fun  onClick(v: View?) {
                activator?.activateFragment(prevFragment)
            }
        })


    }

    /**
     * Empty because customViewCreated looks up its views directly.
     */
    override fun initHolder(view: View) {

    }

    override fun onBackPressed(): Boolean {
        activator?.activateFragment(prevFragment)
        // Returning true reports that the back press was handled here.
        return true
    }
}

/*
 * Shows a web page whose address comes from the launching intent under KEY, with JavaScript
 * enabled, and closes itself once the page navigates to an address containing the completion
 * marker. The back key is disabled, so leaving goes through that navigation.
 */
package com.calsanor.setdriver.Activity

import android.app.Activity
import android.os.Bundle
import android.view.Window
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.calsanor.setdriver.R

class ReviewWeb : Activity() {
    private var wv: WebView? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.a_review_web)

        wv = findViewById<WebView>(R.id.web)
        val webSettings = wv!!.settings
        webSettings.javaScriptEnabled = true
        // The caller must put the address in the extra named by KEY when starting this activity.
        wv!!.loadUrl(intent.getStringExtra(KEY))
        wv!!.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (request != null && request.url != null) {
                    val url = request.url.toString()

                    // The page signals completion by navigating to this address
                    if (url.contains("closed.by"))
                        finish()
                }
                // The default result lets the WebView load the URL itself, even while finish() is
                // under way.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * Empty override: the back key neither moves back in page history nor closes the screen.
     */
    override fun onBackPressed() {  }

    companion object {
        const val KEY = "url"
    }
}

/*
 * Shows a help page in a web view, with an optional way back to the help chat. Callers set the
 * return flag through setBack before the view is created, because customViewCreated reads it once
 * to show or hide the back label. onBackPressed reads the same flag on each press: it either opens
 * HelpChat and consumes the event or reports it as unhandled.
 */
package com.calsanor.setdriver.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.calsanor.setdriver.about.HelpChat

class FAQ : FragmentWithProgress() {

    private var isTP = false

    /**
     * Returns the same instance so it can be chained right after construction.
     */
    fun setBack(isTP: Boolean) : FAQ {
        this.isTP = isTP
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.f_faq, container, false)
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)

        activator?.setTitle(R.string.title_faq)

        requireView().findViewById<WebView>(R.id.webView).loadUrl("https://app.driverhub.example/questions")
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true

        requireView().findViewById<TextView>(R.id.back).visibility =  if (isTP) View.VISIBLE else View.GONE

        requireView().findViewById<TextView>(R.id.back).setOnClickListener {
            activator?.activateFragment(HelpChat())
        }
    }

    /**
     * Returning false leaves the back press unhandled by this fragment.
     */
    override fun onBackPressed(): Boolean {
        if (isTP) {
            activator?.activateFragment(HelpChat())
            return true
        }
        return false
    }

    override fun initHolder(view: View) { }

    /**
     * Reports that data is present whatever the page's load state.
     */
    override fun notHaveData(): Boolean {
        return false
    }

}

/*
 * Pops up a short news preview, showing the item's title and image with two buttons that report
 * the user's choice. Callers supply the item and listener through setListener and then call show,
 * which applies the no-title style before adding the dialog. onViewCreated reads newsItem
 * unconditionally, so setListener must come first. Each button notifies the listener, if one is
 * set, and then dismisses.
 */
package com.calsanor.setdriver.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.calsanor.setdriver.R
import com.squareup.picasso.Picasso

class NewsDialog : DialogFragment() {

    var listener: ChooseListener? = null
    lateinit var newsItem: NewsItem

    /**
     * showNews receives the same item the dialog displays; cancel carries nothing.
     */
    interface ChooseListener {
        fun showNews(newsItem: NewsItem)
        fun cancel()
    }

    fun setListener(newsItem: NewsItem, listener: ChooseListener?) : NewsDialog {
        this.listener = listener
        this.newsItem = newsItem
        return this
    }

    fun show(manager: FragmentManager?) {
        this.setStyle(STYLE_NO_TITLE, R.style.CustomThemeDelete)
        // A null manager throws NullPointerException here.
        show(manager!!, "")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_news_dialog, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null title shows a fixed placeholder instead.
        requireView().findViewById<TextView>(R.id.title).text = newsItem.title ?: "==="
        // Loads asynchronously; a failed load shows the no-photo drawable.
        Picasso.get().load(newsItem.image).error(R.drawable.ic_no_photo).into(requireView().findViewById<ImageView>(R.id.image))
        view.findViewById<View>(R.id.buttonCancel).setOnClickListener {
            listener?.cancel()
            dismiss()
        }
        view.findViewById<View>(R.id.buttonMore).setOnClickListener {
            listener?.showNews(newsItem)
            dismiss()
        }
    }
}

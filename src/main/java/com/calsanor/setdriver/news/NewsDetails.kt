/*
 * Renders one news item in full: its HTML body in a web view, an optional YouTube video and
 * optional action buttons. Callers must call setNewsItem, and setButtons if needed, before the
 * view is created, since customViewCreated reads both. The player view is registered for this
 * fragment's lifecycle events and released in onDestroy. Back navigation returns to the previous
 * fragment or, failing that, to the news list.
 */
package com.calsanor.setdriver.news

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.calsanor.setdriver.R
import com.calsanor.setdriver.Utils.fragments.FragmentWithProgress
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.util.regex.Matcher
import java.util.regex.Pattern

class NewsDetails : FragmentWithProgress() {

    /**
     * Reading this before setNewsItem throws UninitializedPropertyAccessException.
     */
    private lateinit var newsItem: NewsItem
    private var hasButtons = false

    fun setNewsItem(newsItem: NewsItem) : NewsDetails {
        this.newsItem = newsItem
        return this
    }

    fun setButtons(buttons: Boolean): NewsDetails {
        this.hasButtons = buttons
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.f_new, container, false)
    }

    override fun customViewCreated(view: View, savedInstanceState: Bundle?) {
        super.customViewCreated(view, savedInstanceState)

        activator.setTitle(newsItem.title)

        // The CSS scales every image to the web view's width and keeps its aspect ratio.
        val html = "<html><style>img {\n" +
                "    width: 100%;\n" +
                "    height: auto;\n" +
                "    max-width: 100%;\n" +
                "}</style><body>${newsItem.html}</body></html>";

        // Loaded as is, not URL-decoded, so a "#" or "%" in the body is shown as written.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

        requireView().findViewById<LinearLayout>(R.id.buttons).visibility = if (hasButtons) View.VISIBLE else View.GONE

        // Registers the player view so it receives this fragment's lifecycle events.
        lifecycle.addObserver(requireView().findViewById(R.id.youtubeVideo))
        val url = newsItem.video
        // Without a video URL, both the player and the video link are hidden.
        if (url != null){
            requireView().findViewById<TextView>(R.id.video).setOnClickListener {
                val openURL = Intent(android.content.Intent.ACTION_VIEW)
                openURL.data = Uri.parse(url)
                activity?.startActivity(openURL)

            }
            // Extracts the video id from a YouTube link
            val pattern = "(?:https?:\\/{2})?(?:w{3}\\.)?youtu(?:be)?\\.(?:com|be)(?:\\/watch\\?v=|\\/)([^\\s&]+)"
            val r = Pattern.compile(pattern)
            val m: Matcher = r.matcher(url)
            var videoId: String? = null
            // The id is the run of characters after "watch?v=", or after the slash following the
            // domain, up to whitespace or an ampersand. For example, "watch?v=abc123&t=5" yields
            // "abc123".
            if (m.find()) {
                videoId = m.group(1)
            }

            requireView().findViewById<YouTubePlayerView>(R.id.youtubeVideo)?.addYouTubePlayerListener(object :
                    AbstractYouTubePlayerListener() {
                override fun onReady(youTubePlayer: YouTubePlayer) {
                    super.onReady(youTubePlayer)
                    // When no id was matched, the player is handed an empty id. Playback starts at
                    // zero seconds.
                    youTubePlayer.loadVideo(videoId?:"", 0f)
                }
            })
            requireView().findViewById<TextView>(R.id.video).visibility = View.GONE
        } else {
            requireView().findViewById<YouTubePlayerView>(R.id.youtubeVideo).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.video).visibility = View.GONE
        }

        // Always opens the full news list, whichever screen led here.
        requireView().findViewById<Button>(R.id.buttonMore).setOnClickListener {
            activator.activateFragment(News())
        }
        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            // Delegates to onBackPressed so Cancel and the system back key navigate the same way.
            onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the view is already gone, the null-aware calls skip the release.
        view?.findViewById<YouTubePlayerView>(R.id.youtubeVideo)?.release()
    }

    /**
     * Always consumes the back press.
     */
    override fun onBackPressed(): Boolean {
        if (prevFragment != null) {
            activator.activateFragment(prevFragment)
        } else {
            activator.activateFragment(News())
        }
        return true
    }

    override fun initHolder(view: View) { }

    override fun notHaveData(): Boolean {
        return false
    }

}

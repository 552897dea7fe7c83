/*
 * Tracks which news ids have been seen and compares server news against that set. The set is read
 * from settings on first use; an empty stored value gives an empty set because blank entries fail
 * integer parsing. loadNews and checkNews never mark items seen, so callers must follow up with
 * addId or addIds.
 */
package com.calsanor.setdriver.news

import com.calsanor.setdriver.Retrofit.API
import com.calsanor.setdriver.Retrofit.Response.SDCallback
import com.calsanor.setdriver.managers.SettingManager
import retrofit2.Response

object NewLogic {

    // Ids of news already seen, persisted as a comma-separated list
    val seenIds = SettingManager.get("NEWS IDS", "").split(",").mapNotNull { it.toIntOrNull() }.toHashSet()

    /**
     * Rewrites the whole stored list after each addition so settings and the set stay in step.
     */
    fun addId(id: Int) {
        seenIds.add(id)
        SettingManager.set("NEWS IDS", seenIds.joinToString(","))
    }

    fun hasId(id: Int) = seenIds.contains(id)

    fun loadNews(listener : (String) -> Unit) {
        API.get().getNews(mapOf()).enqueue(object : SDCallback<NewsResponse>(null) {
            override fun goodResponse(response: Response<NewsResponse>?) {
                val count = response?.body()?.data?.count { NewLogic.hasId(it.id) == false } ?: 0
                try {
                    // Three unseen gives "3", eleven gives "10+", ten gives "10" and none gives an
                    // empty string. Exceptions from the listener are swallowed.
                    listener(if (count == 0) "" else if (count > 10 ) "10+" else "$count")
                } catch (e: Exception) { }
            }
        })
    }

    fun checkNews(listener : (NewsItem, List<NewsItem>) -> Unit) {
        API.get().getNews(mapOf()).enqueue(object : SDCallback<NewsResponse>(null) {
            override fun goodResponse(response: Response<NewsResponse>?) {
                val news = response?.body() ?: return
                val newsData = news.data ?: return
                // Passes only the first unseen item in server order, with the full list. Nothing
                // is called when the body is missing or every item is seen.
                newsData.filter { NewLogic.hasId(it.id) == false }.getOrNull(0)?.let {
                    listener(it, newsData)
                }
            }
        })
    }

    fun addIds(newsItems: List<NewsItem>) {
        seenIds.addAll(newsItems.map { it.id })
        SettingManager.set("NEWS IDS", seenIds.joinToString(","))
    }


}

/*
 * Holds one news entry from the server and derives display strings from it.
 */
package com.calsanor.setdriver.news

import java.text.SimpleDateFormat

class NewsItem {

    var id : Int = 0
    @JvmField
    var title: String? = null
    val path: String? = null
    var created_at: String? = null
    var image: String? = null
    var video: String? = null
    var text: String = ""
    var html: String = ""

    /**
     * Cuts at the first space at or after index 150 and appends "...". For example, a space at
     * index 153 keeps 153 characters. Shorter texts are returned whole.
     */
    fun getPartOfText(): String {
        val index = text.indexOf(" ", 150, true)
        if (index == -1) {
            return text
        }
        return "${text.substring(0, index)}..."
    }

    fun getBeautifulDate(): String? {
        try {
            // On any parse failure, the raw created_at is returned; a null value stays null.
            return SimpleDateFormat("dd.MM.yyyy HH:mm:SS").format(SimpleDateFormat("yyyy-MM-dd HH:mm:SS").parse(created_at))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return created_at
    }

}

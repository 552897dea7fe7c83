/*
 * Callback that News implements so a tapped news row can be opened.
 */
package com.calsanor.setdriver.news;

public interface NewsClickListener {
    void openNews(NewsItem newsItem);
}

/*
 * Paged response holding the news items; getNews returns the data list, which News appends to its
 * adapter.
 */
package com.calsanor.setdriver.news;

import com.calsanor.setdriver.Retrofit.Response.PaginatorBaseResponse;

import java.util.ArrayList;

public class NewsResponse extends PaginatorBaseResponse {

    ArrayList<NewsItem> data = new ArrayList<>();

    public NewsResponse() {
    }

    public ArrayList<NewsItem> getNews() {
        return data;
    }
}

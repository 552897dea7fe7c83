/*
 * Article search response holding a list of ArticleItem, which starts out empty.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.article;

import com.calsanor.setdriver.Retrofit.Response.BaseResponse;

import java.util.ArrayList;

public class ArticleResponse extends BaseResponse {

    public ArrayList<ArticleItem> data = new ArrayList<>();
}

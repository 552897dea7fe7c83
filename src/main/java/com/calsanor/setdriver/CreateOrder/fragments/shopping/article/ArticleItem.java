/*
 * Serializable search result pairing an article code with a brand.
 */
package com.calsanor.setdriver.CreateOrder.fragments.shopping.article;

import java.io.Serializable;

public class ArticleItem implements Serializable  {
    public String article = "00192800";
    public String brand = "AJUSA";

}

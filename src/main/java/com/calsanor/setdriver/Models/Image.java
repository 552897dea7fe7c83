package com.calsanor.setdriver.Models;

import java.io.Serializable;

/**
 * Describes one image: URL, link target and size text.
 */
public class Image implements Serializable {

    public String href;

    String width, height;

    public String url;

    public String getUrl() {
        return url;
    }

    public String getHref() {
        return href;
    }
}

/*
 * Wraps an optional banner image; getHref falls back to an empty string when the banner or its
 * link is missing, and getUrl does so only when the banner is missing.
 */
package com.calsanor.setdriver.Retrofit.Response;

import com.calsanor.setdriver.Models.Image;

public class BannerResponse extends BaseResponse {
    Image banner;

    public String getUrl() {
        if (this.banner == null) {
            return "";
        }
        return this.banner.getUrl();
    }

    public String getHref() {
        if (this.banner == null) {
            return "";
        }
        if (this.banner.getHref() == null) {
            return "";
        }
        return this.banner.getHref();
    }
}

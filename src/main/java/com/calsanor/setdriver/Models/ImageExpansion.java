package com.calsanor.setdriver.Models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base for models that carry an Images set, exposing its lists. hasImages must return true before
 * getUrlImage or getCountImages is called, since those read the thumb list without null checks.
 * getImages and getSmallImages return a fresh empty list when data is missing.
 */
public class ImageExpansion implements Serializable {
    Images images;

    public boolean hasImages() {
        if (images == null) return false;
        if (images.thumb == null) return false;
        return images.thumb.size() != 0;
    }

    public String getUrlImage() {
        return images.thumb.get(0).url;
    }

    public int getCountImages() {
        return images.thumb.size();
    }

    public ArrayList<Image> getImages() {
        if (images == null || images.origin == null) return new ArrayList<>();
        // Returns the stored list itself, so changes to it affect this object.
        return images.origin;
    }

    public ArrayList<Image> getSmallImages() {
        if (images == null || images.small == null) return new ArrayList<>();
        return images.small;
    }

    public Images getImagesObject() {
        return images;
    }
}

package com.brasavo.smarty.sdk.internal.utils;

/**
 * Bitmap to fetch from a URL and the size to scale it to. -1 in either dimension keeps the decoded
 * size.
 */
public class BitmapRequest {
    private final String url;
    private final int width;
    private final int height;

    public BitmapRequest(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

/*
 * Describes an image that is either bundled with the app, known only by a resource id, or fetched
 * from a URL, and builds a Picasso load request for it. The two factories choose the kind, and a
 * null url marks the resource as local.
 */
package com.brasavo.smarty.sdk;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class Resource {

    static Resource localResource(ResourceSize size, int resId) {
        return new Resource(size, null, resId);
    }

    static Resource remoteResource(ResourceSize size, String url, int resId) {
        return new Resource(size, url, resId);
    }

    private ResourceSize size;
    private String url;
    private int resId;

    private Resource(ResourceSize size, String url, int resId) {
        this.size = size;
        this.url = url;
        this.resId = resId;
    }

    /**
     * Remote images are resized to this size in pixels and fall back to the bundled resId if
     * loading fails; local ones load the id as is, with no resize.
     */
    public RequestCreator load(Context context) {
        if (!isLocal()) {
            return Picasso.get().load(getUrl()).noPlaceholder().error(getResId()).resize(size.getWidthInPx(), size.getHeightInPx());
        } else {
            return Picasso.get().load(getResId()).noPlaceholder();
        }
    }

    public ResourceSize getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }

    public boolean isLocal() {
        return url == null;
    }
}

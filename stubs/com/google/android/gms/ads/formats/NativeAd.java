/* Stand-in for the Google Mobile Ads SDK's native ad, with the SDK build's one-letter names. */
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

public abstract class NativeAd {

    private final CharSequence headline;
    private final List<Image> images;
    private final CharSequence body;
    private final CharSequence callToAction;

    protected NativeAd(CharSequence headline, List<Image> images, CharSequence body, CharSequence callToAction) {
        this.headline = headline;
        this.images = images;
        this.body = body;
        this.callToAction = callToAction;
    }

    public CharSequence b() {
        return headline;
    }

    public List<Image> c() {
        return images;
    }

    public CharSequence d() {
        return body;
    }

    public CharSequence f() {
        return callToAction;
    }

    /**
     * Built directly from a drawable here; the SDK's Image is abstract and also gives a URI and a
     * scale.
     */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable a() {
            return drawable;
        }
    }
}

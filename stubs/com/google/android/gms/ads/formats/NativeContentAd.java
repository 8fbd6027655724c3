/* Stand-in for the Google Mobile Ads SDK's NativeContentAd; see NativeAd. */
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeContentAd extends NativeAd {

    public NativeContentAd(CharSequence headline, List<Image> images, CharSequence body, CharSequence callToAction) {
        super(headline, images, body, callToAction);
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}

/* Stand-in for the Google Mobile Ads SDK's NativeAppInstallAd; see NativeAd. */
package com.google.android.gms.ads.formats;

import java.util.List;

public class NativeAppInstallAd extends NativeAd {

    public NativeAppInstallAd(CharSequence headline, List<Image> images, CharSequence body, CharSequence callToAction) {
        super(headline, images, body, callToAction);
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK's AdLoader. It reaches no network: loadAd answers no fill
 * unless an ad was queued with serve(); that ad goes to the listener for its kind.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.ArrayDeque;
import java.util.Queue;

public class AdLoader {

    private static final Queue<NativeAd> SERVED = new ArrayDeque<>();

    private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private NativeContentAd.OnContentAdLoadedListener contentListener;
    private AdListener adListener;

    public static void serve(NativeAd ad) {
        SERVED.add(ad);
    }

    /**
     * Listeners are called synchronously inside loadAd here, while the SDK calls back later, after
     * its network load.
     */
    public void loadAd(AdRequest request) {
        NativeAd ad = SERVED.poll();
        if (ad instanceof NativeAppInstallAd && appInstallListener != null) {
            appInstallListener.onAppInstallAdLoaded((NativeAppInstallAd) ad);
        } else if (ad instanceof NativeContentAd && contentListener != null) {
            contentListener.onContentAdLoaded((NativeContentAd) ad);
        } else if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
    }

    public static class Builder {
        private final AdLoader loader = new AdLoader();

        /**
         * Both arguments are ignored in this stub; the SDK uses them to make the request.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            loader.appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            loader.contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            loader.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return loader;
        }
    }
}

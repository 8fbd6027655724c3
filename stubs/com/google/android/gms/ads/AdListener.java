/* Stand-in for the Google Mobile Ads SDK's AdListener, with the SDK build's one-letter names. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

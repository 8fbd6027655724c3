/*
 * One shared instance builds a plain ad request with no targeting or extras, and each call builds
 * a new one.
 */
package com.zennolix.faceid.util;

import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {

    private static final AdRequestFactory INSTANCE = new AdRequestFactory();

    public static AdRequestFactory getInstance() {
        return INSTANCE;
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }
}

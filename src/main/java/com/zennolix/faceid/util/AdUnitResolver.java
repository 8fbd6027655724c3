package com.zennolix.faceid.util;

import android.content.Context;

public class AdUnitResolver {

    /** The app's string resource of this name when it defines one, else the fallback. */
    public static String getAdUnitId(Context context, String name, String fallback) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : fallback;
    }
}

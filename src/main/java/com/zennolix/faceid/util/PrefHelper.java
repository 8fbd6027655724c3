package com.zennolix.faceid.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's private preferences: settings (switch, rate time) and state (face, quit guide). */
public class PrefHelper {

    public static SharedPreferences getSettingsPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getStatePrefs(Context context) {
        return context.getSharedPreferences("state", Context.MODE_PRIVATE);
    }
}

package com.zennolix.faceid.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The launcher: opens the settings screen, which then shows the guidance on top. */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("from", GuideActivity.class.getSimpleName());
        startActivity(intent);
        finish();
    }
}

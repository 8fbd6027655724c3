/*
 * Both buttons finish this screen; allow first opens the system page where the user lets this
 * package draw over other apps.
 */
package com.zennolix.faceid.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.zennolix.faceid.R;

/** Shows the layout given in "quit_guide_layout_id"; quit returns result 1, closing settings too. */
public class QuitGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getIntent().getIntExtra("quit_guide_layout_id", R.layout.dialog_quit_draw_over_all_prompt));
        findViewById(R.id.btn_allow).setOnClickListener(v -> {
            // No result is set on this path, so the caller receives RESULT_CANCELED and stays
            // open.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            finish();
        });
        findViewById(R.id.btn_quit).setOnClickListener(v -> {
            setResult(RESULT_FIRST_USER);
            finish();
        });
    }
}

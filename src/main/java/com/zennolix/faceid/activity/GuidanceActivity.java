/*
 * Opens the camera's capture action and takes the small bitmap the camera returns in the "data"
 * extra. It saves that bitmap through FaceIdManager, then commits register_face_over to the state
 * prefs and the face switch to the settings prefs, then finishes. A cancelled or foreign result, a
 * missing bitmap, or a save that throws returns early, so both prefs stay unchanged and the screen
 * stays open for another try.
 */
package com.zennolix.faceid.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zennolix.faceid.R;
import com.zennolix.faceid.manager.FaceIdManager;
import com.zennolix.faceid.util.PrefHelper;

import java.io.IOException;

/**
 * Guidance for face unlock; its button registers a picture of the user's face from the camera app,
 * which turns face unlock on. Opened from the description button, it shows the guidance only.
 */
public class GuidanceActivity extends Activity {

    /**
     * Matched in onActivityResult so that only the capture started here is handled.
     */
    private static final int REQUEST_FACE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidance);
        View registerButton = findViewById(R.id.btn_register_face);
        if (getIntent().getBooleanExtra("description_layout_btn", false)) {
            registerButton.setVisibility(View.GONE);
        }
        registerButton.setOnClickListener(v -> startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_FACE_PICTURE));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent, which a cancel can give, yields a null bitmap, and the guard below
        // rejects it.
        Bitmap face = data == null ? null : data.getParcelableExtra("data");
        if (requestCode != REQUEST_FACE_PICTURE || resultCode != RESULT_OK || face == null) {
            return;
        }
        try {
            new FaceIdManager().registerFace(this, face);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // commit writes synchronously, so both flags are stored before finish hands control back
        // to the settings screen.
        PrefHelper.getStatePrefs(this).edit().putBoolean("register_face_over", true).commit();
        PrefHelper.getSettingsPrefs(this).edit().putBoolean("setting_face_id_switch", true).commit();
        finish();
    }
}

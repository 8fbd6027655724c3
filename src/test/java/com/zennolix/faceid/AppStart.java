/*
 * Walks the app's screens under Robolectric, starting from the launcher intent, and follows each
 * activity that the previous one started. Each activity is built and set up, then its window and
 * any still-showing latest dialog are drawn into numbered PNG files under target/screens. The walk
 * runs with the locker package installed and its service bound, using the helpers of
 * SettingsActivityTest.
 */
package com.zennolix.faceid;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.view.View;

import com.zennolix.faceid.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.*;

/** The start (mvn -B test -Dtest=AppStart): see README.md. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Prefixed to each file name so the shots sort in the order they were taken.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        SettingsActivityTest host = new SettingsActivityTest();
        host.install(SettingsActivityTest.LOCKER);
        host.bindLocker();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.app, GuideActivity.class);
        while (intent != null && intent.getComponent() != null) {
            Activity activity = host.start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // Screens that finish in onCreate, such as the launcher trampoline, have nothing to
            // draw.
            if (!activity.isFinishing()) {
                snap(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                snap(activity.getClass().getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            // A null intent ends the loop, and so does an implicit intent without a component,
            // such as a store link.
            intent = host.next();
        }
    }

    private void snap(String name, View view) throws Exception {
        // Uses the view's laid-out size; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The pre-increment makes the first shot number 1, e.g. 1-SettingsActivity.png.
        File file = new File("target/screens/" + ++shots + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}

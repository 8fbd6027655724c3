/*
 * One eagerly built instance serves all callers; its dialog links to the Play Store page of
 * whatever package the passed activity belongs to.
 */
package com.zennolix.faceid.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.zennolix.faceid.R;

public class RateManager {

    /**
     * Created when the class loads, so getInstance needs no locking and never returns null.
     */
    private static final RateManager INSTANCE = new RateManager();

    public static RateManager getInstance() {
        return INSTANCE;
    }

    /** Asks the user to rate the app; the rate button opens this app's store page. */
    public void showRateDialog(Activity activity) {
        // The null negative listener makes cancel only dismiss the dialog.
        new AlertDialog.Builder(activity).setTitle(R.string.rate_title)
                .setMessage(R.string.rate_content)
                .setPositiveButton(R.string.rate, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()))))
                .setNegativeButton(R.string.cancel, null).show();
    }
}

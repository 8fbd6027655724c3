package com.zennolix.faceid.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.zennolix.faceid.R;

/** Tells the user that face unlock needs the locker app; its button opens the locker's store page. */
public class PromptDialog extends AlertDialog {

    public PromptDialog(Activity activity) {
        super(activity);
        setMessage(activity.getString(R.string.prompt_content));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.install), (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=applock.app.lock.photos.locker.privacy.protector"))));
    }
}

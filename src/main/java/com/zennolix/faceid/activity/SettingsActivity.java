/*
 * Runs a settings screen with a face unlock switch, a guidance link and a prompt to install the
 * external lock app whose remote service it binds to. The switch state lives in the settings
 * preferences under "setting_face_id_switch", and "register_face_over" in the state preferences
 * records whether a face has been enrolled. Switch changes and every back press push the state to
 * the bound service through setAutoLock. Native ads are loaded by walking adNetworks from index 0,
 * moving to the next entry each time an AdMob load fails. In onCreate, setupAds runs before
 * startAdLoading so the list and the Facebook container are ready before any ad is shown.
 */
package com.zennolix.faceid.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolix.faceid.R;
import com.zennolix.faceid.manager.FaceIdManager;
import com.zennolix.faceid.manager.RateManager;
import com.zennolix.faceid.util.AdRequestFactory;
import com.zennolix.faceid.util.AdUnitResolver;
import com.zennolix.faceid.util.DensityUtil;
import com.zennolix.faceid.util.OverlayPermissionUtil;
import com.zennolix.faceid.util.PackageUtil;
import com.zennolix.faceid.util.PrefHelper;
import com.zennolix.faceid.view.dialog.PromptDialog;
import com.zennolix.service.IAppLockService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener {

    private View descriptionButton;
    private View faceIdSwitchButton;
    private SharedPreferences prefs;
    /**
     * Cached switch state; onClick and onResume reread it from preferences before using it.
     */
    private boolean faceIdEnabled = false;
    private FaceIdManager faceIdManager;
    private ImageView faceIdSwitchImage;
    /**
     * Time of the last back press that showed the quit hint; a second press within quitIntervalMs
     * (2000 ms) of it finishes the screen.
     */
    private long lastBackPressTime = 0;
    private final long quitIntervalMs = 2000;
    private PromptDialog promptDialog;
    /**
     * Null until onServiceConnected runs and again after a disconnect or onDestroy, so every
     * caller must check it first.
     */
    private IAppLockService lockerService;
    private boolean serviceBound = false;
    /**
     * Ad network names tried in order; ensureAdNetworks fills it with "admob" when it is null or
     * empty.
     */
    private List<String> adNetworks;
    private LinearLayout fbAdContainer;
    private FrameLayout admobContainer;
    private LinearLayout fbAdView;
    /**
     * Hold the most recently shown AdMob ad of each format.
     */
    NativeAppInstallAd appInstallAd;
    NativeContentAd contentAd;

    /**
     * Picks the loader for entry index. An index past the end does nothing, which ends the failure
     * chain once every entry has been tried. Unknown names fall back to AdMob, and any exception,
     * including one from a null list, is swallowed. Example: with ["admob", "none"], a failed
     * AdMob load moves to index 1 and hides both ad areas.
     */
    private void loadAdNetwork(int index) {
        try {
            if (index >= this.adNetworks.size())
                return;
            // Only used if get throws; the size check above normally makes get succeed.
            String adNetwork = "facebook";
            try {
                adNetwork = this.adNetworks.get(index);
            } catch (Exception e) {
            }
            // facebook,admob,none

            if ("facebook".equalsIgnoreCase(adNetwork)) {
                loadFacebookAd();
            } else if ("admob".equalsIgnoreCase(adNetwork)) {
                loadAdmobAd();
            } else if ("none".equalsIgnoreCase(adNetwork)) {
                hideAds();
            } else {
                // default: load admob ad
                loadAdmobAd();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Inflates a fresh ad view on each call and replaces whatever the AdMob container held, then
     * hides the Facebook container so only one ad area shows. If the layout has no
     * admob_container, nothing is shown.
     */
    private void showAppInstallAd(NativeAppInstallAd appInstallAd) {
        admobContainer = findViewById(R.id.admob_container);
        NativeAppInstallAdView adView = (NativeAppInstallAdView) getLayoutInflater().inflate(
                R.layout.admob_home_appinstall_native_ad, null);
        if (admobContainer != null) {
            bindAppInstallAd(appInstallAd, adView);
            admobContainer.removeAllViews();
            admobContainer.addView(adView);
            admobContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null)
                fbAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Each asset view is registered with the ad view before it is filled, and setNativeAd comes
     * last, once all assets are in place.
     */
    private void bindAppInstallAd(NativeAppInstallAd appInstallAd, NativeAppInstallAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.nativeAdTitle));
        adView.setBodyView(adView.findViewById(R.id.nativeAdBody));
        adView.setCallToActionView(adView.findViewById(R.id.nativeAdCallToAction));
        adView.setImageView(adView.findViewById(R.id.appinstall_image));

        ((TextView) adView.getHeadlineView()).setText(appInstallAd.b());
        ((TextView) adView.getBodyView()).setText(appInstallAd.d());
        ((Button) adView.getCallToActionView()).setText(appInstallAd.f());

        //Set the first image of the image resource list
        List<NativeAd.Image> images = appInstallAd.c();
        // With no images the image view keeps whatever the layout gives it.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).a());
        }

        adView.setNativeAd(appInstallAd);
    }

    private void showContentAd(NativeContentAd contentAd) {
        admobContainer = findViewById(R.id.admob_container);
        NativeContentAdView contentAdView = (NativeContentAdView) getLayoutInflater().inflate(
                R.layout.admob_home_content_native_ad, null);
        if (admobContainer != null) {
            bindContentAd(contentAd, contentAdView);
            admobContainer.removeAllViews();
            admobContainer.addView(contentAdView);
            admobContainer.setVisibility(View.VISIBLE);
            if (fbAdContainer != null)
                fbAdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same steps as bindAppInstallAd; headline and body are turned into Strings with +
     * "" and passed through Html.fromHtml, so markup in them is rendered.
     */
    private void bindContentAd(NativeContentAd contentAd, NativeContentAdView contentAdView) {
        contentAdView.setHeadlineView(contentAdView.findViewById(R.id.nativeAdTitle));
        contentAdView.setImageView(contentAdView.findViewById(R.id.adcontent_image));
        contentAdView.setBodyView(contentAdView.findViewById(R.id.nativeAdBody));
        contentAdView.setCallToActionView(contentAdView.findViewById(R.id.nativeAdCallToAction));

        ((TextView) contentAdView.getHeadlineView()).setText(Html.fromHtml(contentAd.b() + ""));
        ((TextView) contentAdView.getBodyView()).setText(Html.fromHtml(contentAd.d() + ""));
        ((TextView) contentAdView.getCallToActionView()).setText(contentAd.f());

        //Set the first image of the image resource list
        List<NativeAd.Image> images = contentAd.c();
        if (images.size() > 0) {
            ((ImageView) contentAdView.getImageView()).setImageDrawable(images.get(0).a());
        }

        contentAdView.setNativeAd(contentAd);
    }

    /**
     * Bounces the install link up 8 dp and back twice in each 800 ms cycle. With one repeat it
     * plays two cycles (1600 ms) after a 300 ms delay. A new animator is built on every call, and
     * onResume calls this each time the lock app is missing.
     */
    private void startWarningAnimation() {
        PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofFloat("translationY", 0, -DensityUtil.dpToPx(this, 8), 0, -DensityUtil.dpToPx(this, 8), 0);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(findViewById(R.id.tv_warning_goto), valuesHolder).setDuration(800);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setRepeatCount(1);
        objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
        objectAnimator.setStartDelay(300);
        if (!objectAnimator.isRunning()) {
            objectAnimator.start();
        }
    }

    /**
     * Nothing else in this class fills adNetworks, so it ends up as ["admob"]. One AdMob failure
     * then moves to index 1, which is past the end, and loading stops with the containers left as
     * they were.
     */
    private void ensureAdNetworks() {
        if (adNetworks == null || adNetworks.size() == 0) {
            adNetworks = new ArrayList<>();
            adNetworks.add("admob");
        }
    }

    private void setupAds() {
        ensureAdNetworks();
        inflateFacebookAd();
    }

    /**
     * Because a root is passed, inflate attaches the layout to fbAdContainer and returns that
     * root, so fbAdView refers to the container itself.
     */
    private void inflateFacebookAd() {
        fbAdContainer = findViewById(R.id.fb_nativeAdContainer);
        fbAdView = (LinearLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_home_native_ads,
                fbAdContainer);
    }

    /**
     * Position in adNetworks currently being tried; startAdLoading resets it and onAdFailedToLoad
     * advances it.
     */
    private int adNetworkIndex = 0;

    private void startAdLoading() {
        adNetworkIndex = 0;
        loadAdNetwork(adNetworkIndex);
    }

    private void loadFacebookAd() {
    }

    /**
     * Registers listeners for both native formats on one loader; whichever format arrives replaces
     * the AdMob container's contents. The ad unit id is resolved through AdUnitResolver.
     */
    private void loadAdmobAd() {
        //加载native ad
        AdLoader.Builder builder = new AdLoader.Builder(this, AdUnitResolver.getAdUnitId(SettingsActivity.this,
                "faceid_home_native", "ca-app-pub-0000000000000000/0000000000"));
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                if (appInstallAd != null) {
                    try {
                        showAppInstallAd(appInstallAd);
                        // Stored only after showing succeeds; if showing throws, the field keeps
                        // the previous ad.
                        SettingsActivity.this.appInstallAd = appInstallAd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                if (contentAd != null) {
                    try {
                        showContentAd(contentAd);
                        SettingsActivity.this.contentAd = contentAd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Moves on to the next network, which may call loadAdmobAd again if another
                // "admob" entry follows.
                adNetworkIndex++;
                loadAdNetwork(adNetworkIndex);
            }
        }).build();
        adLoader.loadAd(AdRequestFactory.getInstance().buildAdRequest());
    }

    private void hideAds() {
        if (fbAdContainer != null) {
            fbAdContainer.setVisibility(View.GONE);
        }
        if (admobContainer != null) {
            admobContainer.setVisibility(View.GONE);
        }
    }

    /**
     * setAutoLock calls made before onServiceConnected are dropped by the null check in
     * notifyServiceFaceIdState.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            lockerService = IAppLockService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            lockerService = null;
        }
    };

    /**
     * Binds to an explicit component in the external lock app; BIND_AUTO_CREATE starts the service
     * if it is not running. If that app is absent the bind fails and lockerService stays null.
     */
    public void bindLockerService() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("applock.app.lock.photos.locker.privacy.protector",
                "applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService"));
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Remote failures are only printed; the call is not retried.
     */
    public void notifyServiceFaceIdState(boolean enabled) {
        if (lockerService != null) {
            try {
                lockerService.setAutoLock(enabled);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 99 matches the request from onBackPressed. RESULT_FIRST_USER from the quit guide closes
        // this screen as well.
        if (requestCode == 99) {
            if (resultCode == RESULT_FIRST_USER) {
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Pushes the stored switch state on every back press, before the quit checks, so a switch
        // turned on in onClick reaches the service here.
        notifyServiceFaceIdState(prefs.getBoolean("setting_face_id_switch", false));
        // show the draw-over-all prompt at most once a day
        long currentTime = System.currentTimeMillis();
        // Shows the quit guide at most once per 24 hours (86,400,000 ms), and only while overlay
        // permission is missing. Example: if it was last shown 10 hours ago, this press falls
        // through to the double-press check. A press that opens the guide does not start the
        // double-press timer.
        if (currentTime - PrefHelper.getStatePrefs(this).getLong("quit_dialog_draw_over_all", 0) > (24 * 60 * 60 * 1000) && !OverlayPermissionUtil.canDrawOverlays(this)) {
            Intent intent = new Intent(this, QuitGuideActivity.class);
            intent.putExtra("quit_guide_layout_id", R.layout.dialog_quit_draw_over_all_prompt);
            startActivityForResult(intent, 99);
            // commit writes the timestamp synchronously, so the next press already sees it.
            PrefHelper.getStatePrefs(this).edit().putLong("quit_dialog_draw_over_all", currentTime).commit();
        } else {
            currentTime = System.currentTimeMillis();
            // Example: a press at t=0 shows the hint; a press at t=1500 ms finishes; a press at
            // t=2500 ms shows the hint again and restarts the timer.
            if (currentTime - lastBackPressTime < quitIntervalMs) {
                finish();
            } else {
                lastBackPressTime = currentTime;
                if (!isFinishing())
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.quithint), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.description_layout_btn:    //说明
                Intent intent = new Intent(SettingsActivity.this, GuidanceActivity.class);
                intent.putExtra("description_layout_btn", true);
                startActivity(intent);
                break;
            case R.id.face_id_switch_btn:    //开启关闭FaceID
                // Rereads the saved state so the branch follows what is stored, not the field's
                // last value.
                faceIdEnabled = prefs.getBoolean("setting_face_id_switch", false);
                if (faceIdEnabled) {
                    // The negative button, labelled close, turns face unlock off; the positive
                    // button, labelled cancel, only dismisses.
                    new AlertDialog.Builder(this).setTitle(getString(R.string.dialog_clear_face_id_title))
                            .setMessage(getString(R.string.dialog_face_id_close_content))
                            .setNegativeButton(getResources().getString(R.string.close),
                                    (dialog, which) -> {
                                        faceIdManager.clearRegisteredFace(this);
                                        faceIdSwitchImage.setImageResource(R.drawable.switch_off_img);    //关闭
                                        prefs.edit().putBoolean("setting_face_id_switch", false).commit();
                                        // Resetting the enrollment flag means turning the switch
                                        // on again goes through GuidanceActivity.
                                        PrefHelper.getStatePrefs(this).edit().putBoolean("register_face_over", false).commit();
                                        dialog.dismiss();
                                        notifyServiceFaceIdState(false);
                                    }).setPositiveButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).show();
                } else {
                    // Without enrollment the switch is not flipped and guidance opens instead.
                    // With enrollment the switch turns on here, but the service learns of it only
                    // on the next back press.
                    if (PrefHelper.getStatePrefs(this).getBoolean("register_face_over", false)) {

                        faceIdSwitchImage.setImageResource(R.drawable.switch_on_img);    //开启
                        prefs.edit().putBoolean("setting_face_id_switch", true).apply();
                    } else {
                        startActivity(new Intent(SettingsActivity.this, GuidanceActivity.class));
                    }

                }
                break;
            case R.id.tv_warning_goto:
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=applock.app.lock.photos.locker.privacy.protector");
                    Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // Targets the Play Store app when it is installed, otherwise any handler for
                    // the URL; if none is found, the catch retries without a package.
                    if (PackageUtil.isAppInstalled(this, "com.android.vending")) {
                        goMarket.setPackage("com.android.vending");
                    }
                    startActivity(goMarket);
                } catch (ActivityNotFoundException exception) {
                    //跳转失败则打开浏览器
                    try {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=applock.app.lock.photos.locker.privacy.protector");
                        Intent goBrowser = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(goBrowser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = PrefHelper.getSettingsPrefs(this);
        faceIdManager = new FaceIdManager();
        descriptionButton = findViewById(R.id.description_layout_btn);
        descriptionButton.setOnClickListener(this);
        faceIdSwitchButton = findViewById(R.id.face_id_switch_btn);
        faceIdSwitchButton.setOnClickListener(this);
        faceIdSwitchImage = findViewById(R.id.face_id_switch_img);
        ((TextView) findViewById(R.id.tv_content_warning)).setText(Html.fromHtml(getString(R.string.warning_content)));
        findViewById(R.id.tv_warning_goto).setOnClickListener(this);
        // Must precede startAdLoading so adNetworks is non-empty and fbAdContainer is found before
        // ads are shown.
        setupAds();
        startAdLoading();
        bindLockerService();
        // When opened with a "from" extra equal to GuideActivity's simple name, the screen opens
        // GuidanceActivity straight away.
        if (getIntent().hasExtra("from")) {
            String fromClassName = getIntent().getStringExtra("from");
            if (GuideActivity.class.getSimpleName().equals(fromClassName)) {
                startActivity(new Intent(SettingsActivity.this, GuidanceActivity.class));
            }
        }
        // Reuses a single dialog instance and shows it only while the lock app is missing; it is
        // not shown again on resume.
        if (!PackageUtil.isAppInstalled(this, "applock.app.lock.photos.locker.privacy.protector")) {
            if (promptDialog == null) {
                promptDialog = new PromptDialog(this);
            }
            if (!promptDialog.isShowing()) {
                promptDialog.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // unbindService throws IllegalArgumentException when no binding is registered; the catch
        // lets destruction continue.
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            e.printStackTrace();
        }
        lockerService = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the switch image on every return, for example after GuidanceActivity finishes
        // enrollment.
        faceIdEnabled = prefs.getBoolean("setting_face_id_switch", false);
        if (faceIdEnabled) {
            faceIdSwitchImage.setImageResource(R.drawable.switch_on_img);    //开启
        } else {
            faceIdSwitchImage.setImageResource(R.drawable.switch_off_img);  //关闭
        }
        // The rate dialog appears at most once: only while the stored time is 0, the switch is on
        // and the lock app is installed. The saved time then blocks later showings.
        long lastShownTime = prefs.getLong("last_rate_show_time", 0);
        if (faceIdEnabled && lastShownTime == 0) {
            if (PackageUtil.isAppInstalled(this, "applock.app.lock.photos.locker.privacy.protector")) {
                RateManager.getInstance().showRateDialog(this);
                prefs.edit().putLong("last_rate_show_time", System.currentTimeMillis()).commit();
            }
        }
        // The install link is shown and animated only while the lock app is missing.
        if (!PackageUtil.isAppInstalled(this, "applock.app.lock.photos.locker.privacy.protector")) {
            findViewById(R.id.tv_warning_goto).setVisibility(View.VISIBLE);
            startWarningAnimation();
        } else {
            findViewById(R.id.tv_warning_goto).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses the install prompt when the screen leaves view; onCreate is the only place
        // that shows it, so it returns only when the activity is recreated.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
        }
    }
}

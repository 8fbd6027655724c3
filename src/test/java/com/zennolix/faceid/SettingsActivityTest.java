/*
 * Drives SettingsActivity and the screens it opens under Robolectric, checking results through
 * shared preferences, started intents, shown dialogs and the bound locker service. Activities are
 * never really launched: a test pops the recorded intent with next, builds the target itself with
 * start, and hands results back by hand with receiveResult. AppStart reuses the package-private
 * helpers and constants.
 */
package com.zennolix.faceid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import applock.app.lock.photos.locker.privacy.protector.service.AppLockerRemoteService;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.*;
import com.zennolix.faceid.activity.*;
import com.zennolix.faceid.manager.FaceIdManager;
import com.zennolix.faceid.util.PrefHelper;
import com.zennolix.faceid.view.dialog.PromptDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The locker's package; the tests expect store links and service binds to use it.
     */
    static final String LOCKER = "applock.app.lock.photos.locker.privacy.protector";
    static final String STORE = "https://play.google.com/store/apps/details?id=";

    /**
     * Robolectric gives each test a fresh application, so both preference files start empty and
     * the switch reads as off by default.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences settings = PrefHelper.getSettingsPrefs(app);
    final SharedPreferences state = PrefHelper.getStatePrefs(app);

    /**
     * A bare PackageInfo is enough for package-manager lookups such as PackageUtil's to find the
     * package.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Makes any bindService for the locker's service component receive this service's binder,
     * delivered through the main looper; it is returned so tests can read the last auto-lock
     * value.
     */
    AppLockerRemoteService bindLocker() {
        AppLockerRemoteService locker = Robolectric.setupService(AppLockerRemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(LOCKER, AppLockerRemoteService.class.getName()), locker.onBind(null));
        return locker;
    }

    ActivityController<SettingsActivity> settingsScreen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup();
    }

    Activity start(Class<? extends Activity> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Removes and returns the oldest started intent not yet taken; it returns null when none is
     * left, which tests use to assert nothing was launched.
     */
    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    // Dialog buttons deliver their clicks through the main looper.
    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the drawable resource set on the switch image, for comparison with switch_on_img or
     * switch_off_img.
     */
    static int shownSwitch(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.face_id_switch_img)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Adds a bar after each text, e.g. "Sky Game|Fly high|Install|".
     */
    static String adText(View ad) {
        int[] ids = {R.id.nativeAdTitle, R.id.nativeAdBody, R.id.nativeAdCallToAction};
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(((TextView) ad.findViewById(id)).getText()).append('|');
        return text.toString();
    }

    @Test
    public void launcherOpensSettingsThenGuidance() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        Intent intent = next();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Settings is started from the forwarded intent with its "from" extra, and it is then
        // expected to open guidance.
        start(SettingsActivity.class, intent);
        assertEquals(GuidanceActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void screenFollowsStoredSwitchAndLockerPackage() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        SettingsActivity activity = controller.get();
        // With empty prefs and no locker package, the switch shows off, the warning and its link
        // show, and the ad container stays hidden because no ad was served.
        assertEquals(R.drawable.switch_off_img, shownSwitch(activity));
        assertEquals("Face unlock works only with the locker app installed.",
                ((TextView) activity.findViewById(R.id.tv_content_warning)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_warning_goto).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.admob_container).getVisibility());

        settings.edit().putBoolean("setting_face_id_switch", true).commit();
        install(LOCKER);
        // Pause then resume makes the same screen reread prefs and installed packages.
        controller.pause().resume();
        assertEquals(R.drawable.switch_on_img, shownSwitch(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_warning_goto).getVisibility());
    }

    @Test
    public void installPromptWhileLockerMissing() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        // The install prompt is expected to appear by itself while the locker is missing.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt instanceof PromptDialog && prompt.isShowing());
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE + LOCKER, next().getDataString());
        // Shown again so that stopping the screen can be checked to dismiss it.
        prompt.show();
        controller.pause().stop();
        assertFalse(prompt.isShowing());
    }

    @Test
    public void descriptionButtonShowsGuidanceOnly() {
        click(settingsScreen().get(), R.id.description_layout_btn);
        Activity guidance = start(GuidanceActivity.class, next());
        assertEquals(View.GONE, guidance.findViewById(R.id.btn_register_face).getVisibility());
    }

    @Test
    public void registeringAFaceTurnsTheSwitchOnAndACancelChangesNothing() {
        ActivityController<SettingsActivity> controller = settingsScreen();
        // With no face registered, the switch opens guidance instead of turning on.
        click(controller.get(), R.id.face_id_switch_btn);
        Activity guidance = start(GuidanceActivity.class, next());
        // Paused as if covered by guidance, so the resume below rereads the stored switch.
        controller.pause();
        click(guidance, R.id.btn_register_face);
        Intent camera = next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(guidance).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertFalse(guidance.isFinishing() || state.getBoolean("register_face_over", false));

        Bitmap face = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The bitmap goes in the "data" extra, where GuidanceActivity reads it.
        shadowOf(guidance).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", face));
        assertTrue(guidance.isFinishing() && state.getBoolean("register_face_over", false));
        assertTrue(app.getFileStreamPath(FaceIdManager.FACE_FILE).length() > 0);
        controller.resume();
        assertEquals(R.drawable.switch_on_img, shownSwitch(controller.get()));
    }

    @Test
    public void switchTurnsOnAtOnceWithFaceRegistered() {
        // With a face already registered, the switch turns on directly and no screen is started,
        // so next() stays null.
        state.edit().putBoolean("register_face_over", true).commit();
        SettingsActivity activity = settingsScreen().get();
        click(activity, R.id.face_id_switch_btn);
        assertTrue(settings.getBoolean("setting_face_id_switch", false));
        assertEquals(R.drawable.switch_on_img, shownSwitch(activity));
        assertNull(next());
    }

    @Test
    public void closingFaceUnlockClearsFaceOnlyOnClose() throws Exception {
        new FaceIdManager().registerFace(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        state.edit().putBoolean("register_face_over", true).commit();
        settings.edit().putBoolean("setting_face_id_switch", true).commit();
        AppLockerRemoteService locker = bindLocker();
        SettingsActivity activity = settingsScreen().get();
        // Runs the queued service connection so the screen holds the locker binder before the
        // clicks.
        ShadowLooper.idleMainLooper();

        click(activity, R.id.face_id_switch_btn);
        // Positive is expected to keep both flags and send nothing to the locker, so the auto-lock
        // value stays null.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(settings.getBoolean("setting_face_id_switch", false) && state.getBoolean("register_face_over", false));
        assertNull(locker.getAutoLock());

        click(activity, R.id.face_id_switch_btn);
        // Negative is expected to close face unlock: both flags clear, the face file goes, the
        // switch shows off and the locker gets false.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(settings.getBoolean("setting_face_id_switch", true) || state.getBoolean("register_face_over", true));
        assertFalse(app.getFileStreamPath(FaceIdManager.FACE_FILE).exists());
        assertEquals(R.drawable.switch_off_img, shownSwitch(activity));
        assertEquals(Boolean.FALSE, locker.getAutoLock());
    }

    @Test
    public void storeLinkPinnedToStoreAppOnlyWhenInstalledWithBrowserRetry() {
        SettingsActivity activity = settingsScreen().get();
        click(activity, R.id.tv_warning_goto);
        Intent intent = next();
        // Without the store app installed, the link carries no package; once com.android.vending
        // is installed, the intent names it.
        assertEquals(STORE + LOCKER, intent.getDataString());
        assertNull(intent.getPackage());
        install("com.android.vending");
        click(activity, R.id.tv_warning_goto);
        assertEquals("com.android.vending", next().getPackage());

        // No store activity takes the pinned link, a browser does.
        shadowOf(app).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        // Resolves only the first, unpinned intent, so starting the pinned one fails and the
        // screen is expected to retry without a package.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, browser);
        click(activity, R.id.tv_warning_goto);
        assertNull(next().getPackage());
    }

    @Test
    public void backPressOpensQuitGuideOnceADayThenNeedsTwoPresses() {
        SettingsActivity activity = settingsScreen().get();
        activity.onBackPressed();
        Intent guide = next();
        assertEquals(QuitGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(R.layout.dialog_quit_draw_over_all_prompt, guide.getIntExtra("quit_guide_layout_id", 0));

        // After the quit guide has been shown, the next press only toasts, and the press after
        // that finishes.
        activity.onBackPressed();
        assertNull(next());
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitGuideQuitClosesSettingsAndAllowOpensOverlayPage() {
        SettingsActivity activity = settingsScreen().get();
        activity.onBackPressed();
        Intent intent = next();
        Activity guide = start(QuitGuideActivity.class, intent);
        click(guide, R.id.btn_quit);
        // The guide's quit code is handed back by hand, since separately built activities pass no
        // results to each other.
        shadowOf(activity).receiveResult(intent, shadowOf(guide).getResultCode(), null);
        assertTrue(activity.isFinishing());

        // The same intent is reused; allow must open the overlay permission page for this app's
        // package.
        guide = start(QuitGuideActivity.class, intent);
        click(guide, R.id.btn_allow);
        Intent overlay = next();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:com.zennolix.faceid", overlay.getDataString());
    }

    @Test
    public void rateDialogShowsOnceWithSwitchOnAndLockerInstalled() {
        install(LOCKER);
        ActivityController<SettingsActivity> controller = settingsScreen();
        // With the locker installed but the switch off, no dialog appears at creation.
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        settings.edit().putBoolean("setting_face_id_switch", true).commit();
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(STORE + "com.zennolix.faceid", next().getDataString());
        // A later resume must not show the dialog a second time.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void nativeAdsFillAdmobContainer() {
        // Each loadAd takes the next served ad, so every settings screen created here gets its
        // own.
        ColorDrawable image = new ColorDrawable();
        AdLoader.serve(new NativeAppInstallAd("Sky Game", List.of(new NativeAd.Image(image)), "Fly high", "Install"));
        SettingsActivity activity = settingsScreen().get();
        View container = activity.findViewById(R.id.admob_container);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fb_nativeAdContainer).getVisibility());
        assertEquals("Sky Game|Fly high|Install|", adText(container));
        assertEquals(image, ((ImageView) container.findViewById(R.id.appinstall_image)).getDrawable());

        // HTML in the headline and body is expected to show as plain text, with tags dropped and
        // entities decoded.
        AdLoader.serve(new NativeContentAd("<b>News</b>", List.of(), "Read &amp; more", "Open"));
        assertEquals("News|Read & more|Open|", adText(settingsScreen().get().findViewById(R.id.admob_container)));
    }

    @Test
    public void lockerServiceGetsStoredStateOnBackAndIsUnboundOnDestroy() {
        // Once overlay permission is granted, back is expected to skip the quit guide, as the null
        // next() below checks.
        ShadowSettings.setCanDrawOverlays(true);
        AppLockerRemoteService locker = bindLocker();
        settings.edit().putBoolean("setting_face_id_switch", true).commit();
        ActivityController<SettingsActivity> controller = settingsScreen();
        ShadowLooper.idleMainLooper();
        controller.get().onBackPressed();
        // Back is expected to pass the stored switch to the locker.
        assertEquals(Boolean.TRUE, locker.getAutoLock());
        assertNull(next());
        controller.pause().stop().destroy();
        // Destroying the screen must unbind the locker connection exactly once.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}

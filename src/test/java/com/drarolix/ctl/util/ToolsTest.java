/*
 * Exercises AWTools and WWJNILib, the static services the engine calls back, inside a Robolectric
 * game activity built fresh for each test. The tests cover ticks, seeded random numbers and trace
 * filtering, device facts, alerts raised on their own threads, unpacking and deleting data files,
 * and intents handed to other apps. Results are read through Robolectric's shadows of the log,
 * dialogs, toasts, package manager and started activities. Static fields such as AWTools.debug and
 * WWJNILib.m_enableSDCardStoreage outlive one test, so the tests that set them put them back right
 * after the call that needs them.
 */
package com.drarolix.ctl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.drarolix.weirdworlds.Engine;
import com.drarolix.weirdworlds.WWJNILib;
import com.drarolix.weirdworlds.WeirdWorldsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The services that the engine calls back in AWTools and WWJNILib. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private WeirdWorldsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(WeirdWorldsActivity.class).setup().get();
    }

    @Test
    public void ticksRandomAndTraceFollowTheirRules() {
        // Ticks count hundredths of a second from a fixed epoch, masked to 31 bits so the int
        // stays non-negative. The tolerance of 1 covers a tick boundary crossed between the two
        // reads.
        long hundredths = ((System.currentTimeMillis() - 1199145600000L) / 10) & 0x7fffffff;
        assertTrue(Math.abs(AWTools.getTicks() - hundredths) <= 1);

        AWTools.srand(42);
        int first = AWTools.random(100);
        long second = AWTools.random(1000L);
        boolean dead = AWTools.random(2) == 1;
        // Reseeding with the same value must replay the same sequence, including AWCatIsDead,
        // whose draw matches random(2) == 1 in third place.
        AWTools.srand(42);
        assertEquals(first, AWTools.random(100));
        assertEquals(second, AWTools.random(1000L));
        assertEquals(dead, AWTools.AWCatIsDead());
        // A bound of zero gives 0 instead of throwing, for both the int and the long version.
        assertEquals(0, AWTools.random(0));
        assertEquals(0L, AWTools.random(0L));
        for (int i = 0; i < 100; i++) {
            int small = AWTools.random(3);
            assertTrue(small >= 0 && small < 3);
            // The int version must land in [0, 3); for the long version only its magnitude is
            // checked.
            assertTrue(Math.abs(AWTools.random(3L)) < 3);
        }

        // DEBUG lines are dropped unless AWTools.debug is set, USER1 lines are dropped here, and
        // INFO lines are kept. Each level logs under its own tag ending in ":J".
        AWTools.trace(AWTools.AWTRACE_DEBUG, "hidden");
        AWTools.trace(AWTools.AWTRACE_USER1, "hidden");
        AWTools.trace(AWTools.AWTRACE_INFO, "kept");
        AWTools.debug = true;
        AWTools.trace(AWTools.AWTRACE_DEBUG, "shown");
        AWTools.debug = false;
        // Exactly one DEBUG line: the one written while debug was on.
        assertEquals(1, ShadowLog.getLogsForTag("AWTRACE_DEBUG:J").size());
        assertEquals(0, ShadowLog.getLogsForTag("AWTRACE_USER:J").size());
        assertEquals("kept", ShadowLog.getLogsForTag("AWTRACE_INFO:J").get(0).msg);
    }

    @Test
    public void deviceFactsReadTheDeviceAndManifest() {
        // The model "sdk" is reported as a simulator, both as the model and as the unique ID.
        ShadowBuild.setModel("sdk");
        assertEquals("Android Simulator", AWTools.GetDeviceModel());
        assertEquals("Android Simulator", AWTools.getDeviceUniqueID());
        assertEquals("1.0", AWTools.getApplicationVersion());
        Locale.setDefault(Locale.FRANCE);
        // The language is the default locale's language and country joined by an underscore.
        assertEquals("fr_FR", AWTools.getSystemLanguage());
    }

    @Test
    public void alertsShowTheirTextAndErrorOkFinishes() throws Exception {
        AWTools.messageAlert("Saved");
        // Alerts are shown from another thread, so awaitDialog polls until a new dialog is
        // showing.
        AlertDialog message = awaitDialog(null);
        assertEquals("Saved", shadowOf(message).getMessage().toString());

        // errorAlert returns 0 without waiting for the user; pressing its button afterwards
        // finishes the activity.
        assertEquals(0, AWTools.errorAlert("Broken"));
        AlertDialog error = awaitDialog(message);
        assertEquals("Broken", shadowOf(error).getMessage().toString());
        assertFalse(activity.isFinishing());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(Engine.waitFor(activity::isFinishing));
        // The alert threads loop for good: end them, as the end of the app's process would.
        for (Looper alertThread : ShadowLooper.getAllLoopers()) {
            // The main looper belongs to the test itself and is left running.
            if (alertThread != Looper.getMainLooper()) {
                new Handler(alertThread).post(() -> {
                    // Thrown on the looper's own thread, ThreadDeath ends its loop, and join then
                    // waits up to 5 s for the thread to end.
                    throw new ThreadDeath();
                });
                alertThread.getThread().join(5000);
            }
        }
    }

    /**
     * Polls until the latest dialog differs from previous and is showing; pass null before the
     * first dialog. It returns the latest dialog even if the wait ran out.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        Engine.waitFor(() -> ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void dataFilesUnpackWhenOlderAndDeleteEverywhere() throws Exception {
        // A leading slash is accepted in the asset name, and an unknown name gives null instead of
        // throwing.
        assertNotNull(AWTools.getInputStream("/UI.pdb"));
        assertNull(AWTools.getInputStream("missing.pdb"));

        File copy = new File(activity.getFilesDir(), "UI.pdb");
        // A copy is written only when none exists or its last-modified time is older than the
        // given time. Here the first call copies, 1000000 equals the edited copy's time so it
        // stays, and 2000000 is newer so the asset replaces it.
        AWTools.unpackAsset("UI.pdb", 1000000L, false);
        assertEquals("UI data\n", Files.readString(copy.toPath()));
        Files.writeString(copy.toPath(), "changed");
        // Pins the copy's time to the value passed next, so that equal times count as not older.
        copy.setLastModified(1000000L);
        AWTools.unpackAsset("UI.pdb", 1000000L, false);
        assertEquals("changed", Files.readString(copy.toPath()));
        AWTools.unpackAsset("UI.pdb", 2000000L, false);
        assertEquals("UI data\n", Files.readString(copy.toPath()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + activity.getPackageName() + "/files/UI.pdb");
        // With the SD card flag on and the last argument true, the file goes under the app's
        // external files folder and keeps its subfolder.
        WWJNILib.m_enableSDCardStoreage = true;
        AWTools.unpackAsset("Levels/Level1.pdb", 1000000L, true);
        WWJNILib.m_enableSDCardStoreage = false;
        assertEquals("Level data\n",
                Files.readString(new File(external.getParentFile(), "Levels/Level1.pdb").toPath()));
        // deleteDataFile removes the name from both internal and external storage.
        external.createNewFile();
        AWTools.deleteDataFile("UI.pdb");
        assertFalse(copy.exists());
        assertFalse(external.exists());
    }

    @Test
    public void suitableAssetsAreTheScreenBucketsPdbAndZip() {
        // Only .pdb files and the zip for this screen's bucket are unpacked; other buckets' zips
        // and loose images are skipped.
        assertTrue(AWTools.unpackSuitableAssets());
        assertTrue(new File(activity.getFilesDir(), "UI.pdb").exists());
        assertTrue(new File(activity.getFilesDir(), "Art320.zip").exists());
        assertFalse(new File(activity.getFilesDir(), "Art480.zip").exists());
        assertFalse(new File(activity.getFilesDir(), "image.png").exists());
    }

    @Test
    public void enginePathsAreTheAppsFolders() {
        assertEquals(activity.getFilesDir().getAbsolutePath(), WWJNILib.getDataPath());
        assertEquals(activity.getCacheDir().getAbsolutePath(), WWJNILib.getCachePath());
        // With the SD card flag off, the external data path is the internal files folder.
        assertEquals(activity.getFilesDir().getAbsolutePath(), WWJNILib.getExternalDataPath());
    }

    @Test
    public void outsideAppsGetTheIntentsTheirCodeBuilds() {
        AWTools.launchBrowserURL("http://example.com/a");
        Intent page = started();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.com/a", page.getDataString());
        AWTools.AWShowWebViewForm("http://example.com/b");
        assertEquals("http://example.com/b", started().getDataString());
        // With no review or rate action registered, the shop intent carries the product code as an
        // extra. Once one of those actions resolves it is started instead, and when both resolve
        // the rate action wins.
        AWTools.AWShowRateAppNook("123");
        assertEquals("123", started().getStringExtra("product_details_ean"));
        offer("com.encore.intent.action.share.review");
        AWTools.AWShowRateAppNook("123");
        assertEquals("com.encore.intent.action.share.review", started().getAction());
        offer("com.encore.intent.action.share.rate");
        AWTools.AWShowRateAppNook("123");
        assertEquals("com.encore.intent.action.share.rate", started().getAction());
        AWTools.sendSupportEmail();
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        AWTools.AWShowMusicForm();
        assertEquals("android.intent.action.MUSIC_PLAYER", started().getAction());
    }

    @Test
    public void aToastTellsWhenNothingTakesTheIntent() {
        // checkActivities makes startActivity throw when nothing resolves the intent; each call
        // catches that and reports it with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        AWTools.launchBrowserURL("http://example.com");
        assertEquals("Failed to display page", ShadowToast.getTextOfLatestToast());
        AWTools.AWShowRateAppNook("123");
        assertEquals("Failed to find NOOK App Shop", ShadowToast.getTextOfLatestToast());
        AWTools.sendSupportEmail();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        AWTools.AWShowMusicForm();
        assertEquals("There are no music player clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hasIntentAsksThePackageManager() {
        // Nothing is registered yet, so both queries are false.
        assertFalse(AWTools.hasNookShopIntent());
        assertFalse(AWTools.AWHasMusicForm());
        offer("com.bn.sdk.shop.details");
        offer("android.intent.action.MUSIC_PLAYER");
        assertTrue(AWTools.hasNookShopIntent());
        assertTrue(AWTools.AWHasMusicForm());
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Registers a default handler for the bare action, so any intent with only that action
     * resolves.
     */
    private void offer(String action) {
        ResolveInfo info = new ResolveInfo();
        info.isDefault = true;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), info);
    }

    @Test
    public void softKeyboardShowsAndIgnoresCallsWithinAThirdOfASecond() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // keyboardTime holds the time of the last show or hide; setting it to 0 puts the first
        // call well outside the window.
        AWTools.keyboardTime = 0;
        AWTools.show_keyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        AWTools.hide_keyboard();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The hide just above fell inside the window and was ignored; backdating the last call by
        // 31 lets this one through.
        AWTools.keyboardTime -= 31;
        AWTools.hide_keyboard();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }
}

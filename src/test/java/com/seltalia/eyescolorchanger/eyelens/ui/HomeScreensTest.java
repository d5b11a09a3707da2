/*
 * Robolectric checks of the entry and home screens: GoActivity's two buttons, MainScreenActivity's
 * storage permission flow, its gallery pick and the interstitial shown before My Work. Permission
 * answers are fed back through the activity-result path that the framework uses for permission
 * requests. The ad classes post loads to the main looper and, on show, report shown and then
 * dismissed at once. Each flow is checked through the next started activity, toasts, finishing
 * state and fields read by reflection.
 */
package com.seltalia.eyescolorchanger.eyelens.ui;

import static com.seltalia.eyescolorchanger.eyelens.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.seltalia.eyescolorchanger.eyelens.MainWorkingActivity;
import com.seltalia.eyescolorchanger.eyelens.R;
import com.seltalia.eyescolorchanger.eyelens.WorkDoneActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Tests that call this start with both storage permissions held; the permission test does not
     * call it, so it sees the explanatory dialog.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void entryScreenOpensPrivacyPageAndHome() {
        GoActivity go = Robolectric.buildActivity(GoActivity.class).setup().get();
        assertNotNull(go.getSupportActionBar());

        go.findViewById(R.id.imgprivacy).performClick();
        // Started intents queue in order, so the privacy link is read first and the activity from
        // the Go tap comes next.
        Intent view = shadowOf(go).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(GoActivity.privacyUrl), view.getData());

        go.findViewById(R.id.imgGo).performClick();
        assertEquals(MainScreenActivity.class.getName(), started(go));
    }

    /** Answers the activity's pending permission request as the system does, and returns it. */
    private static String[] answerPermissionRequest(android.app.Activity activity, int result) {
        // Builds the result intent that a permission request returns, echoing the requested names
        // with a single result code. It is dispatched under the requestPermissions key so the
        // activity's permission callback runs.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
                request.requestCode, android.app.Activity.RESULT_OK, answer);
        return request.requestedPermissions;
    }

    @Test
    public void storagePermissionIsAskedThroughDialogAndItsAnswerHandled() {
        MainScreenActivity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // The init callback bound the buttons, showed the explanatory dialog and asked for writing.
        assertTrue(home.findViewById(R.id.imgGallery).hasOnClickListeners());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Writing is asked for first at setup; granting it shows a toast and keeps the activity
        // open.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                answerPermissionRequest(home, PackageManager.PERMISSION_GRANTED)[0]);
        assertEquals("Permission Granted", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());

        // The dialog delivers the button click as a posted message, so the looper is idled before
        // the read request exists. Denying read finishes the activity, and so does the negative
        // button on a fresh instance.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                answerPermissionRequest(home, PackageManager.PERMISSION_DENIED)[0]);
        assertTrue(home.isFinishing());

        MainScreenActivity other = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void galleryPickKeepsResultAndOpensEditor() {
        grantStorage();
        MainScreenActivity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        home.findViewById(R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Clearing drops any leftover started intents, so the null check below sees only what the
        // cancelled result starts, which is nothing.
        shadowOf(home).clearNextStartedActivities();
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_CANCELED, null);
        assertNull(started(home));

        Intent picked = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
        // The picked result is kept by reference in the static pickedImageIntent and opens the
        // editor; the field is reset at the end so no intent stays in it.
        shadowOf(home).receiveResult(pick.intent, android.app.Activity.RESULT_OK, picked);
        assertSame(picked, MainScreenActivity.pickedImageIntent);
        assertEquals(MainWorkingActivity.class.getName(), started(home));
        MainScreenActivity.pickedImageIntent = null;
    }

    @Test
    public void myWorkShowsLoadedInterstitialThenOpensWorkAndLoadsAnother() throws Exception {
        grantStorage();
        MainScreenActivity home = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // interstitialAd is private, so it is read by reflection; its load, posted to the main
        // looper, has already run during setup.
        Field ad = MainScreenActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        assertNotNull(ad.get(home));

        // Show reports shown and then dismissed at once, so the dismiss callback starts My Work
        // and clears the field before the click returns.
        home.findViewById(R.id.imgWork).performClick();
        // Opened from the ad's dismiss callback; the shown ad is dropped.
        assertEquals(WorkDoneActivity.class.getName(), started(home));
        assertNull(ad.get(home));

        // Without an ad, the tap opens My Work at once.
        home.findViewById(R.id.imgWork).performClick();
        assertEquals(WorkDoneActivity.class.getName(), started(home));

        // The replacement load is posted to the main looper and lands only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ad.get(home));

        // An ad that fails to show opens My Work too and is not tried again.
        FullScreenContentCallback callback = ReflectionHelpers.getField(ad.get(home), "callback");
        // The callback comes from the private field that FullScreenAd holds, and the show failure
        // is triggered by hand; it must open My Work and drop the ad.
        callback.onAdFailedToShowFullScreenContent(new AdError("not shown"));
        assertEquals(WorkDoneActivity.class.getName(), started(home));
        assertNull(ad.get(home));
    }
}

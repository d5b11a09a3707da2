/*
 * Reads the AppOpenManager that MyApplication keeps in a static field. It lets the main looper run
 * so the first load completes, then starts an activity to take the ad. It idles again and expects
 * a new ad to have been stored.
 */
package com.seltalia.eyescolorchanger.eyelens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.seltalia.eyescolorchanger.eyelens.ui.GoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appOpenAdIsLoadedShownWhenAppComesToFrontAndReloaded() throws Exception {
        // get(null) reads a static field; setAccessible lets the test read it without an accessor.
        Field field = MyApplication.class.getDeclaredField("appOpenManager");
        field.setAccessible(true);
        AppOpenManager manager = (AppOpenManager) field.get(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(manager.appOpenAd);

        // This start takes the started count from 0 to 1, so the stored ad is taken and the field
        // is cleared.
        Robolectric.buildActivity(GoActivity.class).create().start();
        assertNull(manager.appOpenAd);

        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(manager.appOpenAd);
    }
}

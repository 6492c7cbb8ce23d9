/*
 * Runs the app from its launcher intent to the game's first frame. The launcher activity is found
 * through the package manager, built, and waited on until it finishes. That leaves data files
 * unpacked and an intent for the game screen. The intent then builds the game activity, and
 * Engine.drawFirstFrame plays the GL thread's part.
 */
package com.drarolix.weirdworlds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: the launcher unpacks the assets, opens the game screen, and the GL thread runs it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherUnpacksAssetsThenTheGameRuns() throws Exception {
        // Sends log output to standard out, so the run's trace can be read.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        WWStartupActivity startup = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(WWStartupActivity.class), launch)
                .setup().get();
        assertTrue(Engine.waitFor(startup::isFinishing));
        ProgressBar bar = startup.findViewById(R.id.progressBar1);
        // Progress above zero shows that unpacking reported at least once.
        assertEquals(909, bar.getMax());
        assertTrue(bar.getProgress() > 0);
        assertTrue(new File(startup.getFilesDir(), "UI.pdb").exists());
        assertFalse(new File(startup.getFilesDir(), "image.png").exists());
        Intent game = shadowOf(startup).getNextStartedActivity();
        assertEquals(WeirdWorldsActivity.class.getName(), game.getComponent().getClassName());

        WeirdWorldsActivity activity = Robolectric.buildActivity(WeirdWorldsActivity.class, game).setup().get();
        Engine.drawFirstFrame(activity);
        List<String> calls = new ArrayList<>();
        for (String line : Engine.lines()) {
            // Only the call names are compared, since the sizes depend on the display.
            calls.add(line.split(" ")[0]);
        }
        assertEquals(Arrays.asList("startApp", "glinit", "runTimer", "render"), calls);
    }
}

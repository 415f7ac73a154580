package org.zalnelix.robocityksorter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsSplashThenMenuReacts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SorterApp);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals("SPLASH", splashIntent.getStringExtra("MODE"));

        // the menu is inert while the splash shows
        main.findViewById(R.id.bAdventure).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvLoading).getVisibility());
        int[] shapes = {R.id.tvSquare, R.id.tvCircle, R.id.tvTriangle, R.id.tvRhombus};
        for (int i = 0; i < shapes.length; i++) {
            assertEquals(View.VISIBLE, splash.findViewById(shapes[i]).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            assertEquals(View.GONE, splash.findViewById(shapes[i]).getVisibility());
        }
        assertTrue(!splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(splash.isFinishing());

        shadowOf(main).receiveResult(splashIntent, Activity.RESULT_CANCELED, null);
        main.findViewById(R.id.bAdventure).performClick();
        assertEquals(AdventureActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

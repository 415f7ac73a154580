/*
 * Robolectric tests for the main menu and the splash or about screen it opens. The helpers here
 * are shared with the other test classes. launch builds the menu from the package's launch intent,
 * startToMenu also answers the splash so the menu accepts clicks, and click returns whatever
 * activity a view's click started, or null. The tests check the splash timing and the inert menu
 * while it shows, and a recreated menu skipping the splash. They also cover the about screen and
 * the mini game gate at thirty passed levels.
 */
package org.zalnelix.robocityksorter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.zalnelix.robocityksorter.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The four shape labels, in the order the splash hides them.
     */
    private static final int[] SHAPES = {R.id.tvSquare, R.id.tvCircle, R.id.tvTriangle, R.id.tvRhombus};

    @Before
    public void setUp() {
        TestSupport.restartSettings();
    }

    /** Opens the launcher activity of the manifest, as the launcher does. */
    static ActivityController<MainActivity> launch() {
        // Asks the package manager for the launch intent, so the test follows what the manifest
        // declares.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Opens the launcher activity and runs its splash through to the menu. */
    static MainActivity startToMenu() {
        MainActivity main = launch().get();
        // The menu starts the splash as soon as it is created; returning a result for it is what
        // makes the menu usable.
        Intent splash = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(splash, Activity.RESULT_CANCELED, null);
        return main;
    }

    static Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Null when the click started no activity, which the tests use to check blocked or inert
        // buttons.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsSplashThenMenuReacts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SorterApp);
        ActivityController<MainActivity> controller = launch();
        MainActivity main = controller.get();

        Intent splashIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertEquals(SplashActivity.SPLASH_MODE, splashIntent.getStringExtra(SplashActivity.MODE));

        // the menu is inert while the splash shows
        assertNull(click(main, R.id.bAdventure));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tvLoading).getVisibility());
        // Each shape is visible, then gone after 1200 ms of main looper time; the four shapes take
        // 4800 ms in total.
        for (int shape : SHAPES) {
            assertEquals(View.VISIBLE, splash.findViewById(shape).getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            assertEquals(View.GONE, splash.findViewById(shape).getVisibility());
        }
        // At 4800 ms the splash is still open; it starts finishing only after one more 1200 ms
        // step, at 6000 ms.
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(splash.isFinishing());

        shadowOf(main).receiveResult(splashIntent, Activity.RESULT_CANCELED, null);
        assertEquals(AdventureActivity.class.getName(),
                click(main, R.id.bAdventure).getComponent().getClassName());

        // a recreated menu, as after a rotation, skips the splash and reacts at once
        main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdventureActivity.class.getName(),
                click(main, R.id.bAdventure).getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionWithoutShapes() {
        Intent about = click(startToMenu(), R.id.bAbout);
        assertEquals(SplashActivity.ABOUT_MODE, about.getStringExtra(SplashActivity.MODE));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, about).setup().get();
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.tvVersion)).getText().toString());
        // In about mode neither the loading text nor any shape label shows.
        assertEquals(View.GONE, splash.findViewById(R.id.tvLoading).getVisibility());
        for (int shape : SHAPES) {
            assertEquals(View.GONE, splash.findViewById(shape).getVisibility());
        }
    }

    @Test
    public void miniGameOpensOnlyAfterThirtyLevels() {
        MainActivity main = startToMenu();
        // The gate's edge: 29 passed levels are refused with a toast, while 30 open the mini game
        // in its own mode.
        SettingUtil.getInstance().setAdvLastLevel(29);
        assertNull(click(main, R.id.bMiniGames));
        assertEquals("Mini games open after 30 passed adventure levels", ShadowToast.getTextOfLatestToast());

        SettingUtil.getInstance().setAdvLastLevel(30);
        Intent play = click(main, R.id.bMiniGames);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(CommonConstants.MODE_MINI, play.getStringExtra(CommonConstants.MODE_GAME_KEY));
    }
}

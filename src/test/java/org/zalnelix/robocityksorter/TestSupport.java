package org.zalnelix.robocityksorter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.zalnelix.robocityksorter.util.SettingUtil;

/**
 * Helpers shared by the tests: a fresh start of the settings, private fields, real-time waits for
 * PlayManager and taps on the pads.
 */
public final class TestSupport {

    private TestSupport() {}

    /** Forgets the loaded settings, as a new start of the app does. */
    static void restartSettings() {
        // The null target works because the field is static; setting it to null makes the next use
        // of SettingUtil load the settings again.
        setField(SettingUtil.class, null, "settingUtil", null);
    }

    /**
     * getDeclaredField looks only at the runtime class, so a field declared in a superclass is not
     * found and fails the test.
     */
    static <T> T getField(Object target, String name) {
        return getField(target.getClass(), target, name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getField(Class<?> type, Object target, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target);
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so callers need no throws clause and the
            // test simply fails.
            throw new AssertionError(e);
        }
    }

    static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * PlayManager times its phases with System.currentTimeMillis, which Robolectric's clock does
     * not move: waits real time in steps, running the activity's poll, until the check holds.
     */
    static boolean pollUntil(java.util.function.BooleanSupplier check) {
        // At most 60 rounds of 100 ms, about six seconds of real time; the last check is returned
        // for the caller to assert.
        for (int i = 0; i < 60 && !check.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves Robolectric's clock 100 ms as well, so delayed posts that have come due also
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return check.getAsBoolean();
    }

    /** Gives the EV3 reader a moment, then runs what it posted to the main looper. */
    static void settle() {
        try {
            // A fixed real-time pause, not a wait on any condition.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void touch(View view, int action) {
        // Down and event time are 0, the point is (10, 10) and there is no meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool and must not be used after this.
        event.recycle();
    }
}

/*
 * Robolectric tests for the settings screen, and the Bluetooth pairing helper that the EV3 tests
 * reuse. One test changes the EV3 switch, the device choice, the sensors and the sound and music
 * options. After a settings restart it expects them stored and shown again by a new screen. The
 * other test walks the background image flow: the permission request, the chooser, storing and
 * previewing the picked image, then clearing it.
 */
package org.zalnelix.robocityksorter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnelix.robocityksorter.MainActivityTest.click;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;

import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.zalnelix.robocityksorter.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        TestSupport.restartSettings();
    }

    /** Pairs devices of these names with the Bluetooth adapter; returns the first. */
    static BluetoothDevice pair(String... names) {
        // Each call replaces the adapter's whole bonded set, so devices from an earlier call are
        // gone.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (int i = 0; i < names.length; i++) {
            // The index is appended as a single character, which keeps the address well-formed
            // only for up to ten names.
            BluetoothDevice device = adapter.getRemoteDevice("00:16:53:00:00:0" + i);
            shadowOf(device).setName(names[i]);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        // The LinkedHashSet keeps insertion order, so the first device returned has the first
        // name; with no names the result is null.
        return bonded.isEmpty() ? null : bonded.iterator().next();
    }

    @Test
    public void settingsAreShownStoredAndReadOnTheNextStart() {
        // The spinner is expected to list the bonded devices in pairing order, putting Phone at
        // index 1.
        pair("EV3", "Phone");
        MainActivity main = MainActivityTest.startToMenu();
        Intent settings = click(main, R.id.bSettings);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();

        CheckBox useEv3 = activity.findViewById(R.id.cbUseEv3);
        // The EV3 options stay hidden until the checkbox is ticked.
        assertFalse(useEv3.isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.llEV3).getVisibility());
        useEv3.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEV3).getVisibility());

        Spinner devices = activity.findViewById(R.id.spinnerDevices);
        assertEquals(2, devices.getCount());
        assertEquals("Phone", devices.getItemAtPosition(1));
        devices.setSelection(1);
        ((CheckBox) activity.findViewById(R.id.cbLeftUpSensor)).performClick();
        ((CheckBox) activity.findViewById(R.id.cbRightDownSensor)).performClick();
        ((CheckBox) activity.findViewById(R.id.cbSound)).performClick();
        ((CheckBox) activity.findViewById(R.id.cbMusic)).performClick();

        // Returning the settings result to the menu, then restarting the settings, makes the
        // asserts below read what the screen stored.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestSupport.restartSettings();
        SettingUtil restarted = SettingUtil.getInstance();
        assertTrue(restarted.isUseEV3());
        assertEquals("Phone", restarted.getEv3Name());
        assertFalse(restarted.isLeftUpSensor());
        assertTrue(restarted.isRightDownSensor());
        // Right-up was not touched and keeps its default of on, while the clicked checkboxes have
        // flipped their defaults.
        assertTrue(restarted.isRightUpSensor());
        assertFalse(restarted.isSoundOn());
        assertFalse(restarted.isMusicOn());

        // A fresh settings screen must show the stored choices, including the selected device.
        activity = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        assertTrue(((CheckBox) activity.findViewById(R.id.cbUseEv3)).isChecked());
        assertEquals("Phone", ((Spinner) activity.findViewById(R.id.spinnerDevices)).getSelectedItem());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbMusic)).isChecked());
    }

    @Test
    public void backgroundImageIsPickedAfterPermissionAndCleaned() {
        // Pairs nothing, so the adapter reports no bonded devices.
        pair();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.bBackgroundImage).performClick();
        // Pressing the button first asks for storage read permission; the request shows up as a
        // started permission activity.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only the granted callback opens the image chooser.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());

        Uri image = PlayActivityTest.registerImage();
        // The returned content URI is stored as a string, and the preview decodes the image
        // registered for it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertEquals(image.toString(), SettingUtil.getInstance().getBackgroundImage());
        ImageView preview = activity.findViewById(R.id.ivBackgroundPreview);
        assertNotNull(preview.getDrawable());

        activity.findViewById(R.id.bBackgroundImageClean).performClick();
        // Cleaning removes the stored image and sets the preview to a ColorDrawable of color 0,
        // which is fully transparent.
        assertNull(SettingUtil.getInstance().getBackgroundImage());
        assertEquals(0, ((ColorDrawable) preview.getDrawable()).getColor());
    }
}

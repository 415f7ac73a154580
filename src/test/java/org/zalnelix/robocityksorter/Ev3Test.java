/*
 * Robolectric tests for playing through an EV3 brick over Bluetooth. Setup pairs a shadow device
 * named EV3 and switches EV3 use on, and each test then picks the brick name the play screen looks
 * for. Brick input is built as mailbox messages and pushed into the shadow socket's input stream,
 * and send waits until the app's reader thread has drained it. The tests cover press and release
 * codes moving the hero, the link surviving a pause and closing on destroy, the reader ending on
 * end of stream, unknown bricks, malformed messages and the corners allowed by sensor settings.
 */
package org.zalnelix.robocityksorter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnelix.robocityksorter.PlayActivityTest.ITEMS;
import static org.zalnelix.robocityksorter.PlayActivityTest.POSES;
import static org.zalnelix.robocityksorter.PlayActivityTest.resourceOf;
import static org.zalnelix.robocityksorter.PlayActivityTest.nextItemCorner;
import static org.zalnelix.robocityksorter.TestSupport.pollUntil;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.zalnelix.robocityksorter.domain.ItemPosition;
import org.zalnelix.robocityksorter.domain.PlayFactory;
import org.zalnelix.robocityksorter.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class Ev3Test {

    /** Ev3Constants' press codes in the order LEFT_UP, RIGHT_UP, LEFT_DOWN, RIGHT_DOWN. */
    private static final int[] PRESS = {1, 3, 2, 4};

    /**
     * The paired shadow device whose socket carries every message the tests send.
     */
    private BluetoothDevice brick;

    @Before
    public void setUp() {
        TestSupport.restartSettings();
        // Only a device named EV3 is paired, so a test that asks for another name cannot find a
        // brick.
        brick = SettingActivityTest.pair("EV3");
        SettingUtil.getInstance().setUseEV3(true);
    }

    /** An EV3 mailbox message whose text value is the given one. */
    static byte[] mailbox(String value) {
        // Both strings are NUL-terminated ASCII, and each is preceded by its byte length including
        // that NUL.
        byte[] title = "abc\0".getBytes(StandardCharsets.US_ASCII);
        byte[] text = (value + "\0").getBytes(StandardCharsets.US_ASCII);
        // For value "1" the title is 4 bytes and the text 2, giving 2 + 5 + 4 + 2 + 2 = 15 bytes.
        // The 5 covers the short and three single bytes written after the length.
        ByteBuffer message = ByteBuffer.allocate(2 + 5 + title.length + 2 + text.length)
                .order(ByteOrder.LITTLE_ENDIAN);
        // The leading length excludes its own two bytes, so the 15-byte message for "1" starts
        // with 13, in little-endian order.
        message.putShort((short) (message.capacity() - 2)).putShort((short) 1)
                .put((byte) 0x81).put((byte) 0x9E).put((byte) title.length).put(title)
                .putShort((short) text.length).put(text);
        return message.array();
    }

    private BluetoothSocket socket() throws IOException {
        // the shadow hands every caller the one socket that the app opened
        return brick.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    /** Sends bytes from the brick and waits until the app's reader has taken them. */
    private void send(byte[] bytes) throws IOException {
        // Bytes written to the feeder appear on the socket's input stream, where the app reads
        // them as if they came from the brick.
        OutputStream brickSide = shadowOf(socket()).getInputStreamFeeder();
        brickSide.write(bytes);
        brickSide.flush();
        InputStream appSide = socket().getInputStream();
        // An empty stream means the reader has consumed the message, but not that the UI has
        // reacted yet, hence the later polls on the hero image.
        assertTrue(pollUntil(() -> {
            try {
                return appSide.available() == 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }));
    }

    private static int hero(PlayActivity play) {
        return resourceOf(play.findViewById(R.id.ivHero));
    }

    @Test
    public void brickPressesAndReleasesCornersUntilTheMissionEnds() throws IOException {
        // The name matches the paired device, so the connection succeeds and the mark turns green.
        SettingUtil.getInstance().setEv3Name("EV3");
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra(CommonConstants.MODE_GAME_KEY, CommonConstants.MODE_ADVENTURE)).setup();
        PlayActivity play = controller.get();
        ImageView mark = play.findViewById(R.id.ivEv3Connect);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP), mark.getColorFilter());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bStart).performClick();
        // a brief pause keeps the link, so the brick still plays on after it
        controller.pause().resume();

        TextView counter = (TextView) ((LinearLayout) play.findViewById(R.id.llTasks)).getChildAt(0);
        int corner = -1;
        // The adventure's first level needs three sorts; left counts the sorts still missing after
        // the current one.
        for (int left = 2; left >= 0; left--) {
            corner = nextItemCorner(play);
            // only the two up sensors are on by default
            assertTrue(ITEMS[corner] == R.id.ivItemLeftUp || ITEMS[corner] == R.id.ivItemRightUp);
            int pose = POSES[corner];
            // A press code moves the hero into that corner's pose. The release code is the press
            // code plus 4, for example 5 for LEFT_UP, and returns the hero to standing.
            send(mailbox(String.valueOf(PRESS[corner])));
            assertTrue(pollUntil(() -> hero(play) == pose));
            // The last item gets no release here, so that the release after the mission ends can
            // show it is ignored.
            if (left > 0) {
                send(mailbox(String.valueOf(PRESS[corner] + 4)));
                assertTrue(pollUntil(() -> hero(play) == R.drawable.robot_stay));
                assertEquals(String.valueOf(left), counter.getText().toString());
            }
        }
        // With the last task done its counter hides and the passed level is stored as 1.
        assertEquals(View.GONE, counter.getVisibility());
        assertTrue(pollUntil(() -> SettingUtil.getInstance().getAdvLastLevel() == 1));

        // the finished mission no longer listens: the release does not reach the hero
        send(mailbox(String.valueOf(PRESS[corner] + 4)));
        TestSupport.settle();
        assertEquals(POSES[corner], hero(play));

        // The socket stays open while the activity lives and is closed by the pause, stop and
        // destroy sequence.
        assertTrue(socket().isConnected());
        controller.pause().stop().destroy();
        assertFalse(socket().isConnected());
    }

    @Test
    public void readerEndsWhenTheBrickClosesItsSide() throws Exception {
        SettingUtil.getInstance().setEv3Name("EV3");
        PlayActivity play = PlayActivityTest.startPlay(CommonConstants.MODE_ADVENTURE);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bStart).performClick();
        // Reaches the reader thread by field names, so renaming either field in the play activity
        // breaks this test.
        Thread reader = TestSupport.getField(TestSupport.getField(play, "ev3Communicator"), "ev3ReaderThread");
        // Closing the feeder gives the reader end of stream; the thread must then finish within
        // two seconds.
        shadowOf(socket()).getInputStreamFeeder().close();
        reader.join(2000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void unknownBrickShowsRedMarkAndError() {
        // No paired device has this name, so the mark turns red and a toast reports the failure.
        SettingUtil.getInstance().setEv3Name("Other");
        PlayActivity play = PlayActivityTest.startPlay(CommonConstants.MODE_ADVENTURE);
        ImageView mark = play.findViewById(R.id.ivEv3Connect);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), mark.getColorFilter());
        assertEquals("Cannot connect to the EV3 brick", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void malformedMessagesAreIgnored() throws IOException {
        SettingUtil.getInstance().setEv3Name("EV3");
        PlayActivity play = PlayActivityTest.startPlay(CommonConstants.MODE_ADVENTURE);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bStart).performClick();

        byte[] good = mailbox("1");
        // The messages are, in turn, one missing its final NUL, one with an extra trailing byte,
        // one with non-numeric text and one with empty text. None may move the hero.
        send(Arrays.copyOf(good, good.length - 1));
        send(Arrays.copyOf(good, good.length + 1));
        send(mailbox("x"));
        send(mailbox(""));
        TestSupport.settle();
        assertEquals(R.drawable.robot_stay, hero(play));
        // The intact message still works after the bad ones, so they leave the reader in step;
        // code 1 gives the LEFT_UP pose.
        send(good);
        assertTrue(pollUntil(() -> hero(play) == R.drawable.robot_left_up));
    }

    @Test
    public void itemsGoOnlyToCornersWithSensors() {
        // Right-up is on by default, so switching left-up off and right-down on leaves exactly
        // these two corners, in this order.
        SettingUtil.getInstance().setLeftUpSensor(false);
        SettingUtil.getInstance().setRightDownSensor(true);
        assertEquals(Arrays.asList(ItemPosition.RIGHT_UP, ItemPosition.RIGHT_DOWN), PlayFactory.getAllowedPositions());
        // Without EV3 the sensor settings no longer restrict anything and all four corners are
        // allowed.
        SettingUtil.getInstance().setUseEV3(false);
        assertEquals(4, PlayFactory.getAllowedPositions().size());
    }
}

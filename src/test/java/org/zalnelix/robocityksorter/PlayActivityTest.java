/*
 * Robolectric tests for the play screen, plus helpers that other test classes reuse. The index
 * arrays tie each corner to its item view, its touch pad and the hero pose. Helpers wait for the
 * next item to appear, tap its pad, read the resource behind an image and wait for a new dialog.
 * The tests play an adventure level to success and the next level, lose the only life with a
 * planted mission, and check that leaving stops the poll. They also cover the stored mini game
 * difficulty, the picked background and the music and sound settings.
 */
package org.zalnelix.robocityksorter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnelix.robocityksorter.TestSupport.pollUntil;
import static org.zalnelix.robocityksorter.TestSupport.touch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalnelix.robocityksorter.domain.Item;
import org.zalnelix.robocityksorter.domain.ItemColor;
import org.zalnelix.robocityksorter.domain.ItemType;
import org.zalnelix.robocityksorter.domain.Mission;
import org.zalnelix.robocityksorter.domain.PlayFactory;
import org.zalnelix.robocityksorter.domain.PlayManager;
import org.zalnelix.robocityksorter.domain.Task;
import org.zalnelix.robocityksorter.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    /** Item views, pads and hero poses in the order LEFT_UP, RIGHT_UP, LEFT_DOWN, RIGHT_DOWN. */
    static final int[] ITEMS = {R.id.ivItemLeftUp, R.id.ivItemRightUp, R.id.ivItemLeftDown, R.id.ivItemRightDown};
    static final int[] PADS = {R.id.ivLeftUp, R.id.ivRightUp, R.id.ivLeftDown, R.id.ivRightDown};
    static final int[] POSES = {R.drawable.robot_left_up, R.drawable.robot_right_up,
            R.drawable.robot_left_medium, R.drawable.robot_right_medium};

    @Before
    public void setUp() {
        TestSupport.restartSettings();
    }

    /**
     * Builds the play screen with only the game mode extra; everything else comes from the current
     * settings.
     */
    static PlayActivity startPlay(String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayActivity.class);
        intent.putExtra(CommonConstants.MODE_GAME_KEY, mode);
        return Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
    }

    /** The corner whose item view shows, or -1. */
    static int shownCorner(PlayActivity play) {
        // Returns the first visible item view; -1 while no item is shown, such as between two
        // items.
        for (int i = 0; i < ITEMS.length; i++) {
            if (play.findViewById(ITEMS[i]).getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    /** Waits until the shown item goes and the next one shows; returns its corner. */
    static int nextItemCorner(PlayActivity play) {
        // Waiting for the empty gap first keeps the helper from returning the item that was just
        // sorted and is still on screen.
        assertTrue(pollUntil(() -> shownCorner(play) < 0));
        assertTrue(pollUntil(() -> shownCorner(play) >= 0));
        return shownCorner(play);
    }

    /** Waits for the next item and taps its corner; returns that corner. */
    static int tapNextItem(PlayActivity play) {
        int corner = nextItemCorner(play);
        // Pressing a pad puts the hero in that corner's pose, and releasing it brings the standing
        // pose back.
        touch(play.findViewById(PADS[corner]), MotionEvent.ACTION_DOWN);
        assertEquals(POSES[corner], resourceOf(play.findViewById(R.id.ivHero)));
        touch(play.findViewById(PADS[corner]), MotionEvent.ACTION_UP);
        assertEquals(R.drawable.robot_stay, resourceOf(play.findViewById(R.id.ivHero)));
        return corner;
    }

    static int resourceOf(View imageView) {
        // Gives the resource id the shown drawable was created from; the view must be an ImageView
        // that has a drawable.
        return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
    }

    static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static AlertDialog nextDialog(AlertDialog shown) {
        // Compares by identity, so it returns as soon as any dialog other than the given one
        // becomes the latest.
        assertTrue(pollUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != shown));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** A picked image, as the picker's content provider serves it. */
    static Uri registerImage() {
        Uri image = Uri.parse("content://org.zalnelix.robocityksorter.test/background.png");
        // A 4 by 4 ARGB bitmap compressed to PNG bytes gives content that can be decoded as a real
        // image.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The supplier makes a new stream for each open, so the image can be read any number of
        // times, for the preview and for the play background.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        return image;
    }

    @Test
    public void adventureLevelIsSortedToSuccessThenNextLevel() {
        PlayActivity play = startPlay(CommonConstants.MODE_ADVENTURE);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level 1", text(info, R.id.tvMissionAdventureLevel));
        assertEquals("Sort 3 yellow circles.", text(info, R.id.tvMissionHint));
        assertEquals("Finish all of the tasks", text(info, R.id.tvMissionDesc));
        // The task row holds the required count first and the task's item image second.
        LinearLayout infoTasks = info.findViewById(R.id.llMissionTasks);
        assertEquals("3", ((TextView) infoTasks.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.classic_3_3, resourceOf(infoTasks.getChildAt(1)));
        info.findViewById(R.id.bStart).performClick();

        TextView counter = (TextView) ((LinearLayout) play.findViewById(R.id.llTasks)).getChildAt(0);
        // Level 1 needs three yellow circles; after each sort the counter shows how many are left,
        // until it hides after the last.
        for (int left = 2; left >= 0; left--) {
            int corner = tapNextItem(play);
            assertEquals(R.drawable.classic_3_3, resourceOf(play.findViewById(ITEMS[corner])));
            if (left > 0) {
                assertEquals(String.valueOf(left), counter.getText().toString());
            }
        }
        assertEquals(View.GONE, counter.getVisibility());
        SoundPool soundPool = TestSupport.getField(play, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.ok));

        AlertDialog result = nextDialog(info);
        assertEquals("Mission complete!", shadowOf(result).getMessage().toString());
        // Success stores level 1 as passed and adds 3 points to the kegle sticker in the
        // collection preferences.
        assertEquals(1, SettingUtil.getInstance().getAdvLastLevel());
        assertEquals(3, RuntimeEnvironment.getApplication()
                .getSharedPreferences("SP_R_S_COLLECTION", 0).getInt("kegle", 0));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the next mission's dialog show, here for level 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Level 2", text(ShadowAlertDialog.getLatestAlertDialog(), R.id.tvMissionAdventureLevel));
    }

    @Test
    public void unsuitableItemCostsLifeAndFailureOffersRepeat() {
        PlayActivity play = startPlay(CommonConstants.MODE_ADVENTURE);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        // one life and a red square to sort where only a blue circle is asked for
        Mission mission = new Mission(
                Collections.singletonList(new Item(ItemType.SQUARE, ItemColor.RED, R.drawable.classic_1_4)),
                new ArrayList<>(Collections.singletonList(
                        new Task(ItemType.CIRCLE, ItemColor.BLUE, R.drawable.classic_3_1, 1))),
                false, -1, 1);
        // The manager is replaced before Start is pressed, so the running mission is this planted
        // one and not the generated level.
        TestSupport.setField(PlayActivity.class, play, "manager",
                new PlayManager(mission, PlayFactory.getAllowedPositions()));
        info.findViewById(R.id.bStart).performClick();

        tapNextItem(play);
        assertEquals("0", ((TextView) play.findViewById(R.id.tvLifes)).getText().toString());
        SoundPool soundPool = TestSupport.getField(play, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.fail));

        AlertDialog result = nextDialog(info);
        assertEquals("Mission failed", shadowOf(result).getMessage().toString());
        assertEquals("Repeat", result.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A failure stores no passed level, and the negative button closes the play screen instead
        // of repeating.
        assertEquals(0, SettingUtil.getInstance().getAdvLastLevel());
        result.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isFinishing());
    }

    @Test
    public void leavingARunningMissionStopsItsPoll() {
        ActivityController<PlayActivity> controller = Robolectric.buildActivity(PlayActivity.class,
                new Intent().putExtra(CommonConstants.MODE_GAME_KEY, CommonConstants.MODE_ADVENTURE)).setup();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bStart).performClick();
        // After destroy the play handler must hold no pending poll callback, or it would keep
        // running for a gone activity.
        controller.pause().stop().destroy();
        Handler playHandler = TestSupport.getField(controller.get(), "playHandler");
        assertFalse(playHandler.hasCallbacks(TestSupport.getField(controller.get(), "poll")));
    }

    @Test
    public void miniGameStoresAndShowsTheChosenDifficulty() {
        PlayActivity play = startPlay(CommonConstants.MODE_MINI);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, info.findViewById(R.id.llMissionDifficulty).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tvMissionAdventureLevel).getVisibility());
        Spinner difficulty = info.findViewById(R.id.spinnerDifficulty);
        // The spinner offers four difficulties with index 1 preselected; choosing index 3 shows H
        // on the play screen.
        assertEquals(4, difficulty.getCount());
        assertEquals(1, difficulty.getSelectedItemPosition());
        difficulty.setSelection(3);
        info.findViewById(R.id.bStart).performClick();

        assertEquals("H", ((TextView) play.findViewById(R.id.tvDifficulty)).getText().toString());
        // The chosen difficulty is expected to be stored, so it is still 3 after the settings
        // restart.
        TestSupport.restartSettings();
        assertEquals(3, SettingUtil.getInstance().getMiniGameDifficulty());
    }

    @Test
    public void storedBackgroundFillsPlayAndMusicFollowsSetting() {
        SettingUtil.getInstance().setBackgroundImage(registerImage().toString());

        PlayActivity play = startPlay(CommonConstants.MODE_ADVENTURE);
        assertTrue(play.findViewById(R.id.llPlayMain).getBackground() instanceof BitmapDrawable);
        SoundPool soundPool = TestSupport.getField(play, "soundPool");
        // Marking the music resource as loaded triggers its playback, and a loop value of -1 makes
        // SoundPool repeat it without end.
        shadowOf(soundPool).notifyResourceLoaded(R.raw.bg2, true);
        assertEquals(-1, shadowOf(soundPool).getResourcePlaybacks(R.raw.bg2).get(0).loop);

        // With both settings off neither the music nor the success sound may play, even after an
        // item is sorted.
        SettingUtil.getInstance().setMusicOn(false);
        SettingUtil.getInstance().setSoundOn(false);
        play = startPlay(CommonConstants.MODE_ADVENTURE);
        soundPool = TestSupport.getField(play, "soundPool");
        shadowOf(soundPool).notifyResourceLoaded(R.raw.bg2, true);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bStart).performClick();
        tapNextItem(play);
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.bg2));
        assertFalse(shadowOf(soundPool).wasResourcePlayed(R.raw.ok));
    }
}

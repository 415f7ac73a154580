/*
 * Robolectric tests for the adventure menu and the two lists it opens. Each test restarts the
 * settings first, then reaches the adventure screen through the main menu, passing the same intent
 * the menu started. The tests check the level counter, the play button and its toast, the
 * collection rows with their progress tint, and the achievement rows that sorting fills. The
 * sorting test drives PlayManager directly rather than the play screen, so that dozens of items
 * can be sorted in a plain loop.
 */
package org.zalnelix.robocityksorter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnelix.robocityksorter.MainActivityTest.click;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.zalnelix.robocityksorter.domain.Item;
import org.zalnelix.robocityksorter.domain.ItemColor;
import org.zalnelix.robocityksorter.domain.ItemType;
import org.zalnelix.robocityksorter.domain.Mission;
import org.zalnelix.robocityksorter.domain.PlayFactory;
import org.zalnelix.robocityksorter.domain.PlayManager;
import org.zalnelix.robocityksorter.domain.Task;
import org.zalnelix.robocityksorter.util.SettingUtil;

@RunWith(RobolectricTestRunner.class)
public class AdventureActivityTest {

    @Before
    public void setUp() {
        TestSupport.restartSettings();
    }

    /**
     * Builds the adventure activity from the intent the menu button actually started, so any
     * extras the menu adds reach it as in the real app.
     */
    private static AdventureActivity openAdventure() {
        Intent adventure = click(MainActivityTest.startToMenu(), R.id.bAdventure);
        return Robolectric.buildActivity(AdventureActivity.class, adventure).setup().get();
    }

    private static String levels(Activity adventure) {
        return ((TextView) adventure.findViewById(R.id.tvAdvLevelsStatus)).getText().toString();
    }

    /**
     * getChildAt indexes only rows the RecyclerView has laid out, so row must be one that fits on
     * the screen.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void menuCountsLevelsAndPlaysWhileLevelsRemain() {
        AdventureActivity adventure = openAdventure();
        // With fresh settings no level is passed yet, out of the 100 the label reports.
        assertEquals("Levels: 0/100", levels(adventure));

        Intent play = click(adventure, R.id.bAdventurePlay);
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(CommonConstants.MODE_ADVENTURE, play.getStringExtra(CommonConstants.MODE_GAME_KEY));

        // play returns with the levels passed meanwhile
        SettingUtil.getInstance().setAdvLastLevel(100);
        // The label is expected to change only after the play result comes back; the result code
        // itself carries nothing.
        shadowOf(adventure).receiveResult(play, Activity.RESULT_CANCELED, null);
        assertEquals("Levels: 100/100", levels(adventure));
        // At 100 of 100 the button starts no activity, so click returns null, and a toast explains
        // why.
        assertNull(click(adventure, R.id.bAdventurePlay));
        assertEquals("New levels will come soon", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void collectionListsStickersWithProgressAndTint() {
        // Progress is added before the list opens, so the adapter binds rows that already hold it.
        SorterApp.getCollectionManager().progress(35);
        Intent collection = click(openAdventure(), R.id.bCollection);
        CollectionActivity activity = Robolectric.buildActivity(CollectionActivity.class, collection).setup().get();

        RecyclerView list = activity.findViewById(R.id.rvCollection);
        // Five stickers are listed; the first is half filled at 35 of 70, while the second has
        // none of its 140.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("35 / 70", rowText(list, 0, R.id.tvCollectionItemProgress));
        assertEquals("0 / 140", rowText(list, 1, R.id.tvCollectionItemProgress));
        ImageView first = list.getChildAt(0).findViewById(R.id.ivCollectionItem);
        assertEquals(R.drawable.sticker_kegle, PlayActivityTest.resourceOf(first));
        // The half-filled sticker is shaded by a black overlay of alpha 127, and the empty one
        // below by a fully opaque one.
        assertEquals(new PorterDuffColorFilter(Color.argb(127, 0, 0, 0), PorterDuff.Mode.SRC_ATOP),
                first.getColorFilter());
        assertEquals(new PorterDuffColorFilter(Color.argb(255, 0, 0, 0), PorterDuff.Mode.SRC_ATOP),
                ((ImageView) list.getChildAt(1).findViewById(R.id.ivCollectionItem)).getColorFilter());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void sortedItemsCountForAchievementsAndRanksAddCollectionPoints() {
        Item yellowSquare = new Item(ItemType.SQUARE, ItemColor.YELLOW, R.drawable.classic_1_3);
        // The one task asks for 100 squares with a null colour, which the achievement row calls
        // any colour, so 76 sorts never finish the mission.
        Mission mission = new Mission(Collections.singletonList(yellowSquare), new ArrayList<>(Collections.singletonList(
                new Task(ItemType.SQUARE, null, R.drawable.classic_1_white, 100))), false, PlayFactory.BEGINNER, 3);
        PlayManager manager = new PlayManager(mission, PlayFactory.getDefaultPositions());
        // Each new item is sent to the position the manager just chose for it, so every action has
        // to succeed.
        for (int i = 0; i < 76; i++) {
            manager.getNewItem();
            assertTrue(manager.action(manager.getNewPosition()));
        }
        // the newbie rank of squares and of yellow brings 5 points each
        assertEquals(10, RuntimeEnvironment.getApplication()
                .getSharedPreferences("SP_R_S_COLLECTION", 0).getInt("kegle", 0));

        Intent achievements = click(openAdventure(), R.id.bAchievements);
        AchievementsActivity activity =
                Robolectric.buildActivity(AchievementsActivity.class, achievements).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvAchievements);
        // Row 0 is the squares achievement with all 76 sorts and the Newbie rank. Row 1 has no
        // progress, which shows as an empty rank, and row 6 has also reached Newbie.
        assertEquals(8, list.getChildCount());
        assertEquals("Squares", rowText(list, 0, R.id.tvAchievementTitle));
        assertEquals("Sort squares of any colour", rowText(list, 0, R.id.tvAchievementDesc));
        assertEquals("76", rowText(list, 0, R.id.tvAchievementProgress));
        assertEquals("Newbie", rowText(list, 0, R.id.tvAchievementRank));
        assertEquals("0", rowText(list, 1, R.id.tvAchievementProgress));
        assertEquals("", rowText(list, 1, R.id.tvAchievementRank));
        assertEquals("Newbie", rowText(list, 6, R.id.tvAchievementRank));
    }
}

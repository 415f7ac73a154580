/*
 * Exercises the game rules. Mission.checkAction moves task counts and lives, and the tests cover
 * how missions end, targeted next items, hint language fallback, PlayManager's check that a tap
 * lands on the shown corner, and how collection points fill stored stickers.
 */
package org.zalnelix.robocityksorter.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalnelix.robocityksorter.SorterApp;

@RunWith(RobolectricTestRunner.class)
public class MissionRulesTest {

    private static final Item RED_SQUARE = new Item(ItemType.SQUARE, ItemColor.RED, 1);
    private static final Item BLUE_SQUARE = new Item(ItemType.SQUARE, ItemColor.BLUE, 2);
    private static final Item RED_CIRCLE = new Item(ItemType.CIRCLE, ItemColor.RED, 3);

    /**
     * Every mission offers the same three items, and the tests below expect it to start with two
     * lives.
     */
    private static Mission mission(boolean finishIfAny, Task... tasks) {
        return new Mission(Arrays.asList(RED_SQUARE, BLUE_SQUARE, RED_CIRCLE), Arrays.asList(tasks),
                finishIfAny, PlayFactory.BEGINNER, 2);
    }

    @Test
    public void itemAdvancesEveryTaskItSuitsElseCostsLife() {
        // A null shape or colour matches any item. The count starts at the last argument and falls
        // by one for each suitable item.
        Task anySquare = new Task(ItemType.SQUARE, null, 0, 2);
        Task redShape = new Task(null, ItemColor.RED, 0, 2);
        Mission mission = mission(false, anySquare, redShape);

        // A red square suits both tasks, so both counts drop from 2 to 1.
        assertTrue(mission.checkAction(RED_SQUARE));
        assertEquals(1, anySquare.getCount());
        assertEquals(1, redShape.getCount());
        // A blue square suits only the square task, which reaches 0 while the red task stays at 1.
        assertTrue(mission.checkAction(BLUE_SQUARE));
        assertEquals(0, anySquare.getCount());
        // a finished task no longer takes items
        assertFalse(mission.checkAction(BLUE_SQUARE));
        // The refused blue square cost one of the two lives.
        assertEquals(1, mission.getLifes());
        assertFalse(mission.isMissionCompleted());
        // The red circle brings the red task to 0, and with every task at 0 the mission ends as
        // SUCCESS.
        assertTrue(mission.checkAction(RED_CIRCLE));
        assertTrue(mission.isMissionCompleted());
        assertEquals(MissionResult.SUCCESS, mission.getMissionResult());
    }

    @Test
    public void missionFailsWhenLivesRunOutAndEndsOnAnyTaskIfAsked() {
        // Only a blue circle suits this task, so each red square costs a life.
        Mission failing = mission(false, new Task(ItemType.CIRCLE, ItemColor.BLUE, 0, 1));
        assertFalse(failing.checkAction(RED_SQUARE));
        assertFalse(failing.checkAction(RED_SQUARE));
        assertFalse(failing.checkAction(RED_SQUARE));
        assertEquals(0, failing.getLifes());
        // With lives at 0 the mission is over and counts as FAIL.
        assertTrue(failing.isMissionCompleted());
        assertEquals(MissionResult.FAIL, failing.getMissionResult());

        // When finishIfAny is true, finishing the one-circle task ends the mission even though the
        // square task still needs five.
        Mission any = mission(true, new Task(ItemType.CIRCLE, null, 0, 1), new Task(ItemType.SQUARE, null, 0, 5));
        any.checkAction(RED_CIRCLE);
        assertTrue(any.isMissionCompleted());
        assertEquals(MissionResult.SUCCESS, any.getMissionResult());
    }

    @Test
    public void targetedItemsSuitAnUnfinishedTask() {
        // A count of 50 keeps the task unfinished through all twenty draws, since no draw goes
        // through checkAction.
        Task redCircles = new Task(ItemType.CIRCLE, ItemColor.RED, 0, 50);
        Mission mission = mission(false, redCircles);
        for (int i = 0; i < 20; i++) {
            assertTrue(redCircles.isItemSuitable(mission.getNextItem()));
        }
    }

    @Test
    public void hintFollowsLanguageWithEnglishFallback() {
        Map<String, String> hints = new HashMap<>();
        hints.put("en", "Sort squares");
        hints.put("de", "Sortiere Quadrate");
        Mission mission = mission(false, new Task(ItemType.SQUARE, null, 0, 1));
        mission.setHints(hints);
        assertEquals("Sortiere Quadrate", mission.getHint("de"));
        // There is no French hint, so the English one is returned.
        assertEquals("Sort squares", mission.getHint("fr"));
    }

    @Test
    public void tapCountsOnlyAtTheShownCorner() {
        Task squares = new Task(ItemType.SQUARE, null, 0, 3);
        PlayManager manager = new PlayManager(mission(false, squares), PlayFactory.getDefaultPositions());
        manager.start();
        // Right after start nothing is waiting to be handled.
        assertNull(manager.pollAction());
        ItemPosition shown = manager.getNewPosition();
        manager.getNewItem();
        for (ItemPosition position : ItemPosition.values()) {
            if (position != shown) {
                // A tap on a corner other than the shown one returns false.
                assertFalse(manager.action(position));
            }
        }
        assertEquals(3, squares.getCount());
        // Wrong-corner taps changed neither the task count nor the two lives.
        assertEquals(2, manager.getLifes());
        assertTrue(manager.action(shown));
        assertEquals(2, squares.getCount());
    }

    @Test
    public void collectionPointsFillStickersInOrder() {
        // 69 points fall short of the first sticker's 70.
        assertFalse(SorterApp.getCollectionManager().progress(69));
        // the point over the first sticker's 70 goes on to the second
        assertTrue(SorterApp.getCollectionManager().progress(6));
        // The manager stores sticker progress in these shared preferences, one int per sticker
        // key.
        SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("SP_R_S_COLLECTION", 0);
        // 69 + 6 = 75, so the first sticker is full at 70 and 5 carry over.
        assertEquals(70, stored.getInt("kegle", 0));
        assertEquals(5, stored.getInt("slalom", 0));
        // The second sticker rises from 5 to 15 without completing, so progress returns false.
        assertFalse(SorterApp.getCollectionManager().progress(10));
    }
}

/*
 * Checks that every adventure level file loads completely and is playable. A LevelReader is built
 * from PlayFactory's private item tables and reads each of the ten raw files. Each level then
 * needs lives, an English hint, tasks, non-null allowed items and an allowed item for each task.
 * It must also agree with the mission PlayFactory builds for the same number.
 */
package org.zalnelix.robocityksorter.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.zalnelix.robocityksorter.R;
import org.zalnelix.robocityksorter.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class LevelDataTest {

    private static final int[] FILES = {R.raw.adv_1, R.raw.adv_2, R.raw.adv_3, R.raw.adv_4, R.raw.adv_5,
            R.raw.adv_6, R.raw.adv_7, R.raw.adv_8, R.raw.adv_9, R.raw.adv_10};

    @Test
    public void everyLevelReadsWholeAndIsPlayable() {
        Context context = RuntimeEnvironment.getApplication();
        // Both tables are static fields of PlayFactory, so they are read by reflection with a null
        // target.
        LevelReader reader = new LevelReader(context,
                TestSupport.getField(PlayFactory.class, null, "items"),
                TestSupport.getField(PlayFactory.class, null, "targetItems"));
        // Ten files of ten levels each give the hundred levels counted here.
        assertEquals(100, PlayFactory.getTotalAdventureLevels());
        for (int file = 0; file < FILES.length; file++) {
            List<Level> levels = reader.read(FILES[file]);
            assertEquals(10, levels.size());
            for (int i = 0; i < levels.size(); i++) {
                Level level = levels.get(i);
                // Levels are numbered across files, so file index 2, position 4 must be level 25.
                int number = file * 10 + i + 1;
                assertEquals(number, level.getNumber());
                assertTrue(level.getLifes() > 0);
                String hint = level.getHints().get("en");
                assertNotNull(hint);
                assertTrue(level.getTasks().size() > 0);
                for (Item item : level.getAllowedItems()) {
                    assertNotNull("level " + number, item);
                }
                for (Task task : level.getTasks()) {
                    // The flag turns true once any allowed item suits the task, so a level fails
                    // when one of its tasks can't be advanced by anything it offers.
                    boolean suitable = false;
                    for (Item item : level.getAllowedItems()) {
                        suitable |= task.isItemSuitable(item);
                    }
                    assertTrue("level " + number, suitable);
                }
                Mission mission = PlayFactory.getAdventureMission(context, number);
                assertEquals(hint, mission.getHint("en"));
                // The difficulty stored in a level is an index into PlayFactory.DIFFICULTIES.
                assertEquals(PlayFactory.DIFFICULTIES[level.getDifficulty()], mission.getDifficulty());
            }
        }
    }
}

/*
 * Builds a fixed set of eight achievements, four keyed to shape types and four to colors, each
 * given the same four ranks, and restores their counters from SharedPreferences when constructed.
 * Every processed item is passed to all eight achievements; afterwards all counters are written
 * back and the ranks newly reached are returned. getAdapter wraps the same achievement list, so
 * the adapter shows the live counters.
 */
package org.zalnelix.robocityksorter.domain.achievements;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.zalnelix.robocityksorter.R;
import org.zalnelix.robocityksorter.domain.Item;
import org.zalnelix.robocityksorter.domain.ItemColor;
import org.zalnelix.robocityksorter.domain.ItemType;

public class AchievementManager {
    /**
     * Preference file holding one int per achievement, keyed by the achievement code; renaming the
     * file or a code makes the saved progress unreachable.
     */
    private static final String SHARED_PREF_NAME = "SP_R_S_ACHIEVEMENTS";

    private List<AchievementItem> achievements;
    private AchievementAdapter adapter;
    /**
     * Kept for the manager's lifetime because every call to process opens the preferences through
     * it.
     */
    private Context context;

    public AchievementManager(final Context context) {
        this.context = context;

        prepareAchievements();

    }

    public AchievementAdapter getAdapter() {
        // Created on first call only; later calls return the same adapter over the same list.
        // process never notifies the adapter, so refreshing the display is left to the caller.
        if (adapter == null) {
            adapter = new AchievementAdapter(achievements);
        }
        return adapter;
    }

    /**
     * Each achievement sees the item, so one item can advance a shape achievement and a color
     * achievement together and the result may hold two ranks. It is empty, never null, when
     * nothing new was reached.
     */
    public List<AchievementRank> process(final Item item) {
        List<AchievementRank> newAchievements = new ArrayList<>();
        for (AchievementItem achievementItem : achievements) {
            AchievementRank rank = achievementItem.process(item);
            if (rank != null) {
                newAchievements.add(rank);
            }
        }
        // Saves after every item, even when no counter changed.
        saveProgress();

        return newAchievements;
    }

    private void prepareAchievements() {
        // Add order sets the display order in the adapter.
        achievements = new ArrayList<>();

        AchievementItem achievement = new AchievementItem("SQUARE",
                R.string.achievements_square_title,
                R.string.achievements_square_desc,
                R.drawable.classic_1_white,
                ItemType.SQUARE,
                null);
        // Each achievement gets its own fresh rank objects, which keeps the identity comparison in
        // AchievementItem.process per achievement.
        addDefaultRanks(achievement);
        achievements.add(achievement);

        achievement = new AchievementItem("RHOMBUS",
                R.string.achievements_rhombus_title,
                R.string.achievements_rhombus_desc,
                R.drawable.classic_2_white,
                ItemType.RHOMBUS,
                null);
        addDefaultRanks(achievement);
        achievements.add(achievement);

        achievement = new AchievementItem("CIRCLE",
                R.string.achievements_circle_title,
                R.string.achievements_circle_desc,
                R.drawable.classic_3_white,
                ItemType.CIRCLE,
                null);
        addDefaultRanks(achievement);
        achievements.add(achievement);

        achievement = new AchievementItem("TRIANGLE",
                R.string.achievements_triangle_title,
                R.string.achievements_triangle_desc,
                R.drawable.classic_4_white,
                ItemType.TRIANGLE,
                null);
        addDefaultRanks(achievement);
        achievements.add(achievement);


        achievement = new AchievementItem("BLUE",
                R.string.achievements_blue_title,
                R.string.achievements_blue_desc,
                R.drawable.star_1,
                null,
                ItemColor.BLUE);
        addDefaultRanks(achievement);
        achievements.add(achievement);

        achievement = new AchievementItem("GREEN",
                R.string.achievements_green_title,
                R.string.achievements_green_desc,
                R.drawable.star_2,
                null,
                ItemColor.GREEN);
        addDefaultRanks(achievement);
        achievements.add(achievement);

        achievement = new AchievementItem("YELLOW",
                R.string.achievements_yellow_title,
                R.string.achievements_yellow_desc,
                R.drawable.star_3,
                null,
                ItemColor.YELLOW);
        addDefaultRanks(achievement);
        achievements.add(achievement);

        achievement = new AchievementItem("RED",
                R.string.achievements_red_title,
                R.string.achievements_red_desc,
                R.drawable.star_4,
                null,
                ItemColor.RED);
        addDefaultRanks(achievement);
        achievements.add(achievement);

        // Must run after all achievements are added, as only items already in the list get their
        // counters restored.
        readProgress();
    }

    private void readProgress() {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        for (AchievementItem item : achievements) {
            // A missing key yields 0, so on first run every counter starts at zero.
            int progress = sp.getInt(item.getCode(), 0);
            item.setProgress(progress);
        }
    }

    private void saveProgress() {
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        for (AchievementItem item : achievements) {
            editor.putInt(item.getCode(), item.getProgress());
        }
        // apply writes in the background; the in-memory counters are already current, so callers
        // need not wait.
        editor.apply();
    }

    /**
     * Added in ascending limit order 75, 150, 300, 500, the order getRank depends on.
     */
    private void addDefaultRanks(final AchievementItem item) {
        item.addRank(getNewbieRank());
        item.addRank(getExpertRank());
        item.addRank(getVeteranRank());
        item.addRank(getMasterRank());
    }

    /**
     * Arguments are limit, rank name string resource and points; this rank is reached on the 76th
     * matching item because the limit must be exceeded.
     */
    private AchievementRank getNewbieRank() {
        return new AchievementRank(75, R.string.achievements_rank_newbie, 5);
    }

    private AchievementRank getExpertRank() {
        return new AchievementRank(150, R.string.achievements_rank_expert, 10);
    }

    private AchievementRank getVeteranRank() {
        return new AchievementRank(300, R.string.achievements_rank_veteran, 15);
    }

    private AchievementRank getMasterRank() {
        return new AchievementRank(500, R.string.achievements_rank_master, 20);
    }

}

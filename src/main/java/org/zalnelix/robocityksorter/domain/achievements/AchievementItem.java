/*
 * Tracks one achievement's counter and its list of ranks. The counter rises for items matching an
 * optional shape type and an optional color, and the current rank is derived from the counter each
 * time rather than stored. process counts an item, then compares the rank before and after to
 * report a rank newly reached.
 */
package org.zalnelix.robocityksorter.domain.achievements;

import java.util.ArrayList;
import java.util.List;

import org.zalnelix.robocityksorter.domain.Item;
import org.zalnelix.robocityksorter.domain.ItemColor;
import org.zalnelix.robocityksorter.domain.ItemType;

public class AchievementItem {
    private String code;
    private int titleResource;
    private int descriptionResource;
    private int progress;
    private int imageResource;
    /**
     * Ranks must be added in ascending limit order, since getRank scans from the end and stops at
     * the first match.
     */
    private List<AchievementRank> ranks = new ArrayList<>();
    private ItemType type;
    private ItemColor color;

    public AchievementItem(final String code, final int titleResource, final int descriptionResource, final int imageResource, final ItemType type, final ItemColor color) {
        this.code = code;
        this.titleResource = titleResource;
        this.descriptionResource = descriptionResource;
        this.imageResource = imageResource;
        this.type = type;
        this.color = color;
    }

    public String getCode() {
        return code;
    }

    public int getImageResource() {
        return imageResource;
    }

    public int getTitleResource() {
        return titleResource;
    }

    public int getDescriptionResource() {
        return descriptionResource;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    // Highest rank whose limit has been exceeded, or null if none yet
    public AchievementRank getRank() {
        AchievementRank result = null;
        // Example with limits 75, 150, 300, 500 and progress 151: 500 and 300 fail, 150 passes, so
        // the second rank is returned. The test is strict, so progress 75 gives no rank and 76
        // gives the first.
        for (int i = ranks.size() - 1; i >= 0; i--) {
            AchievementRank rank = ranks.get(i);
            if (rank.getLimit() < progress) {
                result = rank;
                break;
            }
        }
        return result;
    }

    public void addRank(final AchievementRank rank) {
        ranks.add(rank);
    }

    // Returns the newly reached rank, or null if the rank did not change
    public AchievementRank process(final Item item) {
        AchievementRank result = null;

        AchievementRank currentRank = getRank();
        // A null type or color acts as a wildcard, so an achievement with only a color set counts
        // items of any type in that color.
        boolean suitsByType = (type == null || type == item.getType());
        boolean suitsByColor = (color == null || color == item.getColor());
        boolean suitsTotal = (suitsByColor && suitsByType);
        if (suitsTotal) {
            progress++;
        }
        AchievementRank newRank = getRank();
        // Reference comparison works because getRank returns the same rank objects held in the
        // list; e.g. progress going from 75 to 76 changes null to the first rank.
        if (currentRank != newRank) {
            result = newRank;
        }
        return result;
    }
}

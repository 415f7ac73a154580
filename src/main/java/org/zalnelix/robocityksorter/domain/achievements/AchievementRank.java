/*
 * Immutable description of one achievement level: the progress value that must be exceeded to
 * reach it, the string resource naming it and the points it is worth.
 */
package org.zalnelix.robocityksorter.domain.achievements;

public class AchievementRank {
    private int rankResource;
    private int points;
    private int limit;

    public AchievementRank(final int limit, final int rankResource, final int points) {
        this.limit = limit;
        this.rankResource = rankResource;
        this.points = points;
    }

    public int getLimit() {
        return limit;
    }

    public int getRankResource() {
        return rankResource;
    }

    public int getPoints() {
        return points;
    }
}

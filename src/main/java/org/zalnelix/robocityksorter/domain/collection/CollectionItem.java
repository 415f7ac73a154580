/*
 * Holds one collectable sticker: the key its progress is saved under, its image resource, the
 * points needed to complete it and the progress gathered so far.
 */
package org.zalnelix.robocityksorter.domain.collection;

public class CollectionItem {
    private String code;
    private int resourceId;
    private int points;
    private int progress;

    public CollectionItem(final String code, final int points, final int resourceId) {
        this.code = code;
        this.points = points;
        this.resourceId = resourceId;
    }

    public int getPoints() {
        return points;
    }

    public int getProgress() {
        return progress;
    }

    public int getResourceId() {
        return resourceId;
    }

    public String getCode() {
        return code;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDone() {
        return progress >= points;
    }

    // Adds progress, capped at points; returns the amount left over
    public int doProgress(final int progress) {
        // Example: points 70, progress 60, doProgress(25) raises progress to 85, caps it at 70 and
        // returns 15 for the next sticker.
        this.progress = this.progress + progress;
        if (this.progress > this.points) {
            int overProgress = this.progress - this.points;
            this.progress = this.points;
            return overProgress;
        }
        return 0;
    }
}

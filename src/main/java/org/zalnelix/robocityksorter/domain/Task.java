/*
 * A sorting target pairs a shape and a colour, where either may be null to match anything, with a
 * remaining count that drops by one per accepted item. equals and hashCode use only type and
 * colour and ignore the count and resource, so a HashSet in PlayFactory holds at most one task per
 * target.
 */
package org.zalnelix.robocityksorter.domain;

public class Task implements Cloneable {
    private ItemType type;
    private ItemColor color;
    private int taskTargetResource;

    private int count;

    public Task(ItemType type, ItemColor color, int taskTargetResource, int count) {
        this.type = type;
        this.color = color;
        this.count = count;
        this.taskTargetResource = taskTargetResource;
    }

    public int getCount() {
        return count;
    }

    public int getTaskTargetResource() {
        return taskTargetResource;
    }

    /**
     * The count never drops below zero.
     */
    public void action() {
        if (count < 1) {
            return;
        }
        --count;
    }

    public boolean isCompleted() {
        return count < 1;
    }

    public boolean isItemSuitable(Item item) {
        // A null field matches any value, so a task with null type and RED accepts a red circle
        // and a red square, and one with both fields null accepts everything.
        boolean suitableType = !(type != null && type != item.getType());
        boolean suitableColor = !(color != null && color != item.getColor());
        return suitableType && suitableColor;
    }

    @Override
    public Task clone() {
        // The clone has its own count, so decrementing it leaves the original task unchanged.
        return new Task(type, color, taskTargetResource, count);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Task task = (Task) o;

        if (type != task.type) return false;
        return color == task.color;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }
}

/*
 * Value object combining a shape type, a color and a resource id; all three are fixed at
 * construction because there are no setters.
 */
package org.zalnelix.robocityksorter.domain;

/**
 * Basic element for the game
 */
public class Item {

    private ItemType type;
    private ItemColor color;
    private int resourceId;

    public Item(ItemType type, ItemColor color, int resourceId) {
        this.type = type;
        this.color = color;
        this.resourceId = resourceId;
    }

    public ItemType getType() {
        return type;
    }

    public ItemColor getColor() {
        return color;
    }

    public int getResourceId() {
        return resourceId;
    }
}

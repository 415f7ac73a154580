/*
 * Colors an item can have; of() matches a name exactly and case-sensitively, and returns null
 * instead of throwing when nothing matches.
 */
package org.zalnelix.robocityksorter.domain;

public enum ItemColor {
    RED, GREEN, YELLOW, BLUE;

    public static ItemColor of(String name) {
        ItemColor result = null;
        for (ItemColor color : values()) {
            if (color.name().equals(name)) {
                result = color;
                break;
            }
        }
        return result;
    }

}

/*
 * Shapes an item can have; of() matches a name exactly and case-sensitively, and returns null
 * instead of throwing for unknown names.
 */
package org.zalnelix.robocityksorter.domain;

public enum ItemType {
    SQUARE, TRIANGLE, CIRCLE, RHOMBUS;

    public static ItemType of(String name) {
        ItemType result = null;
        for (ItemType type : values()) {
            if (type.name().equals(name)) {
                result = type;
                break;
            }
        }
        return result;
    }

}

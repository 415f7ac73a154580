/*
 * Shared string constants: the intent extra key naming the game mode, and its two values.
 */
package org.zalnelix.robocityksorter;

public class CommonConstants {

    // game modes constants
    public static final String MODE_GAME_KEY = "MODE_GAME_KEY";
    public static final String MODE_ADVENTURE = "ADVENTURE";
    public static final String MODE_MINI = "MINI";
}

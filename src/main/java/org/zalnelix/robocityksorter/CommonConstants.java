package org.zalnelix.robocityksorter;

/**
 * Intent extra key and values that tell PlayActivity which game mode to run.
 */
public class CommonConstants {

    // game modes constants
    public static final String MODE_GAME_KEY = "MODE_GAME_KEY";
    public static final String MODE_ADVENTURE = "ADVENTURE";
    /**
     * Mode values are compared as plain strings, so renaming one must be matched wherever it is
     * read.
     */
    public static final String MODE_MINI = "MINI";
}

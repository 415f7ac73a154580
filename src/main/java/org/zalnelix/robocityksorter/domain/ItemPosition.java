package org.zalnelix.robocityksorter.domain;

/**
 * Position origin for the game. Using this values 'user' can 'move' (push) item's into the bucket
 */
public enum ItemPosition {
    /**
     * Top and left side
     */
    LEFT_UP,
    /**
     * left and down side
     */
    LEFT_DOWN,
    /**
     * right and up side
     */
    RIGHT_UP,
    /**
     * right and down side
     */
    RIGHT_DOWN;
}

package org.zalnelix.robocityksorter.domain;

/**
 * What kind of action will be appliable to domain (game logic)
 */
public enum Action {
    /**
     * Kinds of action the game logic applies to the domain.
     */
    PAUSE, SHOW_ITEM, COMPLETE;
}

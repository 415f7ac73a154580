package org.zalnelix.robocityksorter.domain;

/**
 * The enumeration keeps easy-to-use statuses about result of the current mission
 */
public enum MissionResult {
    /**
     * Mission finished successfully
     */
    SUCCESS,
    /**
     * Mission finished with failure
     */
    FAIL
}

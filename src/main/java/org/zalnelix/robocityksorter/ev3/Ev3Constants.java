/*
 * Eight distinct codes: names ending in DOWN use 1–4, and each UP code is its DOWN counterpart
 * plus 4.
 */
package org.zalnelix.robocityksorter.ev3;

public class Ev3Constants {
    public static final int LEFT_DOWN_DOWN = 2;
    public static final int LEFT_DOWN_UP = 6;

    public static final int LEFT_UP_DOWN = 1;
    public static final int LEFT_UP_UP = 5;

    public static final int RIGHT_DOWN_DOWN = 4;
    public static final int RIGHT_DOWN_UP = 8;

    public static final int RIGHT_UP_DOWN = 3;
    public static final int RIGHT_UP_UP = 7;
}

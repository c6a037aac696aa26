/*
 * Lists six arrow directions: up, middle and down, each to the left or right.
 */
package in.oku.entity;

public enum DirectionsOfArrow {
    UP_LEFT,
    UP_RIGHT,
    MIDDLE_LEFT,
    MIDDLE_RIGHT,
    DOWN_LEFT,
    DOWN_RIGHT,
}

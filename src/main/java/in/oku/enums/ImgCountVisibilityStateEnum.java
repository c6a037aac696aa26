/*
 * Three display states for an image count: hidden, shown gray, or shown blue.
 */
package in.oku.enums;

public enum ImgCountVisibilityStateEnum {
    NOT_SHOW,
    SHOW_GRAY,
    SHOW_BLUE
}

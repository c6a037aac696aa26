package unnamed;

/** Stand-in for the tooltip library's gravity: the side of the anchor view that the tooltip shows on. */
public enum TooltipPosition {
    TOP, BOTTOM, LEFT, RIGHT
}

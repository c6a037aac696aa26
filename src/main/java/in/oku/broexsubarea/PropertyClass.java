/*
 * Fixed set of seven lowercase constants naming property kinds and deal types.
 */
package in.oku.broexsubarea;

public enum PropertyClass {
    inventory,
    requirement,
    residential,
    commercial,
    sale,
    lease,
    originalbooking
}

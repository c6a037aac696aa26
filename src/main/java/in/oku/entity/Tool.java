/*
 * Empty class with no fields or methods declared here.
 */
package in.oku.entity;

public class Tool {
}

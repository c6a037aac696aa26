/*
 * Kinds of event an EditBAEvent can carry.
 */
package unnamed;

public enum EventType {
    EDIT_BA
}
